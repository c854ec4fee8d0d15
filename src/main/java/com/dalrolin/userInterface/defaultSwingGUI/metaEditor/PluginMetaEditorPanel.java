/*
 * Shows a tag's data container through a meta editor chosen from a combo box of Settings.Libary
 * entries. Choosing one builds its addOnClass reflectively and swaps the result into editorPanel;
 * the mode toggle flips editDev and reselects the entry so the editor is rebuilt. The first editor
 * is built by the initial selection at the end of createTopPanel.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor;

import com.dalrolin.pluginSystem.Plugin;
import com.dalrolin.settings.Settings;
import com.dalrolin.userInterface.defaultSwingGUI.GUIStart;

import io.MetaSever;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class PluginMetaEditorPanel extends JPanel 
{
    /**
     * EDIT_MODE is true and DEV_MODE false, so editDev is the boolean handed to each editor's
     * constructor.
     */
    public static final boolean EDIT_MODE = true;
    public static final boolean DEV_MODE = false;
    public boolean editDev = EDIT_MODE;
    public Plugin plugin;
    public MetaSever.TagDataContainer tagDataContainer;
    public JPanel editorPanel;    
   
    public PluginMetaEditorPanel(MetaSever.TagDataContainer tagDataContainer,Plugin plugin){
        super(new BorderLayout());
        this.plugin = plugin;
        this.tagDataContainer = tagDataContainer;
        editorPanel = new JPanel(new BorderLayout());
        this.add(editorPanel,BorderLayout.CENTER);
        this.add( createTopPanel(), BorderLayout.NORTH );
    }
    
    public JPanel createTopPanel(){
        final JPanel panel = new JPanel();
        final JComboBox metaEditorSelector;
        metaEditorSelector = new JComboBox();
        for(int i = 0;i < GUIStart.getUserInterface().metaEditors.size();i++){
            Settings.Libary libary = GUIStart.getUserInterface().metaEditors.get(i);
            metaEditorSelector.addItem(libary);
        }
        final JButton pluginEditor = new JButton("Plugin Editor");
        final JButton exportValue = new JButton("Export Values");
        final JToggleButton editDevMode = new JToggleButton("Edit - Mode");
        final JButton saveChanges = new JButton("Save Changes");
        // Hidden when the MetaSever writes raw.
        saveChanges.setVisible(!tagDataContainer.getMetaSever().isRawWriting());
        panel.add(metaEditorSelector);
        panel.add(editDevMode);
        panel.add(exportValue);
        panel.add(pluginEditor);
        panel.add(saveChanges);
        ActionListener listener = new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(e.getSource() == metaEditorSelector){
                    Settings.Libary library = (Settings.Libary) metaEditorSelector.getSelectedItem();
                    try{
                        // Takes the first constructor getConstructors returns, whose order is
                        // unspecified, with arguments (container, editDev, plugin); any failure,
                        // including a result that is not a JPanel, only prints a stack trace and
                        // keeps the current editor.
                        JPanel metaPanel = (JPanel) library.addOnClass.getConstructors()[0].newInstance(new Object[]{tagDataContainer,editDev,plugin});
                        changeMainPanel(metaPanel);
                    }
                    catch(Exception e2){
                        e2.printStackTrace();
                    }
                }
                else if(e.getSource() == editDevMode){
                    // The button text names the mode now in effect.
                    if(editDev == EDIT_MODE){
                        editDevMode.setText("Dev - Mode");
                        editDev = DEV_MODE;
                    }
                    else{
                        editDevMode.setText("Edit - Mode");
                        editDev = EDIT_MODE;
                    }
                    // JComboBox fires an action event even when the same item is selected again,
                    // which reaches the first branch above.
                    metaEditorSelector.setSelectedItem(metaEditorSelector.getSelectedItem());
                }
                
            }
        };
        metaEditorSelector.addActionListener(listener);
        editDevMode.addActionListener(listener);
        
        // Selection happens after the listener is attached, since the first addItem already chose
        // entry 0 without an event; with no default, metaEditors must be non-empty or
        // setSelectedIndex(0) throws IllegalArgumentException.
        if(GUIStart.getUserInterface().defaultMetaEditor != null){
            metaEditorSelector.setSelectedItem(GUIStart.getUserInterface().defaultMetaEditor);
        }
        else{
            metaEditorSelector.setSelectedIndex(0);
        }
        return panel;
    }
    
    void changeMainPanel(JPanel addeePanel) {
        // Only one editor is shown at a time; validate lays out the replacement.
        editorPanel.removeAll();
        editorPanel.add(addeePanel,BorderLayout.CENTER);
        editorPanel.validate();
    }

}
