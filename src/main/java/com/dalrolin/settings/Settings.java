/*
 * Describes the program's configuration: folder paths for add-on libraries, the per-user
 * preferences node, and lists of registered user interfaces, meta plugins, map extract plugins and
 * scripts, each with a chosen default where one exists. The nested static types are plain
 * descriptors built from a jar path, class path and display name, and most of them return only
 * that name from toString. UserInterface also holds per-editor lists and a packed colour shift
 * that getNewColour applies to RGB values. getElements is a DOM helper that returns the direct
 * element children of a node.
 */
package com.dalrolin.settings;

import com.dalrolin.halo.extractAndImport.MapExtractLibaryInstance;
import com.dalrolin.pluginSystem.MetaPluginLibaryInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Settings
{

	/**
	 * Folder paths, relative to the working directory, where each kind of add-on library is kept;
	 * the spaces are part of the folder names.
	 */
	public static final String LIBARYEXTRASPATH = "libarys/extras/";
	public static final String METAPLUGINSPATH = "libarys/meta plugins/";
	public static final String METAEDITORPLUGINPATH = "libarys/meta editors/";
	public static final String MAPPLUGINLIBARYPATH = "libarys/map plugins/";
	public static final String MAPEXTRACTPLUGINLIBARYPARTH = "libarys/map import and export plugins/";


	/**
	 * userNodeForPackage picks the node by package, and SettingsHandler is in the same package, so
	 * this is the same node as SettingsHandler.PREFERENCES, and both classes use the same
	 * XML_SETTINGS key.
	 */
	public static final Preferences preferences = Preferences
			.userNodeForPackage(Settings.class);
	public final static String pluginKey = "XML_SETTINGS";
	/**
	 * Marker used as the jar path of the built-in user interface that SettingsHandler creates when
	 * no settings source can be read.
	 */
	public static final String INTERNALID = "?INTERNAL?";


	public String HALO1_XBOX_BITMAPS;
	public String HALO1_XBOX_SOUNDS;
	public String HALO2_XBOX_SHARED;
	public String HALO2_XBOX_MAINMENU;
	public String HALO2_XBOX_SINGLEPLAYERSHARED;
	public boolean autoResign = true;
	public String backGroundPath;
	/**
	 * Address of the update server; when unset, Updater.UPDATE_PATH is asked.
	 */
	public String updatePath;
	public ArrayList<UserInterface> userInterfaces = new ArrayList<UserInterface>();
	/**
	 * In the last-resort case of SettingsHandler.loadSettingsDefault, this points at the single
	 * internal entry added to userInterfaces.
	 */
	public UserInterface defaultUserInterface;
	
	
	public ArrayList<MetaPluginLibary> pluginReadWriter = new ArrayList<MetaPluginLibary>();
	public MetaPluginLibary defaultMetaPlugin;
	
	public ArrayList<MapExtractLibary> mapExtractImportExport = new ArrayList<MapExtractLibary>();
	public MapExtractLibary defaultMapExtractImportExportPlugin;
	
	public ArrayList<ScriptLibary> mapScripts = new ArrayList<ScriptLibary>();
	public ArrayList<ScriptLibary> tagScripts = new ArrayList<ScriptLibary>();
	




	/**
	 * Base descriptor for an add-on: the jar to load from, the class to use inside it, and the
	 * name shown for it; addOnClass has a slot for the loaded class.
	 */
	public static class Libary
	{
		public Libary(String jarPath, String classPath, String name)
		{
			this.jarPath = jarPath;
			this.classPath = classPath;
			this.name = name;
		}

		public String jarPath, classPath, name;
		public Class addOnClass;

		public String toString()
		{
			return name;
		}
	}
	/**
	 * Unlike the other descriptors, this does not extend Libary: it points at a script file rather
	 * than a jar, tagged with a map version and tag class.
	 */
	public static class ScriptLibary
	{
		public ScriptLibary(String scriptPath, String mapVersion, String tagClass, String name)
		{
			path = scriptPath;
			this.mapVersion = mapVersion;
			this.tagClass = tagClass;
			this.name = name;
		}

		public String path, mapVersion, tagClass, name;
		public String toString()
		{
			return name;
		}
	}

	public static class MapSpecificViewerLibary extends Libary
	{
		public String mapVersion, mapSpecificClass;

		public MapSpecificViewerLibary(String jarPath, String classPath, String mapVersion,
				String mapSpecificClass, String name)
		{
			super(jarPath, classPath, name);
			this.mapVersion = mapVersion;
			this.mapSpecificClass = mapSpecificClass;
		}

		public String toString()
		{
			return name;
		}
	}

	public static class RawHandlerLibary extends Libary
	{
		public RawHandlerLibary(String jarPath, String classPath, String rawClass, String name)
		{
			super(jarPath, classPath, name);
			this.rawClass = rawClass;
		}

		public String rawClass;

		public String toString()
		{
			return name;
		}

	}

	public static class UserInterface extends Libary
	{
		public boolean set = false;
		public int background;
		/**
		 * Holds three per-channel shifts packed as 0xRRGGBB, which the increaser getters pull out
		 * one byte at a time.
		 */
		public int increaseAmount;
		public UserInterface(String jarPath, String classPath, String name)
		{
			super(jarPath, classPath, name);
		}

		public ArrayList<Libary> metaEditors = new ArrayList<Libary>();;
		public Libary defaultMetaEditor;
		public ArrayList<RawHandlerLibary> rawHandlers = new ArrayList<RawHandlerLibary>();
		public ArrayList<Element> unParsedElements = new ArrayList<Element>();
		public ArrayList<Attr> unParsedAttrs = new ArrayList<Attr>();

		/**
		 * The cast to byte is signed, so a channel value from 128 to 255 becomes negative: 0xF0
		 * gives -16, so that channel is lowered rather than raised.
		 */
		public byte getRedIncreaser()
		{
			return (byte) ((increaseAmount >> 16) & 0xFF);
		}

		public byte getGreenIncreaser()
		{
			return (byte) ((increaseAmount >> 8) & 0xFF);
		}

		public byte getBlueIncreaser()
		{
			return (byte) ((increaseAmount >> 0) & 0xFF);
		}

		/**
		 * Shifts each channel of colour by the matching channel of increaseAmount. A sum above 255
		 * has 255 taken off it, so 200 plus 100 gives 45, and a sum below 0 has 255 added. Only the
		 * low 24 bits are rebuilt, so any alpha bits in colour are dropped.
		 */
		public int getNewColour(int colour)
		{
			// The sums are taken as int, so a negative increaser can push a channel below zero: a
			// red of 10 with a red increaser of 0xF0 gives -6, which the steps below turn into
			// 249.
			int r = ((colour >> 16) & 0xFF) + getRedIncreaser();
			int g = ((colour >> 8) & 0xFF) + getGreenIncreaser();
			int b = ((colour >> 0) & 0xFF) + getBlueIncreaser();

			if (r > 255)
			{
				r = r - 255;
			}
			if (g > 255)
			{
				g = g - 255;
			}
			if (b > 255)
			{
				b = b - 255;
			}
			if (r < 0)
			{
				r = r + 255;
			}
			if (g < 0)
			{
				g = g + 255;
			}
			if (b < 0)
			{
				b = b + 255;
			}

			// Channels are repacked as 0xRRGGBB with the top byte left at zero.
			return r << 16 | g << 8 | b;
		}

		public ArrayList<MapSpecificViewerLibary> mapSpecificViewers = new ArrayList<MapSpecificViewerLibary>();

	}

	public static class MetaPluginLibary extends Libary
	{
		public String ext;
		public MetaPluginLibaryInstance instance;
		public MetaPluginLibary(String jarPath, String classPath, String name, String ext)
		{
			super(jarPath, classPath, name);
			this.ext = ext;
		}
	}
	public static class MapExtractLibary extends Libary
	{
		public MapExtractLibaryInstance instance;
		public MapExtractLibary(String jarPath, String classPath, String name)
		{
			super(jarPath, classPath, name);
		}
	}

	/**
	 * Collects only the direct child elements of elem, in document order, skipping text, comments
	 * and other node types. An element with no child elements gives an empty list.
	 */
	public static List<Element> getElements(Element elem)
	{
		List<Element> elements = new ArrayList<Element>();
		for (Node node = elem.getFirstChild(); node != null; node = node.getNextSibling())
		{
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
				{
					elements.add((Element) node);
					break;
				}
			}
		}
		return elements;
	}



}
