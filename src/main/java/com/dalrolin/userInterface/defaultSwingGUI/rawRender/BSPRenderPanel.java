/*
 * Builds an editor panel for a BSP. A spawn tree sits on the left, a canvas for a renderer on the
 * right, and tabbed option panels below, all joined by two split panes. The renderer class is
 * loaded by name from a jar under the resource path. Its editor listener is handed the BSP and
 * then receives the cursor-mode and view-model choices made in the bottom tabs. If loading the
 * renderer fails, the exception text takes its place in the canvas; any other exception puts a
 * single failure label in the panel's centre.
 */
package com.dalrolin.userInterface.defaultSwingGUI.rawRender;

import com.dalrolin.DalroLin;
import com.dalrolin.halo.skeleton.raw.bsp.BSP;
import com.dalrolin.userInterface.defaultSwingGUI.defaultBSPHandler.interfacing.BSPEditInterface;
import com.dalrolin.userInterface.defaultSwingGUI.defaultBSPHandler.interfacing.BSPEditorListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class BSPRenderPanel extends JPanel
{
	/**
	 * Fully qualified name looked up in the jar; the class must implement BSPEditInterface or the
	 * cast in the constructor throws.
	 */
	public static final String BSPRENDERMAINCLASS = "raw.render.bsp.BSPRender";

	JPanel leftSide;
	JTree spawnPoints;
	DefaultMutableTreeNode root;
	DefaultTreeModel treeModel;
	JPanel canvas;

	JTabbedPane bottom;

	BSPEditInterface bspRenderInstance;
	/**
	 * Stays null when the renderer cannot be loaded; every use checks for null, so the rest of the
	 * editor still works without a renderer.
	 */
	BSPEditorListener listener;

	BSP bsp;

	/**
	*
	*@param bsp a BSP Object
	**/
	public BSPRenderPanel(Object bsp)
	{
		super(new BorderLayout());
		try
		{
			// A non-BSP argument throws ClassCastException here, which the outer catch turns into
			// the "Failed to Load" label.
			this.bsp = (BSP)bsp;

			leftSide = new JPanel(new BorderLayout());
			buildLeftSide();

			canvas = new JPanel();
			canvas.setLayout(new BorderLayout());

			bottom = new JTabbedPane();
			buildBottomSide();

			// The tree and the canvas share the upper area, and the whole top split sits above the
			// tab strip in the vertical split.
			JSplitPane	topSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(leftSide), canvas);
			JSplitPane mainSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topSplitter, bottom);

			topSplitter.setOneTouchExpandable(true);
			mainSplitter.setOneTouchExpandable(true);

			add(mainSplitter, BorderLayout.CENTER);

			try
			{
				// The path is joined by plain concatenation, so RESOURCE_PATH must end with a path
				// separator.
				URL urls[] = {new File(DalroLin.RESOURCE_PATH +"libarys/extras/"+"bspRender.jar").toURL() };
				// With the system class loader as parent, BSPEditInterface resolves to the
				// application's own class, which is what lets the cast below succeed.
				URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader());
				Class mainRenderClass = loader.loadClass(BSPRENDERMAINCLASS);

				BSPEditInterface bspRenderInstance = (BSPEditInterface)mainRenderClass.newInstance();

				// The listener is taken before the renderer's panel is added, and it is what the
				// displayBSP call and the tab buttons talk to.
				listener = bspRenderInstance.getEditorListener();
				canvas.add(bspRenderInstance.getSwingPanel(), BorderLayout.CENTER);
			}
			catch ( Exception ex)
			{
				// Catching here keeps the spawn tree and tabs usable and shows the error text
				// where the renderer would have been.
				ex.printStackTrace();
				JLabel label = new JLabel(ex.toString());

				canvas.add(label, BorderLayout.CENTER);
			}

			// the renderer may have failed to load, its error is already shown in the canvas
			if (listener != null)
				listener.displayBSP(this.bsp);
		}
		catch (Exception ex)
		{
			add(new JLabel("Failed to Load : "+ex.toString()), BorderLayout.CENTER);
		}
	}

	public void buildLeftSide()
	{
		JLabel label = new JLabel("Selectable Spawn Points");

		spawnPoints = new JTree();

		// The root gets no children, so the tree shows only "Spawns".
		root = new DefaultMutableTreeNode("Spawns");
		treeModel = new DefaultTreeModel(root);
		spawnPoints.setModel(treeModel);


		leftSide.add(label, BorderLayout.NORTH);
		leftSide.add(new JScrollPane(spawnPoints), BorderLayout.CENTER);
	}

	public void buildBottomSide()
	{
		// cursor mode
		JPanel cursorMode = new JPanel();
		bottom.addTab("Cursor Mode", cursorMode);

		JRadioButton normal = new JRadioButton("Normal Mode");
		JRadioButton vertEdit = new JRadioButton("Vertice Edit Mode");
		JRadioButton faceCreation = new JRadioButton("Face Creation Mode");

		cursorMode.add(normal);
		cursorMode.add(vertEdit);
		cursorMode.add(faceCreation);

		ButtonGroup cursorModeGroup = new ButtonGroup();
		cursorModeGroup.add(normal);
		cursorModeGroup.add(vertEdit);
		cursorModeGroup.add(faceCreation);

		// This default is set before any action listener is attached, so the editor listener is
		// not told about it.
		normal.setSelected(true);

		// Mesh or collision model
		JPanel viewingModel = new JPanel();
		bottom.addTab("Viewing Model", viewingModel);

		JRadioButton mesh = new JRadioButton("Mesh");
		JRadioButton collision = new JRadioButton("Collision");


		viewingModel.add(mesh);
		viewingModel.add(collision);

		ButtonGroup viewingModelGroup = new ButtonGroup();
		viewingModelGroup.add(mesh);
		viewingModelGroup.add(collision);

		// As with the cursor mode, selecting "Mesh" here sends nothing to the listener.
		mesh.setSelected(true);

		// Displayed Spawns
		JPanel spawns = new JPanel();

		bottom.addTab("Displayed Spawns", spawns);

		// Viewing Mode
		JPanel viewingMode = new JPanel();
		bottom.addTab("Viewing Mode", viewingMode);

		JCheckBox faces = new JCheckBox("Faces");
		JCheckBox wireFrame = new JCheckBox("Wire Frame");
		JCheckBox diffuse = new JCheckBox("Deffuse");
		JCheckBox bumpMap = new JCheckBox("Bump Map");

		viewingMode.add(faces);
		viewingMode.add(wireFrame);
		viewingMode.add(diffuse);
		viewingMode.add(bumpMap);

		// Export Panel
		JPanel exportImport = new JPanel();
		bottom.addTab("Export Import", exportImport);

		// BSP Rendering Extras
		JPanel bspRenderExtras = new JPanel();
		bottom.addTab("BSP Rendering Extras", bspRenderExtras);

		// A single handler serves all five radio buttons by comparing the event source with each
		// one; it reads the listener field when the click happens, so clicks are ignored while the
		// renderer is missing.
		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				if (listener != null)
				{
					if (event.getSource() == normal)
						listener.setCursorMode(BSPEditorListener.CursorMode.NORMAL);
					else if (event.getSource() == vertEdit)
						listener.setCursorMode(BSPEditorListener.CursorMode.VERTICE_EDIT);
					else if (event.getSource() == faceCreation)
						listener.setCursorMode(BSPEditorListener.CursorMode.FACE_CREATION);
					else if (event.getSource() == mesh)
						listener.setViewModel(BSPEditorListener.ViewModel.MESH);
					else if (event.getSource() == collision)
						listener.setViewModel(BSPEditorListener.ViewModel.COLLISION);
				}
			}
		};
		normal.addActionListener(actionListener);
		vertEdit.addActionListener(actionListener);
		faceCreation.addActionListener(actionListener);
		mesh.addActionListener(actionListener);
		collision.addActionListener(actionListener);

	}
}
