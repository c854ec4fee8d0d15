/*
 * Shows the tag's main meta container in a scrolling ComponentStyleEditor, with a search bar above
 * it for finding values by name. Find clears the shared results list, fills it by a recursive name
 * search over the editor's component tree, reports the count, resets the cursor and clicks Go
 * Next. Go Next scrolls the editor to the next hit and advances the cursor. Both buttons share one
 * listener and tell themselves apart by event source.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors;

import com.dalrolin.pluginSystem.Plugin;
import com.dalrolin.userInterface.defaultSwingGUI.GUIStart;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts.ComponentStyleEditor;

import io.MetaSever;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ComponentViewEditor extends JPanel
{
	MetaSever.TagDataContainer tagDataContainer;
	boolean editDev;
	Plugin plugin;
	JScrollPane scroller;
	/**
	 * The style editor built at the end of the constructor; the search reads its components and
	 * scrolling targets it, which works because listeners only run after construction.
	 */
	ComponentStyleEditor temp;
	/**
	 * Cursor into the results for Go Next; once it reaches the result count, further clicks do
	 * nothing until the next Find resets it to 0.
	 */
	int index = 0;
	
	public ComponentViewEditor(MetaSever.TagDataContainer tagDataContainer, boolean editDev,Plugin plugin)
	{
		super(new BorderLayout());
		this.tagDataContainer = tagDataContainer;
		this.editDev = editDev;
		this.plugin = plugin;
		JPanel topPanel = new JPanel();
		final JComboBox combo = new JComboBox(new Object[]{"Value Name Containing","Value Containing"});
		final JTextField text = new JTextField(20);
		final JButton find = new JButton("Find");
		final JButton goNext = new JButton("Go Next");
		topPanel.add(combo);
		topPanel.add(text);
		topPanel.add(find);
		topPanel.add(goNext);
		add(topPanel,BorderLayout.NORTH);
		
		final ArrayList<ComponentStyleEditor.ParentUpdatable> finds = new ArrayList<>();

		ActionListener mListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				if(event.getSource() == find)
				{
					if(combo.getSelectedItem().equals("Value Name Containing"))
					{
						// Empty text is ignored, so the previous results and cursor are kept.
						if(!text.getText().equals(""))
						{
							finds.clear();
							finder(temp.mainStart.components,finds,text.getText());
							JOptionPane.showMessageDialog(ComponentViewEditor.this,"Amount Found = " + finds.size(),"Search Count",JOptionPane.INFORMATION_MESSAGE);
							index = 0;
							// Fires the Go Next branch at once, so the first hit (if any) is
							// scrolled into view straight after the count dialog closes.
							goNext.doClick();
						}
					}
					else if(combo.getSelectedItem().equals("Value Containing"))
					{
					
					}
				}
				else if(event.getSource() == goNext)
				{
					System.out.println("Hello1");
					if(finds.size() > index)
					{
						System.out.println("Hello2");
						ComponentStyleEditor.ParentUpdatable found = finds.get(index);
						index++;
						Point p = found.getComponent().getLocationOnScreen();
						Point origin = temp.getLocationOnScreen();
						// Both points are on screen, so their difference is the hit's position
						// inside the editor however deeply it is nested, e.g. a hit at (300,900)
						// with the editor at (100,200) gives (200,700).
						int x = p.x - origin.x;
						int y = p.y - origin.y;
						// Asked of the view, which hands it to the scroll pane's viewport.
						temp.scrollRectToVisible(new Rectangle(x,y,1,1));
					}
				}
			}
		};
		find.addActionListener(mListener);
		
		goNext.addActionListener(mListener);
	
		try
		{
			Color c = getBackground();
			// Uses the user interface's background colour when its flag is set, otherwise this
			// panel's own background.
			if(GUIStart.getUserInterface().set)
			{
				c = new Color(GUIStart.getUserInterface().background);
			}
			temp = new ComponentStyleEditor(tagDataContainer.mainMetaContainer,plugin,plugin.values,editDev,true,c.getRGB());
			
			scroller = new JScrollPane(temp);
		
		add(scroller,BorderLayout.CENTER);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Depth-first, case-sensitive substring search by plugin value name, appending to finds. A
	 * matching parent is added before its children, and reflexive containers are descended whether
	 * or not they match.
	 */
	public static void finder(ArrayList<ComponentStyleEditor.ParentUpdatable> items,ArrayList<ComponentStyleEditor.ParentUpdatable> finds,String text)
	{
		for(int i = 0;i < items.size();i++)
		{
			ComponentStyleEditor.ParentUpdatable temp = items.get(i);
			if(temp.getPluginValue().getName().indexOf(text) != -1)
			{
				finds.add(temp);
			}
			if(temp instanceof ComponentStyleEditor.ReflexiveContainer)
			{
				ComponentStyleEditor.ReflexiveContainer r = (ComponentStyleEditor.ReflexiveContainer)temp;
				finder(r.components,finds,text);
			}

		}
	}

	
}
