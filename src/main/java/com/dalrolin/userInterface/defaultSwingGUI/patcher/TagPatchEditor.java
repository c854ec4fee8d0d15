/*
 * A Swing panel that loads a tag patch from a file and shows its header fields and its list of
 * value changes in fixed-position controls. The File menu's Open Patch item runs a file chooser
 * and passes the chosen file to openPatch(File). That method reads the patch with
 * ExportImportFile.readTagPatch and hands it to openPatch(TagPatch), which fills the fields
 * through setTagPatch and unlocks some of them when the patch is editable. Picking an entry in the
 * changes list fills the value and path-way fields from the entry at the same index in
 * tagPatch.changes. The tagPatch field is the state the loader and the list listener share.
 */
package com.dalrolin.userInterface.defaultSwingGUI.patcher;

import SelviNex.FileChooser;

import fileFilters.DefaultFileFilters;

import halo.patching.meta.tagPatching.ExportImportFile;
import halo.patching.meta.tagPatching.TagPatch;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TagPatchEditor extends JPanel {
	/**
	 * Each component field stays null until its getter first builds it; the constructor calls all
	 * 35 getters, so every field is set once construction ends, and later code uses the fields
	 * directly.
	 */
	private JLabel patchNameLabel;
	private JTextField patchName;
	private JLabel creationDateLabel;
	private JLabel mapVersionLabel;
	private JCheckBox dynamic;
	private JTextField oldValueChange;
	private JLabel oldValueChangeLabel;
	private JTextField newValueChange;
	private JLabel newValueChangeLabel;
	private JComboBox valueChangeType;
	private JTextField valueChangeName;
	private JLabel valueChangeNameLabel;
	private JTextField valueChangeOffset;
	private JLabel valueChangeOffsetLabel;
	private JComboBox pathWayFlexibilty;
	private JTextField chunkIndex;
	private JLabel standChunkIndexLabel;
	private JTextField reflexiveName;
	private JLabel reflexiveNameLabel;
	private JTextField reflexiveOffset;
	private JLabel reflexiveOffsetLabel;
	private JLabel pathWayPartLabel;
	private JComboBox pathPartSelector;
	private JList patchChangesList;
	private JTextArea patchDescription;
	private JLabel patchDescriptionLabel;
	private JTextField tagPath;
	private JLabel tagPathLabel;
	private JCheckBox locked;
	private JTextField tagType;
	private JLabel tagTypeLabel;
	private JTextField mapVersion;
	private JTextField creator;
	private JLabel creatorLabel;
	private JTextField creationDate;

	/**
	 * The changes list is built, with its selection listener, before the value and reflexive
	 * fields it writes to. This is harmless because the listener only fires on later selection
	 * changes, after the constructor has created those fields.
	 */
	public TagPatchEditor(){
		super(new BorderLayout());
		add(createMenu(),BorderLayout.NORTH);
		JPanel mainPanel = new JPanel();
		add(mainPanel,BorderLayout.CENTER);
		// With a null layout every component is placed by the setBounds call in its getter, and
		// nothing computes a size. The fixed preferred size is what lets BorderLayout give the
		// panel room.
		mainPanel.setLayout(null);
		mainPanel.setPreferredSize(new java.awt.Dimension(634, 457));
		mainPanel.add(getPatchNameLabel());
		mainPanel.add(getPatchName());
		mainPanel.add(getCreationDateLabel());
		mainPanel.add(getCreationDate());
		mainPanel.add(getCreatorLabel());
		mainPanel.add(getCreator());
		mainPanel.add(getMapVersionLabel());
		mainPanel.add(getMapVersion());
		mainPanel.add(getTagTypeLabel());
		mainPanel.add(getTagType());
		mainPanel.add(getDynamic());
		mainPanel.add(getLocked());
		mainPanel.add(getTagPathLabel());
		mainPanel.add(getTagPath());
		mainPanel.add(getPatchDescriptionLabel());
		mainPanel.add(getPatchDescription());
		mainPanel.add(getPatchChangesList());
		mainPanel.add(getPathPartSelector());
		mainPanel.add(getPathWayPartLabel());
		mainPanel.add(getReflexiveOffsetLabel());
		mainPanel.add(getReflexiveOffset());
		mainPanel.add(getReflexiveNameLabel());
		mainPanel.add(getReflexiveName());
		mainPanel.add(getStandChunkIndexLabel());
		mainPanel.add(getChunkIndex());
		mainPanel.add(getPathWayFlexibilty());
		mainPanel.add(getValueChangeOffsetLabel());
		mainPanel.add(getValueChangeOffset());
		mainPanel.add(getValueChangeNameLabel());
		mainPanel.add(getValueChangeName());
		mainPanel.add(getValueChangeType());
		mainPanel.add(getNewValueChangeLabel());
		mainPanel.add(getNewValueChange());
		mainPanel.add(getOldValueChangeLabel());
		mainPanel.add(getOldValueChange());
	}
	
	/**
	 * The patch shown, or null before one is opened.
	 */
	public TagPatch tagPatch;

	/**
	 * Shows the patch in the fields, and its changes in the list.
	 */
	public void setTagPatch(TagPatch tagPatch){
		this.tagPatch = tagPatch;
		patchName.setText(tagPatch.patchName);
		// datePatch goes through java.util.Date and its toString, so the text uses Date's default
		// format in the JVM's default time zone.
		creationDate.setText(new Date(tagPatch.datePatch).toString());
		creator.setText(tagPatch.creator);
		mapVersion.setText(String.valueOf(tagPatch.mapVersion));
		tagType.setText(tagPatch.tagType);
		tagPath.setText(tagPatch.tagPath);
		dynamic.setSelected(tagPatch.dynamic);
		// The Locked box shows the inverse of editable: a patch with editable false appears
		// checked.
		locked.setSelected(!tagPatch.editable);
		patchDescription.setText(tagPatch.description);
		// Entry i of this model is built from changes.get(i), and the selection listener depends
		// on that match. For example, with three changes, picking the second row reads
		// changes.get(1).
		DefaultListModel changes = new DefaultListModel();
		for(int i = 0; i < tagPatch.changes.size(); i++){
			TagPatch.PatchValueChange change = tagPatch.changes.get(i);
			// Each row has the form "pathWay : name (offset) old -> new". For a change named
			// health at offset 16 going from 100 to 200, the row ends in "health (16) 100 -> 200",
			// after the path way's string form.
			changes.addElement(change.pathWay + " : " + change.name + " (" + change.offset + ") " + change.oldValue + " -> " + change.newValue);
		}
		// Replacing the model drops the placeholder rows and any selection, so no stale index
		// remains.
		patchChangesList.setModel(changes);
	}
	
	/**
	 * Each call builds a new menu bar. Only the Open Patch item gets a listener here.
	 */
	public JMenuBar createMenu(){
		JMenuBar menu = new JMenuBar();
		JMenu file = new JMenu("File");
			JMenuItem openPatch = new JMenuItem("Open Patch");
			file.add(openPatch);
			JMenuItem closePatch = new JMenuItem("Close Patch");
			file.add(closePatch);
			// One adapter serves the menu and tells items apart by comparing the event source to
			// the item. It reacts to mouse releases on the item, not to action events.
			MouseAdapter mouseActions = new MouseAdapter() 
		    {
		        public void mouseReleased(MouseEvent e) 
		        {
		        	if(e.getSource() == openPatch){
		        		// The chooser's result may be null, which openPatch(File) treats as
		        		// nothing to open.
		        		File file = FileChooser.simpleFileChooser(TagPatchEditor.this, "HTDP_PATH", DefaultFileFilters.HaloTagDynamicPatch(), true,"Open Patch",false);
		        		openPatch(file);
		        	}
		            super.mouseReleased( e );
		        }
		    };
		openPatch.addMouseListener(mouseActions);
		menu.add(file);
		
		return menu;
	}
	
	/**
	 * A null tagPatch throws NullPointerException on the first line. The patch is always shown;
	 * when editable is false, the controls keep whatever editable state they had before.
	 */
	public void openPatch(TagPatch tagPatch){
		setTagPatch(tagPatch);
		// Only an editable patch changes control state. Name, creator and description become
		// editable. Map version and tag type stay read-only, matching their getters. The Locked
		// box is disabled so it can't be toggled, and the tag path field is enabled rather than
		// made editable.
		if(tagPatch.editable){
			this.patchName.setEditable(true);
			this.creator.setEditable(true);
			this.mapVersion.setEditable(false);
			this.tagType.setEditable(false);
			this.dynamic.setEnabled(true);
			this.locked.setEnabled(false);
			this.tagPath.setEnabled(true);
			this.patchDescription.setEditable(true);
			
			
			
		}
	}
	/**
	 * A cancelled chooser gives null and opens nothing; a file that is not a patch is reported.
	 */
	public void openPatch(File file){
		if(file == null)
			return;
		// try-with-resources closes the stream whether reading succeeds or throws.
		try(FileInputStream in = new FileInputStream(file)){
			TagPatch patch = ExportImportFile.readTagPatch(in);
			// A null result is turned into an exception so it reaches the same error dialog as a
			// read failure.
			if(patch == null)
				throw new Exception("Not a tag patch");
			openPatch(patch);
		}catch(Exception ex){
			ex.printStackTrace();
			// The dialog shows the file name and the exception's toString. For a null result this
			// reads "java.lang.Exception: Not a tag patch". Exceptions thrown while showing the
			// patch land here too.
			JOptionPane.showMessageDialog(this, "Could not open " + file.getName() + "\n" + ex, "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void initGUI() {
		try {
			this.setPreferredSize(new java.awt.Dimension(634, 477));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
		
	
	private JLabel getPatchNameLabel() {
		// Lazy getter pattern used by every component below: build, configure and place the
		// component on the first call, then return the same instance on every later call.
		if(patchNameLabel == null) {
			patchNameLabel = new JLabel();
			patchNameLabel.setText("Patch Name");
			patchNameLabel.setBounds(4, 5, 128, 30);
		}
		return patchNameLabel;
	}
	
	private JTextField getPatchName() {
		if(patchName == null) {
			patchName = new JTextField();
			patchName.setBounds(137, 6, 199, 30);
		}
		return patchName;
	}
	
	private JLabel getCreationDateLabel() {
		if(creationDateLabel == null) {
			creationDateLabel = new JLabel();
			creationDateLabel.setText("Creation Date");
			creationDateLabel.setBounds(3, 42, 128, 30);
		}
		return creationDateLabel;
	}
	
	private JTextField getCreationDate() {
		if(creationDate == null) {
			creationDate = new JTextField();
			creationDate.setBounds(137, 41, 199, 30);
			// Read-only because the date only comes from the loaded patch.
			creationDate.setEditable(false);
		}
		return creationDate;
	}
	
	private JLabel getCreatorLabel() {
		if(creatorLabel == null) {
			creatorLabel = new JLabel();
			creatorLabel.setText("Creator");
			creatorLabel.setBounds(4, 75, 128, 30);
		}
		return creatorLabel;
	}
	
	private JTextField getCreator() {
		if(creator == null) {
			creator = new JTextField();
			creator.setBounds(137, 77, 199, 30);
		}
		return creator;
	}
	
	private JLabel getMapVersionLabel() {
		if(mapVersionLabel == null) {
			mapVersionLabel = new JLabel();
			mapVersionLabel.setText("Map Version");
			mapVersionLabel.setBounds(3, 110, 128, 30);
		}
		return mapVersionLabel;
	}
	
	private JTextField getMapVersion() {
		if(mapVersion == null) {
			mapVersion = new JTextField();
			mapVersion.setBounds(137, 113, 199, 30);
			// Starts read-only, and openPatch keeps it that way even for editable patches.
			mapVersion.setEditable(false);
		}
		return mapVersion;
	}
	
	private JLabel getTagTypeLabel() {
		if(tagTypeLabel == null) {
			tagTypeLabel = new JLabel();
			tagTypeLabel.setText("Tag Type");
			tagTypeLabel.setBounds(3, 148, 128, 30);
		}
		return tagTypeLabel;
	}
	
	private JTextField getTagType() {
		if(tagType == null) {
			tagType = new JTextField();
			tagType.setBounds(137, 149, 199, 30);
			tagType.setEditable(false);
		}
		return tagType;
	}
	
	private JCheckBox getDynamic() {
		if(dynamic == null) {
			dynamic = new JCheckBox();
			dynamic.setText("Dynamic");
			dynamic.setBounds(29, 184, 98, 30);
		}
		return dynamic;
	}
	
	private JCheckBox getLocked() {
		if(locked == null) {
			locked = new JCheckBox();
			locked.setText("Locked");
			// Its checked state is set only by setTagPatch, as the inverse of the patch's editable
			// flag.
			locked.setBounds(154, 183, 157, 30);
		}
		return locked;
	}
	
	private JLabel getTagPathLabel() {
		if(tagPathLabel == null) {
			tagPathLabel = new JLabel();
			tagPathLabel.setText("Tag Path");
			tagPathLabel.setBounds(459, 4, 60, 30);
		}
		return tagPathLabel;
	}
	
	private JTextField getTagPath() {
		if(tagPath == null) {
			tagPath = new JTextField();
			tagPath.setBounds(355, 35, 272, 30);
		}
		return tagPath;
	}
	
	private JLabel getPatchDescriptionLabel() {
		if(patchDescriptionLabel == null) {
			patchDescriptionLabel = new JLabel();
			patchDescriptionLabel.setText("Patch Description");
			patchDescriptionLabel.setBounds(403, 68, 179, 30);
			patchDescriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return patchDescriptionLabel;
	}
	
	private JTextArea getPatchDescription() {
		if(patchDescription == null) {
			patchDescription = new JTextArea();
			patchDescription.setBounds(356, 101, 271, 106);
			patchDescription.setWrapStyleWord(true);
		}
		return patchDescription;
	}
	
	private JList getPatchChangesList() {
		if(patchChangesList == null) {
			// DefaultComboBoxModel implements ListModel, so it can serve as the list's model.
			// These two placeholder rows show until setTagPatch installs the real changes.
			ListModel patchChangesListModel = 
							new DefaultComboBoxModel(
									new String[] { "Item One", "Item Two" });
			patchChangesList = new JList();
			patchChangesList.setModel(patchChangesListModel);
			patchChangesList.setBounds(2, 218, 624, 101);
			// a change picked in the list shows its values and the first part of its path way
			patchChangesList.addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e){
					// getSelectedIndex returns -1 when the selection becomes empty, for example
					// when setTagPatch replaces the model.
					int index = patchChangesList.getSelectedIndex();
					// the list's first entries stand for no patch
					if(index == -1 || TagPatchEditor.this.tagPatch == null)
						return;
					// Depends on the list rows being built from changes in the same order, so that
					// the index picks the matching change.
					TagPatch.PatchValueChange change = TagPatchEditor.this.tagPatch.changes.get(index);
					valueChangeOffset.setText(String.valueOf(change.offset));
					valueChangeName.setText(change.name);
					oldValueChange.setText(change.oldValue);
					newValueChange.setText(change.newValue);
					// The combo box holds the path-way part objects themselves and displays each
					// one by its toString.
					pathPartSelector.setModel(new DefaultComboBoxModel(change.pathWay.parts.toArray()));
					// With no parts, the reflexive fields keep whatever the previously picked
					// change left in them.
					if(change.pathWay.parts.size() > 0){
						TagPatch.PathWayPart part = change.pathWay.parts.get(0);
						reflexiveOffset.setText(String.valueOf(part.offset));
						reflexiveName.setText(part.name);
						chunkIndex.setText(String.valueOf(part.chunkIndex));
					}
				}
			});
		}
		return patchChangesList;
	}
	
	private JComboBox getPathPartSelector() {
		if(pathPartSelector == null) {
			// These placeholders show until a change is picked in the list and its path-way parts
			// replace them.
			ComboBoxModel pathPartSelectorModel = 
				new DefaultComboBoxModel(
					new String[] { "Item One", "Item Two" });
			pathPartSelector = new JComboBox();
			pathPartSelector.setModel(pathPartSelectorModel);
			pathPartSelector.setBounds(325, 322, 142, 30);
		}
		return pathPartSelector;
	}
	
	
	private JLabel getPathWayPartLabel() {
		if(pathWayPartLabel == null) {
			pathWayPartLabel = new JLabel();
			pathWayPartLabel.setText("Path Way Part Selector");
			pathWayPartLabel.setBounds(148, 325, 178, 30);
			pathWayPartLabel.setToolTipText("Reflexive Path Way Selection");
		}
		return pathWayPartLabel;
	}
	
	private JLabel getReflexiveOffsetLabel() {
		if(reflexiveOffsetLabel == null) {
			reflexiveOffsetLabel = new JLabel();
			reflexiveOffsetLabel.setText("Reflexive Offset");
			reflexiveOffsetLabel.setBounds(6, 355, 93, 30);
		}
		return reflexiveOffsetLabel;
	}
	
	private JTextField getReflexiveOffset() {
		if(reflexiveOffset == null) {
			reflexiveOffset = new JTextField();
			reflexiveOffset.setBounds(101, 354, 57, 30);
			// The reflexive offset is read-only, while the reflexive name and chunk index stay
			// editable.
			reflexiveOffset.setEditable(false);
		}
		return reflexiveOffset;
	}
	
	private JLabel getReflexiveNameLabel() {
		if(reflexiveNameLabel == null) {
			reflexiveNameLabel = new JLabel();
			reflexiveNameLabel.setText("Reflexive Name");
			reflexiveNameLabel.setBounds(161, 355, 93, 30);
		}
		return reflexiveNameLabel;
	}
	
	private JTextField getReflexiveName() {
		if(reflexiveName == null) {
			reflexiveName = new JTextField();
			reflexiveName.setBounds(253, 354, 125, 30);
		}
		return reflexiveName;
	}
	
	private JLabel getStandChunkIndexLabel() {
		if(standChunkIndexLabel == null) {
			standChunkIndexLabel = new JLabel();
			standChunkIndexLabel.setText("Chunk Index");
			standChunkIndexLabel.setBounds(382, 353, 74, 30);
		}
		return standChunkIndexLabel;
	}
	
	private JTextField getChunkIndex() {
		if(chunkIndex == null) {
			chunkIndex = new JTextField();
			chunkIndex.setBounds(456, 354, 42, 30);
		}
		return chunkIndex;
	}
	
	private JComboBox getPathWayFlexibilty() {
		if(pathWayFlexibilty == null) {
			// Three fixed choices. DefaultComboBoxModel selects the first one, Default Chunk, when
			// it is built from a non-empty array.
			ComboBoxModel pathWayFlexibiltyModel = 
				new DefaultComboBoxModel(
					new String[] { "Default Chunk", "Pather Selects Chunk", "All Chunks" });
			pathWayFlexibilty = new JComboBox();
			pathWayFlexibilty.setModel(pathWayFlexibiltyModel);
			pathWayFlexibilty.setBounds(501, 353, 129, 30);
		}
		return pathWayFlexibilty;
	}
	
	private JLabel getValueChangeOffsetLabel() {
		if(valueChangeOffsetLabel == null) {
			valueChangeOffsetLabel = new JLabel();
			valueChangeOffsetLabel.setText("Value Change Offset");
			valueChangeOffsetLabel.setBounds(6, 393, 118, 30);
		}
		return valueChangeOffsetLabel;
	}
	
	private JTextField getValueChangeOffset() {
		if(valueChangeOffset == null) {
			valueChangeOffset = new JTextField();
			valueChangeOffset.setBounds(127, 390, 53, 30);
			// Read-only, like the reflexive offset. The list listener fills it from the picked
			// change's offset.
			valueChangeOffset.setEditable(false);
		}
		return valueChangeOffset;
	}
	
	private JLabel getValueChangeNameLabel() {
		if(valueChangeNameLabel == null) {
			valueChangeNameLabel = new JLabel();
			valueChangeNameLabel.setText("Value Change Name");
			valueChangeNameLabel.setBounds(182, 389, 116, 30);
		}
		return valueChangeNameLabel;
	}
	
	private JTextField getValueChangeName() {
		if(valueChangeName == null) {
			valueChangeName = new JTextField();
			valueChangeName.setBounds(303, 389, 135, 30);
		}
		return valueChangeName;
	}
	
	private JComboBox getValueChangeType() {
		if(valueChangeType == null) {
			// Nothing else in this panel replaces these placeholders; the list listener leaves
			// this combo box untouched.
			ComboBoxModel valueTypeModel = 
				new DefaultComboBoxModel(
					new String[] { "Item One", "Item Two" });
			valueChangeType = new JComboBox();
			valueChangeType.setModel(valueTypeModel);
			valueChangeType.setBounds(442, 388, 188, 30);
		}
		return valueChangeType;
	}
	
	private JLabel getNewValueChangeLabel() {
		if(newValueChangeLabel == null) {
			newValueChangeLabel = new JLabel();
			newValueChangeLabel.setText("New Value");
			newValueChangeLabel.setBounds(6, 424, 62, 30);
		}
		return newValueChangeLabel;
	}
	
	private JTextField getNewValueChange() {
		if(newValueChange == null) {
			newValueChange = new JTextField();
			newValueChange.setBounds(72, 423, 236, 30);
		}
		return newValueChange;
	}
	
	private JLabel getOldValueChangeLabel() {
		if(oldValueChangeLabel == null) {
			oldValueChangeLabel = new JLabel();
			oldValueChangeLabel.setText("Old Value");
			oldValueChangeLabel.setBounds(313, 422, 60, 30);
		}
		return oldValueChangeLabel;
	}
	
	private JTextField getOldValueChange() {
		if(oldValueChange == null) {
			oldValueChange = new JTextField();
			// Filled by the list listener with the picked change's old value, next to the new
			// value field.
			oldValueChange.setBounds(378, 422, 252, 30);
		}
		return oldValueChange;
	}
	

}
