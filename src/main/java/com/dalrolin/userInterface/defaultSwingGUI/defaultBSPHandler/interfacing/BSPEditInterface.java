/*
 * Describes a BSP editor as the GUI sees it: a Swing panel or an SWT panel typed as Object, its
 * BSPEditorListener, BSPGUIListener registration, extra values keyed by int ID with a name, hint
 * and ExtraValueTypes kind, and disposal.
 */
package com.dalrolin.userInterface.defaultSwingGUI.defaultBSPHandler.interfacing;

import javax.swing.JPanel;

public interface BSPEditInterface
{
    public JPanel getSwingPanel();
    public Object getSWTPanel(Object parent, int swtType) ;
    public BSPEditorListener getEditorListener() ;
    public void addBSPGUIListener(BSPGUIListener listener);
    public int[] getExtraValuesIntIDs();
    public String getExtraValueName(int valueID);
    public String getExtraValueHint(int valueID);
    public ExtraValueTypes getExtraValueType(int valueID) ;
    public void dispose();
    
    public static enum ExtraValueTypes
        {
            STRING,
            LONG_INTEGER,
            FLOAT,
            BOOLEAN,
            OPTION_ARRAY,
            FILE_IN,
            FILE_OUT,
            DIRECTORY_IN,
            DIRECTORY_OUT
        }
}
