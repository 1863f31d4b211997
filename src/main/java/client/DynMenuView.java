package client;

import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

/* a console menu whose items are rebuilt before each display */
public abstract class DynMenuView extends MenuView {

    public DynMenuView(String title, String name, ViewConfig viewConfig) {
        super(title, name, viewConfig);
    }

    public abstract void dynamic();

    @Override
    public void display() {
        dynamic();
        super.display();
    }
}
