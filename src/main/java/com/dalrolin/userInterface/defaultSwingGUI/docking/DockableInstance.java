package com.dalrolin.userInterface.defaultSwingGUI.docking;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Bundles one panel with its menu bar, docking menu and the docks it may move between.
 */
public class DockableInstance {
String name;
Dockable defaultDock;
JPanel panel;
Dockable[] dockables;
JMenuBar menuBar;
JMenu dockMenu;
Dockable current;
    /**
     * The last parameter is the docking menu, not the current dock. current starts null and is
     * set by DockingTools.buildMenu to the dock that takes the panel.
     */
    public DockableInstance(String name, Dockable defaultDockable, JPanel panel, Dockable[] dockables, JMenuBar menuBar, JMenu current){
        this.name = name;
        this.defaultDock = defaultDockable;
        this.panel = panel;
        this.dockables = dockables;
        this.menuBar = menuBar;
        this.dockMenu = current;
    }
    
    public String getName() {
        return name;
    }
    public Dockable getDefaultDockable() {
        return defaultDock;
    }
    public Dockable getCurrentDockable() {
        return current;
    }
    
    public JPanel getPanel() {
        return panel;
    }
    public Dockable[] getDockables() {
        return dockables;
    }
    public JMenuBar getMenuBar() {
        return menuBar;
    }
    public JMenu getDockingMenu() {
        return dockMenu;
    }
}
