/*
 * Writes the map's script ID table to linkages.txt, one ID per line, in a folder named after the
 * map under the given path.
 */
package com.dalrolin.halo.halo2.complied;

import com.obnetor.extendedIO.RandomAccessFileSP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class Decomplie {

	public static void decomplie(CompliedHalo2Map map, String path) throws Exception{
		
		path = path + "/" + map.getMapHeader().mapName + "/";

		File projectFile = new File(map.getMapHeader().mapName + ".h2mp");
		
		new RandomAccessFileSP(projectFile, "rw");
		
		File scriptIDFile = new File(path + "linkages.txt");
		// FileOutputStream does not create folders, so the map-named folder must already exist.
		FileOutputStream out = new FileOutputStream(scriptIDFile);
		OutputStreamWriter writter = new OutputStreamWriter(out);
		ScriptIDTable scriptIDTable = map.scriptIDTable;
		for(int i = 0 ;i < scriptIDTable.getScriptIDCount(); i++){
			writter.write(scriptIDTable.getScriptID(i) + "\n");
		}
		writter.close();
		
		
	}
	public static void complie(File projectFile, File file) {
		
	}
	
	
}
