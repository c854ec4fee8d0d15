package com.dalrolin.halo.halo2;

import com.dalrolin.halo.halo2.complied.CompliedHalo2Map;
import com.dalrolin.halo.halo2.complied.CompliedHalo2TagInstance;
import com.dalrolin.halo.halo2.complied.CompliedHalo2TagStore;
import com.dalrolin.pluginSystem.Plugin;
import com.dalrolin.pluginSystem.PluginContainer;

import io.RandomAccessBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Compiles and decompiles Halo 2 maps.
 * 
 */

public class Complier_Decomplier {

	/**
	 * Decompiles the given Halo 2 map and writes it's internal files in a usable format.
	 */
	public static void decomplie(CompliedHalo2Map map, File targetFile) throws Exception{

		// Tag files are written beside the header file, in the same parent directory.
		String directory = targetFile.getParent();

		FileOutputStream fileOut = new FileOutputStream(targetFile);

		// Allocate buffer
		RandomAccessBuffer w = new RandomAccessBuffer(new byte[908],
				ByteOrder.BIG_ENDIAN);

		// Write magic and internal version
		w.writeString("dhmp", 4);
		w.writeInt(8);

		// Map type
		w.writeInt(map.getMapHeader().mapType);

		// Name of the scenario this map came from
		w.writeString(map.getMapHeader().mapOrigin, 256);

		// Map build
		w.writeString(map.getMapHeader().build, 32);

		// Scenario path
		w.writeString(map.getMapHeader().scenarioPath, 256);

		// Map internal name
		w.writeString(map.getMapHeader().mapName, 32);

		// Map display name
		w.writeUnicodeString(map.getMapHeader().getDisplayName(), 64);

		// Write the buffer to the file
		fileOut.write(w.getBuffer(), 0, 908);

		// close this stream
		fileOut.flush();
		// The header file is finished before any tag is written, and the fileOut variable is
		// reused below for each tag file.
		fileOut.close();
		fileOut = null;
		w = null;

		// Meta data runs from the index offset to the end of the map file, so the cast to int
		// assumes that span fits in an int.
		long bufferStart = map.getMapHeader().getIndexOffset();

		int bufferSize = (int) (map.raf.length() - bufferStart);
		
		// Allocate that buffer
		byte[] metaData = new byte[bufferSize];
		
		// Skip to the beginning of that buffer
		map.raf.seek(bufferStart);
		
		// Read the buffer for our meta data
		map.raf.read(metaData, 0, bufferSize);
		
		CompliedHalo2TagStore tagStore = map.getTagStore();
		
		// Base directory that every tag file must resolve inside.
		File baseDirectory = new File(String.valueOf(directory));
		
		for(int i = 0; i < tagStore.getTagCount(); i++){
			
			CompliedHalo2TagInstance tag = tagStore.getTagInstance(i);
			
			String tagName = directory + "/" + tag.path + "." + tag.type + ".dh2t";
			
			File tagFile = new File(tagName);
			
			// Tag paths come from the map file, so a path with ".." segments or an absolute path
			// could resolve elsewhere; such a path stops the whole run before anything is opened
			// for it.
			if(!isWithinDirectory(baseDirectory, tagFile)){
				
				throw new IOException("Tag path resolves outside the output directory: " + tag.path);
				
			}
			
			tagFile.getParentFile().mkdirs();
			fileOut = new FileOutputStream(tagFile);
			
			// The plugin for the tag's type decides how many 256-byte slots the output needs.
			Plugin plugin = PluginContainer.halo2ReflexiveMap.get(tag.type);
			
			short pcount,icount,gcount,rcount;
			
			pcount = 0x0; // Counters for amounts
			icount = 0x0; // of different values in
			gcount = 0x0; // the plugin file
			rcount = 0x0;
			
			for(int k = 0; k < plugin.values.size(); k++){
				
				Plugin.Value value = plugin.values.get(k);
				
				if(value instanceof Plugin.Reflexive){
					
					rcount++;
					
				}else if(value instanceof Plugin.IndexValue){
					
					Plugin.IndexValue iv = (Plugin.IndexValue) value;
					
					// Index values of any other type add nothing to the size.
					if(iv.getType() == Plugin.IndexValue.TYPEID){ // tag dependency
						
						gcount++;
						
					}else if(iv.getType() == Plugin.IndexValue.TYPESCRIPTID){ // script id
						
						icount++;
						
					}
					
				}else if(value instanceof Plugin.NumericalValue){
					
					Plugin.NumericalValue nv = (Plugin.NumericalValue) value;
	
					// Only raw numerical values get a slot; other numerical types add nothing.
					if(nv.getType() == 0){ // raw
						
						pcount++;
						
					}
					
				}
				
			}
			
			// 28 fixed bytes plus the tag header plus 256 per counted value. For example, a bitm
			// tag (header 0x4C = 76) with two reflexives and one dependency gives 28 + 76 + 768 =
			// 872.
			int size = 	
					28 + tag.headerSize + 
					(pcount * 256) + 
					(icount * 256) +
					(gcount * 256) + 
					(rcount * 256) + 
					0;
			
			// Buffer used for data written to file
			RandomAccessBuffer buffer = 
					new RandomAccessBuffer(new byte[size], ByteOrder.BIG_ENDIAN);
			
		
		}
		
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * keeps "/out" from matching "/outside/x".
	 */
	private static boolean isWithinDirectory(File base, File file) throws IOException{
		
		String basePath = base.getCanonicalPath();
		
		if(!basePath.endsWith(File.separator)){
			
			basePath += File.separator;
			
		}
		
		return file.getCanonicalPath().startsWith(basePath);
		
	}
	
	public static void complie(Halo2Map haloMap, File outFile){
		
		
		
	}
	
	
	
;}
