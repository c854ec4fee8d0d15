/*
 * Helpers for moving a DockableInstance between docks: buildMenu records the new dock and refills
 * the docking menu, and getDockMovedPanel supplies the label shown where the panel left.
 */
package com.dalrolin.userInterface.defaultSwingGUI.docking;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class DockingTools {

	public static void buildMenu(final DockableInstance dockableInstance, final Dockable newDockable) {
		// newDockable now holds the panel
		dockableInstance.current = newDockable;
		final JMenu menu = dockableInstance.getDockingMenu();
		// Cleared so that items built for the previous dock do not remain.
		menu.removeAll();
		Dockable[] docks = dockableInstance.getDockables();
		for (int i = 0; i < docks.length; i++) {
			// The dock now holding the panel gets no item, so the menu offers only moves to other
			// docks.
			if (docks[i] != newDockable) {
				final Dockable dock = docks[i];
				JMenuItem menuItem = new JMenuItem(dock.getName());
				MouseAdapter adapter = new MouseAdapter() {
					@Override
					public void mouseReleased(MouseEvent e) {
						super.mouseReleased(e);
						dock.add(dockableInstance);
					}
				};
				menuItem.addMouseListener(adapter);
				menu.add(menuItem);
			}
		}

	}

	public static JLabel getDockMovedPanel() {
		return new JLabel("Panel has been docked else where");
	}

}
