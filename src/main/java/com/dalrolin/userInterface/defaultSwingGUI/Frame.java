package com.dalrolin.userInterface.defaultSwingGUI;

import SelviNex.FileChooser;

import com.dalrolin.DalroLin;
import com.dalrolin.halo.halo2.complied.CompliedHalo2Map;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.MapHeader;
import com.dalrolin.userInterface.defaultSwingGUI.chunkEditors.ChunkHandlerGUI;

import fileFilters.DefaultFileFilters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.net.URL;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Main frame
 * 
 */
public class Frame extends JFrame {

	// Map Handler
	public DalroLin mapHandler;

	// Desktop Pane
	public JDesktopPane desktop;

	// Internal Frames
	final List<Editor> mapFiles = new ArrayList<Editor>();

	// Icons
	private ImageIcon mainIcon;

	// Panels and Boxes
	public TaskBar taskBar;

	// Menu Items
	JMenu fileMenu;

	JMenuItem open, close, exit;

	/**
	 * Class Constructor
	 * 
	 * @param mapHandler
	 *            Map Handler Object
	 */
	public Frame(DalroLin mapHandler) {
		// Set Title
		super("Halo 2 Mutator");

		// Set the Map Handler Object
		this.mapHandler = mapHandler;

		// Set Layout Type
		this.setLayout(new BorderLayout());

		// Create Background Image
		final Image background = new ImageIcon(getClass().getResource(
				"images/halo 2 big.jpg")).getImage();

		// Create Icon Image
		mainIcon = new ImageIcon(getClass().getResource(
				"images/icons/H2M Button.png"));

		// Set the Size to the whole screen
		setSize(java.awt.Toolkit.getDefaultToolkit().getScreenSize());

		// Set the Extended State
		setExtendedState(JFrame.MAXIMIZED_BOTH);

		// Create Desktop
		desktop = new DropableDesktop(this) {

			{
				// Allow Transparyncy on Desktop
				setOpaque(false);
			}

			// super.paintComponent runs first so the image is drawn over whatever it paints. The
			// image is stretched to the desktop's current size on every repaint, so it follows
			// window resizes.
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				// Copy the desktop size
				Dimension desktopsize = new Dimension(desktop.getSize());
				// Draw the Background Image stretched over the whole desktop
				g.drawImage(background, 0, 0, desktopsize.width, desktopsize.height,
						null);
			}
		};

		// Create Task Bar
		taskBar = new TaskBar();

		// Add the Desktop
		this.add(desktop, BorderLayout.CENTER);

		// Add the Task Bar
		this.add(taskBar, BorderLayout.SOUTH);

		// Add the menu Bar
		this.setJMenuBar(makeMenuBar());
	}

	/**
	 * Construts the Menu Bar
	 * 
	 * @return Constructed Menu Bar
	 */
	private JMenuBar makeMenuBar() { // CREATE MENU BAR

		// File Menu
		fileMenu = new JMenu("File");

		ImageIcon openIcon = new ImageIcon(getClass().getResource(
				"images/icons/open.png"));
		open = new JMenuItem("Open", openIcon);
		fileMenu.add(open);

		ImageIcon closeIcon = new ImageIcon(getClass().getResource(
				"images/icons/close.png"));
		close = new JMenuItem("Close", closeIcon);
		fileMenu.add(close);

		ImageIcon exitIcon = new ImageIcon(getClass().getResource(
				"images/icons/exit.png"));
		exit = new JMenuItem("Exit", exitIcon);
		fileMenu.add(exit);

		// PreLoad Section

		// Set the preLoad Maps
		placeMenu();

		// Features Menu
		JMenu features = new JMenu("Features");

		JMenuItem ftpClient = new JMenuItem("FTP Client");
		features.add(ftpClient);

		// Tools Menu
		JMenu tools = new JMenu("Tools");

		JMenuItem pluginTools = new JMenuItem("Plugin Tools");
		tools.add(pluginTools);

		JMenuItem update = new JMenuItem("Update");
		tools.add(update);

		JMenuItem settings = new JMenuItem("Settings");
		tools.add(settings);

		JMenuItem reloadPlugins = new JMenuItem("Reload Plugins");
		tools.add(reloadPlugins);

		JMenuItem chunkEditor = new JMenuItem("Chunk Editor");
		tools.add(chunkEditor);

		// Windows Menu
		JMenu window = new JMenu("Window");

		JMenuItem tileHorizontal = new JMenuItem("Tile Horizontal");
		window.add(tileHorizontal);

		JMenuItem tileVertical = new JMenuItem("Tile Vertical");
		window.add(tileVertical);

		JMenuItem cascade = new JMenuItem("Cascade");
		window.add(cascade);

		// Help Menu
		JMenu help = new JMenu("Help");

		// About
		ImageIcon about = new ImageIcon(getClass().getResource(
				"images/icons/about.png"));
		JMenuItem aboutMenuItem = new JMenuItem("About", about);
		help.add(aboutMenuItem);

		help.addSeparator();

		// Help
		ImageIcon helpicon = new ImageIcon(getClass().getResource(
				"images/icons/help.png"));
		JMenuItem pHelp = new JMenuItem("Help", helpicon);
		help.add(pHelp);

		// Mouse Listener
		MouseAdapter mouseListener = new MouseAdapter() {
			// One handler serves every menu item and tells them apart by event source. A new item
			// needs both a branch here and a registration below. It reacts to mouse presses, not
			// to action events.
			public void mousePressed(MouseEvent event) {
				if (event.getSource() == open) {
					File mapFile = FileChooser
							.simpleFileChooser(Frame.this, "MAP_SELECTOR",
									DefaultFileFilters.MapFileFilter(), true,
									"Open Map", false);
					if (mapFile != null)
						openMap(mapFile);
				} else if (event.getSource() == close) {
					// Closes only the selected internal frame, and does nothing when none is
					// selected. A veto thrown while closing is swallowed and the frame stays open.
					JInternalFrame frame = desktop.getSelectedFrame();
					if (frame != null)
						try {
							frame.setClosed(true);
						} catch (Exception e) {
						}
					;
				} else if (event.getSource() == exit) {
					// Every internal frame is closed first, so each editor's closing listener can
					// close its map before the process exits.
					JInternalFrame frames[] = desktop.getAllFrames();
					for (int i = 0; i < frames.length; i++) {
						try {
							frames[i].setClosed(true);
						} catch (Exception e) {
						}
						;
					}
					try {
						wait();
					} catch (Exception e) {
					}
					;
					System.exit(0);
				} else if (event.getSource() == ftpClient) {

				} else if (event.getSource() == pluginTools) {

				} else if (event.getSource() == update) {
					mapHandler.autoUpdate();
				} else if (event.getSource() == settings) {
					addPanelToAFrame(new SettingsPanel(), 700, 400, "Settings");
				} else if (event.getSource() == reloadPlugins) {
					// Plugins are reloaded only on an explicit Yes. No, or dismissing the dialog,
					// leaves them unchanged.
					int result = JOptionPane
							.showConfirmDialog(
									Frame.this,
									"Are you sure you want to reload Plugins\nAll Plugin Changes that have not been saved will be lost",
									"Warning!!!", JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION)
						DalroLin.plugins.reload();

				} else if (event.getSource() == chunkEditor) {
					addPanelToAFrame(new ChunkHandlerGUI(DalroLin
							.getDefaultDalroLin().chunkHandler), 500, 500,
							"Chunk Editor");
				}
			}
		};

		// Items are handled by the shared listener above only if they are registered here.
		open.addMouseListener(mouseListener);
		close.addMouseListener(mouseListener);
		exit.addMouseListener(mouseListener);
		ftpClient.addMouseListener(mouseListener);
		pluginTools.addMouseListener(mouseListener);
		update.addMouseListener(mouseListener);
		settings.addMouseListener(mouseListener);
		reloadPlugins.addMouseListener(mouseListener);
		chunkEditor.addMouseListener(mouseListener);

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(features);
		menuBar.add(tools);
		menuBar.add(window);
		menuBar.add(help);

		return menuBar;
	}

	/**
	 * The menu is rebuilt and the editor recorded only when the handler returns a map that has
	 * no editor yet. A null result leaves the window unchanged.
	 */
	public void openMap(File file) {
		// open the map
		Map map = mapHandler.openMap(file);

		// create new map side data frame
		if (map != null) {
			// update the menu
			placeMenu();

			// an open map keeps its one editor, which is selected (and so brought to the front)
			for (Editor open : mapFiles)
				if (open.map == map) {
					try {
						open.setSelected(true);
					} catch (PropertyVetoException ex) {
					}
					return;
				}

			Editor editor = createMapFrame(map);
			// add the map to the memory of opened maps
			mapFiles.add(editor);
		}
	}

	/**
	 * Update the saved maps Menu Section
	 */
	public void placeMenu() {
		// Rebuilds the File menu from scratch, so repeated calls never duplicate entries. The
		// order is Open, separator, preloaded maps, separator, Close, Exit. This must run after
		// open, close and exit exist, since it re-adds them. With no preloaded maps the two
		// separators sit next to each other.
		fileMenu.removeAll();
		fileMenu.add(open);
		fileMenu.addSeparator();

		List<File> preLoads = DalroLin.getDefaultDalroLin()
				.getPreLoadedMaps();
		for (int i = 0; i < preLoads.size(); i++) {
			PreOpen preOpen = new PreOpen(preLoads.get(i));
			// add the preloaded map item to the menu
			fileMenu.add(preOpen);
		}
		fileMenu.addSeparator();
		fileMenu.add(close);
		fileMenu.add(exit);
	}

	/**
	 * Create new map frame
	 * 
	 * @param map
	 */
	private Editor createMapFrame(final Map map) {
		// create new frame
		final Editor editor = new Editor(this, map);

		// aded action listener to frame in order to chaise the title of the frame when activated
		// so we know witch map is selected
		final InternalFrameListener windowListener = new InternalFrameListener() {

			// The main title names the active map, for example "Halo 2 Mutator - " followed by the
			// editor title.
			public void internalFrameActivated(InternalFrameEvent e) {
				setTitle("Halo 2 Mutator - " + editor.getTitle());
			}

			public void internalFrameClosed(InternalFrameEvent e) {

			}

			/**
			 * on frame closing remove the editor and close its map
			 */
			public void internalFrameClosing(InternalFrameEvent e) {

				if (map.getMapHeader().getVersion() == MapHeader.HALO2_XBOX_VERSION && map instanceof CompliedHalo2Map) {
					DalroLin.PREFERENCES.getBoolean("AUTO_RESIGN", false);
				}

				// By the time a user can close the editor it is already in mapFiles, because
				// openMap adds it as soon as this method returns. If it were absent, indexOf would
				// give -1 and remove would throw.
				System.out.println("closed map");

				// get the index of the editor in the list of opened maps
				int indexOfClosed = mapFiles.indexOf(editor);
				// then remove the frame from the memory
				mapFiles.remove(indexOfClosed);

				//close the map
				mapHandler.closeMap(editor.map);

				// Clean All Resources
				System.gc();
			}

			public void internalFrameDeactivated(InternalFrameEvent e) {
			}

			public void internalFrameDeiconified(InternalFrameEvent e) {
			}

			public void internalFrameIconified(InternalFrameEvent e) {
			}

			public void internalFrameOpened(InternalFrameEvent e) {
			}

		};

		// add the ativation listener to editor
		editor.addInternalFrameListener(windowListener);
		// Internal frames start hidden, so the editor is added and then made visible, which
		// brings it to the front and selects it so that File > Close acts on it.
		desktop.add(editor);
		editor.setVisible(true);
		editor.setClosable(true);
		editor.setResizable(true);
		editor.setMaximizable(true);
		desktop.setSelectedFrame(editor);
		// The icon resource must sit next to this class on the classpath, since getResource
		// returns null when it is absent.
		URL url = this.getClass().getResource("images/icons/halo 2 icon.jpg");
		editor.setFrameIcon(new ImageIcon(url));
		editor.setIconifiable(true);

		return editor;
	}

	/**
	 * Adds a panel to a internal frame
	 * 
	 * @param panel
	 *            Panel to add
	 * @param sizeX
	 *            The window x size
	 * @param sizeY
	 *            The window y size
	 * @param name
	 *            Name for Title bar
	 */
	public void addPanelToAFrame(JPanel panel, int sizeX, int sizeY, String name) {
		// Wraps any panel in a closable, resizable internal frame titled with name.
		JInternalFrame frame = new JInternalFrame();
		frame.setLayout(new BorderLayout());
		frame.add(panel, BorderLayout.CENTER);
		frame.setTitle(name);
		addNewInternalFrame(frame, sizeX, sizeY);
	}

	/**
	 * Adds a internal frame to Desktop
	 * 
	 * @param frame
	 *            Frame To add
	 * @param sizeX
	 *            Window Size X
	 * @param sizeY
	 *            Window Size Y
	 */
	public void addNewInternalFrame(JInternalFrame frame, int sizeX, int sizeY) {
		// Only the size is set here, so new frames open at the desktop's top-left corner.
		frame.setIconifiable(true);
		frame.setSize(sizeX, sizeY);
		frame.setMaximizable(true);
		frame.setClosable(true);
		desktop.add(frame);
		frame.setVisible(true);
		URL url = this.getClass().getResource("images/icons/halo 2 icon.jpg");
		frame.setFrameIcon(new ImageIcon(url));
		frame.setResizable(true);
		desktop.setSelectedFrame(frame);
	}

	/**
	 * Menu entry for a preloaded map, labelled with its full path. It opens the map on mouse
	 * release.
	 */
	public class PreOpen extends JMenuItem {
		public File file;

		public PreOpen(File f) {
			super(f.getPath());
			file = f;

			MouseAdapter mouseAdapter = new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					openMap(file);
				}
			};

			addMouseListener(mouseAdapter);

		}

		/**
		 * The listener reads the field at click time, so after setFile the item opens the new
		 * file.
		 */
		public void setFile(File file) {
			this.file = file;
			setText(file.getPath());
		}
	}

	class DropableDesktop extends JDesktopPane implements DropTargetListener {

		DropTarget dt;
		Frame frame;

		public DropableDesktop(Frame owner) {
			frame = owner;

			// Create Drop Target
			dt = new DropTarget(this, this);

		}

		@Override
		public void dragEnter(DropTargetDragEvent e) {

		}

		@Override
		public void dragExit(DropTargetEvent e) {
		}

		@Override
		public void dragOver(DropTargetDragEvent e) {
		}

		@Override
		public void dropActionChanged(DropTargetDragEvent e) {
		}

		@Override
		public void drop(DropTargetDropEvent dtde) {
			// gets the map object
			try {
				// Only Java file-list flavors are read. Entries in the list that are not File
				// objects are skipped.
				java.util.List<File> files = new ArrayList<File>();
				Transferable tr = dtde.getTransferable();
				DataFlavor[] flavors = tr.getTransferDataFlavors();
				for (int i = 0; i < flavors.length; i++)
					if (flavors[i].isFlavorJavaFileListType()) {
						// Accept the drop
						dtde.acceptDrop(DnDConstants.ACTION_COPY);
						// Grap the list
						java.util.List<?> list = (List<?>) tr
								.getTransferData(flavors[i]);

						for (int j = 0; j < list.size(); j++)
							if (list.get(j) instanceof File)
								files.add((File) list.get(j));
						// the first file-list flavor gives the whole list
						break;
					}

				// Paths that do not exist are skipped without a message. The ".map" check is
				// case-sensitive, so "A.MAP" takes the error branch.
				if (files.size() > 0) {
					for (int i = 0; i < files.size(); i++) {

						if (files.get(i).exists()) {

							if (files.get(i).getPath().endsWith(".map"))
								frame.openMap(files.get(i));
							else {
								// The text from the last dot onward is shown, for example
								// "maps/a.txt" gives ".txt". A path with no dot makes substring
								// throw and ends in the catch below.
								String extension = files.get(i).getPath()
										.substring(
												files.get(i).getPath()
														.lastIndexOf("."));
								JOptionPane
										.showMessageDialog(
												frame,
												"Can not open file type \""
														+ extension + "\"",
												"Error",
												JOptionPane.ERROR_MESSAGE);
							}
						}

					}
				}
				dtde.dropComplete(files.size() > 0);
			} catch (Exception e) {
				e.printStackTrace();
				dtde.rejectDrop();
			}
		}
	}

	/**
	 * Bottom strip with the task name, a progress bar and a clock.
	 */
	public class TaskBar extends JPanel {

		JProgressBar taskProgress = new JProgressBar();
		final JLabel clock = new JLabel("   00:00 AM  ");
		JTextField taskName = new JTextField(25);

		long timeStart = 0;

		public TaskBar() {
			super(new BorderLayout());

			clock.setHorizontalAlignment(JLabel.CENTER);

			this.add(taskName, BorderLayout.WEST);
			taskName.setText("Task:");

			this.add(taskProgress, BorderLayout.CENTER);

			this.add(clock, BorderLayout.EAST);

			clock();
		}

		/**
		 * A background thread polls every 500 ms and parses Time.toString, which is 24-hour
		 * "HH:mm:ss". Numbers are printed without padding, so 14:05:09 shows "2:5 PM" with the
		 * tooltip "2:5:9 PM".
		 */
		public void clock() {
			// new Thread to handel clock updateing
			final Time clockTime = new Time(System
					.currentTimeMillis());
			Thread clocker = new Thread() {
				public void run() {
					while (true) {
						clockTime.setTime(System.currentTimeMillis());
						String time = clockTime.toString();
						int firstColon = time.indexOf(":");
						int lastColon = time.lastIndexOf(":");
						int hours = Integer.parseInt(time.substring(0, firstColon));
						int mins = Integer.parseInt(time
								.substring(firstColon + 1, lastColon));
						int secs = Integer.parseInt(time.substring(lastColon + 1));
						String AMPM = "";
						if (hours / 12 == 1) {
							AMPM = "PM";
							hours -= 12;
						} else
							AMPM = "AM";
						String trueTime = hours + ":" + mins + " " + AMPM;
						// The label is set only when the text changes, which avoids a repaint on
						// every poll.
						if (!clock.getText().equals(trueTime))
							clock.setText(trueTime);
						clock.setToolTipText(hours + ":" + mins + ":" + secs
								+ " " + AMPM);

						try {
							sleep(500);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			};
			clocker.start();
		}

		/**
		 * A min and max of -1 both select indeterminate mode, otherwise the range is set. The bar
		 * stays indeterminate until the reset in taskFinished clears it.
		 */
		public void newTask(int min, int max, String text) {
			if (min == -1 && max == -1)
				taskProgress.setIndeterminate(true);
			else {
				taskProgress.setStringPainted(true);
				taskProgress.setMinimum(min);
				taskProgress.setMaximum(max);
			}
			taskName.setText(text);
			timeStart = System.currentTimeMillis();
		}

		public void updateTask(int value, String text) {
			taskProgress.setValue(value);
			taskName.setText(text);
		}

		public void updateTask(int value) {
			taskProgress.setValue(value);
		}

		/**
		 * The given text is appended after the current task name, for example "Task:  | done".
		 */
		public long taskFinished(String text) {
			long temp = taskFinished();
			taskName.setText(taskName.getText() + "  | " + text);
			return temp;
		}

		/**
		 * Returns the milliseconds since the last newTask. If newTask was never called, timeStart
		 * is 0 and this returns the current epoch time. The bar resets 60 s later, even if another
		 * task has started in the meantime.
		 */
		public long taskFinished() {
			taskProgress.setValue(taskProgress.getMaximum());
			long timeStop = System.currentTimeMillis();
			long timeTaken = timeStop - timeStart;
			Thread temp = new Thread() {
				public void run() {
					try {
						this.sleep(1000 * 60);
					} catch (Exception e) {
						e.printStackTrace();
					}
					;
					taskProgress.setValue(0);
					taskProgress.setIndeterminate(false);
					taskName.setText("Task:");
				}
			};
			temp.start();

			return timeTaken;
		}

	}

}
