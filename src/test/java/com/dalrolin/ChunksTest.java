/*
 * Drives the chunk workflow end to end. A map file with an extra blue shader is built, and chunk 0
 * of that shader's Bitmaps reflexive is saved. The test then checks the Chunk Editor's trees,
 * quick-adds the chunk twice into the red shader, and rereads the file to check the new chunks,
 * the moved blue shader and the unchanged tags. The second test calls ChunkHandler directly to
 * check which reflexives a saved chunk is offered to. Both tests share the frame started once for
 * the class.
 */
package com.dalrolin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolin.halo.halo2.complied.CompliedHalo2Map;
import com.dalrolin.halo.halo2.complied.CompliedHalo2TagInstance;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.pluginSystem.Plugin;
import com.dalrolin.pluginSystem.PluginContainer;
import com.dalrolin.userInterface.defaultSwingGUI.Editor;
import com.dalrolin.userInterface.defaultSwingGUI.Frame;
import com.dalrolin.userInterface.defaultSwingGUI.chunkEditors.ChunkHandlerGUI;
import com.dalrolin.userInterface.defaultSwingGUI.chunkEditors.ReflexiveTools;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.TagMetaEditorPanel;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving a chunk, the Chunk Editor and Quick add (J9).
 */
public class ChunksTest extends GuiTest {
	static Frame frame;

	@BeforeClass
	public static void startProgram() throws Exception {
		frame = start();
	}

	/**
	 * Reads the tag's whole meta straight from the map's file, starting at its offset, for its
	 * full meta size.
	 */
	static byte[] meta(CompliedHalo2Map map, String fullPath) throws Exception {
		TagInstance tag = map.getTagStore().getTagInstance(fullPath);
		return map.raf.getBytes(tag.getOffset(), tag.getFullMetaSize());
	}

	/** The chunks of shad's Bitmaps reflexive, read through its pointer. */
	static byte[][] bitmaps(CompliedHalo2Map map, String fullPath) throws Exception {
		CompliedHalo2TagInstance tag = (CompliedHalo2TagInstance) map.getTagStore().getTagInstance(fullPath);
		ByteBuffer m = ByteBuffer.wrap(meta(map, fullPath)).order(ByteOrder.LITTLE_ENDIAN);
		// The little-endian int at 0xC is the chunk count and the one at 0x10 the pointer. Masking
		// makes the pointer unsigned before the tag's magic is subtracted, and each chunk is read
		// 8 bytes past the one before, e.g. chunk 2 at pointer + 16.
		int count = m.getInt(0xC);
		long pointer = (m.getInt(0x10) & 0xFFFFFFFFL) - tag.getMagic();
		byte[][] chunks = new byte[count][];
		for (int i = 0; i < count; i++)
			chunks[i] = map.raf.getBytes(pointer + i * 8, 8);
		return chunks;
	}

	@Test
	public void savedChunkIsListedAndQuickAddedTwiceIntoAnotherTag() throws Exception {
		List<TestMaps.Tag> tags = TestMaps.standardTags("chunks", false);
		tags.add(6, new TestMaps.Tag("shad", "shaders\\blue", 0x54 + 0x20, 7));
		File file = TestMaps.halo2(new File(WORK, "chunks.map"), "chunks", tags);
		CompliedHalo2Map before = new CompliedHalo2Map(file);
		// The expected chunk and the other tags' meta are taken before the GUI touches the file,
		// and this reader is closed before the editor opens the same file.
		byte[] saved = bitmaps(before, "shaders\\blue.shad")[0];
		byte[] matg = meta(before, "globals\\globals.matg"), bitm = meta(before, "textures\\red.bitm");
		before.raf.close();

		Editor editor = open(file);

		// Save Chunk on chunk 0 of the blue shader's bitmaps
		TagMetaEditorPanel blue = openTag(editor, editor.map.getTagStore().getTagInstance("shaders\\blue.shad"));
		edt(() -> findButton(blue, "Bitmaps").doClick());
		edt(() -> findButton(blue, "Save Chunk").doClick());
		// Save Chunk adds to the program-wide chunk handler, which here holds exactly one entry.
		assertEquals(1, DalroLin.getDefaultDalroLin().chunkHandler.chunks.size());

		// the Chunk Editor lists it, and a double click shows its reflexive tree
		press(button(frame.getJMenuBar(), "Chunk Editor"));
		ChunkHandlerGUI gui = onEdt(() -> all(frame.desktop, ChunkHandlerGUI.class).get(0));
		JTree list = onEdt(() -> all(gui, JTree.class).get(0));
		assertEquals(List.of("Chunks", "8 shaders\\blue.shad Bitmaps : 0"), rows(list));
		// A click count of 2 on row 1 is the double click that fills the second tree.
		edt(() -> {
			java.awt.Rectangle r = list.getRowBounds(1);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false,
					MouseEvent.BUTTON1));
		});
		assertEquals(List.of("8 shaders\\blue.shad Bitmaps : 0"), rows(onEdt(() -> all(gui, JTree.class).get(1))));

		// Quick add of it, twice, into the red shader's bitmaps
		TagMetaEditorPanel red = openTag(editor, editor.map.getTagStore().getTagInstance("shaders\\red.shad"));
		AbstractButton reflexive = button(red, "Bitmaps");
		// A ctrl release on the reflexive button brings up the popup that holds Quick add.
		edt(() -> reflexive.dispatchEvent(new MouseEvent(reflexive, MouseEvent.MOUSE_RELEASED, 0, InputEvent.CTRL_DOWN_MASK,
				2, 2, 1, false, MouseEvent.BUTTON1)));
		// Every window is searched, since a popup may show in a window of its own, and only a
		// showing item counts.
		JMenuItem quickAdd = onEdt(() -> {
			for (Window w : Window.getWindows())
				for (JMenuItem item : all(w, JMenuItem.class))
					if (item.isShowing() && item.getText().startsWith("Quick add -> "))
						return item;
			throw new AssertionError("no quick add");
		});
		// Queued rather than waited on, because the click opens a modal dialog that would block
		// the wait.
		later(() -> quickAdd.doClick());
		waitFor(() -> dialog() != null && !all(dialog(), JTextField.class).isEmpty());
		edt(() -> all(dialog(), JTextField.class).get(0).setText("2"));
		answerDialog("OK");
		waitFor(() -> dialog() == null);

		CompliedHalo2Map after = new CompliedHalo2Map(file);
		byte[][] chunks = bitmaps(after, "shaders\\red.shad");
		// One chunk before plus two added gives 3; the copies are chunks 1 and 2.
		assertEquals(3, chunks.length);
		assertArrayEquals(saved, chunks[1]);
		assertArrayEquals(saved, chunks[2]);
		// the blue shader moved on and still reaches its own chunk; the tags before are as they were
		assertArrayEquals(saved, bitmaps(after, "shaders\\blue.shad")[0]);
		assertArrayEquals(matg, meta(after, "globals\\globals.matg"));
		assertArrayEquals(bitm, meta(after, "textures\\red.bitm"));
		// The header's file size must follow the file's growth from the insert.
		assertEquals(after.raf.length(), after.getMapHeader().fileSize);

		// Reflexive Options shows its task list above the buttons
		edt(() -> reflexive.dispatchEvent(new MouseEvent(reflexive, MouseEvent.MOUSE_RELEASED, 0, InputEvent.CTRL_DOWN_MASK,
				2, 2, 1, false, MouseEvent.BUTTON1)));
		edt(() -> {
			for (Window w : Window.getWindows())
				for (JMenuItem item : all(w, JMenuItem.class))
					if (item.isShowing() && item.getText().equals("Reflexive Options"))
						item.doClick();
		});
		ReflexiveTools tools = onEdt(() -> all(frame.desktop, ReflexiveTools.class).get(0));
		// A nonzero height shows the task list's scroll pane got room in the layout.
		assertTrue(onEdt(() -> all(tools, javax.swing.JScrollPane.class).get(0).getHeight() > 0));
	}

	@Test
	public void savedChunksAreOfferedOnlyToReflexivesOfTheSamePlace() throws Exception {
		Plugin.Reflexive shadBitmaps = PluginContainer.halo2ReflexiveMap.get("shad").getReflexive("Bitmaps");
		Plugin.Reflexive bitmRaw = PluginContainer.halo2ReflexiveMap.get("bitm").getReflexive("Bitmap Raw");

		CompliedHalo2Map map = new CompliedHalo2Map(TestMaps.halo2(WORK, "offers"));
		TagInstance shad = map.getTagStore().getTagInstance("shaders\\red.shad");
		ChunkHandler handler = new ChunkHandler();
		// Chunk 0 of the red shader's Bitmaps, read through a reflexive with no parent, becomes
		// the one saved chunk.
		handler.addChunk(map.getChunk(shad, new Map.IndexedReflexive(null, shadBitmaps).getChunk(0)));
		assertEquals(1, handler.getCompitableChunks(shadBitmaps, 8).size());
		assertTrue(handler.getCompitableChunks(bitmRaw, 8).isEmpty());
		// The saved chunk's first pointer carries the path of the tag it refers to.
		assertEquals("textures\\red.bitm", handler.chunks.get(0).chunk.pointers.get(0).stringValue);
	}
}
