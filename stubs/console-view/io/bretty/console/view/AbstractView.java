/*
 * Stand-in for io.bretty:console-view (the registry does not serve it): numbered console menus
 * read from standard input, with only the members that the launcher and the games call.
 */
package io.bretty.console.view;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractView {
    protected String title;
    protected String name;
    protected ViewConfig viewConfig;
    protected AbstractView parentView;

    protected AbstractView(String title, String name, ViewConfig viewConfig) {
        this.title = title;
        this.name = name;
        this.viewConfig = viewConfig;
    }

    public abstract void display();

    /* show the parent menu; with none, quit */
    protected void goBack() {
        if (parentView == null) {
            System.exit(0);
        }
        parentView.display();
    }

    /* print the message and read one line of standard input; the end of the input quits */
    protected static String prompt(String message) {
        System.out.print(message);
        System.out.flush();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = -1;
        try {
            while ((c = System.in.read()) != -1 && c != '\n') {
                line.write(c);
            }
        } catch (IOException e) {
        }
        if (c == -1 && line.size() == 0) {
            System.exit(0);
        }
        return new String(line.toByteArray()).trim();
    }
}
