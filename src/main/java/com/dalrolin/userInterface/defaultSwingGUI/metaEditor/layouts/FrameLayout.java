/*
 * Shows each opened tag editor in its own internal frame on a desktop pane painted with a
 * stretched background image. openTag wraps the editor in a TagMetaFrame, records the frame and
 * editor pair in frames, and adds the frame through addFrame. A frame can be closed by its close
 * button, by closeTag or by closeAll; each of these removes the pair from frames and the editor
 * from the shared metaEditorPanel.openTags. The current tag and panel are read from whichever
 * internal frame is selected.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor.layouts;

import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.userInterface.defaultSwingGUI.Frame;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.MetaEditorPanel;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.TagMetaEditorPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class FrameLayout extends JDesktopPane implements TagHandlerLayout
{
    /**
     * Maps each TagMetaFrame made by openTag to its editor; the entry is removed on each close
     * path, whether the close button, closeTag or closeAll.
     */
    HashMap<JInternalFrame,TagMetaEditorPanel> frames = new HashMap<JInternalFrame,TagMetaEditorPanel>();
    public MetaEditorPanel metaEditorPanel;
    Image background;
    public FrameLayout(MetaEditorPanel metaEditorPanel)
    {
        this.metaEditorPanel = metaEditorPanel;
        // Non-opaque, so the superclass paint does not fill the area and the image drawn in
        // paintComponent forms the background.
        this.setOpaque(false);
        // ImageIcon loads the image fully before returning, so it can be drawn at once; the path
        // is resolved relative to the Frame class.
        background = new ImageIcon(Frame.class.getResource("images/metaLayoutPic.jpg")).getImage();
    }
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
            Dimension desktopsize = new Dimension(getSize());
            // Stretches the image to the pane's current size, so an 800x600 pane draws it over
            // 800x600 whatever the image's own size; a null observer is enough because the image
            // is already loaded.
            g.drawImage(background, 0, 0, desktopsize.width, desktopsize.height, null);
    } 
    public void addFrame(final JInternalFrame frame , String title)
    {
        frame.setTitle(title);
        frame.setIconifiable(true);
        // Each frame starts at 100 by 100 pixels, and the user can enlarge it because it is made
        // resizable and maximizable.
        frame.setSize(100, 100);
        frame.setClosable(true);
        frame.setMaximizable(true);
        frame.setVisible(true);
        // Selection can be vetoed with an exception; that is ignored, and the frame is still
        // added, just not selected.
        try
        {
            frame.setSelected(true);
        }
        catch(Exception e){}
        Frame.class.getClass().getResource("images/icons/halo 2 icon.jpg");
        frame.setResizable(true);
        this.add(frame);
    }
    
    /**
     * Internal frame holding one tag editor in its centre, whose close handling clears the
     * layout's frames map and openTags entry, so closing by the title bar leaves the same state as
     * closeTag.
     */
    public class TagMetaFrame extends JInternalFrame implements WindowListener
    {
        public TagMetaEditorPanel tagMetaEditor;
        public TagMetaFrame(TagMetaEditorPanel tagMetaEditor)
        {
            this.setLayout(new BorderLayout());
            this.tagMetaEditor = tagMetaEditor;
            this.add(this.tagMetaEditor, BorderLayout.CENTER);
            // Internal frames send internal frame events, not window events.
            addInternalFrameListener(new InternalFrameAdapter()
            {
                public void internalFrameClosing(InternalFrameEvent e)
                {
                    // Forwards to windowClosing, which never reads its event, so null is passed.
                    windowClosing(null);
                }
            });
        }
        public TagInstance getTagInstance()
        {
            return tagMetaEditor.tagDataContainer.tag;
        }
        public TagMetaEditorPanel getTagMetaEditor()
        {
            return this.tagMetaEditor;
        }
        //<editor-fold defaultstate="collapsed" desc="window listener">
        @Override
        public void windowActivated(WindowEvent e)
        {
            
        }
        @Override
        public void windowClosed(WindowEvent e)
        {
            
        }
        @Override
        public void windowClosing(WindowEvent e)
        {
            // Works on the enclosing layout's map and list; the frame itself is disposed by the
            // JInternalFrame default close operation.
            frames.remove(this);
            metaEditorPanel.openTags.remove(this.getTagMetaEditor());
        }
        @Override
        public void windowDeactivated(WindowEvent e)
        {
            
        }
        @Override
        public void windowDeiconified(WindowEvent e)
        {
            
        }
        @Override
        public void windowIconified(WindowEvent e)
        {
            
        }
        @Override
        public void windowOpened(WindowEvent e)
        {
            
        }
        //</editor-fold>
    }
    /**
     * Closes every internal frame on the pane that is a TagMetaFrame and leaves any other frame in
     * place; the local array shadows the frames map, so this.frames is written out for the map.
     */
    public void closeAll()
    {
        JInternalFrame[] frames = this.getAllFrames();
        for(int i = 0; i < frames.length; i++)
        {
            if(frames[i] instanceof TagMetaFrame)
            {
                TagMetaFrame tagMetaFrame = (TagMetaFrame)frames[i];
                this.frames.remove(frames[i]);
                this.metaEditorPanel.openTags.remove(tagMetaFrame.getTagMetaEditor());
                frames[i].dispose();
            }
        }
    }
    @Override
    public void closeTag()
    {
        // Only the selected frame is closed; with no selection, or a selection that is not a
        // TagMetaFrame, nothing happens.
        JInternalFrame selected = this.getSelectedFrame();
        if(selected instanceof TagMetaFrame)
        {
            this.frames.remove(selected);
            this.metaEditorPanel.openTags.remove(
            ((TagMetaFrame)selected).getTagMetaEditor());
            selected.dispose();
        }
    }
    public TagInstance getCurrentTag()
    {
        // Yields null when nothing is selected, since instanceof is false for null, or when the
        // selection is not a TagMetaFrame.
        JInternalFrame selected = this.getSelectedFrame();
        if(selected instanceof TagMetaFrame)
        {
            TagMetaFrame tagMetaFrame = (TagMetaFrame)selected;
            return tagMetaFrame.getTagInstance();
        }
        return null;
    }
    @Override
    public TagMetaEditorPanel getCurrentTagPanel()
    {
        JInternalFrame selected = this.getSelectedFrame();
        if(selected != null)
        {
            if(selected instanceof TagMetaFrame)
            {
                TagMetaFrame tagMetaFrame = (TagMetaFrame)selected;
                return tagMetaFrame.getTagMetaEditor();
            }
        }
        return null;
    }
    @Override
    public void openTag(TagMetaEditorPanel tagMetaEditor)
    {
        // The map entry is made before the frame is added, and the frame title is the tag's file
        // name.
        TagMetaFrame tagMetaFrame = new TagMetaFrame(tagMetaEditor);
        frames.put(tagMetaFrame, tagMetaEditor);
        this.addFrame(tagMetaFrame,
                tagMetaEditor.tagDataContainer.tag.getFileName());
    }
}
