/*
 * Shows the display values of one selected tag in a grid-bag form and lets the user save edits
 * back to it or extract it through a chosen extract plugin. The constructor builds one text field
 * per display index that the editor map's tag store reports, keyed by that index. changeData fills
 * those fields from a TagInstance and makes it the current tag, which actionPerformed then acts
 * on. Saving writes each editable field through changeValue and then refreshes the editor's tag
 * hierarchy.
 */
package com.dalrolin.userInterface.defaultSwingGUI;

import SelviNex.FileChooser;

import com.dalrolin.DalroLin;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.halo.skeleton.TagStore;
import com.dalrolin.settings.Settings;

import fileFilters.CFileFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TagSummary extends JPanel implements ActionListener{
	
/**
 * Keyed by display index (the values held in displays), not by array position, so lookups must use
 * displays[i].
 */
public HashMap<Integer, JTextField> textFields = new HashMap<Integer, JTextField>();
public JCheckBox recursive;
public JCheckBox forceAdd;
public JCheckBox raw;
public JComboBox extractType;
public JButton extract;
public JButton inject;
private JButton saveChanges;

public TagInstance tag;
public Editor editor;
/**
 * changeData and the save branch both walk this array, so it must match the keys of textFields.
 */
public int[] displays;

	public TagSummary(Editor editor){
		super(new GridBagLayout());
		this.editor = editor;
		// y is the grid row and each add increments it, so rows stack as title, one row per
		// display, recursive, extract type, the button pair, then save.
		int y = 0;
		add(y++, null, new JLabel("Tag Summary"), null);
		
		TagStore ts = editor.map.getTagStore();
		displays = ts.getDisplays();
		for(int i = 0; i < displays.length; i++){
			int index = displays[i];
			JTextField txtField = new JTextField(15);
			txtField.setEditable(ts.isEditable(index));
			add(y++, ts.getDisplayName(index) + ":", txtField, null);
			textFields.put(index, txtField);
		}
		
		recursive = new JCheckBox("Recursive");
		forceAdd = new JCheckBox("Force Add");
		raw = new JCheckBox("Raw");
		
		extract = new JButton("Extract Meta");
		extract.addActionListener(this);
		
		inject = new JButton("Inject Meta");
		inject.addActionListener(this);
		saveChanges = new JButton("Save Changes");
		saveChanges.addActionListener(this);
		
		addComponentWide(this, y++, recursive);
		
		extractType = new JComboBox();
		// actionPerformed casts the selected item to Settings.MapExtractLibary, so any other type
		// in this list makes extracting throw ClassCastException.
		for(int i = 0; i <DalroLin.getDefaultDalroLin().SETTINGS.mapExtractImportExport.size(); i++){
			extractType.addItem(DalroLin.getDefaultDalroLin().SETTINGS.mapExtractImportExport.get(i));
		}
		// On this non-editable combo box, a default that is not in the list leaves the current
		// selection, the first item, in place.
		extractType.setSelectedItem(DalroLin.getDefaultDalroLin().SETTINGS.defaultMapExtractImportExportPlugin);
		addComponentWide(this, y++, extractType);
		
		JPanel temp = new JPanel();
		temp.add(extract);
		temp.add(inject);
		addComponentWide(this, y++, temp); 
		
		addComponentWide(this, y++, saveChanges);
		
	}
	
	/**
	 * Puts the label right-aligned in column 1 and the component left-aligned in column 2; the
	 * tooltip goes on the label only, and a null tip shows none.
	 */
	void add(int y, String lab, JComponent comp, String tip){
		JLabel temp = new JLabel(lab);
		temp.setToolTipText(tip);
		add(temp, makeConstraint(1, y, GridBagConstraints.EAST));
		add(comp, makeConstraint(2, y, GridBagConstraints.WEST));
	}
	void adddoublecomponent(int y, JComponent comp1, JComponent comp2, 
			String tip1,String tip2){
		comp1.setToolTipText(tip1);
		comp2.setToolTipText(tip2);
		add(comp1, makeConstraint(1, y, GridBagConstraints.EAST));
		add(comp2, makeConstraint(2, y, GridBagConstraints.WEST));
	}
	
	/**
	 * The component spans from column 1 to the end of the row, centered.
	 */
	void addComponentWide(JPanel panel, int y, JComponent comp){
		GridBagConstraints temp = makeConstraint(1, y, GridBagConstraints.CENTER);
		temp.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(comp, temp);
	}

	/**
	 * The third parameter is used as the anchor; callers pass EAST, WEST or CENTER.
	 */
	GridBagConstraints makeConstraint(int x, int y, int WEST){
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.anchor = WEST;
		return gbc;
	}
	
	/**
	 * Each display index has a field from the constructor, so get never returns null here; the tag
	 * is stored only after the fields are filled.
	 */
	public void changeData(TagInstance instance){
		for(int i = 0; i < displays.length; i++){
			int index = displays[i];
			textFields.get(index).setText(instance.getValue(index));
		}
		this.tag = instance;
	}

	public void actionPerformed(ActionEvent event) {
		// Until changeData has been called, every button does nothing.
		if(tag == null){
			return;
		}else if(event.getSource() == extract){
			File exportFile = null;
			Object select = extractType.getSelectedItem();
			if(select == null) return;
			Settings.MapExtractLibary mel = (Settings.MapExtractLibary)select;
			// Plugins that extract to a folder get a directory chooser; the others get a file
			// chooser filtered by the plugin's extension and labeled with its name.
			if(mel.instance.extractsToFolder()){
				exportFile = FileChooser.simpleDirectoryChooser(this, "META_EXTRACTSD", false, "Select Extract Path");
			}else{
				exportFile = FileChooser.simpleFileChooser(this, "META_EXTRACTS", new CFileFilter[]{FileChooser.createFileFilter(mel.instance.getExt(), mel.name)}, false, "Select Extract Path", true);
			}
			// A cancelled chooser extracts nothing.
			if(exportFile == null) return;
			
			// The transfer receives the current tag, its map, the chosen file and plugin, and the
			// recursive checkbox state; it is shown in a 400 by 600 frame and then started.
			TagTransfer transfer = new TagTransfer(TagTransfer.EXTRACT, tag, tag.map, null, 
				exportFile, mel.instance, true,	recursive.isSelected(), true, null);
			editor.frame.addPanelToAFrame(transfer, 400, 600, "Tag Transfer Info");
			transfer.start();
		}else if(event.getSource() == saveChanges){
			for(int i = 0; i < displays.length; i++){
				// Fields the store marks non-editable are skipped; each field is saved on its own,
				// so a failure on one shows a dialog and the loop goes on with the rest.
				if(tag.getMap().getTagStore().isEditable(displays[i])) {
					JTextField txt = textFields.get(displays[i]);
					try{
						tag.changeValue(displays[i], txt.getText());
					}catch(Exception e){
						e.printStackTrace();
						JOptionPane.showMessageDialog(this, "FAILED\n"+e.toString(), "ERROR", JOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
			// The hierarchy is refreshed even when some values failed to save.
			editor.tagHierarchy.refresh();
		}
		
	}
	
}
