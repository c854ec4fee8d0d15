/*
 * Drives tag meta editing through the GUI and, where a test writes, checks the result against the
 * bytes on disk. Cases include the table, tree and component editors over a bitmap, a find in the
 * component view, and a user plugin for a Halo 1 weapon loaded by Reload Plugins. Further cases
 * cover text in a reflexive chunk, the three tag layouts, the scanner, plugin writing, a chunk
 * lying in another tag, and a dependency set through moved columns. The helpers find showing
 * tables and editors by their text, while bytes reads the file on its own handle.
 */
package com.dalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrolin.pluginSystem.Plugin;
import com.dalrolin.settings.Settings;
import com.dalrolin.userInterface.defaultSwingGUI.Editor;
import com.dalrolin.userInterface.defaultSwingGUI.Frame;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.ChangeLog;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.MetaEditorPanel;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.ReferenceScanPanel;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.Scanner;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.TagMetaEditorPanel;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.ComponentViewEditor;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.TreeViewEditor;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts.DependTableEditor;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts.ComponentStyleEditor;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.layouts.FrameLayout;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.layouts.SingleLayout;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing tag meta through the plugins, the three meta editors and the layouts (J6 to J8).
 */
public class MetaEditTest extends GuiTest {
	static Frame frame;

	@BeforeClass
	public static void startProgram() throws Exception {
		frame = start();
	}

	/**
	 * Opens the first tag of that class, by the double click openTag in GuiTest makes.
	 */
	static TagMetaEditorPanel openTag(Editor editor, String type) throws Exception {
		return openTag(editor, editor.map.getTagStore().getTagCategory(type).getTag(0));
	}

	/**
	 * Selects the first combo entry that is a Settings.Libary with this name; the selection alone
	 * switches the tag's editor, and a missing name fails the test.
	 */
	static void chooseEditor(TagMetaEditorPanel panel, String name) throws Exception {
		edt(() -> {
			for (JComboBox<?> combo : all(panel, JComboBox.class))
				for (int i = 0; i < combo.getItemCount(); i++)
					if (combo.getItemAt(i) instanceof Settings.Libary && name.equals(combo.getItemAt(i).toString())) {
						combo.setSelectedIndex(i);
						return;
					}
			throw new AssertionError("no editor " + name);
		});
	}

	/** The rows of the visible value table, as name = value. */
	static List<String> valueRows(java.awt.Container root) throws Exception {
		// Only showing tables count, so hidden editors are not mixed in; the type column is
		// appended after " | " only when a table has a third column.
		return onEdt(() -> {
			List<String> rows = new ArrayList<String>();
			for (JTable t : all(root, JTable.class))
				if (t.isShowing())
					for (int r = 0; r < t.getRowCount(); r++)
						rows.add(t.getValueAt(r, 0) + " = " + t.getValueAt(r, 1) + (t.getColumnCount() > 2 ? " | " + t.getValueAt(r, 2) : ""));
			return rows;
		});
	}

	static void setCell(java.awt.Container root, String name, Object value) throws Exception {
		edt(() -> {
			for (JTable t : all(root, JTable.class))
				if (t.isShowing())
					for (int r = 0; r < t.getRowCount(); r++)
						if (name.equals(t.getValueAt(r, 0))) {
							// Writes through the table as a finished cell edit does, on the first
							// showing row whose name matches.
							t.setValueAt(value, r, 1);
							return;
						}
			throw new AssertionError("no row " + name);
		});
	}

	/**
	 * Reads on its own handle, so the value comes from disk and not from an editor; the buffer is
	 * little-endian like the map.
	 */
	static ByteBuffer bytes(File file, long at, int size) throws Exception {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			byte[] data = new byte[size];
			raf.seek(at);
			raf.readFully(data);
			return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		}
	}

	@Test
	public void bitmapMetaIsReadAndWrittenInTheThreeEditors() throws Exception {
		File file = TestMaps.halo2(WORK, "meta");
		Editor editor = open(file);
		TagMetaEditorPanel panel = openTag(editor, "bitm");
		// Chunk 0 of Bitmap Raw, whose Width this test finds at chunk + 4 as a 2-byte value.
		long chunk = panel.tagDataContainer.tag.getOffset() + 0x4C;

		// table view: the reflexive button opens chunk 0 of the image reflexive
		edt(() -> findButton(panel, "Bitmap Raw").doClick());
		List<String> rows = valueRows(panel);
		assertTrue(rows.toString(), rows.contains("Width = 8 | UShort"));
		assertTrue(rows.toString(), rows.contains("Format = 14 | UShort"));
		assertTrue(rows.toString(), rows.contains("Raw Offset 1 = 2048 | UInt"));
		assertTrue(rows.toString(), rows.contains("Raw Size 1 = 32 | Int"));
		setCell(panel, "Width", "16");
		assertEquals(16, bytes(file, chunk + 4, 2).getShort());
		// a fraction is no width, and leaves it as it is
		setCell(panel, "Width", "2.5");
		// The width stays 16 after the rejected value.
		assertEquals(16, bytes(file, chunk + 4, 2).getShort());

		// tree view: the tag node opens the component editor over the top-level values
		chooseEditor(panel, "Tree View");
		// Tree View replaces the panel's editor, and the tree shows the reflexive's chunk as its
		// own node.
		TreeViewEditor tree = onEdt(() -> all(panel, TreeViewEditor.class).get(0));
		JTree jtree = onEdt(() -> all(tree, JTree.class).get(0));
		assertTrue(rows(jtree).contains("Reflexive - Bitmap Raw Chunk : 0"));

		// component view: nested controls, written back on enter
		chooseEditor(panel, "Component View");
		ComponentViewEditor view = onEdt(() -> all(panel, ComponentViewEditor.class).get(0));
		JTextField width = onEdt(() -> field(view, "Width"));
		assertEquals("16", onEdt(() -> width.getText()));
		edt(() -> {
			width.setText("32");
			// postActionEvent fires the field's action as Enter does, which is when the component
			// view writes.
			width.postActionEvent();
		});
		assertEquals(32, bytes(file, chunk + 4, 2).getShort());

		// the change log lists both edits with their old and new values
		edt(() -> panel.changeLog.doClick());
		ChangeLog log = onEdt(() -> all(panel, ChangeLog.class).get(0));
		List<String> changes = onEdt(() -> {
			List<String> list = new ArrayList<String>();
			// Columns 1, 4 and 5 hold the value's name, old value and new value; the rejected 2.5
			// adds no entry, so the log holds exactly the two widths in edit order.
			JTable t = all(log, JTable.class).get(0);
			for (int r = 0; r < t.getRowCount(); r++)
				list.add(t.getValueAt(r, 1) + " " + t.getValueAt(r, 4) + " -> " + t.getValueAt(r, 5));
			return list;
		});
		assertEquals(List.of("Width 8 -> 16", "Width 16 -> 32"), changes);
	}

	@Test
	public void componentViewFindScrollsToTheValueFound() throws Exception {
		Editor editor = open(TestMaps.halo2(WORK, "find"));
		TagMetaEditorPanel panel = openTag(editor, "matg");
		chooseEditor(panel, "Component View");
		ComponentViewEditor view = onEdt(() -> all(panel, ComponentViewEditor.class).get(0));
		javax.swing.JViewport viewport = onEdt(() -> all(view, javax.swing.JScrollPane.class).get(0).getViewport());
		// The view starts at the top, so a positive y after the find shows it scrolled.
		assertEquals(0, (int) onEdt(() -> viewport.getViewPosition().y));
		edt(() -> all(view, JTextField.class).get(0).setText("Portuguese Table Offset"));
		// Queued, since Find reports its count in a modal message.
		later(() -> findButton(view, "Find").doClick());
		assertTrue(answerDialog("OK").contains("Amount Found = 1"));
		assertTrue(onEdt(() -> viewport.getViewPosition().y) > 0);
	}

	/** The text field of the component editor's value with this name. */
	static JTextField field(java.awt.Container root, String name) {
		// The first text field inside the value component whose plugin value has this name; fails
		// the test when none matches.
		for (ComponentStyleEditor.ValueComponent c : all(root, ComponentStyleEditor.ValueComponent.class))
			if (c.getPluginValue().getName().equals(name))
				return all(c, JTextField.class).get(0);
		throw new AssertionError("no field " + name);
	}

	@Test
	public void userPluginIsUsedForAHalo1TagAfterReloadAndItsValuesAreEdited() throws Exception {
		File file = TestMaps.halo1(WORK, "userplugin", 609);
		Editor editor = open(file);
		// user.dir points at WORK (see GuiTest), so the plugin goes into the program's plugins
		// folder.
		File plugin = new File(WORK, "plugins/halo1/ent/weap.ent");
		plugin.getParentFile().mkdirs();
		Files.copy(getClass().getResourceAsStream("/weap.ent"), plugin.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Reload Plugins asks for confirmation in a modal dialog, answered Yes.
		pressLater(button(frame.getJMenuBar(), "Reload Plugins"));
		assertTrue(answerDialog("Yes").contains("reload Plugins"));

		TagMetaEditorPanel panel = openTag(editor, "weap");
		long meta = panel.tagDataContainer.tag.getOffset();
		List<String> rows = valueRows(panel);
		assertTrue(rows.toString(), rows.contains("Name = rifle | String 32"));
		assertTrue(rows.toString(), rows.contains("Kind = 1 : Pistol | Enum16"));
		assertTrue(rows.toString(), rows.contains("Silent = true | 3 : Silent"));
		assertTrue(rows.toString(), rows.contains("Auto = false | 0 : Auto"));
		assertTrue(rows.toString(), rows.contains("Zoom = false | 2 : Zoom"));
		assertTrue(rows.toString(), rows.contains("Speed = 2.5 | Float"));
		// The hidden value Secret is not listed outside Dev mode.
		assertFalse(rows.toString(), rows.toString().contains("Secret"));

		// The Kind option is taken from the reloaded plugin for the same class and the 609 the map
		// was built with.
		Plugin.OptionValue kind = (Plugin.OptionValue) DalroLin.plugins.getPlugin("ENT", false, "weap", 609).values.get(1);
		setCell(panel, "Name", "carbine");
		setCell(panel, "Kind", kind.getOption(0));
		setCell(panel, "Silent", false);
		setCell(panel, "Zoom", true);
		setCell(panel, "Speed", "4.5");
		ByteBuffer b = bytes(file, meta, 0x40);
		// The name is written with a zero right after its 7 characters.
		assertEquals("carbine", new String(b.array(), 0, 7));
		assertEquals(0, b.get(7));
		// Kind, set to option 0, reads back as 0 at offset 32.
		assertEquals(0, b.getShort(32));
		// 4 is 1 << 2, matching Zoom's 2 set while Silent's 3 and Auto's 0 are clear.
		assertEquals(4, b.getShort(34));
		assertEquals(0, b.getInt(36));
		assertEquals(4.5f, b.getFloat(40), 0);

		// the dependency: tag type and tag id read from the file
		edt(() -> findButton(panel, "Visible Dependencies").doClick());
		List<String> depends = onEdt(() -> {
			List<String> list = new ArrayList<String>();
			for (JTable t : all(panel, JTable.class))
				if (t.isShowing())
					for (int r = 0; r < t.getRowCount(); r++)
						list.add(t.getValueAt(r, 0) + " " + t.getValueAt(r, 1) + " " + t.getValueAt(r, 2) + " " + t.getValueAt(r, 3));
			return list;
		});
		// Each row joins name, tag class, tag path and the kind of value the table shows.
		assertEquals(List.of("Icon bitm - Bitmap levels\\test\\red.bitm Dependice"), depends);

		// Dev mode shows the hidden value too
		edt(() -> findButton(panel, "Edit - Mode").doClick());
		// The mode button now reads Dev - Mode.
		assertTrue(onEdt(() -> all(panel, AbstractButton.class).stream().anyMatch(x -> "Dev - Mode".equals(x.getText()))));
		assertTrue(valueRows(panel).contains("Secret = 7 | Int"));

		// later reads in the session see the edited text
		chooseEditor(panel, "Component View");
		// The component view reads the name again and shows the edited text.
		assertEquals("carbine", onEdt(() -> field(panel, "Name").getText()));
	}

	@Test
	public void textTypedIntoAChunkIsWrittenToTheMap() throws Exception {
		List<TestMaps.Tag> tags = TestMaps.standardTags("chunktext", false);
		TestMaps.Tag events = new TestMaps.Tag("hlmt", "objects\\box\\box", 8 + 32, 7);
		tags.add(0, events);
		File file = TestMaps.halo2(new File(WORK, "chunktext.map"), "chunktext", tags);
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// Chunk count 1, then a pointer to the meta's address + 8, then "stop" at the start of
			// that chunk, all little-endian.
			ByteBuffer b = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt((int) events.address() + 8);
			b.put("stop".getBytes());
			raf.seek(events.fileOffset);
			raf.write(b.array());
		}
		File plugin = new File(WORK, "plugins/halo2/ent/hlmt.ent");
		plugin.getParentFile().mkdirs();
		// The plugin gives hlmt a single reflexive, Events, whose chunk holds one string32 value.
		Files.writeString(plugin.toPath(), "<plugin class=\"hlmt\" author=\"test\" version=\"1\">"
				+ "<struct name=\"Events\"><string32 name=\"Event Name\"/></struct></plugin>");
		pressLater(button(frame.getJMenuBar(), "Reload Plugins"));
		answerDialog("Yes");

		TagMetaEditorPanel panel = openTag(open(file), "hlmt");
		edt(() -> findButton(panel, "Events").doClick());
		assertTrue(valueRows(panel).toString(), valueRows(panel).contains("Event Name = stop | String 32"));
		setCell(panel, "Event Name", "halt");
		// The new text replaces the old from meta + 8 and is followed by a zero.
		assertEquals("halt\0", new String(bytes(file, events.fileOffset + 8, 5).array()));
		assertTrue(valueRows(panel).contains("Event Name = halt | String 32"));
	}

	@Test
	public void layoutsKeepTheOpenTagsRight() throws Exception {
		Editor editor = open(TestMaps.halo2(WORK, "layouts"));
		MetaEditorPanel meta = editor.metaEditorPanel;
		openTag(editor, "bitm");
		openTag(editor, "shad");
		TagMetaEditorPanel c = openTag(editor, "scnr");
		assertEquals(3, meta.openTags.size());

		press(button(meta, "Single Tag Layout"));
		// Single layout keeps only the tag opened last and closes the other two.
		assertTrue(meta.tagHandlerLayout instanceof SingleLayout);
		assertSame(c, meta.tagHandlerLayout.getCurrentTagPanel());
		assertEquals(List.of(c), meta.openTags);

		press(button(meta, "Tabbed Layout"));
		// The tabbed layout opens with the one remaining tag as its only tab.
		assertEquals(1, (int) onEdt(() -> ((javax.swing.JTabbedPane) meta.tagHandlerLayout).getTabCount()));

		press(button(meta, "Frame Layout"));
		assertTrue(meta.tagHandlerLayout instanceof FrameLayout);
		// Reopening bitm adds a frame beside c.
		TagMetaEditorPanel again = openTag(editor, "bitm");
		assertEquals(2, meta.openTags.size());
		edt(() -> {
			// Closing the frame that holds the reopened panel removes that tag from the open list.
			for (JInternalFrame f : ((FrameLayout) meta.tagHandlerLayout).getAllFrames())
				if (f.isAncestorOf(again))
					f.doDefaultCloseAction();
		});
		assertEquals(List.of(c), meta.openTags);

		// setSelected declares a checked exception the Runnable cannot throw; Close Tag then
		// closes the remaining, selected tag.
		edt(() -> {
			try {
				((FrameLayout) meta.tagHandlerLayout).getAllFrames()[0].setSelected(true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		press(button(meta, "Close Tag"));
		assertTrue(meta.openTags.isEmpty());
	}

	@Test
	public void scannerReferenceScanAndTheirResults() throws Exception {
		Editor editor = open(TestMaps.halo2(WORK, "scans"));
		TagMetaEditorPanel panel = openTag(editor, "bitm");

		edt(() -> panel.scanner.doClick());
		Scanner scanner = onEdt(() -> all(panel, Scanner.class).get(0));
		// The scanner buttons act on a mouse release, like the recent-map items.
		release(button(scanner, "Reflexive"));
		List<String> found = items(onEdt(() -> all(scanner, JList.class).get(0)));
		assertEquals(1, found.size());
		// One interreflexive is found, its text ending in the chunk count 1.
		assertTrue(found.get(0), found.get(0).startsWith("InterReflexive {") && found.get(0).contains("| 68 } Chunk Count [1]"));

		edt(() -> panel.references.doClick());
		ReferenceScanPanel references = onEdt(() -> all(panel, ReferenceScanPanel.class).get(0));
		// The reference scan finds the red shader's Bitmaps chunk 0 pointing at the red bitmap.
		assertEquals(List.of("shaders\\red.shad - Bitmaps : 0 - 4 --> textures\\red.bitm"), items(references.list));
	}

	@Test
	public void disabledReflexiveButtonTakesNoCtrlClick() throws Exception {
		Editor editor = open(TestMaps.halo2(WORK, "empty"));
		TagMetaEditorPanel panel = openTag(editor, "scnr");
		AbstractButton empty = button(panel, "Structure BSPs");
		// Structure BSPs is disabled in this map, and a ctrl release on it must not bring up the
		// Reflexive Options menu.
		assertFalse(empty.isEnabled());
		edt(() -> empty.dispatchEvent(new java.awt.event.MouseEvent(empty, java.awt.event.MouseEvent.MOUSE_RELEASED,
				0, java.awt.event.InputEvent.CTRL_DOWN_MASK, 1, 1, 1, false, java.awt.event.MouseEvent.BUTTON1)));
		assertFalse(onEdt(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> all(w, javax.swing.JMenuItem.class)
				.stream().anyMatch(i -> i.isShowing() && "Reflexive Options".equals(i.getText())))));
	}
	@Test
	public void aPluginWrittenOutReadsBackWithItsRevisionsAndValues() throws Exception {
		Plugin plugin = new Plugin("IFP_PLUGIN", "hlmt", new Plugin.Reversion("hlmt", "1", "me"));
		// Two revisions are added, but only the latest, by "you", reads back.
		plugin.addReversion(new Plugin.Reversion("hlmt", "2", "you"));
		plugin.values.add(new Plugin.NumericalValue(0, "Flags", true, plugin, 0, false));
		plugin.values.add(new Plugin.StringValue(4, "Back", true, plugin, 0, true));
		plugin.values.add(new Plugin.NumericalValue(36, "Count", true, plugin, 2, true));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		new com.dalrolin.pluginSystem.defaultParsers.ENTPlugin().writePlugin(plugin, out);
		// Written to memory and parsed back with a fresh parser, so only what writePlugin emits
		// survives.
		Plugin read = new com.dalrolin.pluginSystem.defaultParsers.ENTPlugin().getPlugin(new java.io.ByteArrayInputStream(out.toByteArray()));

		assertEquals(1, read.getReversionCount());
		assertEquals("you", read.getReversion(0).getAuthor());
		List<String> values = new ArrayList<String>();
		for (Plugin.Value v : read.values)
			values.add(v.getName() + "@" + v.getOffset());
		// the reversed string is not written; a gap keeps Count in its place, and no padding follows
		assertEquals(List.of("Flags@0", "Count@36"), values);
		// Flags reads back unsigned.
		assertFalse(((Plugin.NumericalValue) read.values.get(0)).isSigned());
		// The written text holds no size attribute starting with a minus sign.
		assertFalse(out.toString().contains("size=\"-"));
	}
	@Test
	public void aChunkLyingInAnotherTagsMetaIsReadThroughThatTag() throws Exception {
		List<TestMaps.Tag> tags = TestMaps.standardTags("owner", false);
		File file = TestMaps.halo2(new File(WORK, "owner.map"), "owner", tags);
		TestMaps.Tag shad = tags.get(5), ugh = tags.get(6);
		// the shader's bitmap chunk moves to the free end of the sound tag
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			byte[] chunk = new byte[8];
			f.seek(shad.fileOffset + 0x54);
			f.readFully(chunk);
			f.seek(ugh.fileOffset + 0x48);
			f.write(chunk);
			f.seek(shad.fileOffset + 0x10);
			// RandomAccessFile writes big-endian, so the bytes are reversed to store the pointer,
			// the sound tag's address plus 0x48, little-endian as the map does.
			f.writeInt(Integer.reverseBytes((int) (ugh.address() + 0x48)));
		}
		TagMetaEditorPanel panel = openTag(open(file), "shad");
		edt(() -> findButton(panel, "Bitmaps").doClick());
		// The single row is read through the sound tag and still shows the shader's bitmap
		// dependency.
		assertEquals(List.of("Bitmap = bitm - Bitmap | textures\\red.bitm"), valueRows(panel));
	}
	@Test
	public void aDependencyIsChosenAndWrittenWithItsColumnsMoved() throws Exception {
		File file = TestMaps.halo2(WORK, "depend");
		Editor editor = open(file);
		TagMetaEditorPanel panel = openTag(editor, "shad");
		edt(() -> findButton(panel, "Bitmaps").doClick());
		DependTableEditor.DependTable table = onEdt(() -> all(panel, DependTableEditor.DependTable.class).get(0));
		com.dalrolin.halo.skeleton.TagCategory shaders = editor.map.getTagStore().getTagCategory("shad");
		// the user drags the Tag Type header to the right of Type
		edt(() -> table.moveColumn(1, 3));
		// Model column 2 is found at its new view position after the move, and its editor is a
		// combo with several choices.
		edt(() -> table.editCellAt(0, table.convertColumnIndexToView(2)));
		assertTrue(onEdt(() -> ((JComboBox<?>) table.getEditorComponent()).getItemCount() > 1));
		edt(() -> table.getCellEditor().cancelCellEditing());

		// Model column 1 is set to the shader category through its view index; the call is queued,
		// and the file is polled until the id field at chunk + 4 holds the first shader's id.
		later(() -> table.setValueAt(shaders, 0, table.convertColumnIndexToView(1)));
		long chunk = panel.tagDataContainer.tag.getOffset() + 0x54;
		waitFor(() -> bytes(file, chunk + 4, 4).getInt() == ((Long) shaders.getTag(0).getId()).intValue());
	}
}
