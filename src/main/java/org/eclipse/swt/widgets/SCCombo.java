package org.eclipse.swt.widgets;

/**
 * Combo box of the unfinished SWT draft; it holds nothing until the draft is built on SWT.
 */
public class SCCombo
{
}
