/*
 * Scans a Library folder under the program path for jar files and registers each jar that has a
 * class whose name ends in GameInfo and that has public getGameName and getGameVersion methods.
 * For each one it records, keyed by the name getGameName returns, the package of that class, the
 * jar's base file name and the class loader made for the jar. The other methods use those three
 * maps to find a class by game type and simple class name, then construct it or invoke a method on
 * it. loadLibrary must run first because it sets libDir and fills the maps, and closeAll closes
 * the loaders and empties the maps.
 */
package client_main;

import client.Message;
import client.ProgramPath;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class Library {
	/**
	 * Folder the jars were read from, set by loadLibrary; the other lookups rebuild a jar path
	 * from it.
	 */
	private File libDir;
	/**
	 * The three maps share the same keys, the game names returned by getGameName, and are filled
	 * together in loadLibrary.
	 */
	private Map<String, String> GameTypeToPackageName = new HashMap<String, String>();
	private Map<String, String> GameTypeToFileName = new HashMap<String, String>();
	private Map<String, URLClassLoader> ClassLoaders = new HashMap<String, URLClassLoader>();
	
	Library() {}
	
	/**
	 * Returns the package recorded for the game type, or null when the type was never registered.
	 */
	String changeGTtoPN(String gameType) {
		return GameTypeToPackageName.get(gameType);
	}
	
	/**
	 * Returns the jar name without ".jar" recorded for the game type, or null when unknown.
	 */
	String changeGTtoFN(String gameType) {
		return GameTypeToFileName.get(gameType);
	}
	
	/**
	 * close all class loaders
	 */
	void closeAll() {
		// An IOException from one loader is ignored so the remaining loaders are still closed
		// before the maps are cleared.
		for(Map.Entry<String, URLClassLoader> entry : ClassLoaders.entrySet()) {
			try {
				entry.getValue().close();
			}
			catch(IOException e) {}
		}
		ClassLoaders.clear();
		GameTypeToPackageName.clear();
		GameTypeToFileName.clear();
	}
	

	Object loadClass(ClassLoader cloader, String gameType, String className, Class<?>[] parameterTypes, Object[] initargs) throws Exception{
		String filename = GameTypeToFileName.get(gameType);
		try {
			String package_name = GameTypeToPackageName.get(gameType);
			URLClassLoader classloader = null;
			// Uses the loader cached by loadLibrary when there is one, otherwise builds a loader
			// over the jar named by the file-name map, with cloader as its parent.
			if(!ClassLoaders.containsKey(gameType)) {
				File jarFile = new File(libDir.getAbsolutePath() + File.separator + filename + ".jar");
				classloader = new URLClassLoader(new URL[] { jarFile.toURI().toURL() }, cloader);
			}
			else {
				classloader = ClassLoaders.get(gameType);
			}
			
			// Class.forName with true runs the class's static initializers on first load; the name
			// is the registered package plus the simple name.
			Class<?> classToLoad = Class.forName(String.format("%s.%s", package_name, className), true, classloader);
			Object instance = null;
			// With null parameterTypes the public no-argument constructor is used and initargs is
			// ignored.
			if(parameterTypes == null) {
				instance = classToLoad.getConstructor().newInstance();
			}
			else {
				instance = classToLoad.getConstructor(parameterTypes).newInstance(initargs);
			}
			return instance;
		}
		catch(Exception e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
			Message.printError("%s.jar ERROR %s constructor", filename, className);
			throw e;
		}
		
	}
	

	Object invokeClassMethod(ClassLoader cloader, String gameType, String className, Object target, String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception{
		String filename = GameTypeToFileName.get(gameType);
		try{
			String package_name = GameTypeToPackageName.get(gameType);
			URLClassLoader classloader = null;
			if(!ClassLoaders.containsKey(gameType)) {
				File jarFile = new File(libDir.getAbsolutePath() + File.separator + filename + ".jar");
				classloader = new URLClassLoader(new URL[] { jarFile.toURI().toURL() }, cloader);
			}
			else {
				classloader = ClassLoaders.get(gameType);
			}
			
			Class<?> classToLoad = Class.forName(String.format("%s.%s", package_name, className), true, classloader);
			// getMethod finds only public methods, inherited ones included; target may be null for
			// a static method.
			Method method = classToLoad.getMethod(methodName, parameterTypes);
			return method.invoke(target, args);
		}
		catch(Exception e){
			Message.printError(ExceptionUtils.getStackTrace(e));
			Message.printError("%s.jar ERROR %s %s Method", filename, className, methodName);
			throw e;
		}
	}
	

	private Constructor[] getConstructors(ClassLoader cloader, String gameType, String className) throws Exception {
		String filename = GameTypeToFileName.get(gameType);
		try {
			String package_name = GameTypeToPackageName.get(gameType);
			URLClassLoader classloader = null;
			if(!ClassLoaders.containsKey(gameType)) {
				File jarFile = new File(libDir.getAbsolutePath() + File.separator + filename + ".jar");
				classloader = new URLClassLoader(new URL[] { jarFile.toURI().toURL() }, cloader);
			}
			else {
				classloader = ClassLoaders.get(gameType);
			}
			
			Class<?> classToLoad = Class.forName(String.format("%s.%s", package_name, className), true, classloader);
			// Returns only public constructors.
			return classToLoad.getConstructors();
		}
		catch(Exception e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
			Message.printError("%s.jar ERROR %s getConstructors", filename, className);
			throw e;
		}
		
	}
	

	ArrayList<String> loadLibrary(ClassLoader cloader) throws Exception{
		libDir = new File(String.format("%s%s%s", ProgramPath.getProgramPath(), File.separator, "Library"));
		ArrayList<String> gameList = new ArrayList<String>();
		if(libDir.exists() && libDir.isDirectory()){				
			File[] libraries = libDir.listFiles();
			// listFiles returns null when the folder cannot be listed; the fallback walks the
			// tree, so in that case jars in subfolders are picked up too.
			if(libraries == null) {				
				ArrayList<File> libraries_tmp = new ArrayList<File>();
				try (Stream<Path> paths = Files.walk(Paths.get(libDir.getAbsolutePath()))) {
				   paths
				     .filter(path -> Files.isRegularFile(path))
				     .forEach(p -> libraries_tmp.add(p.toFile()));
				}
				libraries = libraries_tmp.toArray(new File[0]);
			}			
			for(File f: libraries){
				// The suffix check is case-sensitive, so a file ending in ".JAR" is skipped.
				if(f.getName().endsWith(".jar")){
					String packageName = null;
					String className = "GameInfo";
					int classCount = 0;
					boolean hasGameInfoClass = false;
					URLClassLoader cl = null;
					try{
						JarFile jarFile = new JarFile(f.getAbsolutePath());
						Enumeration<JarEntry> e = jarFile.entries();
						URL[] urls = { f.toURI().toURL() };
						cl = new URLClassLoader(urls, cloader);
					
					    while (e.hasMoreElements()) {
					        JarEntry je = e.nextElement();
					        if(je.isDirectory() || !je.getName().endsWith(".class")){
					            continue;
					        }
					        // Drops the six characters of ".class" and turns path separators into
					        // dots, for example "a/b/GameInfo.class" becomes "a.b.GameInfo" and
					        // the package becomes "a.b".
					        String innerClassName = je.getName().substring(0,je.getName().length()-6);
					        innerClassName = innerClassName.replace('/', '.');
					        // Any class name ending in GameInfo matches, and when several do, the
					        // last entry read sets packageName.
					        if(innerClassName.endsWith(className)){
					        	hasGameInfoClass = true;
					        	packageName = innerClassName.substring(0, innerClassName.lastIndexOf("."));
					        }
					        classCount++;
					    }
				    	jarFile.close();	
					}	
					catch(Exception e){
						Message.printError(ExceptionUtils.getStackTrace(e));
						// A jar that cannot be opened or read stops the whole scan, unlike a bad
						// GameInfo class below, which only skips that jar.
						throw e;
					}
					
							
					if(hasGameInfoClass){
						try{
							Class<?> classToLoad = Class.forName(String.format("%s.%s", packageName, "GameInfo"), true, cl);
							boolean existGetGameNameMethod = false;
							boolean existGetGameVersionMethod = false;
							// The loop stops as soon as both method names have been seen.
							for(Method m: classToLoad.getMethods()) {
								if(!existGetGameNameMethod && m.getName().equals("getGameName")) {
									existGetGameNameMethod = true;
								}
								else if(!existGetGameVersionMethod && m.getName().equals("getGameVersion")) {
									existGetGameVersionMethod = true;
								}
								
								if(existGetGameNameMethod && existGetGameVersionMethod) {
									break;
								}
							}
							
							if(!existGetGameNameMethod) {
								// The exception message is the missing method's name, which the
								// catch below prints; any other failure in this block is reported
								// the same way with its own message.
								throw new Exception("getGameName");
							}
							else if(!existGetGameVersionMethod) {
								throw new Exception("getGameVersion");
							}
							
							Method method =classToLoad.getMethod("getGameName");
							// Invoked with a null target, so getGameName has to be static for the
							// call to succeed.
							String gameType = (String) method.invoke(null);
							
							GameTypeToPackageName.put(gameType, packageName);
							// Drops the four characters of ".jar", for example "Chess.jar" is
							// stored as "Chess".
							GameTypeToFileName.put(gameType, f.getName().substring(0, f.getName().length() - 4));
							// A second jar reporting the same game name overwrites the earlier
							// entries in all three maps, while gameList still gets the name twice.
							ClassLoaders.put(gameType, cl);
							
							
							Message.printInfo("GameName: %s, ClassCount: %d", gameType, classCount);
							gameList.add(gameType);
					
						}
						catch(Exception e){
							Message.printError("Can not find '%s' Method in GameInfo.class", e.getMessage());
						}	
					}
					else {
						Message.printError("jar file doesn't contain GameInfo.class");
					}
				}
			}		
		}
		else{
			Message.printError("Library folder is not found");
			Message.printError("%s", libDir.getAbsolutePath());
		}
		
		return gameList;
	}
	

	/**
	 * Builds an instance through the first public constructor, whichever that is, passing args to
	 * it.
	 */
	Object loadClass(ClassLoader cloader, String gameType, String className, Object[] args) throws Exception{
		Constructor[] con = getConstructors(cloader, gameType, className);
		try {
			// getConstructors returns constructors in no fixed order, so with several public
			// constructors args must fit whichever comes first; an ArrayIndexOutOfBoundsException
			// from a class with none is not caught here.
			return con[0].newInstance(args);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
			throw e;
		}
	}
	
}
