/*
 * A named dock that receives DockableInstance panels and is told when one leaves.
 */
package com.dalrolin.userInterface.defaultSwingGUI.docking;

public interface Dockable {
    public void add(DockableInstance di);
    public void remove(DockableInstance dockableInstance);
    public void dockMoved(DockableInstance di);
    public String getName();
}
