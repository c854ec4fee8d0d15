/*
 * Lets the user pick a replacement tag for a dependency: a TagTree over the map's tags sets the
 * selection on a single click, two read-only text fields mirror the chosen category type and tag
 * path, and two Null buttons clear the selection. The selection lives in the selected and
 * selectedCat fields, which the tree listener, the button listener and the constructor's final
 * setup all write. A menu bar switches the tree between its two display modes.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagCategory;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.userInterface.defaultSwingGUI.tree.TagTree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class DependSwapper extends JPanel
{

	Map map;

	/**
	 * The current choice; either may be null, which the fields show as <NULL>. The side Null
	 * button clears both the category and the instance, while the bottom one clears only the
	 * instance.
	 */
	TagCategory selectedCat;
	TagInstance selected;
	TagTree tree;
	JTextField tagType;
	JTextField tagPath;

	public DependSwapper(Map map, TagCategory cat, TagInstance tag)
	{
		super(new BorderLayout());
		this.map = map;
		this.selectedCat = cat;
		this.selected = tag;
		tree = new TagTree(map);
		TagTree.TagTreeListener listener = new TagTree.TagTreeListener()
		{

			@Override
			public void exited()
			{}

			@Override
			public void tagDoubleClicked(TagInstance tag)
			{}

			@Override
			public void tagOver(TagInstance tag)
			{}

			@Override
			public void tagSingleClicked(TagInstance tag)
			{
				selected = tag;
				// The category is looked up again from the clicked tag's type, so after a click it
				// matches the tag rather than the category passed to the constructor.
				selectedCat = map.getTagStore().getTagCategory(tag.type);
				// tagPath and tagType are created further down the constructor; this code runs
				// only on a click, after they have been assigned.
				tagPath.setText(tag.path);
				tagType.setText(tag.type);
			}
		};
		tree.addTagTreeListener(listener);
		tree.getPreferredSize();
		tree.setMinimumSize(new Dimension(300, 100));

		JPanel bottom = new JPanel(new BorderLayout());
		JPanel side = new JPanel();
		tagType = new JTextField(5);
		tagType.setEditable(false);
		JButton sideNull = new JButton("Null");
		tagPath = new JTextField();
		tagPath.setEditable(false);
		JButton bottomNull = new JButton("Null");

		MouseAdapter mouseListener = new MouseAdapter()
		{

			@Override
			public void mouseReleased(MouseEvent event)
			{
				if (event.getSource() == sideNull)
				{
					selectedCat = null;
					tagType.setText("<NULL>");
					selected = null;
					tagPath.setText("<NULL>");
				}
				else if (event.getSource() == bottomNull)
				{
					selected = null;
					tagPath.setText("<NULL>");
				}
				super.mouseReleased(event);
			}
		};

		sideNull.addMouseListener(mouseListener);
		bottomNull.addMouseListener(mouseListener);

		side.add(this.tagType);
		side.add(sideNull);

		bottom.add(side, BorderLayout.WEST);
		bottom.add(tagPath, BorderLayout.CENTER);
		bottom.add(bottomNull, BorderLayout.EAST);

		this.add(makeTreeMenuBar(), BorderLayout.NORTH);
		this.add(new JScrollPane(tree), BorderLayout.CENTER);
		this.add(bottom, BorderLayout.SOUTH);

		// The initial text comes from the constructor arguments and is set last, once both fields
		// exist.
		if (selectedCat != null) this.tagType.setText(selectedCat.type);
		else this.tagType.setText("<NULL>");
		if (this.selected != null) this.tagPath.setText(selected.getPath());
		else this.tagPath.setText("<NULL>");
	}

	public JMenuBar makeTreeMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("Tree Display");
		menuBar.add(menu);

		final JMenuItem pathDisplay = new JMenuItem("Display By Path");
		final JMenuItem typeDisplay = new JMenuItem("Display By Class");

		MouseAdapter mouseListener = new MouseAdapter()
		{
			public void mousePressed(MouseEvent event)
			{
				// 0 shows tags by path and 1 by class, matching the item labels.
				if (event.getSource() == pathDisplay) tree.setTreeType(0);
				else if (event.getSource() == typeDisplay) tree.setTreeType(1);
			}
		};

		pathDisplay.addMouseListener(mouseListener);
		menu.add(pathDisplay);

		typeDisplay.addMouseListener(mouseListener);
		menu.add(typeDisplay);

		return menuBar;
	}
}
