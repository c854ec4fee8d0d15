/*
 * Starts the program with a generated map's path as its only command-line argument and checks the
 * main window: its five top menus in order, and exactly one visible editor on the desktop, whose
 * map file is that path and whose title contains the map name.
 */
package com.dalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolin.userInterface.defaultSwingGUI.Editor;
import com.dalrolin.userInterface.defaultSwingGUI.Frame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

import org.junit.Test;

public class StartTest extends GuiTest {

	@Test
	public void startShowsMainWindowAndMapsNamedOnTheCommandLine() throws Exception {
		File map = TestMaps.halo2(WORK, "startup");
		Frame frame = start(map.getPath());

		List<String> menus = onEdt(() -> {
			JMenuBar bar = frame.getJMenuBar();
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < bar.getMenuCount(); i++)
				names.add(bar.getMenu(i).getText());
			return names;
		});
		assertEquals(List.of("File", "Features", "Tools", "Window", "Help"), menus);

		// all finds editors by type anywhere under the desktop, so a second editor for the same
		// map would fail the size check.
		List<Editor> editors = onEdt(() -> all(frame.desktop, Editor.class));
		assertEquals(1, editors.size());
		assertTrue(editors.get(0).isVisible());
		assertEquals(map.getPath(), editors.get(0).map.file.getPath());
		assertTrue(editors.get(0).getTitle().contains("startup"));
	}
}
