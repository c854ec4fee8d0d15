package com.dalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalrolin.pluginSystem.Plugin;
import com.dalrolin.pluginSystem.PluginContainer;

import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The bundled ENT plugins put each value at the offset the program's own code reads it from.
 */
public class BundledPluginsTest extends GuiTest {

	/** The value at path ("Reflexive/Child"), under the bundled plugin of type. */
	static Plugin.Value value(String type, String path) {
		List<Plugin.Value> values = PluginContainer.halo2ReflexiveMap.get(type).values;
		Plugin.Value found = null;
		for (String name : path.split("/")) {
			found = null;
			for (Plugin.Value v : values)
				if (v.getName().equals(name))
					found = v;
			assertNotNull(type + " " + path, found);
			if (found instanceof Plugin.Reflexive)
				values = ((Plugin.Reflexive) found).getValues();
		}
		return found;
	}

	static void at(String type, String path, int offset) {
		assertEquals(type + " " + path, offset, value(type, path).getOffset());
	}

	static void chunk(String type, String path, int offset, int chunkSize) {
		at(type, path, offset);
		assertEquals(type + " " + path + " chunk size", chunkSize, ((Plugin.Reflexive) value(type, path)).getChunkSize());
	}

	@Test
	public void bundledPluginsAreExactlyTheTypesTheCodeReads() {
		assertEquals(Set.of("matg", "scnr", "ugh!", "mode", "jmad", "bitm", "DECR", "PRTM", "weat", "shad", "sbsp", "ltmp"),
				PluginContainer.halo2ReflexiveMap.keySet());
		assertEquals(0, PluginContainer.halo1ReflexiveMap.size());
	}

	@Test
	public void rawHandlerAndBitmapOffsets() {
		chunk("bitm", "Bitmap Raw", 0x44, 0x74);
		at("bitm", "Bitmap Raw/Width", 4);
		at("bitm", "Bitmap Raw/Height", 6);
		at("bitm", "Bitmap Raw/Format", 0xC);
		at("bitm", "Bitmap Raw/Raw Offset 1", 0x1C);
		at("bitm", "Bitmap Raw/Raw Size 1", 0x34);
		chunk("ugh!", "Sound Raw Type 1", 0x40, 12);
		chunk("mode", "Model Raw Type 1", 0x24, 92);
		at("mode", "Model Raw Type 1/Raw Offset", 0x38);
		chunk("mode", "Model Raw Type 2", 0x74, 88);
		at("mode", "Model Raw Type 2/Raw Size", 0x38);
		chunk("jmad", "Action Raw", 0xAC, 20);
		at("jmad", "Action Raw/Raw Size", 4);
		at("jmad", "Action Raw/Raw Offset", 8);
		at("DECR", "Raw Offset", 0x38);
		at("PRTM", "Raw Size", 0xA4);
		chunk("weat", "Weather Raw", 0, 140);
		at("weat", "Weather Raw/Raw Offset", 0x40);
		chunk("shad", "Bitmaps", 0xC, 8);
		at("shad", "Bitmaps/Bitmap", 4);
		chunk("ltmp", "LightMap Raw Groups", 0x80, 164);
		chunk("ltmp", "LightMap Raw Groups/LightMap Raw", 0x40, 56);
		at("ltmp", "LightMap Raw Groups/LightMap Raw/Raw Offset", 12);
		at("matg", "English String Count", 0x190);
		at("matg", "Portuguese Table Offset", 0x190 + 8 * 0x1C + 12);
	}

	@Test
	public void scenarioAndStructureBspOffsets() {
		chunk("scnr", "Player Spawns", 0x120, 0x90);
		at("scnr", "Player Spawns/X", 64);
		at("scnr", "Player Spawns/Roll", 84);
		chunk("scnr", "Structure BSPs", 0x210, 68);
		at("scnr", "Structure BSPs/Magic", 8);
		at("scnr", "Structure BSPs/Structure BSP", 20);
		at("scnr", "Structure BSPs/Lightmap", 28);
		chunk("sbsp", "Collision", 0x34, 0x40);
		chunk("sbsp", "Collision/Faces", 0x30, 12);
		chunk("sbsp", "Collision/Vertices", 0x38, 16);
		chunk("sbsp", "BSP Raw Type 1", 0x9C, 176);
		at("sbsp", "BSP Raw Type 1/Raw Offset", 0x28);
		chunk("sbsp", "Shaders", 0xB4, 32);
		at("sbsp", "Shaders/Shader", 12);
		chunk("sbsp", "Meshes", 0xBC, 176);
		at("sbsp", "Meshes/Raw Offset", 40);
		at("sbsp", "Meshes/Raw Size Without Header", 52);
		chunk("sbsp", "Meshes/Raw Chunks", 56, 16);
		at("sbsp", "Meshes/Raw Chunks/Chunk Size", 6);
		at("sbsp", "Meshes/Raw Chunks/Offset", 12);
		chunk("sbsp", "BSP Raw Type 2", 0x138, 200);
		chunk("sbsp", "BSP Raw Type 3", 0x214, 172);
		at("sbsp", "BSP Raw Type 3/Raw Offset", 0x10);
		chunk("sbsp", "BSP Raw Type 4", 0x234, 48);
		chunk("sbsp", "BSP Raw Type 4/BSP Raw Type 4 Blocks", 16, 44);
	}
}
