package com.dalrolin;

import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.userInterface.defaultSwingGUI.Editor;
import com.dalrolin.userInterface.defaultSwingGUI.Frame;
import com.dalrolin.userInterface.defaultSwingGUI.GUIStart;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.TagMetaEditorPanel;
import com.dalrolin.userInterface.defaultSwingGUI.tree.TagTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Base of the tests that drive the program as a user does. Every test class runs in its own JVM
 * (see the pom), with preferences kept in a fresh folder.
 */
public abstract class GuiTest {
	public static final File WORK;
	/** The project folder, where the build leaves its output. */
	public static final File PROJECT = new File(System.getProperty("user.dir")).getAbsoluteFile();

	static {
		try {
			WORK = Files.createTempDirectory("dalrolin").toFile();
			System.setProperty("java.util.prefs.userRoot", new File(WORK, "prefs").getPath());
			// the program's folder (DalroLin.RESOURCE_PATH), where settings.xml and plugins/ are looked up
			System.setProperty("user.dir", WORK.getPath());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/** Starts the program as Start does and waits for the main window. */
	public static Frame start(String... args) throws Exception {
		Start.main(args);
		waitFor(() -> GUIStart.frame != null && GUIStart.frame.isShowing());
		return GUIStart.frame;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(50);
		}
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			return call.call();
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception ex) {
				error.set(ex);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	public static void edt(Runnable run) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			run.run();
		else
			SwingUtilities.invokeAndWait(run);
	}

	/** Runs an action that opens a modal dialog, without waiting for it to close. */
	public static void later(Runnable run) {
		SwingUtilities.invokeLater(run);
	}

	/** The menu items of the main window are driven by mouse presses. */
	public static void press(Component c) throws Exception {
		edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false,
				MouseEvent.BUTTON1)));
	}

	/** Presses without waiting, for items that open a modal dialog. */
	public static void pressLater(Component c) {
		later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1,
				false, MouseEvent.BUTTON1)));
	}

	public static void release(Component c) throws Exception {
		edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 1, 1, 1,
				false, MouseEvent.BUTTON1)));
	}

	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	static <T extends Component> void collect(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof javax.swing.JMenu)
			for (Component child : ((javax.swing.JMenu) c).getMenuComponents())
				collect(child, type, found);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, type, found);
	}

	/** The button or menu item with this text, anywhere under root. */
	public static AbstractButton button(Container root, String text) throws Exception {
		return onEdt(() -> findButton(root, text));
	}

	/** As button, for code already on the event thread. */
	public static AbstractButton findButton(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no " + text);
	}

	/** Waits for a modal dialog, answers it with the option of this text (or closes it) and returns its text. */
	public static String answerDialog(String option) throws Exception {
		waitFor(() -> dialog() != null);
		return onEdt(() -> {
			JDialog d = dialog();
			StringBuilder text = new StringBuilder();
			for (JLabel l : all(d, JLabel.class))
				text.append(l.getText()).append('\n');
			for (JTextComponent t : all(d, JTextComponent.class))
				if (t.isEditable() == false)
					text.append(t.getText()).append('\n');
			if (option != null)
				for (AbstractButton b : all(d, AbstractButton.class))
					if (option.equals(b.getText())) {
						b.doClick();
						return text.toString();
					}
			d.dispose();
			return text.toString();
		});
	}

	static JDialog dialog() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && ((Dialog) w).isModal())
				return (JDialog) w;
		return null;
	}

	/** Waits for a file chooser, picks file in it and approves. */
	public static void chooseFile(File file) throws Exception {
		waitFor(() -> dialog() != null && !all(dialog(), JFileChooser.class).isEmpty());
		edt(() -> {
			JFileChooser chooser = all(dialog(), JFileChooser.class).get(0);
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	/** The open editor of the map file, or null. */
	public static Editor editorOf(File file) throws Exception {
		return onEdt(() -> {
			for (Editor e : all(GUIStart.frame.desktop, Editor.class))
				if (e.map.file.equals(file) && !e.isClosed())
					return e;
			return null;
		});
	}

	/** Opens the map through the main window, as File > Open does, and returns its editor. */
	public static Editor open(File file) throws Exception {
		edt(() -> GUIStart.frame.openMap(file));
		// the file offsets a map tracks tell later shifts from earlier ones by the millisecond
		Thread.sleep(5);
		return editorOf(file);
	}

	/** Double-clicks the tag in its editor's tree and returns the tag's meta panel. */
	public static TagMetaEditorPanel openTag(Editor editor, TagInstance tag) throws Exception {
		clickTag(onEdt(() -> all(editor, TagTree.class).get(0)), tag, 2);
		return onEdt(() -> {
			for (TagMetaEditorPanel p : editor.metaEditorPanel.openTags)
				if (p.tagDataContainer.tag == tag)
					return p;
			throw new AssertionError("not open " + tag);
		});
	}

	/** A drop of data, of that flavor, on the component's drop target, as a drag ends there. */
	public static DropTargetDropEvent dropOf(Component target, DataFlavor flavor, Object data) {
		return new DropTargetDropEvent(target.getDropTarget().getDropTargetContext(), new Point(1, 1),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() {
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { flavor };
					}

					public boolean isDataFlavorSupported(DataFlavor f) {
						return true;
					}

					public Object getTransferData(DataFlavor f) {
						return data;
					}
				};
			}

			public void acceptDrop(int action) {
			}

			public void rejectDrop() {
			}
		};
	}

	/** Expands the whole tree and returns its row labels. */
	public static List<String> rows(JTree tree) throws Exception {
		return onEdt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < tree.getRowCount(); i++)
				rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
			return rows;
		});
	}

	/** Presses the tree row of tag with the given click count, as a user's click does. */
	public static void clickTag(TagTree tree, TagInstance tag, int clicks) throws Exception {
		rows(tree);
		edt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++) {
				Object node = tree.getPathForRow(i).getLastPathComponent();
				if (node instanceof TagTree.TagCover && ((TagTree.TagCover) node).getTag() == tag) {
					Rectangle r = tree.getRowBounds(i);
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
							r.x + 5, r.y + r.height / 2, clicks, false, MouseEvent.BUTTON1));
					return;
				}
			}
			throw new AssertionError("no row for " + tag);
		});
	}

	/** The entries of a list, as it shows them. */
	public static List<String> items(javax.swing.JList<?> list) throws Exception {
		return onEdt(() -> {
			List<String> items = new ArrayList<String>();
			for (int i = 0; i < list.getModel().getSize(); i++)
				items.add(list.getModel().getElementAt(i).toString());
			return items;
		});
	}

	public static String text(Container root) throws Exception {
		return onEdt(() -> {
			StringBuilder text = new StringBuilder();
			for (JLabel l : all(root, JLabel.class))
				text.append(l.getText()).append('\n');
			for (JTextComponent t : all(root, JTextComponent.class))
				text.append(t.getText()).append('\n');
			return text.toString();
		});
	}
}
