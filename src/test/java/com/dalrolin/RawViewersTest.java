/*
 * Drives the program's raw-data viewers through its Swing GUI and, for BSP geometry, through the
 * map classes directly. One program window is started for the whole class after a BSP render jar
 * is copied into the work folder. Each GUI test opens a generated map, opens a tag and picks a raw
 * handler with openRaw, then finds the viewer component by type and reads what it shows.
 * Components are read and changed inside edt and onEdt. Clicks that raise a file chooser or dialog
 * go through later, so that chooseFile can answer them.
 */
package com.dalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalrolin.halo.halo2.complied.CompliedHalo2Map;
import com.dalrolin.halo.halo2.complied.CompliedHalo2TagInstance;
import com.dalrolin.halo.halo2.complied.raw.bsp.CompliedHalo2BSP;
import com.dalrolin.halo.skeleton.raw.bsp.Mesh;
import com.dalrolin.halo.skeleton.raw.bsp.S3;
import com.dalrolin.userInterface.defaultSwingGUI.Editor;
import com.dalrolin.userInterface.defaultSwingGUI.Frame;
import com.dalrolin.userInterface.defaultSwingGUI.mapSpecifics.ScriptIDTableGUI;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.PanelDockable;
import com.dalrolin.userInterface.defaultSwingGUI.metaEditor.TagMetaEditorPanel;
import com.dalrolin.userInterface.defaultSwingGUI.rawRender.BSPRenderPanel;
import com.dalrolin.userInterface.defaultSwingGUI.rawRender.BitmapRender;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bitmap and BSP raw viewers, docking and the Script ID table viewer (J10, J11).
 */
public class RawViewersTest extends GuiTest {
	static Frame frame;

	@BeforeClass
	public static void startProgram() throws Exception {
		// The jar is copied from the project's build output before start() runs, so it is already
		// in place under the work folder when the program starts; Files.copy fails if the target
		// already exists.
		File jar = new File(WORK, "libarys/extras/bspRender.jar");
		jar.getParentFile().mkdirs();
		Files.copy(new File(PROJECT, "target/libarys/extras/bspRender.jar").toPath(), jar.toPath());
		frame = start();
	}

	/** Opens the tag and picks the raw handler of that name in its Raw Data combo. */
	static TagMetaEditorPanel openRaw(Editor editor, String fullPath, String handler) throws Exception {
		TagMetaEditorPanel panel = openTag(editor, editor.map.getTagStore().getTagInstance(fullPath));
		edt(() -> {
			// Every item is checked and there is no break, so if several entries share the name
			// the last one is selected; with no match the combo keeps its current selection.
			for (int i = 0; i < panel.rawData.getItemCount(); i++)
				if (panel.rawData.getItemAt(i).toString().equals(handler))
					panel.rawData.setSelectedIndex(i);
		});
		return panel;
	}

	static int pixel(BufferedImage image) {
		// Drops the alpha byte of the top-left pixel and keeps only RGB, so an opaque red pixel
		// 0xFFFF0000 gives 0xFF0000.
		return image.getRGB(0, 0) & 0xFFFFFF;
	}

	@Test
	public void bitmapIsShownInItsColoursAndExtractedAsBmp() throws Exception {
		Editor editor = open(TestMaps.halo2(WORK, "bitmaps"));
		TagMetaEditorPanel panel = openRaw(editor, "textures\\red.bitm", "Bitmap Viewer");
		BitmapRender render = onEdt(() -> all(panel, BitmapRender.class).get(0));
		JTree tree = onEdt(() -> all(render, JTree.class).get(0));
		// The tree lists the tag, then its image, then that image's mipmap; the shown image is
		// looked up only after row 2, the mipmap row, is selected.
		assertEquals(List.of("red.bitm", "Image - 0", "MimMap - 0"), rows(tree));
		edt(() -> tree.setSelectionRow(2));
		BufferedImage shown = onEdt(() -> {
			// Takes the first label whose icon is an ImageIcon and casts its image to
			// BufferedImage; if no such label exists, shown is null and the width check fails with
			// a NullPointerException.
			for (JLabel l : all(render, JLabel.class))
				if (l.getIcon() instanceof ImageIcon)
					return (BufferedImage) ((ImageIcon) l.getIcon()).getImage();
			return null;
		});
		assertEquals(8, shown.getWidth());
		assertEquals(0xFF0000, pixel(shown));
		assertTrue(text(render).contains("DXT1"));

		File bmp = new File(WORK, "red.bmp");
		// The click runs through later because it opens a file chooser, which chooseFile answers
		// with red.bmp; waitFor holds until the file has content before ImageIO reads it.
		later(() -> findButton(render, "Extract RawData").doClick());
		chooseFile(bmp);
		waitFor(() -> bmp.length() > 0);
		BufferedImage written = ImageIO.read(bmp);
		assertEquals(8, written.getHeight());
		assertEquals(0xFF0000, pixel(written));
	}

	@Test
	public void bspViewerShowsTheCountsOfTheBspInTheFile() throws Exception {
		Editor editor = open(TestMaps.halo2(WORK, "level", true));
		TagMetaEditorPanel panel = openRaw(editor, "scenarios\\test\\level bsp.sbsp", "BSP Viewer");
		BSPRenderPanel render = onEdt(() -> all(panel, BSPRenderPanel.class).get(0));
		String shown = text(render);
		// The level map is built with its extra flag true, and the viewer is expected to report
		// one mesh and one collision model, each a single triangle of three vertices.
		assertTrue(shown, shown.contains("Meshes: 1\nMesh vertices: 3\nMesh faces: 1\nCollision vertices: 3\nCollision faces: 1"));
		edt(() -> {
			// Clicks each radio button labelled Collision, which is expected to switch the
			// viewer's model and, with it, the View model line.
			for (JRadioButton b : all(render, JRadioButton.class))
				if (b.getText().equals("Collision"))
					b.doClick();
		});
		assertTrue(text(render).contains("View model: COLLISION"));
	}

	@Test
	public void bspFacesAndLightmapUvsAreReadFromTheirOwnFields() throws Exception {
		// Index 3 of the standard tag list is taken as the scenario; the writes below patch the
		// map file after it is built and before it is opened.
		List<TestMaps.Tag> tags = TestMaps.standardTags("faces", true);
		File file = TestMaps.halo2(new File(WORK, "faces.map"), "faces", tags);
		// one player spawn in the scenario, at x = 5
		TestMaps.Tag scnr = tags.get(3);
		// Values are written little-endian, since Integer.reverseBytes undoes the big-endian order
		// of RandomAccessFile.writeInt. At 0x120 into the tag go a count of 1 and the in-map
		// address of a spot 0x300 into the tag, and 64 bytes into that spot goes the float 5.
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(file, "rw")) {
			f.seek(scnr.fileOffset + 0x120);
			f.writeInt(Integer.reverseBytes(1));
			f.writeInt(Integer.reverseBytes((int) (scnr.address() + 0x300)));
			f.seek(scnr.fileOffset + 0x300 + 64);
			f.writeInt(Integer.reverseBytes(Float.floatToIntBits(5)));
		}
		// The map and the BSP are read straight from the file with no GUI, so the assertions see
		// exactly what the readers produce.
		CompliedHalo2Map map = new CompliedHalo2Map(file);
		CompliedHalo2BSP bsp = new CompliedHalo2BSP(
				(CompliedHalo2TagInstance) map.getTagStore().getTagInstance("scenarios\\test\\faces bsp.sbsp"));
		S3 face = bsp.getCollision().edges.get(0);
		// The first collision face must hold vertex indices 0, 1 and 2, in that order.
		assertEquals(List.of(0, 1, 2), List.of((int) face.s1, (int) face.s2, (int) face.s3));
		// the collision reads back the same from the OBJ file it is written to
		File obj = new File(WORK, "faces.obj");
		com.dalrolin.halo.skeleton.raw.bsp.ObjFileAccess.writeCollisionToObj(bsp.getCollision(), obj);
		com.dalrolin.halo.skeleton.raw.bsp.Collision read = new com.dalrolin.halo.skeleton.raw.bsp.Collision();
		com.dalrolin.halo.skeleton.raw.bsp.ObjFileAccess.readCollisionFromObj(read, obj);
		S3 back = read.edges.get(0);
		assertEquals(List.of(0, 1, 2), List.of((int) back.s1, (int) back.s2, (int) back.s3));
		// 5 is the x written into the file above, so this checks that the spawn is reached through
		// the patched count and address.
		assertEquals(5f, bsp.spawns.players.get(0).location.x, 0);
		Mesh mesh = bsp.getMeshs().get(0);
		assertEquals(1f, mesh.vertices.get(1).x, 0);
		// The first lightmap UV is expected at (1, -1) within a 0.0001 tolerance, while the vertex
		// x above must equal 1 exactly.
		assertEquals(1f, mesh.lightMapUVs.get(0).x, 0.0001);
		assertEquals(-1f, mesh.lightMapUVs.get(0).y, 0.0001);
	}

	@Test
	public void rawPanelDocksOutToItsOwnWindowAndBack() throws Exception {
		Editor editor = open(TestMaps.halo2(WORK, "docking"));
		TagMetaEditorPanel panel = openRaw(editor, "textures\\red.bitm", "Bitmap Viewer");
		PanelDockable dock = onEdt(() -> all(panel, PanelDockable.class).get(0));
		BitmapRender render = onEdt(() -> all(dock, BitmapRender.class).get(0));
		// Pressing Window Docking moves the render out of the dock into a separate frame and
		// leaves a placeholder text in the dock.
		release(button(dock, "Window Docking"));
		JFrame window = onEdt(() -> (JFrame) javax.swing.SwingUtilities.getWindowAncestor(render));
		assertTrue(window != frame && window.isShowing());
		assertTrue(text(dock).contains("Panel has been docked else where"));

		// The Tag Raw Panel item in the new window's own menu bar returns the render to the dock
		// and disposes that window, so the window is no longer displayable.
		release(button(window.getJMenuBar(), "Tag Raw Panel"));
		assertTrue(onEdt(() -> dock.isAncestorOf(render)));
		assertTrue(onEdt(() -> !window.isDisplayable()));
		// Docking out a second time must again put the render in a window other than the main
		// frame.
		release(button(dock, "Window Docking"));
		assertTrue(onEdt(() -> javax.swing.SwingUtilities.getWindowAncestor(render) != frame));
	}

	@Test
	public void scriptIdViewerListsTheScriptStringsOfTheMap() throws Exception {
		Editor editor = open(TestMaps.halo2(WORK, "scripts"));
		release(button(editor.getJMenuBar(), "Script ID Table Viewer"));
		ScriptIDTableGUI viewer = onEdt(() -> {
			// Searches every showing window for the first ScriptIDTableGUI, since the test holds
			// no reference to where the viewer opens; it yields null if none is found, which
			// assertNotNull then reports.
			for (Window w : Window.getWindows())
				if (w.isShowing())
					for (ScriptIDTableGUI g : all(w, ScriptIDTableGUI.class))
						return g;
			return null;
		});
		assertNotNull(viewer);
		List<String> strings = onEdt(() -> {
			List<String> list = new ArrayList<String>();
			JTable t = viewer.table;
			for (int r = 0; r < t.getRowCount(); r++)
				list.add(t.getValueAt(r, 0) + " " + t.getValueAt(r, 1));
			return list;
		});
		assertEquals(List.of("0 ", "1 red", "2 blue"), strings);
	}
}
