/*
 * Tests the Settings panel and the Update menu item of one program window started for the whole
 * class. Before start, System.out is replaced by a stream that copies every byte both to the real
 * console and into a buffer. printed() returns that buffer, which lets the update test wait for
 * the program's console messages. serve launches a local Python update server, and stopServer
 * destroys it after all tests.
 */
package com.dalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrolin.settings.Settings;
import com.dalrolin.settings.SettingsHandler;
import com.dalrolin.userInterface.defaultSwingGUI.Frame;
import com.dalrolin.userInterface.defaultSwingGUI.SettingsPanel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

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

			// Synchronized, so that bytes from different threads are appended to the console and
			// the buffer one at a time.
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
		// These are the values a fresh start shows: the three combo selections and an empty shared
		// map path.
		assertEquals("Default Swing GUI", onEdt(() -> panel.userInterface.getSelectedItem().toString()));
		assertEquals("ENT", onEdt(() -> panel.metaPlugin.getSelectedItem().toString()));
		assertEquals("DalroLin Map Extract", onEdt(() -> panel.extractPlugin.getSelectedItem().toString()));
		assertEquals("", onEdt(() -> panel.halo2Shared.getText()));

		edt(() -> {
			panel.halo2Shared.setText("/maps/shared.map");
			// Index 0 of the extract plugin combo is expected to be Entity Export, which the
			// reloaded settings must then name as the default.
			panel.extractPlugin.setSelectedIndex(0);
		});
		later(() -> panel.save.doClick());
		assertTrue(answerDialog("OK").contains("Settings Saved"));

		// what the program loads at its next start
		Settings next = SettingsHandler.loadSettingsDefault();
		assertEquals("/maps/shared.map", next.HALO2_XBOX_SHARED);
		assertEquals("Entity Export", next.defaultMapExtractImportExportPlugin.name);
		assertSame(next.mapExtractImportExport.get(0), next.defaultMapExtractImportExportPlugin);

		// Reset must clear the live settings, the panel and the saved file alike; these are
		// checked in that order below.
		edt(() -> panel.reset.doClick());
		assertNull(DalroLin.SETTINGS.HALO2_XBOX_SHARED);
		assertEquals("", onEdt(() -> panel.halo2Shared.getText()));
		assertEquals("DalroLin Map Extract", onEdt(() -> panel.extractPlugin.getSelectedItem().toString()));
		assertNull(SettingsHandler.loadSettingsDefault().HALO2_XBOX_SHARED);
	}

	@Test
	public void aColourIncreaseOf0x80OrMoreLowersOnlyItsOwnChannel() {
		Settings.UserInterface ui = new Settings.UserInterface("", "", "ui");
		// 0x800000 is an increase of 0x80 in the red byte. The expected 0x8F2030 changes only red,
		// from 0x10 to 0x8F, and leaves green 0x20 and blue 0x30 as they were.
		ui.increaseAmount = 0x800000;
		assertEquals(0x8F2030, ui.getNewColour(0x102030));
	}

	/** Starts the stand-in update server, which offers newer as the program's newest build. */
	static void serve(File newer) throws Exception {
		// The server gets port 18231 and the file to offer, and its output goes to server.log in
		// the work folder.
		server = new ProcessBuilder("python3", new File(PROJECT, "stubs/update-server/server.py").getPath(), "18231", newer.getPath())
				.redirectErrorStream(true).redirectOutput(new File(WORK, "server.log")).start();
		// Polls by opening a socket up to 100 times, 100 ms apart (about ten seconds in all), and
		// returns on the first connection that succeeds.
		for (int i = 0; i < 100; i++) {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", 18231)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("update server did not start");
	}

	@Test
	public void updateReplacesTheJarOnlyForANewerBuildAndReportsAnUnreachableServer() throws Exception {
		File newer = new File(WORK, "newer.jar");
		Files.writeString(newer.toPath(), "the newer build");
		serve(newer);
		File jar = new File(WORK, "h2m.jar");
		Files.writeString(jar.toPath(), "the program as it is");
		DalroLin.SETTINGS.updatePath = "http://127.0.0.1:18231/autoUpdate.php";

		// a build older than the program's is left alone
		newer.setLastModified(1000);
		press(button(frame.getJMenuBar(), "Update"));
		waitFor(() -> printed().contains("Connected to sever"));
		Thread.sleep(500);
		assertEquals("the program as it is", Files.readString(jar.toPath()));

		// With the current time as its modified time the build counts as newer, so the jar is
		// replaced and its previous content is kept as h2m.jar.old.
		newer.setLastModified(System.currentTimeMillis());
		press(button(frame.getJMenuBar(), "Update"));
		waitFor(() -> printed().contains("Completed Downloading and Installing"));
		assertEquals("the newer build", Files.readString(jar.toPath()));
		assertEquals("the program as it is", Files.readString(new File(WORK, "h2m.jar.old").toPath()));

		// Port 9 on the local host is used as an update address that the test expects to fail.
		DalroLin.SETTINGS.updatePath = "http://127.0.0.1:9/autoUpdate.php";
		press(button(frame.getJMenuBar(), "Update"));
		waitFor(() -> printed().contains("FAILED to AUTO update"));
	}
}
