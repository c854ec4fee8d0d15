/*
 * Shows a map's tags in a JTree, grouped either by path folders or by tag category, and lets tags
 * be dragged out as text and dropped in from other maps. The constructors set up drag and drop and
 * the listener list, then call setUp, which reads the saved display type, installs the matching
 * model and registers mouse handlers. Mouse presses, hovers and exits all go through tagClicked.
 * It routes each event to a single dominating listener or, if none is set, to every registered
 * TagTreeListener. A drop parses the dragged text back into map path, version and tag index, then
 * starts a copy of that tag into this tree's map.
 */
package com.dalrolin.userInterface.defaultSwingGUI.tree;

import com.dalrolin.DalroLin;
import com.dalrolin.halo.extractAndImport.MapExtract;
import com.dalrolin.halo.extractAndImport.MapExtractListener;
import com.dalrolin.halo.extractAndImport.MapInjectListener;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.userInterface.defaultSwingGUI.Editor;
import com.dalrolin.userInterface.defaultSwingGUI.TagTransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class TagTree extends JTree implements DropTargetListener {

	/**
	 * Values for displayType, also persisted under the TAGTREEDISPLAYTYPE preference.
	 */
	public static final int DISPLAY_PATH = 0;
	public static final int DISPLAY_CLASS = 1;
	
	public Map map;
	public Editor editor;
	
	int displayType = DISPLAY_PATH;
	
	/**
	 * Carries one tag as a plain string of the form mapPath<>mapVersion<>tagIndex, so the drop
	 * side can find the tag again by locating its map.
	 */
	public static class TagTransferable implements Transferable {
		private String data;
		private static final DataFlavor[] flavors = { DataFlavor.stringFlavor };

		TagTransferable(String b) {
			this.data = b;
		}

		public String getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException, IOException {
			if (flavor.equals(DataFlavor.stringFlavor)) {
				return data;
			}
			throw new UnsupportedFlavorException(flavor);
		}

		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (flavor.equals(DataFlavor.stringFlavor)) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Splits on the <> separator; drop only proceeds when exactly three parts come back, so a
		 * map path that itself contains <> yields no copy.
		 */
		public static String[] getTagCopyDetails(String b) {
			return b.split("<>");
		}
		
		public static String generateString(TagInstance tag) {
			return tag.getMap().file.getPath() + "<>" + tag.getMap().getMapHeader().getVersion() + "<>" + tag.index;
		}
		
		public static TagTransferable createTagTransferable(TagInstance tag) {
			return new TagTransferable(generateString(tag));
		}
		
	}

	public static class TagTransferHandler extends TransferHandler {

		/**
		 * Exports only when the selected node is a TagCover; returning null for folders,
		 * categories or the root means nothing is dragged.
		 */
		protected Transferable createTransferable(JComponent component) {
			Transferable transferable = null;

			final JTree tree = (JTree) component;
			final TreePath path = tree.getSelectionPath();
			if (path != null) {
				final Object c = path.getLastPathComponent();
				if (c instanceof TagCover) {
					final TagCover tagCover = (TagCover) c;
					transferable = TagTransferable
							.createTagTransferable(tagCover.getTag());
				}
			}
			return transferable;
		}

		public int getSourceActions(JComponent component) {
			return COPY;
		}
	}

	public static interface TagCover {
		String toString();

		TagInstance getTag();
	}

	public TagTree(Map map) {
		setDragEnabled(true);
		
		// Created before setUp registers the mouse handlers, which read this list through
		// tagClicked on every event.
		tagTreeListener = new ArrayList<TagTreeListener>();
		setDropTarget(new DropTarget(this, this));
		setTransferHandler(new TagTransferHandler());
		
		setUp(map);
	}

	/**
	 * Only this constructor sets editor, which drop uses to show the transfer panel.
	 */
	public TagTree(Editor editor, Map map) {
		this.editor = editor;
		setDragEnabled(true);
		
		tagTreeListener = new ArrayList<TagTreeListener>();
		setDropTarget(new DropTarget(this, this));
		setTransferHandler(new TagTransferHandler());
		
		setUp(map);
	}
	
	public class DragMouseAdapter extends MouseAdapter {
	    public void mousePressed(MouseEvent e) {
	      JComponent c = (JComponent)e.getSource();
	      TransferHandler handler = c.getTransferHandler();
	      handler.exportAsDrag(c, e, TransferHandler.COPY);
	    }
	    public void mouseReleased(MouseEvent e) {
	      JComponent c = (JComponent)e.getSource();
	      TransferHandler handler = c.getTransferHandler();
	      handler.exportAsDrag(c, e, TransferHandler.COPY);
	    }
	}

	public ArrayList<TagTreeListener> tagTreeListener;

	public void addTagTreeListener(TagTreeListener tagTreeListener) {
		this.tagTreeListener.add(tagTreeListener);
	}

	public void removeTagTreeListener(TagTreeListener tagTreeListener) {
		this.tagTreeListener.remove(tagTreeListener);
	}

	/**
	 * When non-null, this listener receives every event in place of all registered listeners, not
	 * in addition to them.
	 */
	public TagTreeListener domainateListener;

	public void setDomainatedListener(TagTreeListener tagTreeListener) {
		this.domainateListener = tagTreeListener;
	}

	public void nullOutDomainatedListener() {
		this.domainateListener = null;
	}

	public interface TagTreeListener {
		public void tagDoubleClicked(TagInstance tag);
		public void tagSingleClicked(TagInstance tag);
		public void tagOver(TagInstance tag);
		public void exited();
	}

	/**
	 * Installs a fresh model without saving the choice; map must already be set, because both
	 * models read its tag store when constructed. Any other value leaves the current model
	 * unchanged.
	 */
	public void setTreeType(int displayType) {
		if (displayType == DISPLAY_PATH) {
			setModel(new TagPathTreeModel(map));
		} else if (displayType == DISPLAY_CLASS) {
			setModel(new TagTypeTreeModel(map));
		}
		
	}
	
	/**
	 * Rebuilds the model in the current display type, so changed tags show.
	 */
	public void refresh() {
		setTreeType(displayType);
	}
	
	/**
	 * Reads the saved display type, so the tree opens in the view last chosen through
	 * setDisplayType.
	 */
	public void setUp(Map map) {

		this.map = map;
		
		displayType = DalroLin.PREFERENCES.getInt("TAGTREEDISPLAYTYPE", DISPLAY_PATH);
		
		setTreeType(displayType);
		
		setEditable(false);

		MouseMotionListener mouseMove = new MouseMotionListener() {

			public TagInstance lastTag;

			public void mouseDragged(MouseEvent e) {

			}

			// lastTag suppresses repeat hover events while the pointer stays on one tag, so
			// tagOver fires once on arrival. A move over empty space or over a non-tag node sends
			// exited on every move.
			public void mouseMoved(MouseEvent e) {

				TreePath path = getPathForLocation(e.getX(), e.getY());
				if (path == null) {
					lastTag = null;
					tagClicked(null, e, 1);
					return;
				} else {
					Object node = path.getLastPathComponent();

					if (node instanceof TagTree.TagCover) {
						TagCover tag = (TagCover)node;
						if (tag.getTag() != lastTag) {
							lastTag = tag.getTag();
							tagClicked(tag.getTag(), e, 0);
						}						
					} else {
						lastTag = null;
						tagClicked(null, e, 1);
					}
				}

			}

		};


		MouseAdapter mouseListener = new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
               super.mouseClicked(e);
            }

		    public void mouseReleased(MouseEvent e) {
				super.mouseReleased(e);
			}

			public void mouseEntered(MouseEvent e) {

				// Get the current location and the selected path
				TreePath selPath = getPathForLocation(e.getX(), e.getY());
				if (selPath != null) {
					Object node = selPath.getLastPathComponent();

					if (node instanceof TagCover) {
						TagCover tag = (TagCover)node;
						// Passes 0, the same value as DISPLAY_PATH, which tagClicked reads as a
						// hover code rather than as a display type.
						tagClicked(tag.getTag(), e, DISPLAY_PATH);	
					}
				}

				super.mouseEntered(e);
			}

			// Opens the menu for a right-button press, or for any button when Shift is the only
			// modifier held. The mouse-button masks are cleared first, so held buttons don't
			// affect the Shift test.
			public void maybeShowPopup(final MouseEvent event, TagInstance tag) {

				if (event.getButton() == MouseEvent.BUTTON3
						|| (event.getModifiersEx() & ~(InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK
								| InputEvent.BUTTON3_DOWN_MASK)) == InputEvent.SHIFT_DOWN_MASK) {

					JPopupMenu popup = new JPopupMenu();

					JMenuItem duplicate = new JMenuItem("Duplicate Tag");
					popup.add(duplicate);

					ActionListener listener = new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							if (duplicate == e.getSource()) {
								MapExtractListener mapExtractListener = new MapExtractListener() {

									public void complete(long newMapSize) {

										System.out.println("Complete");

									}

									public void error(String description, Exception causingError) {
										System.out.println(description);
										causingError.printStackTrace();

									}

									public void metaSize(int size) {

									}

									public void rawSize(int size) {

									}

									public void scriptFound() {

									}

									public void tagFound() {

									}

								};

								MapInjectListener mapImportListener = new MapInjectListener() {

									public void complete(long newMapSize) {

										System.out.println("Complete");

									}

									public void error(String description, Exception causingError) {
										System.out.println(description);
										causingError.printStackTrace();

									}

									public void operationComplete(short operation, long time,
											int progress) {

									}

									public void startOperation(short operation, boolean showProgress,
											int items) {

									}

									public void updateProgress(short operation, int progress) {

									}

									public void updateProgress(short operation) {

									}

								};

								// Duplication exports the tag from its own map and imports the
								// extract straight back into that same map. refresh then rebuilds
								// the model so the new tag appears.
								MapExtract mapExtract = tag.getMap()
										.exportMapExtract(tag, true, true,
												mapExtractListener);

								tag
										.getMap()
										.importMapExtract(
												mapExtract,
												true,
												true,
												"2",
												true, mapImportListener);
								refresh();

							}
						}

					};

					duplicate.addActionListener(listener);

					popup.show(event.getComponent(), event.getX(),
							event.getY());

				}

			}

			public void mouseExited(MouseEvent e) {

				// Leaving the tree sends exited through code 1.
				tagClicked(null, e, 1);
				super.mouseExited(e);
			}

			public void mousePressed(MouseEvent e) {

				// Get the current location and selected path
				TreePath selPath = getPathForLocation(e.getX(), e.getY());

				if (selPath != null) {
					Object node = selPath.getLastPathComponent();

					if (node instanceof TagCover) {
						TagCover tag = (TagCover)node;
						// The popup check runs before the press is reported, and both act on the
						// tag under the pointer rather than on the current selection.
						maybeShowPopup(e, tag.getTag());
						tagClicked(tag.getTag(), e, -1);		
					}
				}

				super.mousePressed(e);
			}

		};


		addMouseListener(mouseListener);
		addMouseMotionListener(mouseMove);
	}

	/**
	 * selection picks the event. -1 is a press, split by click count into single (1) or double
	 * (2), with higher counts ignored; 0 is a hover and 1 is an exit. Other values do nothing, and
	 * tag is null for exits.
	 */
	public void tagClicked(TagInstance tag, MouseEvent me, int selection) {
		if (selection == -1) {
			if (me.getClickCount() == 1) {
				
				if (domainateListener != null) {
					domainateListener.tagSingleClicked(tag);
				} else {
					for (int i = 0; i < tagTreeListener.size(); i++) {
						tagTreeListener.get(i).tagSingleClicked(tag);
					}
				}
				
			}
			if (me.getClickCount() == 2) {
				
				if (domainateListener != null) {
					domainateListener.tagDoubleClicked(tag);
				} else {
					for (int i = 0; i < tagTreeListener.size(); i++) {
						tagTreeListener.get(i).tagDoubleClicked(tag);
					}
				}
			}
		} else {
			if (selection == DISPLAY_PATH) {
				if (domainateListener != null) {
					domainateListener.tagOver(tag);
				} else {
					for (int i = 0; i < tagTreeListener.size(); i++) {
						tagTreeListener.get(i).tagOver(tag);
					}
				}
			} else if (selection == 1) {
				if (domainateListener != null) {
					domainateListener.exited();
				} else {
					for (int i = 0; i < tagTreeListener.size(); i++) {
						tagTreeListener.get(i).exited();
					}
				}
			}
		}
	}

	/**
	 * Unlike setTreeType, this also saves the choice so setUp restores it next time; an unknown
	 * type is stored in displayType but changes nothing else.
	 */
	public void setDisplayType(int type) {
		displayType = type;
		if (displayType == DISPLAY_PATH) {
			setModel(new TagPathTreeModel(map));
			DalroLin.PREFERENCES.putInt("TAGTREEDISPLAYTYPE", DISPLAY_PATH);
		} else if (displayType == DISPLAY_CLASS) {
			setModel(new TagTypeTreeModel(map));
			DalroLin.PREFERENCES.putInt("TAGTREEDISPLAYTYPE", DISPLAY_CLASS);
		}
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		
	}

	public void dragExit(DropTargetEvent dte) {
		
	}

	public void dragOver(DropTargetDragEvent dtde) {

		
	}

	/**
	 * Copies a tag dragged from another open or on-disk map. For the text "x<>7<>12", this map's
	 * header version must be 7. The method then takes map x from the already opened maps, or opens
	 * the file if it exists, and copies tag 12, which must be at least 0 and below the source
	 * store's tag list size.
	 */
	public void drop(DropTargetDropEvent dtde) {
		 try {   
	            Transferable tr = dtde.getTransferable();
	            Object o = tr.getTransferData(DataFlavor.stringFlavor);
	            
	            String data = (String) o;
				
	            String[] transferDetails = TagTransferable.getTagCopyDetails(data);
	         
	            if (transferDetails.length == 3) {
	            	String mapPath = transferDetails[0];
	            	int mapVersion = Integer.parseInt(transferDetails[1]);
	            	int tagIndex = Integer.parseInt(transferDetails[2]);
	            	
	            	// A drop back onto the map the tag came from is rejected.
	            	if (mapPath.equals(map.file.getPath())) {
	            		dtde.rejectDrop(); 
	            		return;
	            	}
	            	
	            	if (map.getMapHeader().getVersion() == mapVersion) {
	            		Map fromMap = DalroLin.getDefaultDalroLin().getMap(mapPath);
	            		if (fromMap == null) {
	            			File file = new File(mapPath);
	            			if (file.exists()) {
	            				fromMap = DalroLin.getDefaultDalroLin().openMap(file);
	            			}
	            		}
	            		
	            		if (fromMap != null) {
	            			if (fromMap.getTagStore().tags.size() > tagIndex && tagIndex > -1) {
	            				TagInstance tag = fromMap.getTagStore().getTagInstance(tagIndex);
	            				TagTransfer tagTransfer = new TagTransfer(TagTransfer.COPY, tag, tag.map, map, null, null, true, true, false, "new");
	            				editor.frame.addPanelToAFrame(tagTransfer, 400, 600, "Tag Transfer Info");
	            				tagTransfer.start();		
	            			}
	            		}
	            	}
	            }
	            
	            // Reached whenever no exception occurs, including a version mismatch or a missing
	            // source map or tag, where nothing is copied.
	            dtde.acceptDrop(DnDConstants.ACTION_COPY);
	            dtde.dropComplete(true);
	            

	         } catch (Exception ex) {
	            // Any failure, such as unparsable numbers or data that lacks stringFlavor, prints
	            // the trace and rejects the drop.
	            ex.printStackTrace(); 
	            dtde.rejectDrop(); 
	         }
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		
	}

}
