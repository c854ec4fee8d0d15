/*
 * Text field that shows a fixed text with a tooltip and cannot be edited.
 */
package SelviNex;

import javax.swing.JTextField;

public class JFixedTextFieldC extends JTextField {
	public JFixedTextFieldC(String text,String toolTip){
		setText(text);
		setToolTipText(toolTip);
		setEditable(false);
	}
}
