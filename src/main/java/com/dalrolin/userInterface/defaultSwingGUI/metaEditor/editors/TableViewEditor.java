/*
 * Builds a browsable table view of a tag's plugin values, one level per Layout: a left column of
 * toggle buttons and reflexive buttons, and a right pane showing either a values table or a
 * dependencies table. A chunkIndex of -1 means the tag's top-level container; any other index
 * means the container is a ReflexiveDataContainer and the index picks one chunk in it. Clicking a
 * reflexive button puts a chunk selector in that level's right pane, and each selection calls
 * displayValues again for the chosen chunk, so levels nest inside one another. A popup on
 * reflexive buttons opens reflexive tools and offers quick adds of stored compatible chunks, which
 * are applied as changes to the map.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors;

import SelviNex.JOptionPaneC;

import com.dalrolin.ChunkHandler;
import com.dalrolin.DalroLin;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.pluginSystem.Plugin;
import com.dalrolin.userInterface.defaultSwingGUI.GUIStart;
import com.dalrolin.userInterface.defaultSwingGUI.chunkEditors.ReflexiveTools;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts.DependTableEditor;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts.ValueTableEditor;

import io.MetaDataContainer;
import io.MetaSever;
import io.ReflexiveDataContainer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class TableViewEditor extends JPanel
{
	public MetaSever.TagDataContainer tagDataContainer;
	public boolean editDev;
	Plugin plugin;
	/**
	 * Builds the top level: chunk index -1 and the tag's file name as the Layout title.
	 */
	public TableViewEditor(MetaSever.TagDataContainer tagDataContainer,boolean editDev, Plugin plugin)
	{
		super(new BorderLayout());
		this.editDev = editDev;
		this.tagDataContainer = tagDataContainer;
		try
		{
			add(displayValues(plugin.values,tagDataContainer.mainMetaContainer,-1,tagDataContainer.tag.getFileName()),BorderLayout.CENTER);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Builds one Layout level for the given values and container; listeners created here keep the
	 * container and chunk index so later clicks rebuild tables for the same level.
	 */
	@SuppressWarnings("unchecked")
	public Layout displayValues(List<Plugin.Value> values, final MetaDataContainer metaDataContainer, final int chunkIndex, String name) throws Exception
	{
		
		// Reorders the passed list in place, so the caller's list (the plugin's own list at the
		// top level) is sorted as well.
		Collections.sort(values);
		
		ReflexiveDataContainer reflexiveDataContainer = null;
		// The cast is only valid and only needed for nested levels.
		if(chunkIndex != -1)
			reflexiveDataContainer = (ReflexiveDataContainer)metaDataContainer;
		Layout layout = new Layout(name);
		int normalValuesCount = 0;
		for(int i = 0;i < values.size();i++)
        {
        	final Plugin.Value value = values.get(i);
        	// Visible values are always shown; hidden values are shown only when editDev is false.
        	boolean show = true;
        	if(value.isVisible())
        	{
        		
        	}
        	else
        	{
        		if(editDev)
        			show = false;
        	}
        	if(show)
        	{
	        	if(value instanceof Plugin.Reflexive)
	        	{
			        final Plugin.Reflexive reflexive = (Plugin.Reflexive)value;

			        ReflexiveDataContainer temp = null;
	        		// Top-level containers look the reflexive up directly; nested ones look it up
	        		// within the current chunk.
	        		if(chunkIndex == -1)
	        		temp = metaDataContainer.getReflexiveContainer(reflexive);
	        		else
	        			temp = reflexiveDataContainer.getReflexiveDataContainer(chunkIndex, reflexive);
	        		final ReflexiveDataContainer reflexiveFound = temp;
	        		
				    JButton reflexiveButton = new JButton(reflexive.name);
	        		String hint = "<html><p>Offset in from chunk start / tag Start = " + String.valueOf(reflexive.getOffset()) + "</p>";
	        		hint += "<p>Chunk Size = " + String.valueOf(reflexive.getChunkSize()) + "</p>";
	        		// No container found means no chunks to open, so the button is disabled and
	        		// the popup below is also skipped.
	        		if(reflexiveFound == null)
	        			reflexiveButton.setEnabled(false);
	        		else
	        		{
		        		hint += "<p>Chunk Count = " + String.valueOf(reflexiveFound.getChunkCount()) + "</p>";
		        		hint += "<p>Raw Pointer = " + String.valueOf(reflexiveFound.getOffset()) + "</p>";
		        		hint += "<p>Pointer From Tag Start = " + String.valueOf(reflexiveFound.getOffset()) + "</p></html>";
	        			
	        		}
				    reflexiveButton.setToolTipText(hint);
				    
				    ActionListener listener = new ActionListener()
				    {
				    	public void actionPerformed(ActionEvent e)
				    	{
				    		try
				    		{
				    			// Only TYPEREFLEXIVE builds a view; TYPEHEADER clicks do nothing.
				    			if(reflexive.getType() == Plugin.Reflexive.TYPEREFLEXIVE)
				    			{
				    				final JPanel reflexivePanel = new JPanel(new BorderLayout());
						    		final JButton copyChunk = new JButton("Save Chunk");
						    		copyChunk.setToolTipText("Saves to memory which can be used by Chunk adder");
						    		final JComboBox selector = new JComboBox();
						    		JPanel topPanel = new JPanel(new BorderLayout());
						    		
						    		topPanel.add(selector,BorderLayout.CENTER);
						    		topPanel.add(copyChunk,BorderLayout.EAST);
						    		final JPanel mainBit = new JPanel(new BorderLayout());
						    		reflexivePanel.add(topPanel,BorderLayout.NORTH);
						    		reflexivePanel.add(mainBit,BorderLayout.CENTER);
				    				layout.changeMainPane(reflexivePanel);
				    				// Adds one numbered entry per chunk for index types 0 and -1,
				    				// e.g. three chunks give "0", "1", "2", so a selector index
				    				// equals the chunk index; other index types add no entries.
				    				for(int i = 0; i < reflexiveFound.getChunkCount();i++)
				    				{
					    				if(reflexive.indexType == 0)
					    				{
					    					selector.addItem(String.valueOf(i));
					    				}
					    				else if(reflexive.indexType == -1)
					    				{
					    					// Class items are listed by number as well
					    					selector.addItem(String.valueOf(i));
					    				}
				    				}
				    				ActionListener selection = new ActionListener()
						    		{
						    			public void actionPerformed(ActionEvent e)
						    			{
						    				if(e.getSource() == selector)
						    				{
						    					int jumpIndex = selector.getSelectedIndex();
						    					mainBit.removeAll();
						    					try
						    					{
						    						// Recursive call: the chunk's values are shown as a
						    						// nested Layout inside this panel.
						    						mainBit.add(displayValues(reflexive.getValues(),reflexiveFound,jumpIndex,reflexive.getName()));
						    					}
						    					catch(Exception ex)
						    					{
						    						ex.printStackTrace();
						    					}
						    					
						    					// Needed after replacing children so the panel lays
						    					// out the new content.
						    					reflexivePanel.validate();
						    				}
						    				else if(e.getSource() == copyChunk)
						    				{
						    					int index = selector.getSelectedIndex();
						    					// The index is -1 when nothing is selected, in which
						    					// case nothing is saved.
						    					if(index != -1)
						    					{
						    						// Reads the selected chunk out of the map and stores
						    						// it in the shared chunk handler, where the quick
						    						// add menu can find it later.
						    						Map.IndexedReflexiveChunk chunk = reflexiveFound.me.getChunk(index);
						    						try
						    						{
						    							ChunkHandler.UsableChunk memoryReflexiveChunk = tagDataContainer.tag.getMap().getChunk(tagDataContainer.tag, chunk);
						    							DalroLin.getDefaultDalroLin().chunkHandler.addChunk(memoryReflexiveChunk);
						    						}
						    						catch(Exception ex)
						    						{
						    							ex.printStackTrace();
						    							JOptionPane.showMessageDialog(layout,"Failed to save Chunk\n" + ex.toString(),"ERROR",JOptionPane.ERROR_MESSAGE);
						    						}
						    					}
						    					
						    				}
						    			}
						    		};
						    		// The listener is attached before selecting index 0 so the
						    		// first chunk is shown immediately. With zero chunks,
						    		// JComboBox throws on index 0; the outer catch prints it and
						    		// the Save Chunk listener is never attached.
						    		selector.addActionListener(selection);
						    		selector.setSelectedIndex(0);
						    		copyChunk.addActionListener(selection);
				    			}
				    			// not Implemented
				    			else if(reflexive.getType() == Plugin.Reflexive.TYPEHEADER)
				    			{

				    			}
				    		}
				    		catch(Exception ex)
				    		{
				    			ex.printStackTrace();
				    		}
				    	}
				    };

				    MouseAdapter mouseListener = new MouseAdapter()
	        		{
	        			public void mouseReleased(MouseEvent e)
			        	{
			    			// Checked on release, either as the platform popup trigger or as a
			    			// ctrl-click.
			    			// A disabled button, with no chunks to work on, gets no popup.
			    			if((e.isPopupTrigger() || e.isControlDown()) && reflexiveFound != null)
			    			{
			    				final JPopupMenu popup = new JPopupMenu();
			    				final JMenuItem reflexiveOptions = new JMenuItem("Reflexive Options");
			    				popup.add(reflexiveOptions);
			    				final JMenuItem editPlugin = new JMenuItem("Edit Plugin Value");
			    				popup.add(editPlugin);

			    				ActionListener actionListener = new ActionListener()
			    				{
			    					public void actionPerformed(ActionEvent event)
			    					{
			    						if(event.getSource() == reflexiveOptions)
			    						{
			    							// Opens the reflexive tools for this reflexive in a
			    							// separate 200 by 400 frame.
			    							GUIStart.frame.addPanelToAFrame(new ReflexiveTools(tagDataContainer.tag,reflexiveFound.me,0L,reflexive.getOffset()),200,400,"Reflexive Tools");
			    							
			    						}
			    						else if(event.getSource() == editPlugin)
			    						{
			    						
			    						}
			    					}
			    				};
			    				reflexiveOptions.addActionListener(actionListener);
			    				editPlugin.addActionListener(actionListener);
			    				// Stored chunks that the chunk handler rates compatible with this
			    				// reflexive and the map's header version.
			    				ArrayList<ChunkHandler.UsableChunk> quickAdds = DalroLin.getDefaultDalroLin().chunkHandler.getCompitableChunks(reflexive,tagDataContainer.tag.getMap().getMapHeader().getVersion());
			    				// Walks the list backwards, so menu items appear in reverse of the
			    				// returned order.
			    				for(int i = quickAdds.size() - 1;i > -1;i--)
			    				{
			    					JMenuItem quickAdd = new JMenuItem("Quick add -> " + quickAdds.get(i));
			    					final ChunkHandler.UsableChunk chunk = quickAdds.get(i);
			    					ActionListener aListener = new ActionListener()
			    					{
			    						public void actionPerformed(ActionEvent event)
						    			{
			    							// Only a positive amount builds and applies a change;
			    							// the default offered is 1.
			    							int amount = JOptionPaneC.showGetInt(layout,"Chunk Adding","Amount of chunks to clone and insert",1,false);
						    				if(amount > 0)
						    				{
						    					// Describes inserting the chosen chunk amount times
						    					// into this reflexive; the map carries it out.
						    					Map.ChunkAddReflexiveChange task = new Map.ChunkAddReflexiveChange(reflexiveFound.me, tagDataContainer.tag, chunk, -1,true, false, amount);
						    					try
						    					{
						    						tagDataContainer.tag.getMap().peformReflexiveChange(task);
						    					}
						    					catch(Exception ex)
						    					{
						    						ex.printStackTrace();
						    					}
						    					
						    				}
						    			
						    			}
			    					};		    					
			    					quickAdd.addActionListener(aListener);
			    					popup.add(quickAdd);
			    				}
			    				popup.show(e.getComponent(),e.getX(),e.getY());
			    			}
			        	}
	        		};
	        		reflexiveButton.addActionListener(listener);
				    reflexiveButton.addMouseListener(mouseListener);
				    layout.addReflexiveButton(reflexiveButton);
		    	}
		    	else if(value instanceof Plugin.IndexValue)
		    	{
		    		// Index values count toward the values table only when they are script ids;
		    		// other index types count as neither kind.
		    		Plugin.IndexValue iv = (Plugin.IndexValue)value;
		    		if(iv.getType() == Plugin.IndexValue.TYPESCRIPTID)
		    			normalValuesCount++;
		    	}
		    	else
		    	{
		    		normalValuesCount++;
		    	}
		    }
		}
			    
			    
		// Each toggle builds a fresh table from this level's container, chunk index and values.
		ActionListener aListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					
					if(e.getSource() == layout.visibleDepends)
					{
						showDepends(layout,metaDataContainer,chunkIndex,values);
					}
					else if(e.getSource() == layout.visibleValues)
					{
						showValues(layout,metaDataContainer,chunkIndex,values);
					}
				}
				catch(Exception ex)
				{
					
				}
			}
		};
		layout.visibleDepends.addActionListener(aListener);
		layout.visibleValues.addActionListener(aListener);
	
		layout.fixSplitter();
		// Opens on the values table when any plain values were counted; a level with only
		// reflexives, hidden values or non-script index values opens on dependencies.
		if(normalValuesCount > 0)
			showValues(layout,metaDataContainer,chunkIndex,values);
		else
			showDepends(layout,metaDataContainer,chunkIndex,values);
				
		return layout;
	}

	/**
	 * Creates a new table on every call, using the chunk-aware constructor for nested levels.
	 */
	public void showValues(Layout panel,MetaDataContainer metaDataContainer,int chunkIndex,List<Plugin.Value> values)
	{
		ValueTableEditor valuesTable = null;
		if(chunkIndex == -1)
			valuesTable = new ValueTableEditor(metaDataContainer,values,editDev);
		else
			valuesTable = new ValueTableEditor((ReflexiveDataContainer)metaDataContainer,chunkIndex,values,editDev);
		panel.changeMainPane(valuesTable);
	}
	public void showDepends(Layout panel,MetaDataContainer metaDataContainer,int chunkIndex,List<Plugin.Value> values)
	{
		DependTableEditor dependTable = null;
		if(chunkIndex == -1)
			dependTable = new DependTableEditor(metaDataContainer,values,editDev);
		else
			dependTable = new DependTableEditor((ReflexiveDataContainer)metaDataContainer,chunkIndex,values,editDev);
		panel.changeMainPane(dependTable);
	}
	/**
	 * One level of the view: a scrollable GridBag column on the left (title row 0, toggles rows 3
	 * to 5, "Reflexives" label row 7, reflexive buttons from row 8 down) and a swappable main pane
	 * on the right, split with the divider at 100 pixels.
	 */
	public class Layout extends JPanel
	{
		 JPanel reflexives;
		 JPanel mainPane;
		 JPanel depends;
		 /**
		  * Next free row in the left column, starting just below the "Reflexives" label.
		  */
		 int currentButtonLocation;
		 JButton visibleValues;
		 JButton visibleDepends;
		 JSplitPane splitter;
		public Layout(String name)
		{
			
			 currentButtonLocation = 8;
			setLayout(new BorderLayout());
			reflexives = new JPanel(new GridBagLayout());
			reflexives.add(new JLabel("Main:" + name),makeConstraint(0,0,GridBagConstraints.CENTER));
			reflexives.add(new JLabel("Show"),makeConstraint(0,3,GridBagConstraints.CENTER));
			visibleValues = new JButton("Visble Values");
			reflexives.add(visibleValues,makeConstraint(0,4,GridBagConstraints.CENTER));
			visibleDepends = new JButton("Visible Dependencies");
			reflexives.add(visibleDepends,makeConstraint(0,5,GridBagConstraints.CENTER));
			reflexives.add(new JLabel("Reflexives"),makeConstraint(0,7,GridBagConstraints.CENTER));
			

			JScrollPane jsp = new JScrollPane(reflexives);
			mainPane = new JPanel(new BorderLayout());
			mainPane.add(new JLabel("NOTHING"),BorderLayout.CENTER);
			splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jsp, mainPane);
			splitter.setOneTouchExpandable(true);
			splitter.setDividerLocation(100);
			add(splitter,BorderLayout.CENTER);

		}
		public JButton getVisibleButton()
		{
			return visibleValues;
		}
		public JButton getDependButton()
		{
			return visibleDepends;
		}
		/**
		 * Only prints the column's preferred width and the divider position; the splitter is left
		 * unchanged.
		 */
		public void fixSplitter()
		{
			System.out.println(reflexives.getPreferredSize().getWidth());
			System.out.println(splitter.getDividerLocation());
		}
		public void addReflexiveButton(JButton reflexive)
		{
			reflexives.add(reflexive,makeConstraint(0,currentButtonLocation++,GridBagConstraints.CENTER));
		}
		/**
		 * Replaces whatever the right pane holds and relays it out.
		 */
		public void changeMainPane(JComponent panel)
		{
			mainPane.removeAll();
			mainPane.add(panel,BorderLayout.CENTER);
			mainPane.validate();
		}
	}
	/**
	 * Every cell fills its whole grid area in both directions; callers keep column 0 and vary only
	 * the row.
	 */
	static GridBagConstraints makeConstraint(int x,int y,int anchor)
	{
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = x;cons.gridy = y;
		cons.anchor = anchor;
		cons.fill = GridBagConstraints.BOTH;
		return cons;
	}
}
