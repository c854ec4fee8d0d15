/*
 * Builds and shows the main map window, then reopens in it every map the handler already holds, so
 * maps loaded before the interface get editors. Setup failures are printed, and the constructor
 * still goes on to create the window table and publish itself in the static guiStart. As a
 * Dockable it gives each DockableInstance its own top-level window, kept in frames, and add,
 * dockMoved, remove and createFrame keep that table and the windows in step.
 */
package com.dalrolin.userInterface.defaultSwingGUI;

import com.dalrolin.DalroLin;
import com.dalrolin.settings.Settings;
import com.dalrolin.userInterface.defaultSwingGUI.docking.Dockable;
import com.dalrolin.userInterface.defaultSwingGUI.docking.DockableInstance;
import com.dalrolin.userInterface.defaultSwingGUI.docking.DockingTools;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Start the default gui and handle window docking
 */
public class GUIStart implements Dockable{

    /**
     * Static, so getUserInterface can reach it without an instance; each constructor call
     * overwrites it, so the last GUIStart built decides the value.
     */
    private static Settings.UserInterface userInterface = null;
    //the main program frame and Window
    public static Frame frame = null;

    public static  GUIStart guiStart;

    /**
     * createFrame puts an entry here; remove and the non-default branch of dockMoved take it out
     * again.
     */
    public HashMap<DockableInstance,JFrame> frames;


    /**
     * @param mapHandler
     */
    public GUIStart(DalroLin mapHandler, Settings.UserInterface userInterfaceSetting) {
        this.userInterface = userInterfaceSetting;

        // Throwable is caught, so even a failing frame build lets the constructor finish setting
        // frames and guiStart.
        try {
            // Create Frame
            frame = new Frame(mapHandler);
            // Set Close Operation
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            // Make Frame Visible
            frame.setVisible(true);
            // Stetting up the icon for the Frame
            URL url = Frame.class.getResource("images/halo 2 icon.png");
            frame.setIconImage(new ImageIcon(url).getImage());
            // maps opened before the interface, such as those named when the program starts
            for (int i = 0; i < mapHandler.mapCount(); i++)
                frame.openMap(mapHandler.getMap(i).file);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        frames = new HashMap<DockableInstance, JFrame>();
        guiStart = this;
    }

    public static Settings.UserInterface getUserInterface(){
        return userInterface;
    }



    /**
     * When the instance is already docked somewhere and this is its default home, add expects
     * frames to already hold its window, which is emptied and reused; in every other case a new
     * window is made. The previous dockable is told of the move before the menu and panel are
     * placed.
     */
    public void add(DockableInstance dockableInstance) {
        Dockable current = dockableInstance.getCurrentDockable();

        JFrame frame = null;
        if (current != null){
            if (dockableInstance.getDefaultDockable() == this){
                frame = frames.get(dockableInstance);
                frame.getContentPane().removeAll();
            }else{
                frame = createFrame(dockableInstance);
            }
            current.dockMoved(dockableInstance);
        }else{
            frame = createFrame(dockableInstance);
        }
        DockingTools.buildMenu(dockableInstance, this);
        frame.add(dockableInstance.getPanel(), BorderLayout.CENTER);
        frame.validate();

    }

    public String getName() {
        return "Window Docking";
    }

    public void remove(DockableInstance dockableInstance){
        JFrame jFrame = frames.get(dockableInstance);
        jFrame.dispose();
        frames.remove(dockableInstance);

    }

    /**
     * For its default home the window stays open but shows the placeholder panel from
     * DockingTools, ready for add to reuse; otherwise the window is disposed and forgotten.
     */
    public void dockMoved(DockableInstance dockableInstance) {
        JFrame frame = frames.get(dockableInstance);
        if (dockableInstance.getDefaultDockable() == this){
            frame.getContentPane().removeAll();
            frame.add(DockingTools.getDockMovedPanel());
            frame.validate();
        }else{
           System.out.println("should be closing down");
            frame.dispose();
            frames.remove(dockableInstance);
        }

    }

    /**
     * Opens a 300 by 300 window centred on screen; DISPOSE_ON_CLOSE closes only this window,
     * unlike the main frame's EXIT_ON_CLOSE. A second call for the same instance replaces its
     * entry in frames.
     */
    public JFrame createFrame(DockableInstance dockableInstance){
        JFrame frame = new JFrame(dockableInstance.getName());
        frame.setJMenuBar(dockableInstance.getMenuBar());
        frame.setSize(300,300);
        frame.setLocationRelativeTo(null);
        frame.setLayout(new BorderLayout());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
        // Stetting up the icon for the Frame
        URL url = Frame.class.getResource("images/halo 2 icon.png");
        frame.setIconImage(new ImageIcon(url).getImage());
        frames.put(dockableInstance, frame);
        return frame;
    }


}
