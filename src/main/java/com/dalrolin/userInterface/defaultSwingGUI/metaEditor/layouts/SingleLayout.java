/*
 * Shows at most one tag editor at a time in the centre, under a label holding the open tag's full
 * path or NONE. Opening a tag first closes the current one. Closing removes the editor from the
 * shared openTags list and empties the centre, so closeAll does the same as closeTag.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor.layouts;

import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.MetaEditorPanel;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.TagMetaEditorPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SingleLayout extends JPanel implements TagHandlerLayout
{
    MetaEditorPanel metaEditorPanel;
    JPanel mainPanel = new JPanel(new BorderLayout());
    JLabel tagName = new JLabel("NONE");
    /**
     * The one open editor, or null when none is shown; closeTag, getCurrentTagPanel and
     * getOpenTagPanels all depend on it.
     */
    TagMetaEditorPanel currentOpen = null;
    public SingleLayout(MetaEditorPanel metaEditorPanel)
    {
        super(new BorderLayout());
        this.metaEditorPanel = metaEditorPanel;
        JPanel temp = new JPanel();
        temp.add(this.tagName);
        this.add(temp, BorderLayout.NORTH);
        this.add(this.mainPanel, BorderLayout.CENTER);
    }
    @Override
    public void closeAll()
    {
        this.closeTag();
    }
    @Override
    public void closeTag()
    {
        if(currentOpen != null)
        {
            this.tagName.setText("NONE");
            this.metaEditorPanel.openTags.remove(currentOpen);
            // Removing, refreshing and revalidating makes the emptied centre repaint without the
            // old editor.
            this.mainPanel.removeAll();
            this.mainPanel.updateUI();
            this.validate();
            this.currentOpen = null;
        }
    }
    @Override
    public TagMetaEditorPanel getCurrentTagPanel()
    {
        return currentOpen;
    }
    /**
     * Builds a new list on each call holding zero or one editor, so callers can change it without
     * touching this layout.
     */
    public List<TagMetaEditorPanel> getOpenTagPanels()
    {
        List<TagMetaEditorPanel> panels = new ArrayList<TagMetaEditorPanel>();
        if(currentOpen != null)
        {
            panels.add(currentOpen);
        }
        return panels;
    }
    @Override
    public void openTag(TagMetaEditorPanel tagMetaEditor)
    {
        // Closing first keeps the single-editor rule and drops the previous editor from openTags
        // before the new one is shown.
        this.closeTag();
        this.currentOpen = tagMetaEditor;
        this.mainPanel.add(this.currentOpen, BorderLayout.CENTER);
        this.tagName.setText(tagMetaEditor.tagDataContainer.tag.getFullPath());
    }
    
}
