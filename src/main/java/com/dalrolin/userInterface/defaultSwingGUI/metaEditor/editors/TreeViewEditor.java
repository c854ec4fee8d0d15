/*
 * Builds a two-pane Swing editor for one tag's metadata: a tree on the left lists a plugin's value
 * definitions, and the right pane shows an editor for whichever level is opened. The constructor
 * fills the root's first level through displayValues from the plugin values and the tag's main
 * container. Reflexive entries become ReflexiveNode children; editing one in the tree shows a
 * JComboSelector of chunk indices, and picking a chunk rebuilds that node's children from that
 * chunk. Double-clicking the root or a reflexive node builds a Displayer for that container and
 * chunk, which changeMainPanel swaps into the right pane. Each nested reflexive level gets a
 * colour that the user interface derives from its parent's colour.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors;

import com.dalrolin.pluginSystem.Plugin;
import com.dalrolin.userInterface.defaultSwingGUI.GUIStart;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts.ComponentStyleEditor;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts.DependTableEditor;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts.ValueTableEditor;

import io.MetaDataContainer;
import io.MetaSever;
import io.ReflexiveDataContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class TreeViewEditor extends JPanel {

	MetaSever.TagDataContainer tagDataContainer;
	/**
	 * When true, values whose isVisible() is false are left out of the tree.
	 */
	boolean editDev;
	Plugin plugin;
	DefaultMutableTreeNode root;
	/**
	 * Chooses the Displayer layout: 1 gives value and depend tables behind two buttons, 2 gives a
	 * ComponentStyleEditor.
	 */
	int editorType;
	JTree tree;
	JPanel mainPanel;

	/**
	 * RGB colour used for the root level, and the starting colour from which nested reflexive
	 * colours are derived.
	 */
	int background;

	public TreeViewEditor(MetaSever.TagDataContainer tagDataContainer,
			boolean editDev, Plugin plugin) {
		super(new BorderLayout());
		this.tagDataContainer = tagDataContainer;
		this.editDev = editDev;
		this.plugin = plugin;
		editorType = 2;

		root = new DefaultMutableTreeNode(tagDataContainer.tag.getFileName());
		tree = new JTree(root);
		tree.setEditable(true);
		// Lets reflexive nodes be edited in place through the chunk selector.
		MyTreeCellEditor cellEditor = new MyTreeCellEditor(tree);
		tree.setCellEditor(cellEditor);
		tree.addTreeSelectionListener(new MyTreeSelectionListener());
		tree.addMouseListener(new MyTreeListener());
		
		mainPanel = new JPanel(new BorderLayout());
		
		
		JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT , new JScrollPane( tree) , mainPanel);
		
		add( splitter , BorderLayout.CENTER);
		
		// Starts from this panel's own background and switches to the user interface's background
		// only when its set flag is true.
		background = getBackground().getRGB();
		
		if( GUIStart.getUserInterface().set) {
			background = GUIStart.getUserInterface().background;
		}

		// chunkIndex -1 marks the tag's main container; a failure is printed and the tree keeps
		// whatever nodes were already added.
		try {
			displayValues(root, plugin.values,
					tagDataContainer.mainMetaContainer, -1, background);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * Replaces the right pane's content; validate() makes the panel lay out the new child.
	 */
	public void changeMainPanel( JPanel panel) {
		mainPanel.removeAll();
		mainPanel.add( panel , BorderLayout.CENTER);
		mainPanel.validate();
	}

	
	/**
	 * With chunkIndex -1, reflexives are looked up in metaDataContainer directly; otherwise
	 * metaDataContainer must be a ReflexiveDataContainer, and each reflexive is looked up within
	 * the given chunk of it.
	 */
	public void displayValues(DefaultMutableTreeNode node,
			List<Plugin.Value> values,
			MetaDataContainer metaDataContainer, int chunkIndex,
		int colour)
			throws Exception {
		ReflexiveDataContainer reflexiveDataContainer = null;
		if (chunkIndex != -1) {
			reflexiveDataContainer = (ReflexiveDataContainer) metaDataContainer;
		}
		// Reflexives are added first, the plain values after them.
		for (int i = 0; i < values.size(); i++) {
			Plugin.Value value = values.get(i);
			boolean show = true;
			if (!value.isVisible() && editDev) {
				show = false;
			}
			if (show && value instanceof Plugin.Reflexive) {
				Plugin.Reflexive reflexive = (Plugin.Reflexive) value;
				ReflexiveDataContainer reflexiveFound = null;
				if (chunkIndex == -1) {
					reflexiveFound = metaDataContainer
							.getReflexiveContainer(reflexive);
				} else {
					reflexiveFound = reflexiveDataContainer
							.getReflexiveDataContainer(chunkIndex, reflexive);
				}
				// The node is added without children; they only appear once a chunk is chosen in
				// the JComboSelector. Its colour is derived from the colour passed in.
				ReflexiveNode reflexiveNode = new ReflexiveNode(reflexive,
						reflexiveFound, GUIStart.getUserInterface().getNewColour( colour));
				node.add(reflexiveNode);
			}
		}
		
		// The second pass adds every shown non-reflexive value as a leaf after all the reflexives.
		for (int i = 0; i < values.size(); i++) {
			Plugin.Value value = values.get(i);
			boolean show = true;
			if (!value.isVisible() && editDev) {
				show = false;
			}
			if (show && !(value instanceof Plugin.Reflexive)) {
				ValueNode vn = new ValueNode(value);
				node.add(vn);
			}
		}
		
		
		
	}

	/**
	 * Tree node for a reflexive value; chunkSelected records which chunk its children were built
	 * from and starts at 0.
	 */
	public class ReflexiveNode extends ValueNode {

		int chunkSelected;
		Plugin.Reflexive reflexive;
		ReflexiveDataContainer reflexiveDataContainer;
		int colour;

		public ReflexiveNode(Plugin.Reflexive reflexive,
				ReflexiveDataContainer reflexiveDataContainer, int colour) {
			super(reflexive);
			this.reflexive = reflexive;
			this.chunkSelected = 0;
			this.reflexiveDataContainer = reflexiveDataContainer;
			setAllowsChildren(true);
			this.colour = colour;
			
		}

		public String toString() {
			return "Reflexive - " + reflexive.getName() + " Chunk : "
					+ String.valueOf(chunkSelected);
		}

		/**
		 * Raw offset of the currently selected chunk in this reflexive's container.
		 */
		public long getTruePointer() {
			return reflexiveDataContainer.getRawOffset(chunkSelected);
		}

	}

	/**
	 * Leaf node for a single value definition; its label is the value's type string and name.
	 */
	public class ValueNode extends DefaultMutableTreeNode {
		Plugin.Value value;

		public ValueNode(Plugin.Value value) {

			this.value = value;
			setAllowsChildren(false);
		}

		/**
		 * Adds the value's own offset to its parent's base. For a root child that base is the tag
		 * offset, e.g. tag offset 1000 and value offset 8 give 1008. For a reflexive child it is
		 * the selected chunk's raw offset. Any other parent gives -1.
		 */
		long getRawOffset() {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) this.parent;
			if (parent == root) {
				return tagDataContainer.tag.getOffset() + value.getOffset();
			} else if (parent instanceof ReflexiveNode) {
				ReflexiveNode reflexiveNode = (ReflexiveNode) parent;
				return reflexiveNode.reflexiveDataContainer
						.getRawOffset(reflexiveNode.chunkSelected)
						+ value.getOffset();
			}
			return -1;
		}

		public String toString() {
			return Plugin.getValueString(value.getEType()) + " - "
					+ value.getName();
		}

	}

	/**
	 * Cell editor whose editing component is a single shared JComboSelector.
	 */
	public class MyTreeCellEditor extends DefaultTreeCellEditor implements
			TreeCellEditor {

		JComboSelector component;

		public MyTreeCellEditor(JTree tree) {
			super(tree, (DefaultTreeCellRenderer) tree.getCellRenderer());
			component = new JComboSelector();
		}

		/**
		 * Returns the node being edited rather than edited text, so the tree receives the node
		 * itself back.
		 */
		public Object getCellEditorValue() {

			return component.rn;
		}

		/**
		 * Only a ReflexiveNode rebinds the selector; for any other value the component still shows
		 * the node it last held.
		 */
		public Component getTreeCellEditorComponent(JTree tree, Object value,
				boolean isSelected, boolean expanded, boolean leaf, int row) {

			if (value instanceof ReflexiveNode) {
				component.setReflexiveNode((ReflexiveNode) value);
			}

			return component;
		}

		/**
		 * Editing starts only for a mouse event over a ReflexiveNode; any other trigger is
		 * refused.
		 */
		public boolean isCellEditable(EventObject event) {
			JTree dtree = tree;
			if (event instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) event;
				TreePath path = dtree.getPathForLocation(me.getX(), me.getY());
				Object c = path.getLastPathComponent();
				if (c instanceof ReflexiveNode) {
					return true;
				} else {
					System.out.println("not a reflexivenode");
				}
			} else {
				System.out.println("not mouse event");
			}
			return false;
		}

	}

	public class MyTreeSelectionListener implements TreeSelectionListener {

		public void valueChanged(TreeSelectionEvent e) {
			
			Object c = e.getPath().getLastPathComponent();

			Displayer display = null;

			if (c instanceof ReflexiveNode) {
				ReflexiveNode rn = (ReflexiveNode) c;
				
			} else if (c instanceof ValueNode) {
				ValueNode valueNode = (ValueNode) c;
				
			} else if (c.equals(root)) {
				
			}

			if (display != null) {
				changeMainPanel(display);
			}
		}

	}

	/**
	 * Double-click opens an editor for the root or a reflexive node in the right pane; presses
	 * outside any row are ignored.
	 */
	public class MyTreeListener extends MouseAdapter {

		public void mousePressed(MouseEvent event) {
			TreePath treePath = tree.getPathForLocation(event.getX(),
					event.getY());
			if (treePath == null) {
				return;
			}
			Object c = treePath.getLastPathComponent();
			if (event.getClickCount() == 2) {

				Displayer display = null;

				if (c instanceof ReflexiveNode) {
					ReflexiveNode rn = (ReflexiveNode) c;
					// Opens the reflexive's own values at its currently selected chunk, in that
					// node's colour.
					display = new Displayer(rn.reflexiveDataContainer,
							rn.chunkSelected, rn.reflexive.getValues() , rn.colour);
				} else if (c instanceof ValueNode) {
					ValueNode valueNode = (ValueNode) c;
					
				} else if (c.equals(root)) {
					// The root opens the main container with chunk -1 and the top-level background
					// colour.
					display = new Displayer(tagDataContainer.mainMetaContainer,
							-1, plugin.values , background);
					
				}

				if (display != null) {
					changeMainPanel(display);
				}

			} else if (event.getClickCount() == 1) {
				if (c instanceof ReflexiveNode) {
					ReflexiveNode node = (ReflexiveNode) c;

				}
			}
		}
	}

	/**
	 * Panel shown while editing a reflexive node: a label plus a combo box holding the chunk
	 * indices 0 to count-1.
	 */
	public class JComboSelector extends JPanel {
		JComboBox selector;
		JLabel text;
		ReflexiveNode rn;
		ActionListener listener;

		public JComboSelector() {
			selector = new JComboBox();
			text = new JLabel();
			add(text);
			add(selector);
			listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// A chunk choice replaces the node's children. It stores the index, rebuilds
					// the children for that chunk with a colour derived from the node's, then
					// tells the tree model the structure changed so the tree redraws them.
					if (rn != null) {
						rn.removeAllChildren();
						int chunkSelected = selector.getSelectedIndex();
						rn.chunkSelected = chunkSelected;
						try {

							displayValues(rn, rn.reflexive.getValues(),
									rn.reflexiveDataContainer, chunkSelected, GUIStart.getUserInterface().getNewColour( rn.colour));
							// the tree is told that the node's children were replaced
							((javax.swing.tree.DefaultTreeModel) tree.getModel()).nodeStructureChanged(rn);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			};

		}

		/**
		 * The listener is detached while the items are rebuilt, because clearing and adding items
		 * can fire action events that would rebuild the node's children midway. It is re-attached
		 * before the stored chunk is selected, so an event fired by that selection is handled like
		 * a user's pick.
		 */
		public void setReflexiveNode(ReflexiveNode rn) {
			turnOff();
			this.rn = rn;
			text.setText("Reflexive - " + rn.reflexive.getName() + " : ");
			selector.removeAllItems();
			for (int i = 0; i < rn.reflexiveDataContainer.getChunkCount(); i++) {
				selector.addItem(i);
			}
			turnOn();
			selector.setSelectedItem(rn.chunkSelected);
		}

		public void turnOff() {
			selector.removeActionListener(listener);
		}

		public void turnOn() {
			selector.addActionListener(listener);
		}
	}

	/**
	 * Right-pane editor for one container and chunk; chunkIndex -1 again picks the main-container
	 * constructors of the part editors, and any other index casts the container to
	 * ReflexiveDataContainer.
	 */
	public class Displayer extends JPanel {
		public Displayer(MetaDataContainer metaDataContainer, int chunkIndex,
				List<Plugin.Value> values, int colour) {
			super(new BorderLayout());

			if (editorType == 1) {
				JPanel topPanel = new JPanel();
				final JButton displayValues = new JButton("Display Values");
				final JButton displayDepends = new JButton("Display Depends");
				topPanel.add(displayValues);
				topPanel.add(displayDepends);
				final JPanel mainBit = new JPanel(new BorderLayout());
				add(mainBit, BorderLayout.CENTER);
				add(topPanel, BorderLayout.NORTH);
				// One listener serves both buttons, telling them apart by event source and
				// swapping the matching table into mainBit.
				ActionListener actionListener = new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						if (event.getSource() == displayValues) {
							mainBit.removeAll();
							if (chunkIndex == -1) {
								mainBit.add(new ValueTableEditor(
										metaDataContainer, values, editDev),
										BorderLayout.CENTER);
							} else {
								mainBit.add(new ValueTableEditor(
										(ReflexiveDataContainer) metaDataContainer,
										chunkIndex, values, editDev));
							}
							mainBit.validate();
						} else if (event.getSource() == displayDepends) {
							mainBit.removeAll();
							if (chunkIndex == -1) {
								mainBit.add(new DependTableEditor(
										metaDataContainer, values, editDev),
										BorderLayout.CENTER);
							} else {
								mainBit.add(new DependTableEditor(
										(ReflexiveDataContainer) metaDataContainer,
										chunkIndex, values, editDev));
							}
							mainBit.validate();
						}
					}
				};
				displayValues.addActionListener(actionListener);
				displayDepends.addActionListener(actionListener);
				// Clicking programmatically makes the value table the initial view.
				displayValues.doClick();
			} else if (editorType == 2) {
				if (chunkIndex == -1) {
					// The parent passed to the editor is taken from the first value, so values
					// must not be empty here.
					add(new JScrollPane(new ComponentStyleEditor(
							metaDataContainer, values.get(0).getParent(),
							values, editDev, true ,  colour)), BorderLayout.CENTER);
				} else {
					add(new JScrollPane(new ComponentStyleEditor(
							(ReflexiveDataContainer) metaDataContainer,
							chunkIndex, values.get(0).getParent(), values,
							editDev, true , colour)), BorderLayout.CENTER);
				}
			}

		}
	}

}
