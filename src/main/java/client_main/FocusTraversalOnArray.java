/*
 * A focus policy that cycles through a fixed array of components in both directions, wrapping at
 * the ends and skipping those that are disabled, hidden or not focusable.
 */
package client_main;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/* focus order over the given components */
public class FocusTraversalOnArray extends FocusTraversalPolicy {
	private final Component[] components;

	public FocusTraversalOnArray(Component[] components) {
		this.components = components;
	}

	private Component step(Component current, int delta) {
		// A component not in the array starts from index 0; if it appears twice, the last position
		// wins.
		int index = 0;
		for (int i = 0; i < components.length; i++) {
			if (components[i] == current) {
				index = i;
			}
		}
		/* skip the components that can't take the focus, at most once around */
		for (int i = 1; i <= components.length; i++) {
			// floorMod keeps the index in range for the backward step: with 4 components, index 0
			// and delta -1 gives 3.
			Component c = components[Math.floorMod(index + delta * i, components.length)];
			if (c.isEnabled() && c.isVisible() && c.isFocusable()) {
				return c;
			}
		}
		return current;
	}

	@Override
	public Component getComponentAfter(Container container, Component component) {
		return step(component, 1);
	}

	@Override
	public Component getComponentBefore(Container container, Component component) {
		return step(component, -1);
	}

	@Override
	public Component getFirstComponent(Container container) {
		return components.length == 0 ? null : components[0];
	}

	@Override
	public Component getLastComponent(Container container) {
		return components.length == 0 ? null : components[components.length - 1];
	}

	@Override
	public Component getDefaultComponent(Container container) {
		return getFirstComponent(container);
	}
}
