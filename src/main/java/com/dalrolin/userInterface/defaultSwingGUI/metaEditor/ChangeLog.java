/*
 * Lists the value changes recorded on each sub-container of a tag, shows their totals, and exports
 * them as a tag patch file. The constructor walks tagContainer.dataContainersList and feeds each
 * change to ChangeTable; when Create Tag Patch is pressed, the table's displayChanges become a
 * TagPatch that ExportImportFile writes to the file picked in a save dialog.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor;

import halo.patching.meta.tagPatching.ExportImportFile;
import halo.patching.meta.tagPatching.TagPatch;

import io.DataContainer;
import io.MetaDataContainer;
import io.MetaSever;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class ChangeLog extends JPanel {
	/**
	 * Appends each change both as a model row and to displayChanges, so row n and displayChanges
	 * entry n are the same change.
	 */
	public class ChangeTable extends JTable {
		DefaultTableModel model = new DefaultTableModel();
		ArrayList<DataContainer.ValueChange> displayChanges = new ArrayList<DataContainer.ValueChange>();

		public ChangeTable() {
			super();
			model.addColumn("Parent");
			model.addColumn("Description");
			model.addColumn("ChangeType");
			model.addColumn("Offset");
			model.addColumn("Old");
			model.addColumn("New");
			model.addColumn("Raw Change");

			setModel(model);
		}

		/**
		 * Every change goes into displayChanges, which is what export turns into a patch. Changes
		 * that have a container are exported with the path to their chunk.
		 */
		public void addChange(DataContainer.ValueChange change) {
			// The Parent column reads "This" for a change with no container, otherwise the
			// container's toString().
			if (change.dataContainer == null) {
				model.addRow(new Object[] { "This", change.description, DataContainer.typeToString(change.type), change.offset, change.oldObject, change.newObject, change.raw });
				displayChanges.add(change);
			} else if (change.dataContainer != null) {
				model.addRow(new Object[] { change.dataContainer.toString(), change.description, DataContainer.typeToString(change.type), change.offset, change.oldObject, change.newObject, change.raw });
				displayChanges.add(change);
			}
		}
	}

	JTextField changeCount;
	JTextField unsaved;
	JTextField saved;
	JButton saveChanges;
	JButton exportChanges;
	JButton importChanges;
	JTextField offsetPathway;
	JTextField description;
	JTextField changeType;
	ChangeTable table = new ChangeTable();

	public ChangeLog(final MetaSever.TagDataContainer tagContainer) {
		super(new BorderLayout());
		int savedCount = 0;
		int unsavedCount = 0;
		int c = 0;
		// Changes are read container by container in list order, so rows stay grouped by
		// sub-container and in each container's recorded order.
		ArrayList<MetaDataContainer> subContainers = tagContainer.dataContainersList;
		for (int i = 0; i < subContainers.size(); i++) {
			MetaDataContainer dataContainer = subContainers.get(i);
			ArrayList<DataContainer.ValueChange> changeList = dataContainer.changes;
			for (int j = 0; j < changeList.size(); j++) {
				DataContainer.ValueChange change = changeList.get(j);
				// Raw changes count as saved and the rest as unsaved, so c always equals
				// savedCount plus unsavedCount.
				if (change.raw) {
					savedCount++;
				} else {
					unsavedCount++;
				}
				c++;
				table.addChange(change);
			}
		}
		JPanel topParent = new JPanel(new BorderLayout());
		JPanel topPanel = new JPanel();
		topPanel.add(new JLabel("Changes"));
		changeCount = new JTextField(2);
		changeCount.setEditable(false);
		// The three counts are set once here and do not follow changes made after the panel is
		// built.
		changeCount.setText(String.valueOf(c));
		topPanel.add(changeCount);

		topPanel.add(new JLabel("Unsaved Changes"));
		unsaved = new JTextField(2);
		unsaved.setEditable(false);
		unsaved.setText(String.valueOf(unsavedCount));
		topPanel.add(unsaved);

		topPanel.add(new JLabel("Saved Changes"));
		saved = new JTextField(2);
		saved.setEditable(false);
		saved.setText(String.valueOf(savedCount));
		topPanel.add(saved);

		saveChanges = new JButton("Save All");
		topPanel.add(saveChanges);

		topParent.add(topPanel, BorderLayout.NORTH);

		JPanel topBottomPanel = new JPanel();
		// The export button sits in a second row below the counts and Save All.
		exportChanges = new JButton("Create Tag Patch");
		topBottomPanel.add(exportChanges);
		topParent.add(topBottomPanel, BorderLayout.SOUTH);

		ActionListener listener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				if (exportChanges == e.getSource()) {
					// The patch takes the name "Test", the tag's type and path, its map header
					// version, and the changes in table row order.
					TagPatch tagPatch = TagPatch.tagChangesToPatch("Test", tagContainer.tag.type, tagContainer.tag.path, table.displayChanges, tagContainer.tag.getMap().getMapHeader().getVersion());
					JFileChooser jfc = new JFileChooser();
					// A cancelled dialog writes nothing, even when a file was clicked before.
					if (jfc.showSaveDialog(ChangeLog.this) != JFileChooser.APPROVE_OPTION)
						return;
					File saveFile = jfc.getSelectedFile();
					// Any failure opening or writing the file only prints a stack trace; the user
					// sees no message.
					try {
						FileOutputStream out = new FileOutputStream(saveFile);
						ExportImportFile.toFile(out, tagPatch);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		};
		// Only exportChanges has this listener, so the source check always matches.
		exportChanges.addActionListener(listener);
		add(topParent, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);

	}
}
