/* Stand-in for io.bretty:console-view: the messages that the views print. */
package io.bretty.console.view;

public class ViewConfig {
    String actionSuccessfulMessage = "Action successful";
    String actionFailedMessage = "Action failed";

    public static class Builder {
        private ViewConfig config = new ViewConfig();

        public Builder setActionSuccessfulMessage(String message) {
            config.actionSuccessfulMessage = message;
            return this;
        }

        public ViewConfig build() {
            return config;
        }
    }
}
