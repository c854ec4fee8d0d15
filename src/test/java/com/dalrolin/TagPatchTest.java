/*
 * Builds tag patches from edits through the Change Log and checks them two ways: opened in the Tag
 * Patcher window, and read straight from the file with ExportImportFile. The first patch changes
 * two plain globals fields. The second changes a field inside the first chunk of a bitmap's
 * reflexive, so its change carries a path to that chunk.
 */
package com.dalrolin;

import static org.junit.Assert.assertEquals;

import com.dalrolin.userInterface.defaultSwingGUI.Editor;
import com.dalrolin.userInterface.defaultSwingGUI.Frame;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.TagMetaEditorPanel;
import com.dalrolin.userInterface.defaultSwingGUI.patcher.TagPatchEditor;

import halo.patching.meta.tagPatching.ExportImportFile;
import halo.patching.meta.tagPatching.TagPatch;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Create Tag Patch in the Change Log, and the Tag Patcher that opens it (J18).
 */
public class TagPatchTest extends GuiTest {
	static Frame frame;

	@BeforeClass
	public static void startProgram() throws Exception {
		frame = start();
	}

	@Test
	public void editsBecomeAPatchThatTheTagPatcherShows() throws Exception {
		File map = TestMaps.halo2(WORK, "patched");
		Editor editor = open(map);
		TagMetaEditorPanel panel = openTag(editor, editor.map.getTagStore().getTagInstance("globals\\globals.matg"));
		edt(() -> {
			JTable table = all(panel, JTable.class).get(0);
			// Fields are matched by the name in column 0 and set as text in column 1; both cells
			// are set in one EDT task.
			for (int r = 0; r < table.getRowCount(); r++)
				if (table.getValueAt(r, 0).equals("English String Count"))
					table.setValueAt("5", r, 1);
				else if (table.getValueAt(r, 0).equals("German Table Size"))
					table.setValueAt("12", r, 1);
		});

		edt(() -> panel.changeLog.doClick());
		File patch = new File(WORK, "strings.htdp");
		later(() -> findButton(panel, "Create Tag Patch").doClick());
		chooseFile(patch);
		// The file counts as written once it is longer than the patch header, that is, once some
		// change data is on disk.
		waitFor(() -> patch.length() > ExportImportFile.HEADERSIZE);

		edt(() -> findButton(editor.getJMenuBar(), "Tag Patcher").doClick());
		TagPatchEditor patcher = onEdt(() -> all(frame.desktop, TagPatchEditor.class).get(0));
		// Open Patch is released inside later because it blocks on the file chooser that
		// chooseFile then answers; release's checked exception is wrapped because the lambda
		// cannot throw it.
		later(() -> {
			try {
				release(findButton(patcher, "Open Patch"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		chooseFile(patch);
		waitFor(() -> patcher.tagPatch != null);
		String shown = text(patcher);
		assertEquals("Test", patcher.tagPatch.patchName);
		for (String field : List.of("Test", "matg", "globals\\globals", "8"))
			assertEquals(field, true, shown.contains(field + "\n"));
		List<String> changes = items(onEdt(() -> all(patcher, JList.class).get(0)));
		// Each change reads as the owning block, the field name, its offset in brackets, then old
		// value -> new value.
		assertEquals(List.of("Base Tag : English String Count (400) 0 -> 5", "Base Tag : German Table Size (460) 0 -> 12"), changes);

		// a change inside a chunk is patched with the path to its chunk
		TagMetaEditorPanel bitm = openTag(editor, editor.map.getTagStore().getTagInstance("textures\\red.bitm"));
		edt(() -> findButton(bitm, "Bitmap Raw").doClick());
		MetaEditTest.setCell(bitm, "Width", "16");
		edt(() -> bitm.changeLog.doClick());
		File chunkPatch = new File(WORK, "width.htdp");
		later(() -> findButton(bitm, "Create Tag Patch").doClick());
		chooseFile(chunkPatch);
		waitFor(() -> chunkPatch.length() > ExportImportFile.HEADERSIZE);
		TagPatch read = ExportImportFile.readTagPatch(new FileInputStream(chunkPatch));
		assertEquals(1, read.changes.size());
		assertEquals("Base Tag --> Follow Reflexive at 68 ( Bitmap Raw ) Chunk Index 0 Flexibilty Must be Selected Chunk",
				read.changes.get(0).pathWay.toString());
	}
}
