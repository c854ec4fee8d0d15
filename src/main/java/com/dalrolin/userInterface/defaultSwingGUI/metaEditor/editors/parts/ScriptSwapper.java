/*
 * Lets the user choose a script ID from a ScriptIDTable: a JTree lists every entry under a
 * "ScriptIDs" root, and a click on an entry stores it in the public selected field and shows it in
 * the text field below. The menu bar rebuilds the tree in table order or alphabetically; each
 * rebuild replaces the tree model and swaps in a fresh mouse listener bound to the new root. The
 * constructor builds the index-ordered view first.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts;

import com.dalrolin.halo.halo2.complied.ScriptIDTable;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ScriptSwapper extends JPanel
{

	/**
	 * Stays null until a choice is made if none was passed in, and is shown as <NULL> in the text
	 * field.
	 */
	public ScriptIDTable.ScriptIDInstance selected;
	DefaultMutableTreeNode selectedNode;
	ScriptIDTable table;
	JTree tree;
	JTextField script;
	/**
	 * The click handler currently installed on the tree, kept so the next rebuild can remove it
	 * before adding its own.
	 */
	MouseAdapter listener;

	public ScriptSwapper(ScriptIDTable table, ScriptIDTable.ScriptIDInstance scriptID)
	{
		super(new BorderLayout());
		this.selected = scriptID;
		this.table = table;

		tree = new JTree();
		script = new JTextField();

		this.add(makeTreeMenuBar(), BorderLayout.NORTH);
		this.add(new JScrollPane(tree), BorderLayout.CENTER);
		this.add(script, BorderLayout.SOUTH);

		orderByNumbers();
	}

	public void orderByNumbers()
	{
		final DefaultMutableTreeNode root = new DefaultMutableTreeNode("ScriptIDs");
		DefaultTreeModel model = new DefaultTreeModel(root);

		for (int i = 0; i < table.getScriptIDCount(); i++)
		{
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(table.getScriptID(i));
			root.add(node);
		}

		tree.setModel(model);

		if (this.selected == null)
		{
			script.setText("<NULL>");
		}
		else
		{
			script.setText(selected.toString());
		}

		// On the first call listener is still null, and removing a null listener does nothing;
		// after that, this keeps only one click handler on the tree.
		tree.removeMouseListener(listener);
		listener = new MouseAdapter()
		{
			public void mousePressed(MouseEvent event)
			{
				if (event.getSource() == tree)
				{
					TreePath treepath = tree.getPathForLocation(event.getX(), event.getY());
					if (treepath == null) return;

					DefaultMutableTreeNode node = (DefaultMutableTreeNode) treepath.getLastPathComponent();

					// Clicks on the root or on empty space change nothing, since the root carries
					// a label string rather than a script ID.
					if (node == root) return;

					ScriptIDTable.ScriptIDInstance scriptID = (ScriptIDTable.ScriptIDInstance) node.getUserObject();
					selected = scriptID;
					script.setText(selected.toString());

				}
				super.mousePressed(event);
			}
		};
		tree.addMouseListener(listener);
	}

	public void orderByApl()
	{
		final DefaultMutableTreeNode root = new DefaultMutableTreeNode("ScriptIDs");
		DefaultTreeModel model = new DefaultTreeModel(root);

		// sortScripts fills scriptIDsOrdered, which is read using the same count as the unordered
		// table.
		table.sortScripts();
		for (int i = 0; i < table.getScriptIDCount(); i++)
		{
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(table.scriptIDsOrdered.get(i));
			root.add(node);
		}

		tree.setModel(model);
		if (this.selected == null)
		{
			script.setText("<NULL>");
		}
		else
		{
			script.setText(selected.toString());
		}

		tree.removeMouseListener(listener);
		listener = new MouseAdapter()
		{
			public void mousePressed(MouseEvent event)
			{
				if (event.getSource() == tree)
				{
					TreePath treepath = tree.getPathForLocation(event.getX(), event.getY());
					if (treepath == null) return;

					DefaultMutableTreeNode node = (DefaultMutableTreeNode) treepath.getLastPathComponent();

					if (node == root) return;

					ScriptIDTable.ScriptIDInstance scriptID = (ScriptIDTable.ScriptIDInstance) node.getUserObject();
					selected = scriptID;
					script.setText(selected.toString());

				}
				super.mousePressed(event);
			}
		};
		tree.addMouseListener(listener);
	}

	public JMenuBar makeTreeMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("Tree Display");
		menuBar.add(menu);

		final JMenuItem pathDisplay = new JMenuItem("Order By Index");
		final JMenuItem typeDisplay = new JMenuItem("Order Alphabetically");

		MouseAdapter mouseListener = new MouseAdapter()
		{
			public void mousePressed(MouseEvent event)
			{
				// Either item rebuilds the whole tree; the current selection is kept and shown
				// again.
				if (event.getSource() == pathDisplay) orderByNumbers();
				else if (event.getSource() == typeDisplay) orderByApl();
			}
		};

		pathDisplay.addMouseListener(mouseListener);
		menu.add(pathDisplay);

		typeDisplay.addMouseListener(mouseListener);
		menu.add(typeDisplay);

		return menuBar;
	}
}
