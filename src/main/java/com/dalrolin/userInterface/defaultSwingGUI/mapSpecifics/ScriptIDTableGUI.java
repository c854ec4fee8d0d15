/*
 * Shows a ScriptIDTable as a five-column table of index, string, length, offset in the table and
 * offset in the 128 string table, with a combo box of indexes above it. Choosing an index shows
 * that string in a read-only field and scrolls the table to its row.
 */
package com.dalrolin.userInterface.defaultSwingGUI.mapSpecifics;

import com.dalrolin.halo.halo2.complied.ScriptIDTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class ScriptIDTableGUI extends JPanel {
    public JTable table;
    public DefaultTableModel stringsModel;
    public JComboBox selector;
    public JTextField scriptEditor;

    public ScriptIDTableGUI(final ScriptIDTable scriptIDTable){
        super(new BorderLayout());
        final JPanel topPanel = new JPanel();
        add( topPanel , BorderLayout.NORTH);
        selector = new JComboBox();
        topPanel.add( new JLabel("#"));
        topPanel.add( selector );
        scriptEditor = new JTextField(30);
        scriptEditor.setEditable(false);
        topPanel.add(scriptEditor);
        
        stringsModel = new DefaultTableModel();
        table = new JTable(stringsModel );
        stringsModel.addColumn("#");
        stringsModel.addColumn("String");
        stringsModel.addColumn("Length");
        stringsModel.addColumn("Offset");
        stringsModel.addColumn("128 Offset");
        this.add( new JScrollPane(table),BorderLayout.CENTER );
        
        // Rows and combo items come from one loop, so combo index i, table row i and script ID i
        // always match.
        for(int i = 0;i < scriptIDTable.getScriptIDCount();i++){
            final ScriptIDTable.ScriptIDInstance scriptID = scriptIDTable.getScriptID(i);
            stringsModel.addRow(new Object []{i,scriptID.string,scriptID.string.length(),scriptIDTable.getStringOffsetInTable(scriptID),scriptIDTable.getStringOffsetIn128StringTable(scriptID)});
            selector.addItem(i);
        }
        
        ActionListener listener = new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(e.getSource() == selector){
                    scriptEditor.setText(scriptIDTable.getScriptID(selector.getSelectedIndex()).string);
                    // No row sorter is installed, so the selected index is also the view row
                    // passed to getCellRect.
                    table.scrollRectToVisible(table.getCellRect(selector.getSelectedIndex(),0,true));
                }
            }
        };
        // Added after the loop, so the first addItem's automatic selection fires no event and
        // scriptEditor stays empty until a choice is made.
        selector.addActionListener(listener);
    }
}
