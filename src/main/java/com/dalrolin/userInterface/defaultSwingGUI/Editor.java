/*
 * Builds the internal window that edits one loaded map. The window holds a tag tree, summaries of
 * the map and of the selected tag, and a meta editor panel, arranged in nested split panes under a
 * menu bar. Clicks in the tree reach the other panels through a listener: one click refreshes the
 * tag summary, and a double click opens the tag in the meta editor. Most menu items route through
 * actionPerformed, which compares the event source with the stored item fields. The tree-display
 * items and the map-specific viewers use their own mouse listeners, and a viewer is offered only
 * when its configured version matches the map header.
 */
package com.dalrolin.userInterface.defaultSwingGUI;

import SelviNex.FileChooser;

import com.dalrolin.DalroLin;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.MapExtra;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.settings.Settings;
import com.dalrolin.userInterface.defaultSwingGUI.docking.Dockable;
import com.dalrolin.userInterface.defaultSwingGUI.docking.DockableInstance;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.MetaEditorPanel;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.layouts.TagHandlerLayout;
import com.dalrolin.userInterface.defaultSwingGUI.patcher.TagPatchEditor;
import com.dalrolin.userInterface.defaultSwingGUI.tree.TagTree;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class Editor extends JInternalFrame implements ActionListener
{
    //visual component to the file
    private JMenuItem closeMap;
    private JMenuItem sigMenuItem;
    private JMenuItem pathSortMenuItem;
    /**
     * The map this window edits. It is passed to the tree, the map summary and the meta editor at
     * construction, and it is the target of tag injection.
     */
    public Map map;
    public MapSummary mapSummary;      //map info, on the left of split pane
    public TagSummary tagSummary;
    TagTree tagHierarchy;        //tag hierarchy window
    public TagHandlerLayout currentMetaLayout;        //Object which is displayed, and interacted with
    private JMenuItem extractBSP;
    private JMenuItem injectBSP;
    private JMenuItem viewBSP;
    private JMenuItem internalizeBitmaps;
    private JMenuItem hexEditor;
    private JMenuItem addTag;           //used to add an individual tag to a map
    private JMenuItem tagPatcher;
    private JMenuItem findTagOwner;
    private JMenuItem copyTag;
    private JMenuItem closeTag;

    /**
     * Owner window that hosts extra tool panels, such as the tag patcher and the tag transfer
     * view.
     */
    public Frame frame;
    public List<TagInstance>  tabs = new ArrayList<>();

    public MetaEditorPanel metaEditorPanel;

    /**
     * Builds the whole window at once: the menu bar first, then the tree listener and the panels,
     * then three split panes nested so the summaries sit on the far left and the tree sits beside
     * the meta editor.
     */
    public Editor(Frame frame, final Map map)
    {
	super(map.toString());
	this.frame = frame;
	this.map = map;
	setLayout(new BorderLayout());

	this.setSize(1100, 670);
	setJMenuBar(makeMenuBar());
	// The listener reads tagSummary and metaEditorPanel when an event fires, not when it is
	// created. Those fields only need to be assigned before the first click, and the constructor
	// does that a few lines below.
	TagTree.TagTreeListener treeListener = new TagTree.TagTreeListener()
	{
	    public void tagSingleClicked(TagInstance tag)
	    {
		tagSummary.changeData(tag);
	    }

	    @Override
	    public void tagDoubleClicked(TagInstance tag)
	    {
		metaEditorPanel.openTag(tag);
	    }

	    @Override
	    public void tagOver(TagInstance tag)
	    {

	    }

	    @Override
	    public void exited()
	    {
	    }

	};
	tagHierarchy = new TagTree(this, map);
	tagHierarchy.addTagTreeListener(treeListener);
	mapSummary = new MapSummary(map);
	tagSummary = new TagSummary(this);
	JSplitPane lhs = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mapSummary, tagSummary);
	metaEditorPanel = new MetaEditorPanel(map);

	JPanel treeContainer = new JPanel(new BorderLayout());
	treeContainer.add(makeTreeMenuBar(), BorderLayout.NORTH);
	treeContainer.add(new JScrollPane(tagHierarchy), BorderLayout.CENTER);
	JSplitPane rhs = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeContainer, metaEditorPanel);
	rhs.setVisible(true);
	rhs.setOneTouchExpandable(true);
	// Gives the tree 300 pixels of the right-hand split, and the meta editor takes the rest.
	rhs.setDividerLocation(300);
	JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lhs, rhs);
	splitter.setVisible(true);
	splitter.setOneTouchExpandable(true);


	add(splitter, BorderLayout.CENTER);
    }

    /**
     * Returns a separate menu bar placed above the tree, where both items share one listener that
     * tells them apart by event source. It reacts to mouse presses rather than action events, so
     * choosing an item by keyboard does not change the display.
     */
    public JMenuBar makeTreeMenuBar()
    {
	final JMenuBar menuBar = new JMenuBar();


	JMenu menu = new JMenu("Tree Display");
	menuBar.add(menu);
	final JMenuItem pathDisplay = new JMenuItem("Display By Path");
	final JMenuItem typeDisplay = new JMenuItem("Display By Class");

	MouseAdapter mouseListener = new MouseAdapter()
	{
	    public void mousePressed(MouseEvent mouseEvent)
	    {
		// 0 = by path, 1 = by class
		if (mouseEvent.getSource() == pathDisplay)
		{
		    tagHierarchy.setDisplayType(0);
		}
		else if (mouseEvent.getSource() == typeDisplay)
		{
		    tagHierarchy.setDisplayType(1);
		}
	    }
	};
	pathDisplay.addMouseListener(mouseListener);
	menu.add(pathDisplay);
	typeDisplay.addMouseListener(mouseListener);
	menu.add(typeDisplay);
	return menuBar;
    }

    //creates menu items
    private JMenuBar makeMenuBar()
    {
	JMenuBar menuBar;


	JMenu mapOptions = new JMenu("Map Options");
	ImageIcon sortPathIcon = new ImageIcon(getClass().getResource("images/icons/sort path icon.png"));
	pathSortMenuItem = new JMenuItem("Sort By Path", sortPathIcon);
	pathSortMenuItem.addActionListener(this);
	mapOptions.add(pathSortMenuItem);
	ImageIcon closemapicon = new ImageIcon(getClass().getResource("images/icons/close map.png"));
	closeMap = new JMenuItem("Close Map", closemapicon);
	closeMap.addActionListener(this);
	mapOptions.add(closeMap);


	JMenu mapSpecificTools = new JMenu("Map Specific Tools");
	//get all the correct map extras for this map
	System.out.println("size " + GUIStart.getUserInterface().mapSpecificViewers.size());
	// Each configured viewer is checked against this map. Its one-word version string and the map
	// header's numeric version are both turned into the version enum and must match, and the map
	// must also hold an extra of the viewer's class; if either check fails, no menu item is made.
	for (int i = 0; i < GUIStart.getUserInterface().mapSpecificViewers.size(); i++)
	{
	    final Settings.MapSpecificViewerLibary viewer = GUIStart.getUserInterface().mapSpecificViewers.get(i);
	    if (com.dalrolin.halo.skeleton.Map.MapVersion.oneWordStringVersiontoEnumVersion(viewer.mapVersion) == Map.MapVersion.intVersionToEnumVersion(map.getMapHeader().getVersion()))
	    {
		System.out.println("got this far");
		final MapExtra mapExtra = map.mapExtrasByClass.get(viewer.mapSpecificClass);
		if (mapExtra != null)
		{
		    JMenuItem menuItem = new JMenuItem(viewer.name);
		    mapSpecificTools.add(menuItem);

		    MouseAdapter mouseListener = new MouseAdapter()
		    {
			// Any failure while opening, including reflection errors thrown from openMapExtra, is
			// caught here and shown as an error dialog over this editor instead of being passed
			// on.
			public void mouseReleased(MouseEvent mouseEvent)
			{
			    try
			    {
				openMapExtra(mapExtra, viewer);
			    }
			    catch (Exception ex)
			    {


				JOptionPane.showMessageDialog(Editor.this, "FAILED TO LOAD\n" + ex.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
			    }

			}
		    };

		    menuItem.addMouseListener(mouseListener);

		}
	    }


	}



	JMenu mapTools = new JMenu("Map Tools");
	JMenu bSPTools = new JMenu("BSP Tools");
	//bspTools
	ImageIcon extracticon = new ImageIcon(getClass().getResource("images/icons/inject icon.png"));
	extractBSP = new JMenuItem("Extract BSP", extracticon);
	extractBSP.addActionListener(this);

	ImageIcon injecticon = new ImageIcon(getClass().getResource("images/icons/extract icon.png"));
	injectBSP = new JMenuItem("Inject BSP", injecticon);
	injectBSP.addActionListener(this);
	bSPTools.add(injectBSP);       //add inject into menu
	ImageIcon viewicon = new ImageIcon(getClass().getResource("images/icons/view icon.png"));
	viewBSP = new JMenuItem("View BSP", viewicon);
	viewBSP.addActionListener(this);
	bSPTools.add(viewBSP);       //add view into menu
	//mapTools menu
	ImageIcon signicon = new ImageIcon(getClass().getResource("images/icons/sign.png"));
	sigMenuItem = new JMenuItem("Fix Map Signature", signicon);
	addTag = new JMenuItem("Tag Injection");
	addTag.addActionListener(this);
	mapTools.add(addTag);
	tagPatcher = new JMenuItem("Tag Patcher");
	tagPatcher.addActionListener(this);
	mapTools.add(tagPatcher);
	copyTag = new JMenuItem("Copy Tag");
	mapTools.add(copyTag);
	findTagOwner = new JMenuItem("Find Tag Owner");
	findTagOwner.addActionListener(this);
	mapTools.add(findTagOwner);
	hexEditor = new JMenuItem("Hex Editor");
	mapTools.add(hexEditor);
	internalizeBitmaps = new JMenuItem("Internalize Bitmaps");
	internalizeBitmaps.setToolTipText("Internalizes All Bitmaps In Map\nWill Increase Map Size");
	mapTools.add(internalizeBitmaps);


	// The bar holds Map Options, Map Specific Tools and Map Tools, in that order.
	menuBar = new JMenuBar();
	menuBar.add(mapOptions);
	menuBar.add(mapSpecificTools);
	menuBar.add(mapTools);
	return menuBar;
    }

    /**
     * Creates the add-on panel through the first entry of the add-on class's public constructors,
     * passing the map extra. That constructor must take a single MapExtra, and the result must be
     * a JPanel, or the call or the cast throws to the caller. The panel is then wrapped in a
     * dockable with a Docking menu whose only dock target is the main GUI, and added there.
     */
    public void openMapExtra(MapExtra mapExtra, Settings.MapSpecificViewerLibary libary) throws Exception
    {
	JPanel panel = (JPanel) libary.addOnClass.getConstructors()[0].newInstance(mapExtra);

	//----dockables
	Dockable[] dockables = new Dockable[]
		{
		    GUIStart.guiStart
		};
	JMenuBar menuBar = new JMenuBar();
	JMenu menu = new JMenu("Docking");
	menuBar.add(menu);
	DockableInstance dockableInstance =
		new DockableInstance(libary.name, GUIStart.guiStart, panel, dockables, menuBar, menu);
	GUIStart.guiStart.add(dockableInstance);


	//-----end dockable

    }

    /**
     * Handles the items that registered this object as their action listener by comparing the
     * event source with the stored fields. A source with no matching branch is ignored.
     */
    public void actionPerformed(ActionEvent ev)
    {
	if (ev.getSource() == pathSortMenuItem)
	{
	    // Switches the tree to path display from the Map Options menu.
	    tagHierarchy.setDisplayType(TagTree.DISPLAY_PATH);
	}
	else if (ev.getSource() == closeMap)
	{
	    // the frame's closing listener closes the map
	    try
	    {
		// A vetoable change listener can refuse the close by throwing PropertyVetoException. That
		// failure, like any other here, is swallowed, and the frame stays open.
		setClosed(true);
	    }
	    catch (Exception e)
	    {
	    }
	}
	else if (ev.getSource() == tagPatcher)
	{
	    // Opens a new, independent patcher panel in a 650 by 520 frame, so each click makes
	    // another one.
	    frame.addPanelToAFrame(new TagPatchEditor(), 650, 520, "Tag Patcher");
	}
	else if (ev.getSource() == copyTag)
	{

	}
	else if (ev.getSource() == addTag)
	{
	    // A null result means the chooser returned no file, and then nothing happens.
	    File mapExtractFile = FileChooser.simpleFileChooser(this, "fail", null, true, "Open mapExtractFile", true);
	    if (mapExtractFile != null)
	    {

		// Sets up an injection of the chosen extract file into this map, using the second
		// import/export entry from the settings (index 1). That list must therefore hold at least
		// two entries, or get throws.
		TagTransfer injector = new TagTransfer(TagTransfer.INJECT, null, this.map, null, mapExtractFile, DalroLin.getDefaultDalroLin().SETTINGS.mapExtractImportExport.get(1).instance, true, true, true, "2");
		frame.addPanelToAFrame(injector, 400, 600, "Tag Transfer Info");
		injector.start();

	    }

	}

    }

}
