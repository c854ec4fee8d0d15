/*
 * Offers one button per scan type the map supports; pressing one runs that scan and shows its
 * results in a list above a row of combo boxes, one per key of the scan. The combos form a chain:
 * picking a result copies its key values into them, and a change in one combo refills the next
 * with the map's options for the path chosen so far, so selections ripple down level by level.
 * Each new scan replaces the previous result panel in the centre.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.ScanFind;
import com.dalrolin.pluginSystem.Plugin;

import io.MetaSever;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Scanner extends JPanel
{
    MetaSever.TagDataContainer tagDataContainer;
    Plugin plugin;
    /**
     * Taken from the tag in the container; every scan query below goes through it.
     */
    Map map;
    /**
     * The result panel currently in the centre, or null before the first scan; changeMainPanel
     * removes it before adding the next.
     */
    JPanel mainPanel;

    public Scanner(MetaSever.TagDataContainer tagDataContainer, final Plugin plugin)
    {
        super(new BorderLayout());

        this.tagDataContainer = tagDataContainer;
        map = tagDataContainer.tag.map;
        this.plugin = plugin;

        JPanel buttons = new JPanel();
        add(buttons, BorderLayout.NORTH);

        int[] scanTypes = map.getAvailableScanTypes();

        for(int i = 0; i < scanTypes.length; i++)
        {
            // Copied into a final local so each button's listener keeps its own scan type rather
            // than the loop counter.
            final int scanType = scanTypes[i];

            final JButton button = new JButton(map.getScanName(scanTypes[i]));

            MouseAdapter mouseListener = new MouseAdapter()
            {
                @Override
                public void mouseReleased(MouseEvent event)
                {
                    if (event.getSource() == button)
                    {
                        displayScan(scanType);
                    }
                }
            };

            buttons.add(button);
            button.addMouseListener(mouseListener);
        }
    }

    /**
     * Builds a fresh result panel for scanType and swaps it in; nothing is reused between calls,
     * so combos and results from an earlier scan are discarded.
     */
    public void displayScan(final int scanType)
    {
        System.out.println("done something scan");

        final int[] keys = map.getKeys(scanType);

        JPanel main = new JPanel(new BorderLayout());
        JPanel bottom = new JPanel();
        main.add(bottom, BorderLayout.SOUTH);
        // Combo boxes for the scan's keys; the listeners below look them up by position 0, 1, 2,
        // ... along the key chain.
        final HashMap<Integer, JComboBox> combos = new HashMap();

        //values
        final JList list = new JList();
        main.add(new JScrollPane(list), BorderLayout.CENTER);
        final DefaultListModel model = new DefaultListModel();
        list.setModel(model);

        for(int i = 0; i < keys.length; i++)
        {
            final JComboBox combo = new JComboBox();
            bottom.add(combo);

            combo.setToolTipText(map.getKeyName(scanType, i));

            // Every combo starts with the root options (an empty path); a deeper combo is narrowed
            // only when the combo above it changes.
            Object[] objects = map.getOptions(scanType, new Object[0]);
            for(int j = 0; j < objects.length; j++)
            {
                combo.addItem(objects[j]);
            }

            combos.put(keys[i], combo);

            final int h = i;
            ActionListener listener = new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    if(event.getSource() == combo)
                    {
                        //go and change the options
                        int index = list.getSelectedIndex();
                        // Refilling only happens while a result is selected, since the value to
                        // restore comes from that result.
                        if(index != -1)
                        {
                            ScanFind selected = (ScanFind) model.get(index);

                            Object[] keys = selected.getKeyValues();

                            // When the result has more key values than h + 1, the combo below is
                            // rebuilt from the options under the path of selections in combos
                            // 0..h, then set to the result's own value at h + 1. For example with
                            // three keys, a change in combo 0 refills combo 1 from
                            // getOptions(scanType, [v0]); selecting there fires combo 1's
                            // listener, which refills combo 2 the same way. At the last level
                            // there is nothing below, so the chain stops.
                            if(!(keys.length == h + 1))
                            {
                                JComboBox op = combos.get(h + 1);
                                op.removeAllItems();

                                // the options under the items of every combo down to h
                                Object[] path = new Object[h + 1];
                                for(int k = 0; k <= h; k++)
                                    path[k] = combos.get(k).getSelectedItem();
                                Object[] options = map.getOptions(scanType, path);
                                for(int i = 0; i < options.length; i++)
                                {
                                    op.addItem(options[i]);
                                }

                                op.setSelectedItem(selected.getKeyValues()[h + 1]);
                            }
                        }
                    }
                }
            };
            combo.addActionListener(listener);
        }


        MouseAdapter mouseListener = new MouseAdapter()
        {
            @Override
            public void mouseReleased(MouseEvent event)
            {
                super.mouseReleased(event);
                if(event.getSource() == list)
                {
                    //select the key values of the chosen result
                    int index = list.getSelectedIndex();
                    if(index != -1)
                    {
                        ScanFind selected = (ScanFind) model.get(index);
                        // Sets combos in key order; each setSelectedItem fires that combo's
                        // listener, which refills the next combo before the loop reaches it and
                        // sets it again.
                        for(int i = 0; i < selected.getKeyValues().length; i++)
                        {
                            Object key = selected.getKeyValues()[i];
                            combos.get(i).setSelectedItem(key);
                        }
                    }

                }

            }
        };
        list.addMouseListener(mouseListener);

        //model
        try
        {
            // Results go into the model as returned; both listeners cast list entries to ScanFind,
            // so doScan must return such objects.
            Object[] results = map.doScan(scanType, tagDataContainer.mainMetaContainer, tagDataContainer.tag);

            for(int i = 0; i < results.length; i++)
            {
                model.addElement(results[i]);
            }
        }
        catch(Exception ex)
        {
            // A failed scan still shows the panel, holding only the results added before the
            // failure, or none.
            JOptionPane.showMessageDialog(this, "Failed to scan", "ERROR", JOptionPane.INFORMATION_MESSAGE);
            ex.printStackTrace();
        }


        changeMainPanel(main);
    }

    /**
     * Replaces the centre component and validates so the new panel is laid out at once.
     */
    public void changeMainPanel(JPanel panel)
    {
        if(mainPanel != null)
        {
            remove(mainPanel);
        }

        add(panel, BorderLayout.CENTER);
        mainPanel = panel;
        validate();
    }
}
