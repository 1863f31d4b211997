/* Stand-in for io.bretty:console-view: a numbered menu; 0 goes back, at the root it quits. */
package io.bretty.console.view;

import java.util.ArrayList;
import java.util.List;

public class MenuView extends AbstractView {
    protected List<AbstractView> menuItems = new ArrayList<AbstractView>();

    public MenuView(String title, String name, ViewConfig viewConfig) {
        super(title, name, viewConfig);
    }

    public void addMenuItem(AbstractView view) {
        view.parentView = this;
        menuItems.add(view);
    }

    public void removeMenuItem(AbstractView view) {
        menuItems.remove(view);
    }

    /* a copy: callers remove items while they walk it */
    public List<AbstractView> getMenuItems() {
        return new ArrayList<AbstractView>(menuItems);
    }

    @Override
    public void display() {
        while (true) {
            System.out.println();
            System.out.println(title);
            for (int i = 0; i < menuItems.size(); i++) {
                System.out.println(String.format("%d. %s", i + 1, menuItems.get(i).name));
            }
            System.out.println(parentView == null ? "0. Quit" : "0. Back");
            int choice;
            try {
                choice = Integer.parseInt(prompt("Please select an option: "));
            } catch (NumberFormatException e) {
                choice = -1;
            }
            if (choice == 0) {
                goBack();
                return;
            }
            if (choice > 0 && choice <= menuItems.size()) {
                menuItems.get(choice - 1).display();
                return;
            }
            System.out.println("Invalid option");
        }
    }
}
