/*
 * Static wrappers around JOptionPane for confirm, message, text, number and choice dialogs; the
 * number and text prompts build on showGetInput and can keep asking until the input is usable.
 */
package SelviNex;

import java.awt.Component;

import javax.swing.JOptionPane;

public class JOptionPaneC{
	public static boolean showYesNO(Component container,String title, Object message, int icon) {
		int result = JOptionPane.showConfirmDialog(container, message, title, JOptionPane.YES_NO_OPTION, icon);
		// Only the Yes button gives true; No or closing the dialog gives false.
		if (result == JOptionPane.YES_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	public static void showMessage(Component container, String title,Object message, int icon) {
		JOptionPane.showMessageDialog(container, message, title, icon);
	}

	public static int showGetInt(Component container, String title,Object message, int icon, boolean repeat) {
		String result = showGetInput(container, title, message, icon);
		int number = -1;
		// Cancelling gives null and non-numeric text fails to parse; both leave -1, e.g. "12a"
		// gives -1 while "42" gives 42.
		try {
			number = Integer.parseInt(result);
		} catch (Exception ex) {
			number = -1;
		}
		// With repeat, asks again until a number other than -1 is entered, so typing -1 also
		// prompts again. Cancelling stops the asking and gives -1.
		if (repeat){
			while (result != null && (result.equals("") | number==-1)) {
				result = showGetInput(container, title, message, icon);
				number = -1;
				try {
					number = Integer.parseInt(result);
				} catch (Exception ex) {
					number = -1;
				}
			}
			return number;
		}else {
			return number;
		}
	}

	/**
	 * With repeat, asks again for as long as the input is empty; cancelling gives null.
	 */
	public static String showGetString(Component container, String title,Object message, int icon, boolean repeat) {
		String result = showGetInput(container, title, message, icon);
		if (repeat) {
			while (result != null && result.equals("")) {
				result = showGetInput(container, title, message, icon);
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Returns the typed text, or null when the dialog is cancelled or closed.
	 */
	public static String showGetInput(Component container, String title,Object message, int icon) {
		return JOptionPane.showInputDialog(container, message, title, icon);
	}

	/**
	 * Returns the chosen element of options, with selected preselected, or null on cancel.
	 */
	public static Object showGetSelected(Component container,String title, Object message,Object[] options, Object selected, int icon) {
		return JOptionPane.showInputDialog(container, message, title,
				JOptionPane.INFORMATION_MESSAGE, null, options, selected);
	}
}
