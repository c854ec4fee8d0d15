/*
 * Lists, in a scrollable JList, every reference that the tag's own map reports for that tag
 * through tagReferenceScan, filling the list once when the panel is built.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagInstance;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ReferenceScanPanel extends JPanel
{
    public JList list;
    DefaultListModel model = new DefaultListModel();

    public ReferenceScanPanel(TagInstance tag)
    {
        super(new BorderLayout());

        list = new JList(model);
        add(new JScrollPane(list), BorderLayout.CENTER);

        try
        {
            ArrayList<Map.TagReference> references = tag.getMap().tagReferenceScan(tag);
            for(int i = 0; i < references.size(); i++)
            {
                model.addElement(references.get(i));
            }
        }
        catch(Exception ex)
        {
            // On any failure the list keeps whatever entries were added before the exception, and
            // the error text is shown in a dialog.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "ERROR\n" + ex.toString(), "Failed", JOptionPane.ERROR_MESSAGE);
        }
    }
}
