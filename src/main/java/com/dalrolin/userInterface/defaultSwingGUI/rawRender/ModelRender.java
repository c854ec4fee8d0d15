/*
 * Casts the argument to Model, throwing for anything else, and adds no content.
 */
package com.dalrolin.userInterface.defaultSwingGUI.rawRender;

import com.dalrolin.halo.skeleton.raw.model.Model;

import javax.swing.JPanel;

public class ModelRender extends JPanel
{
	public ModelRender(Object modelObject)
	{
		Model model = (Model)modelObject;
	}
}
