package com.dalrolin.pluginSystem;

import com.dalrolin.DalroLin;
import com.dalrolin.settings.Settings;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class PluginLoader {

	public static final boolean INTERNAL = true;
	public static final boolean EXTERNAL = false;
	
	/**
	 * Helper function that returns the path to the plugin in a given library
	 * 
	 * @param ptype Tells which file type this is
	 */
	public static String getPath(String type, Settings.MetaPluginLibary ptype,int haloVersion){
        String changedType = type;
        changedType = changedType.replaceAll("<","_");
        changedType = changedType.replaceAll(">","_");
        changedType = changedType.replaceAll(" ","");
	    String middle = "halo"+DalroLin.getMapStructureVersion(haloVersion)+"/";
		return "plugins/"+middle+ptype.ext+"/"+changedType+"."+ptype.ext;
	}
	
	
	/**
	 * Helper function that loads the plugins from a given library for the specified map version
	 * 
	 * @param ptype Meta information about the library
	 */
	public static HashMap<String,Plugin> getPlugins(Settings.MetaPluginLibary ptype, int mapVersion, boolean internal){
		HashMap<String,Plugin> plugins = new HashMap<String, Plugin>();
		
		// A tag type with no resource or file is left out, so the result may be empty but is never
		// null.
		String[] tagTypes = DalroLin.getTagTypesForVersion(mapVersion);
		for(int i = 0; i < tagTypes.length; i++){
		    
		    InputStream pluginIn = null;        
		    String path = getPath(tagTypes[i],ptype,mapVersion);
		    if(internal){
	            pluginIn = DalroLin.class.getResourceAsStream(path);
		    } else {
		        if(!internal){
		            // Open failures are ignored, and the tag type is then treated as missing.
		            try{
		                pluginIn = new FileInputStream(DalroLin.RESOURCE_PATH+path);
		            }catch(Exception e){
		            }
		        }
            }
		    
			if (pluginIn!=null){
				Plugin plugin = ptype.instance.getPlugin(pluginIn);
				try{ pluginIn.close(); }catch(Exception e){}
				// Parse failures are logged and skipped, so no null values are stored.
				if(plugin != null){
					plugins.put(tagTypes[i], plugin);
				} else {
					System.out.println("Failed "+tagTypes[i]);
				}
			}
		}		

		return plugins;
	}
}
