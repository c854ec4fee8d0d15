package com.dalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrolin.settings.Settings;
import com.dalrolin.settings.SettingsHandler;
import com.dalrolin.settings.SettingsReadWriter;
import com.dalrolin.userInterface.defaultSwingGUI.Frame;
import com.dalrolin.userInterface.defaultSwingGUI.SettingsPanel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Tools > Settings and Tools > Update (J15, J17); Reload Plugins is driven in MetaEditTest.
 */
public class SettingsUpdateTest extends GuiTest {
	static Frame frame;
	static Process server;
	static ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void startProgram() throws Exception {
		System.setOut(new PrintStream(new java.io.OutputStream() {
			PrintStream real = System.out;

			public synchronized void write(int b) {
				real.write(b);
				out.write(b);
			}
		}, true));
		frame = start();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.destroy();
	}

	static synchronized String printed() {
		return out.toString();
	}

	@Test
	public void settingsAreShownSavedForTheNextStartAndReset() throws Exception {
		press(button(frame.getJMenuBar(), "Settings"));
		SettingsPanel panel = onEdt(() -> all(frame.desktop, SettingsPanel.class).get(0));
		assertEquals("Default Swing GUI", onEdt(() -> panel.userInterface.getSelectedItem().toString()));
		assertEquals("ENT", onEdt(() -> panel.metaPlugin.getSelectedItem().toString()));
		assertEquals("DalroLin Map Extract", onEdt(() -> panel.extractPlugin.getSelectedItem().toString()));
		assertEquals("", onEdt(() -> panel.halo2Shared.getText()));

		edt(() -> {
			panel.halo2Shared.setText("/maps/shared.map");
			panel.extractPlugin.setSelectedIndex(0);
		});
		later(() -> panel.save.doClick());
		assertTrue(answerDialog("OK").contains("Settings Saved"));

		// what the program loads at its next start
		Settings next = SettingsHandler.loadSettingsDefault();
		assertEquals("/maps/shared.map", next.HALO2_XBOX_SHARED);
		assertEquals("Entity Export", next.defaultMapExtractImportExportPlugin.name);
		assertSame(next.mapExtractImportExport.get(0), next.defaultMapExtractImportExportPlugin);

		edt(() -> panel.reset.doClick());
		assertNull(DalroLin.SETTINGS.HALO2_XBOX_SHARED);
		assertEquals("", onEdt(() -> panel.halo2Shared.getText()));
		assertEquals("DalroLin Map Extract", onEdt(() -> panel.extractPlugin.getSelectedItem().toString()));
		assertNull(SettingsHandler.loadSettingsDefault().HALO2_XBOX_SHARED);
	}

	@Test
	public void settingsWrittenAreReadBackWithTheElementsTheyDoNotKnow() throws Exception {
		Settings settings = SettingsHandler.loadDefaultSettings();
		settings.autoResign = false;
		settings.HALO1_XBOX_BITMAPS = "bitmaps.map";
		settings.updatePath = "http://127.0.0.1:1/answer";
		Settings.UserInterface ui = settings.defaultUserInterface;
		ui.set = true;
		ui.background = 0x102030;
		ui.defaultMetaEditor = ui.metaEditors.get(2);
		Element extra = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("toolbar");
		extra.setAttribute("size", "big");
		ui.unParsedElements.add(extra);

		ByteArrayOutputStream written = new ByteArrayOutputStream();
		SettingsReadWriter.writeSettings(settings, written);
		Settings read = SettingsReadWriter.readSettings(new ByteArrayInputStream(written.toByteArray()));
		assertFalse(read.autoResign);
		assertEquals("bitmaps.map", read.HALO1_XBOX_BITMAPS);
		assertEquals("http://127.0.0.1:1/answer", read.updatePath);
		assertTrue(read.defaultUserInterface.set);
		assertEquals(0x102030, read.defaultUserInterface.background);
		assertSame(read.defaultUserInterface.metaEditors.get(2), read.defaultUserInterface.defaultMetaEditor);
		assertEquals("big", read.defaultUserInterface.unParsedElements.get(0).getAttribute("size"));
		assertEquals("Bitmap", read.defaultUserInterface.rawHandlers.get(0).rawClass);
		assertEquals("ScriptIDTable", read.defaultUserInterface.mapSpecificViewers.get(0).mapSpecificClass);
		assertTrue(read.pluginReadWriter.get(0).instance != null && read.mapExtractImportExport.get(1).instance != null);
	}

	static File serve() throws Exception {
		File root = new File(WORK, "update-server");
		root.mkdirs();
		for (File f : new File(PROJECT, "stubs/update-server").listFiles())
			Files.copy(f.toPath(), new File(root, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// an answer whose build is older than the program's
		Files.writeString(new File(root, "older.php").toPath(),
				Files.readString(new File(root, "autoUpdate.php").toPath()).replace("1893456000000", "1000"));
		server = new ProcessBuilder("python3", "-m", "http.server", "18231", "--bind", "127.0.0.1", "--directory", root.getPath())
				.redirectErrorStream(true).redirectOutput(new File(WORK, "server.log")).start();
		for (int i = 0; i < 100; i++) {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", 18231)) {
				return root;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("update server did not start");
	}

	@Test
	public void updateReplacesTheJarOnlyForANewerBuildAndReportsAnUnreachableServer() throws Exception {
		File root = serve();
		File jar = new File(WORK, "h2m.jar");
		Files.writeString(jar.toPath(), "the program as it is");

		DalroLin.SETTINGS.updatePath = "http://127.0.0.1:18231/older.php";
		press(button(frame.getJMenuBar(), "Update"));
		waitFor(() -> printed().contains("Connected to sever"));
		Thread.sleep(500);
		assertEquals("the program as it is", Files.readString(jar.toPath()));

		DalroLin.SETTINGS.updatePath = "http://127.0.0.1:18231/autoUpdate.php";
		press(button(frame.getJMenuBar(), "Update"));
		waitFor(() -> printed().contains("Completed Downloading and Installing"));
		assertEquals(Files.readString(new File(root, "h2m.jar").toPath()), Files.readString(jar.toPath()));
		assertEquals("the program as it is", Files.readString(new File(WORK, "h2m.jar.old").toPath()));

		DalroLin.SETTINGS.updatePath = "http://127.0.0.1:9/autoUpdate.php";
		press(button(frame.getJMenuBar(), "Update"));
		waitFor(() -> printed().contains("FAILED to AUTO update"));
	}
}
