package com.dalrolin.userInterface.defaultSwingGUI.metaEditor.layouts;

import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.TagMetaEditorPanel;

public interface TagHandlerLayout
{
    /**
     * Shows the given editor panel in this layout.
     */
    public abstract void openTag(TagMetaEditorPanel tagMetaEditor);
    /**
     * closes the current tag being displayed
     */
    public abstract void closeTag();
    /**
     * Returns the panel treated as current, or null when there is none.
     */
    public abstract TagMetaEditorPanel getCurrentTagPanel();
    /**
     * closes all the open tags in the panel
     */
    public abstract void closeAll();
}
