/*
 * A BorderLayout panel acting as a Dockable: add takes over a DockableInstance's panel and menu
 * bar and tells the previous dock to show a placeholder, which is what dockMoved does.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor;

import com.dalrolin.userInterface.defaultSwingGUI.docking.Dockable;
import com.dalrolin.userInterface.defaultSwingGUI.docking.DockableInstance;
import com.dalrolin.userInterface.defaultSwingGUI.docking.DockingTools;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class PanelDockable extends JPanel implements Dockable {
public String name;

    public PanelDockable(String name){
        super(new BorderLayout());
        this.name = name;
    }
    
    
    public void add(DockableInstance dockableInstance) {
    	Dockable old =dockableInstance.getCurrentDockable();
    	// current is null until the first add, so there is no previous dock to notify then.
    	if(old != null){
    		old.dockMoved(dockableInstance);
    	}
        
        removeAll();;
        // buildMenu sets current to this dock, which the next add reads as the old one.
        DockingTools.buildMenu(dockableInstance,this);
        add( dockableInstance.getPanel(), BorderLayout.CENTER);
        add( dockableInstance.getMenuBar(), BorderLayout.NORTH);
        validate();
        repaint();
    }
    
    public void remove(DockableInstance dockableInstance) {
    }
    
    public void dockMoved(DockableInstance dockableInstance) {
        removeAll();
        add( DockingTools.getDockMovedPanel(),BorderLayout.CENTER);
        validate();
        repaint();
        
    }
    
    public String getName() {
        return name;
    }

}
