/*
 * Builds a tag editor with a toolbar on top and a swappable content area below. The toolbar holds
 * a combo of meta plugins from the settings, Scanner and Reference Scan buttons, a Change Log
 * button and, only when the tag's category contains raw data, a combo of raw handlers for that raw
 * class. One shared listener tells the controls apart by event source and puts the matching view
 * into the content area. Choosing the default plugin at the end of construction fires that
 * listener, so the panel opens showing a plugin editor.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor;

import com.dalrolin.DalroLin;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.pluginSystem.Plugin;
import com.dalrolin.settings.Settings;
import com.dalrolin.userInterface.defaultSwingGUI.GUIStart;
import com.dalrolin.userInterface.defaultSwingGUI.docking.Dockable;
import com.dalrolin.userInterface.defaultSwingGUI.docking.DockableInstance;

import io.MetaSever;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TagMetaEditorPanel extends JPanel
{
    public MetaEditorPanel metaEditorPanel;
    public Map map;
    public MetaSever.TagDataContainer tagDataContainer;

    public JComboBox pluginType;
    public JButton scanner;
    public JButton references;
    public JComboBox rawData;
    public JButton changeLog;

    public JPanel mainPanel;

    public TagMetaEditorPanel(MetaEditorPanel metaEditorPanel, final MetaSever.TagDataContainer tagDataContainer)
    {
        super(new BorderLayout());

        this.metaEditorPanel = metaEditorPanel;
        this.map = this.metaEditorPanel.map;
        this.tagDataContainer = tagDataContainer;

        JPanel topPanel = new JPanel();

        //combo boxes, use settings
        pluginType = new JComboBox();

        // Entries are later cast to Settings.MetaPluginLibary, so this list must hold only that
        // type.
        for(int i = 0; i < DalroLin.getDefaultDalroLin().SETTINGS.pluginReadWriter.size(); i++)
        {
            pluginType.addItem(DalroLin.getDefaultDalroLin().SETTINGS.pluginReadWriter.get(i));
        }

        topPanel.add(pluginType);

        scanner = new JButton("Scanner");
        references = new JButton("Reference Scan");

        topPanel.add(scanner);
        topPanel.add(references);

        if(tagDataContainer.tag.map.getTagStore().getTagCategory(tagDataContainer.tag.type).doesTypeContainRaw())
        {
            String rawType = tagDataContainer.tag.getMap().getTagStore().getTagCategory(tagDataContainer.tag.type).getRawClassName();

            rawData = new JComboBox();
            // The placeholder comes first and is ignored by the listener, so selecting it leaves
            // the current view in place.
            rawData.addItem("Raw Data");

            ArrayList<Settings.RawHandlerLibary> temp = ((GUIStart.getUserInterface())).rawHandlers;

            if(temp != null && temp.size() > 0)
            {
                for(int i = 0; i < temp.size(); i++)
                {
                    // Only handlers registered for exactly this tag category's raw class name are
                    // offered; with none, the combo holds just the placeholder.
                    if(temp.get(i).rawClass.equals(rawType))
                    {
                        rawData.addItem(temp.get(i));
                    }
                }
            }

            topPanel.add(rawData);
        }

        changeLog = new JButton("Change Log");
        topPanel.add(changeLog);

        mainPanel = new JPanel(new BorderLayout());

        add(mainPanel, BorderLayout.CENTER);
        add(topPanel, BorderLayout.NORTH);

        ActionListener actionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if(event.getSource() == pluginType)
                {
                    // Looks the plugin up by the chosen entry's name, the tag's type and the map
                    // header's version; when none is found, the current view stays.
                    Plugin plugin = DalroLin.plugins.getPlugin(((Settings.MetaPluginLibary)pluginType.getSelectedItem()).name,
                            false, tagDataContainer.tag.getType(), map.getMapHeader().getVersion());

                    if(plugin != null)
                    {
                        changeMainPanel(new PluginMetaEditorPanel(tagDataContainer, plugin));
                    }
                }
                else if(event.getSource() == scanner)
                {
                    // The scanner is given no plugin.
                    changeMainPanel(new Scanner(tagDataContainer, null));
                }
                else if(event.getSource() == references)
                {
                    changeMainPanel(new ReferenceScanPanel(tagDataContainer.tag));
                }
                else if(event.getSource() == changeLog)
                {
                    changeMainPanel(new ChangeLog(tagDataContainer));
                }
                else if(event.getSource() == rawData)
                {
                    if(rawData.getSelectedItem() != null && !rawData.getSelectedItem().equals("Raw Data"))
                    {
                        try
                        {
                            Object parsedRaw = tagDataContainer.tag.getMap().getRawMap().getParsedRawObject(tagDataContainer.tag);

                            if(rawData.getSelectedItem() instanceof Settings.RawHandlerLibary)
                            {
                                Settings.RawHandlerLibary rawHandler = (Settings.RawHandlerLibary) rawData.getSelectedItem();
                                // The dockable goes into the content area before the handler panel
                                // is built, so if construction fails it stays there empty while
                                // the error is shown.
                                PanelDockable dockable = new PanelDockable("Tag Raw Panel");
                                changeMainPanel(dockable);
                                // The handler class's first public constructor is called
                                // reflectively with the parsed raw object as its only argument;
                                // any other signature makes it throw, ending in the error dialog.
                                JPanel panel = (JPanel)rawHandler.addOnClass.getConstructors()[0].newInstance(parsedRaw);

                                JMenuBar menuBar = new JMenuBar();
                                JMenu docks = new JMenu("Dockables");
                                menuBar.add(docks);

                                // Wraps the handler panel in a docking instance whose targets are
                                // this dockable and the main GUI, with a menu bar holding a
                                // Dockables menu.
                                DockableInstance di = new DockableInstance(rawHandler.name, dockable, panel,
                                        new Dockable[]{dockable, GUIStart.guiStart}, menuBar, docks);
                                dockable.add(di);
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                            JOptionPane.showMessageDialog(TagMetaEditorPanel.this, "Failed to load Raw Render\n" + ex.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
                        }
                    }

                }
            }
        };

        // Listeners are registered only after the combo is filled, so adding items does not
        // trigger plugin loading.
        pluginType.addActionListener(actionListener);
        scanner.addActionListener(actionListener);
        references.addActionListener(actionListener);
        changeLog.addActionListener(actionListener);

        if(rawData!= null)
        {
            rawData.addActionListener(actionListener);
        }

        // Runs last because setting the selection fires the listener above and loads the first
        // view; setSelectedIndex(0) throws IllegalArgumentException when no plugins are
        // configured.
        if(DalroLin.getDefaultDalroLin().SETTINGS.defaultMetaPlugin != null)
        {
            pluginType.setSelectedItem(DalroLin.getDefaultDalroLin().SETTINGS.defaultMetaPlugin);
        }
        else
        {
            pluginType.setSelectedIndex(0);
        }
    }

    /**
     * Clears the content area before adding, so exactly one view is shown; validate lays it out
     * immediately.
     */
    public void changeMainPanel(JPanel panel)
    {
        mainPanel.removeAll();
        mainPanel.add(panel, BorderLayout.CENTER);
        mainPanel.validate();
    }

    /**
     * Joins both parts with a spaced dash: ("a", "b") gives "a - b".
     */
    public static String getComboxText(String pluginType, String tagType)
    {
        return pluginType + " - " + tagType;
    }

}
