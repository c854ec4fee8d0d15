/*
 * Holds the plugins for each meta plugin library listed in the settings, in four tables split by
 * map structure (loaded for map versions 5 and 8) and by source: bundled classpath resources or
 * files under the resource path. Each table maps a library name to a map from tag type to Plugin.
 * The constructor calls reload, so the tables exist before getPlugins or getPlugin is used, and
 * getPlugin falls back to the bundled table.
 */
package com.dalrolin.pluginSystem;

import com.dalrolin.DalroLin;
import com.dalrolin.pluginSystem.defaultParsers.ENTPlugin;
import com.dalrolin.settings.Settings;

import java.util.HashMap;

public class PluginContainer {	

	public HashMap<String,HashMap<String,Plugin>> halo1Native = null;
	public HashMap<String,HashMap<String,Plugin>> halo1External = null;
	public HashMap<String,HashMap<String,Plugin>> halo2Native = null;
	public HashMap<String,HashMap<String,Plugin>> halo2External = null;
	
	
	
	/**
	 * Filled once at class load from the bundled ENT library, without reading the settings, and
	 * never touched by reload.
	 */
	public static HashMap<String,Plugin> halo1ReflexiveMap = new HashMap<String, Plugin>();
	public static HashMap<String,Plugin> halo2ReflexiveMap = new HashMap<String, Plugin>();

	static{
		Settings.MetaPluginLibary pluginReadWriter = new Settings.MetaPluginLibary("?INTERNAL?","ENTPlugin","ENT","ent");
			pluginReadWriter.instance = new ENTPlugin();
		
		halo1ReflexiveMap = PluginLoader.getPlugins(pluginReadWriter,5,true);
		halo2ReflexiveMap = PluginLoader.getPlugins(pluginReadWriter,8,true);
	}
	
	public PluginContainer(){reload();}
	public void reload(){
		
		//Halo1 Natives
		halo1Native = new HashMap<String, HashMap<String,Plugin>>();
		for(int x = 0; x<DalroLin.getDefaultDalroLin().SETTINGS.pluginReadWriter.size();x++){
			Settings.MetaPluginLibary array = DalroLin.getDefaultDalroLin().SETTINGS.pluginReadWriter.get(x);
			
			// Only libraries marked ?INTERNAL? get a bundled entry, so getPlugins with internal
			// true returns null for any other library name.
			if(array.jarPath.equals("?INTERNAL?")){
				HashMap<String,Plugin> plugins = PluginLoader.getPlugins(array,5,PluginLoader.INTERNAL); 
				halo1Native.put(array.name,plugins);
			}
		}
		//Halo1 Non Natives
		halo1External = new HashMap<String, HashMap<String,Plugin>>();
		for(int x = 0; x<DalroLin.getDefaultDalroLin().SETTINGS.pluginReadWriter.size();x++){
			Settings.MetaPluginLibary library = DalroLin.getDefaultDalroLin().SETTINGS.pluginReadWriter.get(x);
				// Every library, internal ones included, gets an external entry; tag types with no
				// file on disk are left out, so the inner map may be empty.
				HashMap<String,Plugin> plugins =  PluginLoader.getPlugins(library,5,PluginLoader.EXTERNAL);
				halo1External.put(library.name,plugins);
		}
		
		//Halo2 Natives
		halo2Native = new HashMap<String, HashMap<String,Plugin>>();
		for(int x = 0; x<DalroLin.getDefaultDalroLin().SETTINGS.pluginReadWriter.size();x++){
			Settings.MetaPluginLibary library = DalroLin.getDefaultDalroLin().SETTINGS.pluginReadWriter.get(x);
			if(library.jarPath.equals("?INTERNAL?")){
				HashMap<String,Plugin> plugins = PluginLoader.getPlugins(library,8,PluginLoader.INTERNAL); 
				halo2Native.put(library.name,plugins);
			}
		}
		
		//Halo2 Non Natives
		halo2External = new HashMap<String, HashMap<String,Plugin>>();
		for(int x = 0; x<DalroLin.getDefaultDalroLin().SETTINGS.pluginReadWriter.size();x++){
			Settings.MetaPluginLibary library = DalroLin.getDefaultDalroLin().SETTINGS.pluginReadWriter.get(x);
				HashMap<String,Plugin> plugins =  PluginLoader.getPlugins(library,8,PluginLoader.EXTERNAL);
				halo2External.put(library.name,plugins);
		}
	}
	
	/**
	 * Picks the table by the structure version derived from mapVersion; returns null for
	 * structures other than 1 and 2 or an unknown library name.
	 */
	public HashMap<String,Plugin> getPlugins(String pluginFormat, boolean internal, int mapVersion){		
		int mapStructVersion = DalroLin.getMapStructureVersion(mapVersion);
		switch(mapStructVersion){
		case(1):
			if(internal)
				return halo1Native.get(pluginFormat); 
			else 
				return halo1External.get(pluginFormat);
		case(2):
			if(internal)
				return halo2Native.get(pluginFormat); 
			else 
				return halo2External.get(pluginFormat);
		default:
			return null;
		}
	}
	
	//Look up the plugin in the requested set, falling back to the internal set
	public Plugin getPlugin(String pluginFormat, boolean internal, String tagType, int mapVersion){
		HashMap<String,Plugin> plugins = getPlugins(pluginFormat,internal,mapVersion);
		
		Plugin plugin = plugins.get(tagType);
		// A tag type missing from the requested set is looked up again in the bundled set of the
		// same library.
		if(plugin == null){
			plugins = getPlugins(pluginFormat,true,mapVersion);
			// A library with no bundled set gives no plugin.
			return plugins == null ? null : plugins.get(tagType);
		} else 
			return plugin;
		
	}
}
