/*
 * Shows each open tag editor as a tab along the bottom, with scrolling tabs once they no longer
 * fit. Tab positions are taken to match positions in metaEditorPanel.openTags: getCurrentTagPanel
 * reads the list at the selected tab's index, and closeTag removes from both at the same index. On
 * closing, the user is asked what to do with any unsaved changes, and then the meta server is told
 * to close the tag.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor.layouts;

import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.MetaEditorPanel;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.TagMetaEditorPanel;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class TabbedLayout extends JTabbedPane implements TagHandlerLayout
{
    public MetaEditorPanel metaEditorPanel;
    public TabbedLayout(MetaEditorPanel metaEditorPanel)
    {
        super(JTabbedPane.BOTTOM);
        this.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        this.metaEditorPanel = metaEditorPanel;
    }
    public void closeTag()
    {
        // getSelectedIndex gives -1 when there are no tabs, and then nothing is closed.
        int index = this.getSelectedIndex();
        if(index != -1)
        {
            // The tab and its openTags entry are removed before the dialog appears, so the tag is
            // closed whatever is chosen, unless saving all fails. A cancelled dialog returns null,
            // which matches neither option.
            this.removeTabAt(index);
            TagMetaEditorPanel tagMetaEditor =
                    this.metaEditorPanel.openTags.remove(index);
            // With no unsaved changes the dialog is skipped and the tag goes straight to the
            // server close.
            int unsaved = tagMetaEditor.tagDataContainer.getUnsavedChanges();
            if(unsaved > 0)
            {
                Object[] possibleValues = { "Save All", 
                    "Save Some (View Change Log)", "Close Tag" };
                    Object selectedValue = JOptionPane.showInputDialog(this, 
                            "There are " +
                        String.valueOf(unsaved) +(" unsaved changes\n" +
                        "Choose one of the Options"), "Unsaved Changes",
                        JOptionPane.INFORMATION_MESSAGE, null,
                        possibleValues, possibleValues[0]);
                    // showInputDialog hands back the chosen element of possibleValues itself, so
                    // an identity comparison picks the option.
                    if(selectedValue == possibleValues[0])
                    {
                        try
                        {
                            tagMetaEditor.tagDataContainer.saveAllChanges();
                        }
                        catch (Exception ex)
                        {
                            // A failed save is reported, and the tag stays open with its changes.
                            JOptionPane.showMessageDialog(this , "Failed to Save All" +
                            "\n" + ex.toString(), "Error", JOptionPane.INFORMATION_MESSAGE);

                            ex.printStackTrace();
                            // Putting the editor back at the same index in both the tabs and
                            // openTags keeps them aligned; for example, a failed close of tab 2
                            // out of 4 restores it as tab 2 and as list entry 2.
                            this.insertTab(tagMetaEditor.tagDataContainer.tag.getFileName(), null, tagMetaEditor, null, index);
                            this.metaEditorPanel.openTags.add(index, tagMetaEditor);
                            this.setSelectedIndex(index);
                            return;
                        }
                    }
                    else if(selectedValue == possibleValues[1])
                    {
                        // Opens the editor's change log even though its tab is already gone; the
                        // tag is still closed on the server afterwards.
                        tagMetaEditor.changeLog.doClick(); 
                    }
                
            }
            // The server is told to close the tag whether or not the changes were saved, unless
            // saving all failed.
            this.metaEditorPanel.map.metaSever.closeTag(
            tagMetaEditor.tagDataContainer.tag);
        }
    }
    public void closeAll()
    {
        // Clears the tabs and the list together so the index pairing holds; no unsaved-change
        // check or server close is made here.
        this.removeAll();
        this.metaEditorPanel.openTags.clear();
    }
    @Override
    public TagMetaEditorPanel getCurrentTagPanel()
    {
        int index = this.getSelectedIndex();
        if(index != -1)
        {
            return this.metaEditorPanel.openTags.get(index);
        }
        return null;
    }
    public void openTag(TagMetaEditorPanel tagMetaEditor)
    {
        this.addTab(tagMetaEditor.tagDataContainer.tag.getFileName(), tagMetaEditor);
        // The tab is appended and then selected as the last one, so openTags needs this editor at
        // its end for the indices to match.
        this.setSelectedIndex(this.getTabCount() - 1);
    }
    
}
