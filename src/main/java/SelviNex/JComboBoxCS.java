package SelviNex;

import javax.swing.JComboBox;

/**
 * The combo box that the meta editor tables use as a cell editor; items are added by the caller.
 */
public class JComboBoxCS extends JComboBox {
}
