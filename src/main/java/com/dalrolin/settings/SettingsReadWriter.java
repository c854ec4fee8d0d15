/*
 * Turns the program's settings into XML and back. readSettings parses the document, copies the
 * root attributes and the shared map paths, then builds one library object per recognised element,
 * loading each library's class as it goes and marking the one flagged default. writeSettings walks
 * the same Settings fields in a fixed order and emits the matching elements, so a document it
 * writes can be read back into the same lists and defaults. For user interfaces, attributes and
 * child elements that the reader does not know are kept as DOM nodes and copied back out.
 */
package com.dalrolin.settings;

import com.belreLia.XMLWriter;
import com.dalrolin.DalroLin;
import com.dalrolin.halo.extractAndImport.MapExtractLibaryInstance;
import com.dalrolin.pluginSystem.MetaPluginLibaryInstance;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Reads and writes Settings as XML. Every library is an element whose attributes hold its fields;
 * default="true" marks the entry that the matching default field points at.
 */
public class SettingsReadWriter
{
	public static Settings readSettings(InputStream in) throws Exception
	{
		// A null stream is rejected before parsing, so the caller gets a plain message rather than
		// a parser error.
		if (in == null)
			throw new Exception("No settings data");
		Element root;
		try
		{
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		finally
		{
			// The stream is closed here even when parsing throws, so the caller does not close it.
			in.close();
		}

		Settings settings = new Settings();
		// A missing attribute reads as an empty string, and Boolean.parseBoolean gives false for
		// it.
		settings.autoResign = Boolean.parseBoolean(root.getAttribute("autoResign"));
		settings.backGroundPath = attr(root, "backGroundPath");
		settings.updatePath = attr(root, "updatePath");
		// Unlike the unknown children of a userInterface, top-level elements with other tag names
		// are skipped and are not written out again.
		for (Element elem : Settings.getElements(root))
		{
			String tag = elem.getTagName();
			// When several elements of one kind say default="true", each later one overwrites the
			// field, so the last one wins.
			boolean isDefault = Boolean.parseBoolean(elem.getAttribute("default"));
			if (tag.equals("sharedMaps"))
			{
				settings.HALO1_XBOX_BITMAPS = attr(elem, "HALO1_XBOX_BITMAPS");
				settings.HALO1_XBOX_SOUNDS = attr(elem, "HALO1_XBOX_SOUNDS");
				settings.HALO2_XBOX_SHARED = attr(elem, "HALO2_XBOX_SHARED");
				settings.HALO2_XBOX_MAINMENU = attr(elem, "HALO2_XBOX_MAINMENU");
				settings.HALO2_XBOX_SINGLEPLAYERSHARED = attr(elem, "HALO2_XBOX_SINGLEPLAYERSHARED");
			}
			else if (tag.equals("userInterface"))
			{
				Settings.UserInterface ui = readUserInterface(elem);
				settings.userInterfaces.add(ui);
				if (isDefault)
					settings.defaultUserInterface = ui;
			}
			else if (tag.equals("metaPlugin"))
			{
				Settings.MetaPluginLibary lib = new Settings.MetaPluginLibary(attr(elem, "jarPath"),
						attr(elem, "classPath"), attr(elem, "name"), attr(elem, "ext"));
				// A class that fails to load is only printed, so the library is still added, just
				// without addOnClass or instance.
				loadClass(lib);
				settings.pluginReadWriter.add(lib);
				if (isDefault)
					settings.defaultMetaPlugin = lib;
			}
			else if (tag.equals("mapExtract"))
			{
				Settings.MapExtractLibary lib = new Settings.MapExtractLibary(attr(elem, "jarPath"),
						attr(elem, "classPath"), attr(elem, "name"));
				loadClass(lib);
				settings.mapExtractImportExport.add(lib);
				if (isDefault)
					settings.defaultMapExtractImportExportPlugin = lib;
			}
			else if (tag.equals("mapScript") || tag.equals("tagScript"))
			{
				// Script entries carry a path rather than a jar and class, so no class is loaded
				// for them.
				Settings.ScriptLibary lib = new Settings.ScriptLibary(attr(elem, "path"),
						attr(elem, "mapVersion"), attr(elem, "tagClass"), attr(elem, "name"));
				(tag.equals("mapScript") ? settings.mapScripts : settings.tagScripts).add(lib);
			}
		}
		return settings;
	}

	static Settings.UserInterface readUserInterface(Element elem)
	{
		Settings.UserInterface ui = new Settings.UserInterface(attr(elem, "jarPath"), attr(elem, "classPath"),
				attr(elem, "name"));
		ui.set = Boolean.parseBoolean(elem.getAttribute("set"));
		// Integer.decode accepts a 0x prefix, so background="0xFF" gives 255; a missing attribute
		// reads as "" and throws NumberFormatException, which ends the whole readSettings call.
		ui.background = Integer.decode(elem.getAttribute("background"));
		ui.increaseAmount = Integer.decode(elem.getAttribute("increaseAmount"));
		loadClass(ui);

		NamedNodeMap attrs = elem.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr a = (Attr) attrs.item(i);
			// Padding both sides with spaces makes this a whole-name match: an attribute called
			// Path is kept, because " Path " is not found in the list even though "jarPath"
			// contains it.
			if (!" jarPath classPath name default set background increaseAmount ".contains(" " + a.getName() + " "))
				ui.unParsedAttrs.add(a);
		}

		for (Element child : Settings.getElements(elem))
		{
			String tag = child.getTagName();
			if (tag.equals("metaEditor"))
			{
				Settings.Libary lib = new Settings.Libary(attr(child, "jarPath"), attr(child, "classPath"),
						attr(child, "name"));
				loadClass(lib);
				ui.metaEditors.add(lib);
				if (Boolean.parseBoolean(child.getAttribute("default")))
					ui.defaultMetaEditor = lib;
			}
			else if (tag.equals("rawHandler"))
			{
				Settings.RawHandlerLibary lib = new Settings.RawHandlerLibary(attr(child, "jarPath"),
						attr(child, "classPath"), attr(child, "rawClass"), attr(child, "name"));
				loadClass(lib);
				ui.rawHandlers.add(lib);
			}
			else if (tag.equals("mapSpecificViewer"))
			{
				Settings.MapSpecificViewerLibary lib = new Settings.MapSpecificViewerLibary(attr(child, "jarPath"),
						attr(child, "classPath"), attr(child, "mapVersion"), attr(child, "mapSpecificClass"),
						attr(child, "name"));
				loadClass(lib);
				ui.mapSpecificViewers.add(lib);
			}
			else
			{
				// Unknown children are kept as DOM elements so writeSettings can import them
				// unchanged.
				ui.unParsedElements.add(child);
			}
		}
		return ui;
	}

	/**
	 * A missing attribute reads as null, so an unset path stays unset.
	 */
	static String attr(Element elem, String name)
	{
		// getAttribute alone returns "" for a missing attribute, which would be indistinguishable
		// from a path set to empty.
		return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
	}

	public static void writeSettings(Settings settings, OutputStream out) throws Exception
	{
		XMLWriter w = new XMLWriter("settings", 2);
		// autoResign is a primitive and never null, so it bypasses the null-skipping helper.
		w.addAttr("autoResign", String.valueOf(settings.autoResign));
		addAttr(w, "backGroundPath", settings.backGroundPath);
		addAttr(w, "updatePath", settings.updatePath);

		// sharedMaps is always written, even when every path is null and the element ends up with
		// no attributes.
		w.startElement("sharedMaps");
		addAttr(w, "HALO1_XBOX_BITMAPS", settings.HALO1_XBOX_BITMAPS);
		addAttr(w, "HALO1_XBOX_SOUNDS", settings.HALO1_XBOX_SOUNDS);
		addAttr(w, "HALO2_XBOX_SHARED", settings.HALO2_XBOX_SHARED);
		addAttr(w, "HALO2_XBOX_MAINMENU", settings.HALO2_XBOX_MAINMENU);
		addAttr(w, "HALO2_XBOX_SINGLEPLAYERSHARED", settings.HALO2_XBOX_SINGLEPLAYERSHARED);
		w.endElement();

		for (Settings.UserInterface ui : settings.userInterfaces)
		{
			// Defaults are matched by reference, so a default object that is not in the list marks
			// no element and reads back as null.
			startLibary(w, "userInterface", ui, ui == settings.defaultUserInterface);
			w.addAttr("set", String.valueOf(ui.set));
			w.addAttr("background", String.valueOf(ui.background));
			w.addAttr("increaseAmount", String.valueOf(ui.increaseAmount));
			// All attributes of the userInterface are added before its first child element is
			// started.
			for (Attr a : ui.unParsedAttrs)
				w.addAttr(a.getName(), a.getValue());
			for (Settings.Libary lib : ui.metaEditors)
			{
				startLibary(w, "metaEditor", lib, lib == ui.defaultMetaEditor);
				w.endElement();
			}
			for (Settings.RawHandlerLibary lib : ui.rawHandlers)
			{
				// Raw handlers and map specific viewers have no default field, so they never get
				// default="true".
				startLibary(w, "rawHandler", lib, false);
				addAttr(w, "rawClass", lib.rawClass);
				w.endElement();
			}
			for (Settings.MapSpecificViewerLibary lib : ui.mapSpecificViewers)
			{
				startLibary(w, "mapSpecificViewer", lib, false);
				addAttr(w, "mapVersion", lib.mapVersion);
				addAttr(w, "mapSpecificClass", lib.mapSpecificClass);
				w.endElement();
			}
			for (Element elem : ui.unParsedElements)
				w.importElement(elem);
			w.endElement();
		}

		for (Settings.MetaPluginLibary lib : settings.pluginReadWriter)
		{
			startLibary(w, "metaPlugin", lib, lib == settings.defaultMetaPlugin);
			addAttr(w, "ext", lib.ext);
			w.endElement();
		}
		for (Settings.MapExtractLibary lib : settings.mapExtractImportExport)
		{
			startLibary(w, "mapExtract", lib, lib == settings.defaultMapExtractImportExportPlugin);
			w.endElement();
		}
		writeScripts(w, "mapScript", settings.mapScripts);
		writeScripts(w, "tagScript", settings.tagScripts);

		// The document is closed before it is written out to the stream.
		w.closeDocument();
		w.writeOut(out);
	}

	static void writeScripts(XMLWriter w, String tag, Iterable<Settings.ScriptLibary> scripts)
	{
		for (Settings.ScriptLibary script : scripts)
		{
			w.startElement(tag);
			addAttr(w, "path", script.path);
			addAttr(w, "mapVersion", script.mapVersion);
			addAttr(w, "tagClass", script.tagClass);
			addAttr(w, "name", script.name);
			w.endElement();
		}
	}

	static void startLibary(XMLWriter w, String tag, Settings.Libary lib, boolean isDefault)
	{
		// The element is left open so the caller can add its own attributes; every caller ends it
		// with endElement.
		w.startElement(tag);
		addAttr(w, "jarPath", lib.jarPath);
		addAttr(w, "classPath", lib.classPath);
		addAttr(w, "name", lib.name);
		if (isDefault)
			w.addAttr("default", "true");
	}

	static void addAttr(XMLWriter w, String name, String value)
	{
		// Skipping nulls keeps the round trip exact: an unset field writes no attribute, and attr
		// reads it back as null.
		if (value != null)
			w.addAttr(name, value);
	}

	/**
	 * Sets addOnClass, from the program's own class path for INTERNALID or else from the jar under
	 * the program's folder, and builds the instance of meta plugin and map extract libraries. A
	 * failure is printed and leaves the library without a class.
	 */
	public static void loadClass(Settings.Libary libary)
	{
		try
		{
			// INTERNALID is compared with equals on the constant, so a null jarPath takes the jar
			// branch.
			if (Settings.INTERNALID.equals(libary.jarPath))
			{
				libary.addOnClass = Class.forName(libary.classPath);
			}
			else
			{
				// jarPath is appended to DalroLin.RESOURCE_PATH as it stands, with no separator
				// added between them.
				URL[] urls = { new File(DalroLin.RESOURCE_PATH + libary.jarPath).toURI().toURL() };
				libary.addOnClass = new URLClassLoader(urls, ClassLoader.getSystemClassLoader())
						.loadClass(libary.classPath);
			}

			// The instance comes from the public no-argument constructor; if it is missing or the
			// cast fails, addOnClass is already set but instance stays null.
			if (libary instanceof Settings.MetaPluginLibary)
				((Settings.MetaPluginLibary) libary).instance = (MetaPluginLibaryInstance) libary.addOnClass
						.getConstructor().newInstance();
			else if (libary instanceof Settings.MapExtractLibary)
				((Settings.MapExtractLibary) libary).instance = (MapExtractLibaryInstance) libary.addOnClass
						.getConstructor().newInstance();
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}
}
