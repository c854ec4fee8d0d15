/*
 * Declares a panel with no members of its own beyond JPanel's.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor;

import javax.swing.JPanel;

public class ValueChangeEditorPanel extends JPanel
{
}
