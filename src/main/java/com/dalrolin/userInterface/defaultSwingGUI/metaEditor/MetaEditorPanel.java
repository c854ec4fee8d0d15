/*
 * Hosts the meta editors of one Map's open tags inside a swappable layout. openTag gets the tag's
 * data container from the map's MetaSever, wraps it in a TagMetaEditorPanel, records it in
 * openTags and passes it to the current TagHandlerLayout. changeMetaLayout puts a new layout into
 * placement and passes every recorded editor to it. The menu bar switches layouts or calls
 * closeTag on the layout.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor;

import com.dalrolin.DalroLin;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.layouts.FrameLayout;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.layouts.SingleLayout;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.layouts.TabbedLayout;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.layouts.TagHandlerLayout;

import io.MetaSever;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MetaEditorPanel extends JPanel {
	public static final String META_TAG_LAYOUT = "META_TAG_LAYOUT";
	/**
	 * Layout codes read from the META_TAG_LAYOUT preference and matched in changeMetaLayout; the
	 * constructor falls back to TABBED_LAYOUT when none is stored.
	 */
	public static final int TABBED_LAYOUT = 0;
	public static final int FRAME_LAYOUT = 1;
	public static final int SINGLE_LAYOUT = 2;
	public ArrayList<TagMetaEditorPanel> openTags;
	public Map map;
	public TagHandlerLayout tagHandlerLayout;
	public MetaSever metaSever;
	public JPanel placement;// Panel that holds the current layout

	public MetaEditorPanel(Map m) {
		super(new BorderLayout());
		map = m;
		metaSever = map.metaSever;

		openTags = new ArrayList<TagMetaEditorPanel>();

		int startLayoutType = DalroLin.PREFERENCES.getInt(META_TAG_LAYOUT, TABBED_LAYOUT);
		placement = new JPanel(new BorderLayout());
		// openTags must exist before this call, since changeMetaLayout iterates it; it is still
		// empty, so no tags are reopened yet.
		changeMetaLayout(startLayoutType);

		// The layout already exists here, so tagHandlerLayout is set before any menu item can call
		// closeTag.
		add(createTopMenu(), BorderLayout.NORTH);
		this.add(placement, BorderLayout.CENTER);

	}

	/**
	 * assemble the top menu
	 * 
	 * @return the menu bar
	 */
	public JMenuBar createTopMenu() {

		/** Change Layout **/
		JMenu changePlugin = new JMenu("Change Layout");
		final JMenuItem single = new JMenuItem("Single Tag Layout");
		final JMenuItem tabbed = new JMenuItem("Tabbed Layout");
		final JMenuItem frame = new JMenuItem("Frame Layout");

		// The icon path is resolved relative to this class's package.
		ImageIcon closetagicon = new ImageIcon(MetaEditorPanel.class.getResource("images/closetag.png"));
		final JMenuItem closeTag = new JMenuItem("Close Tag", closetagicon);
		closeTag.setMaximumSize(new Dimension(100, 45));
		MouseAdapter mouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

			}

			// Menu actions run on mouse press through MouseListeners; no ActionListener is
			// registered on these items.
			public void mousePressed(MouseEvent e) {
				maybe(e);
			}

			public void maybe(MouseEvent event) {
				if (event.getSource() == single) {
					changeMetaLayout(SINGLE_LAYOUT);
				} else if (event.getSource() == tabbed) {
					changeMetaLayout(TABBED_LAYOUT);
				} else if (event.getSource() == frame) {
					changeMetaLayout(FRAME_LAYOUT);
				} else if (event.getSource() == closeTag) {
					// Goes to whichever layout changeMetaLayout built last.
					tagHandlerLayout.closeTag();
				}
			}
		};
		single.addMouseListener(mouseListener);
		tabbed.addMouseListener(mouseListener);
		frame.addMouseListener(mouseListener);
		closeTag.addMouseListener(mouseListener);
		changePlugin.add(single);
		changePlugin.add(tabbed);
		changePlugin.add(frame);

		JMenuBar bar = new JMenuBar();
		bar.add(changePlugin);
		bar.add(closeTag);
		return bar;

	}

	public void openTag(TagInstance tag) {
		try {
			// normal meta editor
			MetaSever.TagDataContainer tagDataContainer = metaSever.openTag(tag);
			final TagMetaEditorPanel tagMetaEditor = new TagMetaEditorPanel(this, tagDataContainer);
			// The editor joins openTags before the layout shows it, so if only the layout's
			// openTag throws, the editor stays recorded and is passed to the next layout on a
			// layout change.
			openTags.add(tagMetaEditor);

			this.tagHandlerLayout.openTag(tagMetaEditor);

		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Sorry Could not open Tag\n" + e.toString(), "Error Opening Tag", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	public void changeMetaLayout(int type) {
		// Removes the old layout's component; the old layout object is dropped when
		// tagHandlerLayout is reassigned.
		placement.removeAll();
		JComponent placer = null;
		if (type == TABBED_LAYOUT) {
			TabbedLayout p = new TabbedLayout(this);
			placer = p;
			tagHandlerLayout = p;
		} else if (type == FRAME_LAYOUT) {
			FrameLayout p = new FrameLayout(this);
			placer = p;
			tagHandlerLayout = p;
		} else if (type == SINGLE_LAYOUT) {
			SingleLayout p = new SingleLayout(this);
			placer = p;
			tagHandlerLayout = p;
		}
		placement.add(placer, BorderLayout.CENTER);
		placement.validate();
		// Reopens every tag in the new layout so open editors survive the switch.
		// A copy, since a layout that shows one tag drops the others from openTags as it goes.
		for (TagMetaEditorPanel tag : new ArrayList<TagMetaEditorPanel>(openTags)) {
			tagHandlerLayout.openTag(tag);
		}
	}

}
