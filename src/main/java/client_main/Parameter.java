/*
 * Defines the picocli options: a Mode group with -cli or the play options, and an Output group
 * with -f or -d, each group exclusive and given at most once.
 */
package client_main;

import picocli.CommandLine;

class Parameter{

	@CommandLine.ArgGroup(exclusive = true, multiplicity = "0..1")
	Mode mode;

	@CommandLine.ArgGroup(exclusive = true, multiplicity = "0..1")
	Output output;
	
	static class Mode{
		@CommandLine.Option(names = { "-cli", "-CLI" }, description = "Enable Command Line Interface")
		boolean cli;
		
		/**
		 * The play group needs -p whenever it appears; -id is an Integer so it stays null when
		 * absent.
		 */
		@CommandLine.ArgGroup(exclusive = false, multiplicity = "1..*")
		Play play;
	}
	
	static class Play{
		@CommandLine.Option(names = { "-p", "-P" }, description = "Enable Play Online Mode", required = true)
		boolean play;
		
		@CommandLine.Option(names = { "-id", "-ID" }, description = "Play Online Mode Room ID")
		Integer id;
	}
	
	static class Output{
		@CommandLine.Option(names = { "-f", "-F" }, description = "Redirect Output to the File")
		boolean file;
		
		@CommandLine.Option(names = { "-d", "-D" }, description = "Enable Debug Mode")
		boolean debug;
	}
	
}
