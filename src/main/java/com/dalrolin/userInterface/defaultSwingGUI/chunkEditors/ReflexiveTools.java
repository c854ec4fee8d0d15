/*
 * Builds a panel for one indexed reflexive of a tag. A top row shows its name, offset, chunk size,
 * raw offset and raw pointer in read-only fields. The center holds a tabbed pane with "Adding" and
 * "Deleteing" tabs. The bottom holds a list of queued operations backed by listModel and three
 * task buttons. The tag and reflexive are kept in fields.
 */
package com.dalrolin.userInterface.defaultSwingGUI.chunkEditors;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagInstance;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ReflexiveTools extends JPanel {
	
	TagInstance tag;
	Map.IndexedReflexive reflexive;
	
	JTextField name;
	JTextField offset;
	JTextField chunkSize;
	
	JTextField rawOffset;
	JTextField rawPointer;
	
	DefaultListModel listModel;
	
	JList reflexiveOperations;
	
	JButton remove;
	JButton removeAll;
	JButton go;

	public ReflexiveTools(TagInstance tag, Map.IndexedReflexive reflexive, long rawReflexiveOffset, long reflexivePointer){
		super(new BorderLayout());
		this.tag = tag;
		this.reflexive = reflexive;
		
		// createTopPanel must run before the setText calls below, since it creates the fields they
		// fill; the three builders use different BorderLayout regions, so their order does not
		// change the layout.
		createTopPanel();
		createBottomPanel();
		createMiddle();
		
		name.setText(reflexive.reflexive.getName());
		offset.setText(String.valueOf(reflexive.reflexive.getOffset()));
		chunkSize.setText(String.valueOf(reflexive.reflexive.getChunkSize()));
		// The raw offset and pointer come from the constructor arguments, not from the reflexive,
		// and String.valueOf shows them in decimal.
		rawOffset.setText(String.valueOf(rawReflexiveOffset));
		rawPointer.setText(String.valueOf(reflexivePointer));
	}
	
	public void createTopPanel(){
		JPanel top = new JPanel();
		add(top, BorderLayout.NORTH);
		top.add(new JLabel("Name :"));
		name = new JTextField(20);
		// Every field in the top row is set non-editable, so the user can read these values but
		// not change them.
		name.setEditable(false);
		top.add(name);
		top.add(new JLabel("Offset :"));
		offset = new JTextField(5);
		offset.setEditable(false);
		top.add(offset);
		top.add(new JLabel("Chunk Size :"));
		chunkSize = new JTextField(5);
		chunkSize.setEditable(false);
		top.add(chunkSize);
		top.add(new JLabel("Raw Offset :"));
		rawOffset = new JTextField(5);
		rawOffset.setEditable(false);
		top.add(rawOffset);
		top.add(new JLabel("Raw Pointer :"));
		rawPointer = new JTextField(5);
		rawPointer.setEditable(false);
		top.add(rawPointer);
		
	}
	
	public void createMiddle(){
		JTabbedPane pane = new JTabbedPane();
		JPanel adding = new JPanel();
		pane.addTab("Adding", adding);
		JPanel deleteing = new JPanel();
		pane.addTab("Deleteing", deleteing);
		
		add(pane, BorderLayout.CENTER);
	}
	
	public void createBottomPanel(){
		JPanel bottom = new JPanel(new BorderLayout());
		// Items added to listModel appear in reflexiveOperations, which displays the model
		// directly.
		listModel = new DefaultListModel();
		reflexiveOperations = new JList(listModel);
		
		// The list sits in the center of the bottom panel inside a scroll pane, with the button
		// row below it.
		bottom.add(new JScrollPane(reflexiveOperations), BorderLayout.CENTER);
		JPanel act = new JPanel();
		remove = new JButton("Remove Task");
		removeAll = new JButton("Remove All Tasks");
		go = new JButton("Do Tasks");
		
		act.add(remove);
		act.add(removeAll);
		act.add(go);
		
		bottom.add(act, BorderLayout.SOUTH);
		add(bottom, BorderLayout.SOUTH);
		
	}
	
}
