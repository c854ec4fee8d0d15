/*
 * Swing form that edits the shared settings held in DalroLin.SETTINGS. The constructor lays out
 * one label and control per row and fills them with showSettings. Save copies every field and the
 * three default selections back into that same settings object and then calls
 * SettingsHandler.saveSettings; Reset calls DalroLin.resetSettings and shows whatever
 * DalroLin.SETTINGS then holds.
 */
package com.dalrolin.userInterface.defaultSwingGUI;

import com.dalrolin.DalroLin;
import com.dalrolin.settings.Settings;
import com.dalrolin.settings.SettingsHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows the settings the program holds. Save writes the fields back into DalroLin.SETTINGS and
 * stores them; Reset goes back to the bundled defaults.
 */
public class SettingsPanel extends JPanel implements ActionListener {

	/**
	 * The 40 is the column count that sets each text field's preferred width.
	 */
	public JTextField halo2MainMenu = new JTextField(40);
	public JTextField halo2Shared = new JTextField(40);
	public JTextField halo2SinglePlayerShared = new JTextField(40);
	public JTextField halo1Bitmaps = new JTextField(40);
	public JTextField halo1Sounds = new JTextField(40);
	public JTextField updatePath = new JTextField(40);
	public JCheckBox autoResign = new JCheckBox("Auto Resign");
	public JComboBox userInterface = new JComboBox();
	public JComboBox metaPlugin = new JComboBox();
	public JComboBox extractPlugin = new JComboBox();
	public JButton save = new JButton("Save");
	public JButton reset = new JButton("Reset To Defaults");

	public SettingsPanel() {
		super(new GridBagLayout());
		// y is incremented after each use, so each add call fills the next grid row, from 0 for
		// the first field to 10 for the buttons.
		int y = 0;
		add(y++, "Halo 2 Main Menu Map:", halo2MainMenu);
		add(y++, "Halo 2 Shared Map:", halo2Shared);
		add(y++, "Halo 2 Single Player Shared Map:", halo2SinglePlayerShared);
		add(y++, "Halo 1 Bitmaps Map:", halo1Bitmaps);
		add(y++, "Halo 1 Sounds Map:", halo1Sounds);
		add(y++, "Update Server:", updatePath);
		add(y++, "", autoResign);
		add(y++, "Default User Interface:", userInterface);
		add(y++, "Default Meta Plugin:", metaPlugin);
		add(y++, "Default Extract Plugin:", extractPlugin);
		JPanel buttons = new JPanel();
		buttons.add(save);
		buttons.add(reset);
		add(y++, "", buttons);
		save.addActionListener(this);
		reset.addActionListener(this);
		showSettings(DalroLin.SETTINGS);
	}

	void add(int y, String label, JComponent comp) {
		// The label goes in the first column aligned right, and comp goes in column 1 aligned
		// left, so labels line up against their controls.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = y;
		gbc.anchor = GridBagConstraints.EAST;
		add(new JLabel(label), gbc);
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		add(comp, gbc);
	}

	public void showSettings(Settings settings) {
		halo2MainMenu.setText(settings.HALO2_XBOX_MAINMENU);
		halo2Shared.setText(settings.HALO2_XBOX_SHARED);
		halo2SinglePlayerShared.setText(settings.HALO2_XBOX_SINGLEPLAYERSHARED);
		halo1Bitmaps.setText(settings.HALO1_XBOX_BITMAPS);
		halo1Sounds.setText(settings.HALO1_XBOX_SOUNDS);
		updatePath.setText(settings.updatePath);
		autoResign.setSelected(settings.autoResign);
		fill(userInterface, settings.userInterfaces, settings.defaultUserInterface);
		fill(metaPlugin, settings.pluginReadWriter, settings.defaultMetaPlugin);
		fill(extractPlugin, settings.mapExtractImportExport, settings.defaultMapExtractImportExportPlugin);
	}

	void fill(JComboBox combo, List<? extends Settings.Libary> libaries, Settings.Libary selected) {
		// Clearing the box first lets showSettings be called again after a reset without listing
		// items twice.
		combo.removeAllItems();
		for (Settings.Libary libary : libaries)
			combo.addItem(libary);
		// addItem selects the first library added; if selected is not among the listed libraries,
		// Swing keeps that first entry selected.
		combo.setSelectedItem(selected);
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == save) {
			Settings settings = DalroLin.SETTINGS;
			// Text fields return "" for an empty path, so after saving, an emptied path is stored
			// as "" rather than null.
			settings.HALO2_XBOX_MAINMENU = halo2MainMenu.getText();
			settings.HALO2_XBOX_SHARED = halo2Shared.getText();
			settings.HALO2_XBOX_SINGLEPLAYERSHARED = halo2SinglePlayerShared.getText();
			settings.HALO1_XBOX_BITMAPS = halo1Bitmaps.getText();
			settings.HALO1_XBOX_SOUNDS = halo1Sounds.getText();
			settings.updatePath = updatePath.getText();
			settings.autoResign = autoResign.isSelected();
			// These casts hold only because fill put the matching library type into each box.
			settings.defaultUserInterface = (Settings.UserInterface) userInterface.getSelectedItem();
			settings.defaultMetaPlugin = (Settings.MetaPluginLibary) metaPlugin.getSelectedItem();
			settings.defaultMapExtractImportExportPlugin = (Settings.MapExtractLibary) extractPlugin.getSelectedItem();
			SettingsHandler.saveSettings();
			JOptionPane.showMessageDialog(this, "Settings Saved", "Settings", JOptionPane.INFORMATION_MESSAGE);
		} else if (event.getSource() == reset) {
			DalroLin.resetSettings();
			// DalroLin.SETTINGS is read again after the reset rather than reusing an earlier
			// reference.
			showSettings(DalroLin.SETTINGS);
		}
	}
}
