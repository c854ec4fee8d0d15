/*
 * Drives the main window's map jobs as a user would. It covers opening maps through the Open
 * chooser, the recent list and drag and drop, refusing bad files, the tag tree's display modes and
 * summary, renaming a tag path, closing, and exiting. All tests share the frame started once for
 * the class, along with the editors the other tests leave open. Checks therefore count editors
 * relative to before, or look a map up by its file.
 */
package com.dalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrolin.halo.halo1.complied.CompliedHalo1Map;
import com.dalrolin.halo.halo2.complied.CompliedHalo2Map;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.userInterface.defaultSwingGUI.Editor;
import com.dalrolin.userInterface.defaultSwingGUI.Frame;
import com.dalrolin.userInterface.defaultSwingGUI.TagSummary;
import com.dalrolin.userInterface.defaultSwingGUI.tree.TagPathTreeModel;
import com.dalrolin.userInterface.defaultSwingGUI.tree.TagTree;
import com.dalrolin.userInterface.defaultSwingGUI.tree.TagTypeTreeModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Opening, browsing, renaming and closing maps from the main window (J2 to J5).
 */
public class MapJobsTest extends GuiTest {
	static Frame frame;

	@BeforeClass
	public static void startProgram() throws Exception {
		frame = start();
	}

	/**
	 * Open shows a modal file chooser, so the press is queued and the chooser answered from this
	 * thread before waiting for the editor.
	 */
	static Editor openWithChooser(File file) throws Exception {
		pressLater(button(frame.getJMenuBar(), "Open"));
		chooseFile(file);
		waitFor(() -> editorOf(file) != null);
		return editorOf(file);
	}

	static TagTree tree(Editor editor) throws Exception {
		return onEdt(() -> all(editor, TagTree.class).get(0));
	}

	@Test
	public void fileOpenReadsBothFormatsAndKeepsOneEditorPerMap() throws Exception {
		File h2 = TestMaps.halo2(WORK, "open2");
		Editor editor = openWithChooser(h2);
		assertTrue(editor.map instanceof CompliedHalo2Map);
		assertTrue(editor.getTitle().contains("Halo 2 Xbox"));
		assertTrue(openWithChooser(TestMaps.halo1(WORK, "pc", 7)).map instanceof CompliedHalo1Map);
		Editor ce = openWithChooser(TestMaps.halo1(WORK, "ce", 609));
		assertTrue(ce.map instanceof CompliedHalo1Map);
		assertEquals(3, ce.map.getTagStore().getTagCount());

		// Opening the same file again must reuse its editor; editors are counted by the identity
		// of their map, so those of other files do not count.
		edt(() -> frame.openMap(h2));
		int editors = onEdt(() -> {
			int n = 0;
			for (Editor e : all(frame.desktop, Editor.class))
				if (e.map == editor.map)
					n++;
			return n;
		});
		assertEquals(1, editors);
	}

	@Test
	public void filesOfOtherVersionsOrTooShortAreNotOpened() throws Exception {
		File other = TestMaps.halo2(WORK, "other");
		try (RandomAccessFile raf = new RandomAccessFile(other, "rw")) {
			raf.seek(4);
			raf.write(new byte[] { 9, 0, 0, 0 });
		}
		File shortFile = new File(WORK, "short.map");
		try (RandomAccessFile raf = new RandomAccessFile(shortFile, "rw")) {
			raf.setLength(100);
		}
		// Editors left by other tests are counted first, so the check is that neither file adds
		// one and no map is registered for the altered file.
		int before = onEdt(() -> all(frame.desktop, Editor.class).size());
		edt(() -> frame.openMap(other));
		edt(() -> frame.openMap(shortFile));
		assertNull(DalroLin.getDefaultDalroLin().getMap(other.getPath()));
		assertEquals(before, (int) onEdt(() -> all(frame.desktop, Editor.class).size()));
	}

	@Test
	public void recentMapsAreListedNewestFirstAndReopen() throws Exception {
		File a = TestMaps.halo2(WORK, "recentA");
		File b = TestMaps.halo2(WORK, "recentB");
		edt(() -> frame.openMap(a));
		edt(() -> frame.openMap(b));
		List<String> recent = onEdt(() -> {
			List<String> paths = new ArrayList<String>();
			for (JMenuItem item : all(frame.getJMenuBar(), Frame.PreOpen.class))
				paths.add(item.getText());
			return paths;
		});
		// The map opened last is the first item.
		assertEquals(b.getPath(), recent.get(0));
		assertEquals(a.getPath(), recent.get(1));
		assertTrue(recent.size() <= 4);

		Editor editorB = editorOf(b);
		edt(() -> {
			// setClosed declares a checked exception that the Runnable cannot throw, so it is
			// wrapped.
			try {
				editorB.setClosed(true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The recent item reopens on a mouse release, not a press, and must bring back an open
		// editor for b.
		release(onEdt(() -> all(frame.getJMenuBar(), Frame.PreOpen.class).get(0)));
		assertNotNull(editorOf(b));
	}

	@Test
	public void droppingAMapOpensItAndAnotherFileIsRefused() throws Exception {
		File map = TestMaps.halo2(WORK, "dropped");
		DropTargetDropEvent event = dropOf(frame.desktop, DataFlavor.javaFileListFlavor, List.of(map));
		// The desktop is its own drop target listener; the built event hands it the file list
		// directly.
		edt(() -> ((java.awt.dnd.DropTargetListener) frame.desktop).drop(event));
		assertNotNull(editorOf(map));

		File text = new File(WORK, "notes.txt");
		text.createNewFile();
		DropTargetDropEvent textEvent = dropOf(frame.desktop, DataFlavor.javaFileListFlavor, List.of(text));
		// Queued, because the refusal shows a modal message whose text answerDialog returns.
		later(() -> ((java.awt.dnd.DropTargetListener) frame.desktop).drop(textEvent));
		assertTrue(answerDialog("OK").contains("Can not open file type \".txt\""));
	}

	@Test
	public void treeDisplaysSortAndSingleClickFillsTheTagSummary() throws Exception {
		Editor editor = openWithChooser(TestMaps.halo2(WORK, "browse"));
		TagTree tree = tree(editor);
		press(button(editor, "Display By Class"));
		assertTrue(onEdt(() -> tree.getModel()) instanceof TagTypeTreeModel);
		// Switching the display also stores it in preferences under TAGTREEDISPLAYTYPE.
		assertEquals(TagTree.DISPLAY_CLASS, DalroLin.PREFERENCES.getInt("TAGTREEDISPLAYTYPE", -1));
		assertTrue(rows(tree).contains("bitm - Bitmap"));

		edt(() -> findButton(editor.getJMenuBar(), "Sort By Path").doClick());
		assertTrue(onEdt(() -> tree.getModel()) instanceof TagPathTreeModel);
		assertEquals(TagTree.DISPLAY_PATH, DalroLin.PREFERENCES.getInt("TAGTREEDISPLAYTYPE", -1));
		List<String> rows = rows(tree);
		assertTrue(rows.toString(), rows.contains("textures"));

		TagInstance bitm = editor.map.getTagStore().getTagCategory("bitm").getTag(0);
		clickTag(tree, bitm, 1);
		TagSummary summary = editor.tagSummary;
		assertSame(bitm, summary.tag);
		assertEquals("textures\\red", onEdt(() -> summary.textFields.get(2).getText()));
		assertEquals("bitm", onEdt(() -> summary.textFields.get(1).getText()));
	}

	@Test
	public void savingAPathRenamesTheTagInTheFileTheStoreAndTheTree() throws Exception {
		File file = TestMaps.halo2(WORK, "rename");
		Editor editor = openWithChooser(file);
		Map map = editor.map;
		TagInstance shad = map.getTagStore().getTagCategory("shad").getTag(0);
		// openWithChooser does not pause as open does, so this pause keeps the rename's file
		// shifts in a later millisecond than the opening.
		Thread.sleep(5);
		clickTag(tree(editor), shad, 1);
		// long enough for the file table to outgrow its 512-byte padding and move what follows it
		String longName = "shaders\\" + "x".repeat(450) + "\\red shader";
		edt(() -> {
			editor.tagSummary.textFields.get(2).setText(longName);
			findButton(editor.tagSummary, "Save Changes").doClick();
		});

		// The store finds the tag under its new full path and no longer under the old one, and its
		// category indexes it by the path without the class.
		assertSame(shad, map.getTagStore().getTagInstance(longName + ".shad"));
		assertNull(map.getTagStore().getTagInstance("shaders\\red.shad"));
		assertSame(shad, map.getTagStore().getTagCategory("shad").tagsByPath.get(longName));
		assertTrue(rows(tree(editor)).contains("red shader.shad"));

		// Reread from disk, tag 5 has the new path, tag 4 keeps its path, and tag 4's offset
		// equals the one the open map holds, so memory and file agree after the table grew.
		CompliedHalo2Map reread = new CompliedHalo2Map(file);
		assertEquals(longName, reread.getTagStore().getTagInstance(5).getPath());
		assertEquals("textures\\red", reread.getTagStore().getTagInstance(4).getPath());
		assertEquals(map.getTagStore().getTagInstance(4).getOffset(), reread.getTagStore().getTagInstance(4).getOffset());
	}

	@Test
	public void closeAndCloseMapCloseTheEditorAndItsMap() throws Exception {
		File first = TestMaps.halo2(WORK, "close1");
		File second = TestMaps.halo2(WORK, "close2");
		Editor other = openWithChooser(second);
		Editor editor = openWithChooser(first);
		// the map opened last is in front and selected, so File > Close closes it
		assertTrue(onEdt(() -> editor.isSelected() && frame.desktop.getAllFrames()[0] == editor));
		// File > Close closes only the selected editor and drops its map from the program's list.
		press(button(frame.getJMenuBar(), "Close"));
		assertTrue(editor.isClosed());
		assertFalse(other.isClosed());
		assertNull(DalroLin.getDefaultDalroLin().getMap(first.getPath()));
		assertFalse(DalroLin.getDefaultDalroLin().maps.contains(editor.map));

		// Close Map on the editor's own menu closes that editor and its map.
		edt(() -> findButton(other.getJMenuBar(), "Close Map").doClick());
		assertTrue(other.isClosed());
		assertNull(DalroLin.getDefaultDalroLin().getMap(second.getPath()));
	}

	/**
	 * Thrown from checkExit so that System.exit returns to the test instead of ending the JVM.
	 */
	static class ExitCalled extends SecurityException {
	}

	@Test
	public void exitClosesEveryEditorAndEndsTheProgram() throws Exception {
		openWithChooser(TestMaps.halo2(WORK, "exit"));
		final int[] status = { -1 };
		// checkPermission allows everything; only checkExit records the status and throws.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int code) {
				status[0] = code;
				throw new ExitCalled();
			}
		});
		try {
			// press runs on the event thread through invokeAndWait, so the ExitCalled thrown there
			// arrives wrapped in InvocationTargetException.
			press(button(frame.getJMenuBar(), "Exit"));
		} catch (InvocationTargetException expected) {
			assertTrue(expected.getCause() instanceof ExitCalled);
		} finally {
			// Removed in every case so the manager does not outlive this test.
			System.setSecurityManager(null);
		}
		// Exit asks for status 0, and by then every editor frame is gone and the map list is
		// empty.
		assertEquals(0, status[0]);
		assertTrue(onEdt(() -> frame.desktop.getAllFrames().length == 0));
		assertTrue(DalroLin.getDefaultDalroLin().maps.isEmpty());
	}
}
