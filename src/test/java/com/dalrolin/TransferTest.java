package com.dalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalrolin.halo.halo2.complied.CompliedHalo2Map;
import com.dalrolin.halo.halo2.complied.CompliedHalo2TagInstance;
import com.dalrolin.halo.halo2.complied.Fixer;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.userInterface.defaultSwingGUI.Editor;
import com.dalrolin.userInterface.defaultSwingGUI.Frame;
import com.dalrolin.userInterface.defaultSwingGUI.TagTransfer;
import com.dalrolin.userInterface.defaultSwingGUI.tree.TagTree;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Extracting, injecting and copying tags through TagTransfer (J12 to J14).
 */
public class TransferTest extends GuiTest {
	static Frame frame;

	/**
	 * Runs once before all tests, so every test shares this program and the maps it has open.
	 */
	@BeforeClass
	public static void startProgram() throws Exception {
		frame = start();
	}

	/**
	 * Full paths join folder, name and type, as in "shaders\\red.shad".
	 */
	static TagInstance tag(Editor editor, String fullPath) {
		return editor.map.getTagStore().getTagInstance(fullPath);
	}

	/** Waits for the newest transfer to end and returns its log. */
	static String finished(List<TagTransfer> before) throws Exception {
		// A transfer counts as started only when the desktop holds more TagTransfer windows than
		// the snapshot did.
		waitFor(() -> all(frame.desktop, TagTransfer.class).size() > before.size());
		TagTransfer transfer = onEdt(() -> {
			List<TagTransfer> now = all(frame.desktop, TagTransfer.class);
			// Removing the snapshot leaves only the windows opened since it was taken; the first
			// of them is taken as this action's transfer.
			now.removeAll(before);
			return now.get(0);
		});
		// The join is capped at 20 seconds, so a longer transfer is read while it still runs
		// instead of hanging the test.
		transfer.worker.join(20000);
		Thread.sleep(200);
		return text(transfer);
	}

	static List<TagTransfer> transfers() throws Exception {
		return onEdt(() -> all(frame.desktop, TagTransfer.class));
	}

	static String extract(Editor editor, String fullPath, String plugin, File to, boolean recursive) throws Exception {
		clickTag(onEdt(() -> all(editor, TagTree.class).get(0)), tag(editor, fullPath), 1);
		// A plugin is matched by its display text; if no entry matches, the combo keeps its
		// current choice, and if several match, the last one wins.
		edt(() -> {
			JComboBox<?> combo = editor.tagSummary.extractType;
			for (int i = 0; i < combo.getItemCount(); i++)
				if (combo.getItemAt(i).toString().equals(plugin))
					combo.setSelectedIndex(i);
			editor.tagSummary.recursive.setSelected(recursive);
		});
		List<TagTransfer> before = transfers();
		// The click goes through later, not edt, because it opens a modal chooser that chooseFile
		// must answer while the click is still running.
		later(() -> editor.tagSummary.extract.doClick());
		chooseFile(to);
		return finished(before);
	}

	static String inject(Editor editor, File from) throws Exception {
		List<TagTransfer> before = transfers();
		later(() -> findButton(editor.getJMenuBar(), "Tag Injection").doClick());
		chooseFile(from);
		return finished(before);
	}

	/**
	 * Reads the tag's whole meta from the map file, little-endian like the map, so that offsets
	 * passed to get calls are counted from the tag's first byte.
	 */
	static ByteBuffer meta(CompliedHalo2Map map, TagInstance tag) throws Exception {
		byte[] data = map.raf.getBytes(tag.getOffset(), tag.getFullMetaSize());
		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	@Test
	public void extractedTagIsInjectedIntoAnotherMapAndReadsTheSameMeta() throws Exception {
		Editor source = open(TestMaps.halo2(WORK, "extractFrom"));
		File hme = new File(WORK, "red shader.hme");
		// a name typed without its extension gets the offered one
		String log = extract(source, "shaders\\red.shad", "DalroLin Map Extract", new File(WORK, "red shader"), true);
		assertTrue(log, log.contains("Transfer Complete"));
		assertTrue(hme.length() > 40);

		File targetFile = TestMaps.halo2(WORK, "injectInto");
		Editor target = open(targetFile);
		log = inject(target, hme);
		assertTrue(log, log.contains("Transfer Complete"));

		CompliedHalo2Map map = (CompliedHalo2Map) target.map;
		// The target was built with the same paths as the source, so the injected copies get a "2"
		// suffix.
		TagInstance shad = tag(target, "shaders\\red2.shad");
		TagInstance bitm = tag(target, "textures\\red2.bitm");
		assertNotNull(shad);
		assertNotNull(map.getTagStore().tagsByPath.keySet().toString(), bitm);
		// Seven standard tags plus the injected shader and bitmap.
		assertEquals(9, map.getTagStore().getTagCount());
		assertTrue(rows(onEdt(() -> all(target, TagTree.class).get(0))).contains("red2.shad"));
		// new ids are unsigned and found again by id
		assertTrue((Long) shad.getId() > 0x80000000L);
		assertEquals(shad, map.getTagStore().getTagInstanceByID(shad.getId()));
		// the injected shader's bitmap points at the injected bitmap, whose image is the source's
		ByteBuffer shadMeta = meta(map, shad);
		// Offset 0x10 holds the address of the shader's bitmap chunk. Subtracting magic and offset
		// turns that address into a position inside the meta, and the +4 steps past the reversed
		// "bitm" type to the id. In the source map, for example, the chunk address is the tag
		// address + 0x54, so the id sits at 0x58.
		long chunk = shadMeta.getInt(0x10) & 0xFFFFFFFFL;
		assertEquals(bitm.getId(), (long) shadMeta.getInt((int) (chunk - ((CompliedHalo2TagInstance) shad).getMagic() - shad.getOffset() + 4)) & 0xFFFFFFFFL);

		// Opening the file afresh shows that the injection reached the disk and not only the open
		// map.
		CompliedHalo2Map reread = new CompliedHalo2Map(targetFile);
		TagInstance rebitm = reread.getTagStore().getTagInstance("textures\\red2.bitm");
		assertNotNull(rebitm);
		com.dalrolin.halo.skeleton.raw.Image image = new com.dalrolin.halo.halo2.complied.raw.CompliedHalo2Bitmap(
				(CompliedHalo2TagInstance) rebitm).getImage(0);
		assertEquals(8, image.width);
		assertEquals(TestMaps.BITMAP_SIZE, image.mimaps[0].rawPointer.getSize());
		// 0xF800 is the red colour that TestMaps writes into the first DXT1 block.
		assertEquals((short) 0xF800, ByteBuffer.wrap(image.mimaps[0].getRawData()).order(ByteOrder.LITTLE_ENDIAN).getShort());
	}

	@Test
	public void entityExportWritesTheTagFiles() throws Exception {
		// The three shared-map settings are pointed at files under WORK before the map is opened
		// for the export.
		DalroLin.SETTINGS.HALO2_XBOX_MAINMENU = new File(WORK, "mainmenu.map").getPath();
		DalroLin.SETTINGS.HALO2_XBOX_SHARED = new File(WORK, "shared.map").getPath();
		DalroLin.SETTINGS.HALO2_XBOX_SINGLEPLAYERSHARED = new File(WORK, "single_player_shared.map").getPath();
		Editor source = open(TestMaps.halo2(WORK, "entity"));
		File folder = new File(WORK, "entity");
		folder.mkdirs();
		String log = extract(source, "shaders\\red.shad", "Entity Export", folder, true);
		assertTrue(log, log.contains("Transfer Complete"));
		assertTrue(new File(folder, "shaders/red.shad").isFile());
		assertTrue(new File(folder, "shaders/red.shad.xml").isFile());
		assertTrue(new File(folder, "textures/red.bitm").isFile());
		// The raw file holds exactly the 32-byte picture, in one raw chunk.
		assertEquals(TestMaps.BITMAP_SIZE, new File(folder, "textures/red.bitmraw").length());
		assertTrue(Files.readString(new File(folder, "textures/red.bitmrawxml").toPath()).contains("RawChunkCount=\"1\""));
		assertTrue(new File(folder, "red.info").isFile());
	}

	@Test
	public void duplicateTagAndADragBetweenMapsAddCopies() throws Exception {
		Editor first = open(TestMaps.halo2(WORK, "copyFrom"));
		TagTree tree = onEdt(() -> all(first, TagTree.class).get(0));
		TagInstance bitm = tag(first, "textures\\red.bitm");
		// The rows are read once before the loop below searches them for the bitmap's row.
		rows(tree);
		edt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
				if (tree.getPathForRow(i).getLastPathComponent() instanceof TagTree.TagCover
						&& ((TagTree.TagCover) tree.getPathForRow(i).getLastPathComponent()).getTag() == bitm) {
					java.awt.Rectangle r = tree.getRowBounds(i);
					// A right-button press, with its popup-trigger flag set, 5 pixels inside the
					// bitmap's row, opens the tree's context menu.
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + 2, 1, true,
							MouseEvent.BUTTON3));
				}
		});
		edt(() -> {
			// The popup is searched for in every window, and only among items that are showing.
			// Finding none fails the test.
			for (Window w : Window.getWindows())
				for (JMenuItem item : all(w, JMenuItem.class))
					if (item.isShowing() && "Duplicate Tag".equals(item.getText())) {
						item.doClick();
						return;
					}
			throw new AssertionError("no popup");
		});
		// A duplicate in the same map gets the "2" suffix.
		assertNotNull(tag(first, "textures\\red2.bitm"));
		assertTrue(rows(tree).contains("red2.bitm"));

		Editor second = open(TestMaps.halo2(WORK, "copyTo"));
		TagTree secondTree = onEdt(() -> all(second, TagTree.class).get(0));
		// A drag is simulated by building the string that the tree's transferable would carry and
		// dropping it on the second map's tree. Copies made this way get a "new" suffix.
		String data = TagTree.TagTransferable.generateString(tag(first, "shaders\\red.shad"));
		DropTargetDropEvent drop = dropOf(secondTree, DataFlavor.stringFlavor, data);
		List<TagTransfer> before = transfers();
		edt(() -> secondTree.drop(drop));
		String log = finished(before);
		assertTrue(log, log.contains("Transfer Complete"));
		assertNotNull(tag(second, "shaders\\rednew.shad"));
		assertNotNull(tag(second, "textures\\rednew.bitm"));
		assertTrue(rows(secondTree).contains("rednew.shad"));
		// the copies hold the source's bytes, though the source map has changed since it was opened
		assertEquals(8, meta((CompliedHalo2Map) second.map, tag(second, "textures\\rednew.bitm")).getShort(0x4C + 4));
		assertEquals("mtib", new String(meta((CompliedHalo2Map) second.map, tag(second, "shaders\\rednew.shad")).array(), 0x54, 4));
	}

	@Test
	public void withoutRecursiveOnlyTheChosenTagIsExtractedAndItsReferenceStays() throws Exception {
		Editor source = open(TestMaps.halo2(WORK, "lone"));
		File hme = new File(WORK, "lone.hme");
		// Without recursion the log reports a single tag found.
		assertTrue(extract(source, "shaders\\red.shad", "DalroLin Map Extract", hme, false).contains("Tags found: 1,"));
		Editor target = open(TestMaps.halo2(WORK, "loneInto"));
		assertTrue(inject(target, hme).contains("Transfer Complete"));
		// Seven tags plus the lone shader.
		assertEquals(8, target.map.getTagStore().getTagCount());
		// the copy's bitmap is still the map's own textures\red
		ByteBuffer shad = meta((CompliedHalo2Map) target.map, tag(target, "shaders\\red2.shad"));
		// Both maps come from standardTags, so the reference at 0x58 still carries the id of the
		// target's own textures\\red.bitm.
		assertEquals(tag(target, "textures\\red.bitm").getId(), (long) shad.getInt(0x58) & 0xFFFFFFFFL);
	}

	@Test
	public void cancelledChooserAndAFileThatIsNoExtractEndWithAMessage() throws Exception {
		Editor editor = open(TestMaps.halo2(WORK, "refuse"));
		List<TagTransfer> before = transfers();
		clickTag(onEdt(() -> all(editor, TagTree.class).get(0)), tag(editor, "textures\\red.bitm"), 1);
		later(() -> editor.tagSummary.extract.doClick());
		// Cancelling the chooser must open no TagTransfer window; the pause gives one time to
		// appear if it wrongly would.
		chooseFile(null);
		Thread.sleep(300);
		assertEquals(before, transfers());

		File notes = new File(WORK, "notes.hme");
		try (RandomAccessFile raf = new RandomAccessFile(notes, "rw")) {
			raf.write("this is not a map extract, only some words".getBytes());
		}
		String log = inject(editor, notes);
		assertTrue(log, log.contains("ERROR: Nothing to transfer"));
		assertTrue(log, log.contains("Transfer Failed"));
		// The failed injection leaves the standard seven tags.
		assertEquals(7, editor.map.getTagStore().getTagCount());
	}

	@Test
	public void manyInjectedTagsGrowTheIndex() throws Exception {
		Editor source = open(TestMaps.halo2(WORK, "many"));
		File hme = new File(WORK, "many.hme");
		extract(source, "shaders\\red.shad", "DalroLin Map Extract", hme, true);
		File targetFile = TestMaps.halo2(WORK, "grown");
		Editor target = open(targetFile);
		for (int i = 0; i < 14; i++)
			assertTrue(inject(target, hme).contains("Transfer Complete"));
		// Fourteen injections of a shader and its bitmap: 7 + 14 × 2 = 35.
		assertEquals(35, target.map.getTagStore().getTagCount());
		CompliedHalo2Map reread = new CompliedHalo2Map(targetFile);
		assertEquals(35, reread.getTagStore().getTagCount());
		// the moved sound tag's empty reflexive keeps its null pointer
		assertEquals(0, meta(reread, reread.getTagStore().getTagInstance("sound\\ugh.ugh!")).getInt(68));
		// With 7 tags the index pads to 512 bytes (32 + 7 × 16 = 144). With 35 tags it needs 32 +
		// 35 × 16 = 592, so it must have grown past one block.
		assertTrue(reread.getMapHeader().indexSize > 512);
		// Tags are compared by index, so the reread map must list every tag in the same order and
		// at the same offset as the open one.
		for (int i = 0; i < 35; i++) {
			TagInstance a = target.map.getTagStore().getTagInstance(i);
			TagInstance b = reread.getTagStore().getTagInstance(i);
			assertEquals(a.getFullPath(), b.getFullPath());
			assertEquals(a.getOffset(), b.getOffset());
		}
	}

	@Test
	public void movingATagFixesTheNestedPointersOfEveryChunk() {
		// an ltmp whose group reflexive has two chunks, each with its own nested reflexive
		long magic = 0x80000000L, address = magic + 0x1000;
		byte[] data = new byte[0x200];
		ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		// The group reflexive has a count of 2 at 0x80 and a pointer at 0x84. Each chunk is 164
		// bytes and holds its own nested reflexive, with the count at +0x40 and the pointer at
		// +0x44.
		b.putInt(0x80, 2);
		b.putInt(0x84, (int) (address + 0x88));
		for (int j = 0; j < 2; j++) {
			b.putInt(0x88 + j * 164 + 0x40, 1);
			b.putInt(0x88 + j * 164 + 0x44, (int) (address + 0x100 + j * 56));
		}
		int shift = 0x400;
		CompliedHalo2TagInstance moved = new CompliedHalo2TagInstance(0, null, "ltmp", "ltmp", address + shift, data.length, 1,
				magic);
		Fixer.fixMeta(data, moved, 0, shift);
		assertEquals(address + shift + 0x88, b.getInt(0x84) & 0xFFFFFFFFL);
		assertEquals(address + shift + 0x100, b.getInt(0x88 + 0x44) & 0xFFFFFFFFL);
		assertEquals(address + shift + 0x100 + 56, b.getInt(0x88 + 164 + 0x44) & 0xFFFFFFFFL);
	}
}
