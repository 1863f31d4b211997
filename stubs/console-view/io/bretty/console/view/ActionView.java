/* Stand-in for io.bretty:console-view: a menu item that runs an action, then shows its menu again. */
package io.bretty.console.view;

public abstract class ActionView extends AbstractView {

    public ActionView(String title, String name, ViewConfig viewConfig) {
        super(title, name, viewConfig);
    }

    public abstract void executeCustomAction();

    @Override
    public void display() {
        System.out.println();
        System.out.println(title);
        executeCustomAction();
        goBack();
    }

    protected void actionSuccessful() {
        System.out.println(viewConfig.actionSuccessfulMessage);
    }

    protected void actionFailed() {
        System.out.println(viewConfig.actionFailedMessage);
    }
}
