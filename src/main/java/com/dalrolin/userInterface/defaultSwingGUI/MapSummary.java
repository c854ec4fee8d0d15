/*
 * Lays out one label and text field row for each index the map header lists as a display value,
 * lets the header decide which fields are editable, and fills them with the header's current
 * values. displayValues can be called again later to refresh the fields from the same header.
 */
package com.dalrolin.userInterface.defaultSwingGUI;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.MapHeader;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MapSummary extends JPanel {
	//the map
	public Map map;

	/**
	 * Keyed by header display index rather than row, so a repeated index leaves two rows but only
	 * the later field here.
	 */
	private HashMap<Integer, JTextField> textFields = new HashMap<Integer, JTextField>();

	int[] displayValues;

	/**
	 * @param map
	 */
	public MapSummary(Map map) {
		super(new GridBagLayout());
		this.map = map;

		// create text fields and put them into the hash map
		MapHeader mapHeader = map.getMapHeader();

		// Rows count up from 0, one per display value; three indexes give rows 0, 1 and 2.
		int y = 0;
		displayValues = mapHeader.getDisplayValues();

		for (int i = 0; i < displayValues.length; i++) {
			int index = displayValues[i];

			JTextField textField = new JTextField(15);
			textField.setEditable(mapHeader.isDisplayValueEditable(index));

			add(y++, mapHeader.getDisplayValueLabel(index) + ":", textField,
					null);
			textFields.put(index, textField);
		}

		displayValues();
	}

	/**
	 * Fills the text fields with the current map header values
	 */
	public void displayValues() {
		// get the updated value for the hashmap
		for (int i = 0; i < displayValues.length; i++) {
			int index = displayValues[i];
			// The header is fetched on each call, so a refresh shows its present values.
			textFields.get(index).setText(map.getMapHeader().getValue(index));
		}
	}

	/**
	 * Label sits in column 1 anchored east and the field in column 2 anchored west, so each pair
	 * meets in the middle.
	 */
	void add(int y, String text, JTextField comp, String toolTipText) {
		JLabel temp = new JLabel(text);
		temp.setToolTipText(toolTipText);
		comp.setEnabled(true);
		add(temp, makeConstraint(1, y, GridBagConstraints.EAST));
		add(comp, makeConstraint(2, y, GridBagConstraints.WEST));
	}

	GridBagConstraints makeConstraint(int gridx, int gridy, int anchor) {
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = gridx;
		cons.gridy = gridy;
		cons.anchor = anchor;
		return cons;
	}

}
