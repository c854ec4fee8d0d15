/*
 * Finds and stores the program's settings XML. loadSettingsDefault tries, in turn, a settings.xml
 * file under the resource path, the per-user preferences store, and the settings.xml bundled next
 * to this class, and otherwise builds a minimal Settings with one internal GUI. It records the
 * source it used in settingsLoadedSource, and the file in sourceFile. In the preferences store,
 * the XML is split into byte-array chunks under keys XML_SETTINGS0, XML_SETTINGS1 and so on, with
 * the number of chunks under XML_SETTINGSStoreCount. saveSettings always rewrites the store, and
 * it also rewrites the source file when the settings came from one.
 */
package com.dalrolin.settings;

import com.dalrolin.DalroLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.prefs.Preferences;

public class SettingsHandler
{
	public static final Preferences PREFERENCES = Preferences
			.userNodeForPackage(SettingsHandler.class);
	public final static String pluginKey = "XML_SETTINGS";

	public final static String pluginKeyCountString = "StoreCount";

	/**
	 * Codes for settingsLoadedSource; only FROM_FILE changes what saveSettings does.
	 */
	public final static int FROM_REGISTRY = 0;
	public final static int FROM_FILE = 1;
	public final static int FROM_JAR = 2;
	public final static int FROM_NOWHERE = 3;

	public static int settingsLoadedSource = FROM_REGISTRY;

	public static File sourceFile = null;

	@SuppressWarnings("unused")
	public static Settings loadSettingsDefault()
	{
		Settings settings = null;
		File file = new File(DalroLin.RESOURCE_PATH + "settings.xml");

		// The file has priority; if reading it throws or gives null, the code falls through to the
		// store.
		if (file.exists() == true)
		{
			try
			{
				settings = SettingsReadWriter.readSettings(new FileInputStream(file));
				settingsLoadedSource = FROM_FILE;
				sourceFile = file;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}

		// When the store holds no chunk count, settingDataFromReg already returns the bundled
		// settings.xml, so this branch covers that case too.
		if (settings == null)
		{
			settings = loadSettingsFromReg();
			settingsLoadedSource = FROM_REGISTRY;
			if (settings == null)
			{

				settings = loadDefaultSettings();
				settingsLoadedSource = FROM_JAR;

				if (settings == null)
				{
					// Last resort: a Settings with a single internal Swing GUI entry marked by
					// INTERNALID, set as the default and passed to SettingsReadWriter.loadClass.
					settings = new Settings();
					settings.userInterfaces.add(new Settings.UserInterface(Settings.INTERNALID,
							"com.dalrolin.userInterface.defaultSwingGUI.GUIStart",
							"Default Swing GUI Internal"));
					settings.defaultUserInterface = settings.userInterfaces.get(0);
					SettingsReadWriter.loadClass(settings.defaultUserInterface);
					settingsLoadedSource = FROM_NOWHERE;
				}

			}

		}

		return settings;

	}

	public static Settings loadDefaultSettings()
	{
		try
		{
			return SettingsReadWriter.readSettings(defaultSettingsData());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	public static Settings loadSettingsFromReg()
	{
		try
		{
			return SettingsReadWriter.readSettings(settingDataFromReg());
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	public static InputStream settingDataFromReg()
	{
		// A count of -1 means settingsDatatoReg has never completed for this user.
		int pluginCount = PREFERENCES.getInt(pluginKey + pluginKeyCountString, -1);
		InputStream in = null;
		boolean readDefault = false;
		byte[] chunk;
		byte[] data;
		ByteArrayOutputStream temp;
		if (pluginCount != -1)
		{
			temp = new ByteArrayOutputStream();
			try
			{
				for (int i = 0; i < pluginCount; i++)
				{
					// A missing chunk key gives null here, and writing null throws a
					// NullPointerException, which sends the method to the bundled default.
					chunk = PREFERENCES.getByteArray(pluginKey + i, null);
					temp.write(chunk);
					temp.flush();
				}

				data = temp.toByteArray();
				in = new ByteArrayInputStream(data);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				readDefault = true;
			}
		}

		else
		{
			readDefault = true;
		}

		if (readDefault)
		{
			in = SettingsHandler.class.getResourceAsStream("settings.xml");
		}
		return in;
	}

	public static InputStream defaultSettingsData()
	{
		return SettingsHandler.class.getResourceAsStream("settings.xml");
	}

	public static void settingsDatatoReg(InputStream in)
	{

		try
		{
			// Clearing the node first removes chunks left over from a longer earlier save, along
			// with every other key stored in this shared node.
			PREFERENCES.clear();
			// Byte arrays are stored as Base64 text, so a full chunk of 4095 bytes becomes 5460
			// characters, under the preferences limit of 8192 per value.
			int valueSize = 4095;

			ByteArrayOutputStream temp;
			int read = 0;
			byte[] data = new byte[valueSize];
			read = in.read(data, 0, data.length);
			int count = 0;
			while (read != -1)
			{
				temp = new ByteArrayOutputStream();

				temp.write(data, 0, read);
				temp.flush();
				// Each chunk holds whatever one read returned: a 10,000-byte in-memory stream is
				// stored as 4095, 4095 and 1810 bytes, with a count of 3.
				PREFERENCES.putByteArray(pluginKey + count, temp.toByteArray());
				temp.close();
				temp = null;
				read = in.read(data, 0, data.length);
				count++;

			}

			data = null;
			// The count is written only after every chunk; if reading fails partway through, no
			// count is stored, and the next load falls back to the bundled default.
			PREFERENCES.putInt(pluginKey + pluginKeyCountString, count);
			in.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void resetToDefaults()
	{
		// Copies the bundled defaults into the store only; the Settings object already in memory
		// is left unchanged.
		settingsDatatoReg(defaultSettingsData());
	}

	public static void saveSettings()
	{
		try
		{
			ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
			SettingsReadWriter.writeSettings(DalroLin.getDefaultDalroLin().SETTINGS,
					tempOut);
			ByteArrayInputStream tempIn = new ByteArrayInputStream(tempOut.toByteArray());
			settingsDatatoReg(tempIn);

			// Settings loaded from a file are written back to it with the same bytes, so the file
			// and the store stay in step.
			if (settingsLoadedSource == FROM_FILE)
			{
				FileOutputStream out = new FileOutputStream(sourceFile);
				byte[] data = tempOut.toByteArray();
				out.write(data, 0, data.length);
				out.flush();
				out.close();
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}
}
