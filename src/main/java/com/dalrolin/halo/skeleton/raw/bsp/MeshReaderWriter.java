/*
 * Writes a Mesh to a text file in OBJ form: three comment lines, then one v line per vertex, one
 * vt line per UV and one f line per triangle.
 */
package com.dalrolin.halo.skeleton.raw.bsp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class MeshReaderWriter
{
	public static void writeMesh(File file, Mesh mesh) throws Exception
	{
		FileOutputStream out = new FileOutputStream(file);
		OutputStreamWriter writer = new OutputStreamWriter(out);
		writer.write("###########################################\n");
		writer.write("#### Halo Mesh Extract By Halo Mutator ####\n");
		writer.write("###########################################\n");
		for (int i = 0; i < mesh.vertices.size(); i++)
		{
			Vector3 vertice = mesh.vertices.get(i);
			writer.write("v " + String.valueOf(vertice.x) + " " + String.valueOf(vertice.y) + " " + String.valueOf(vertice.z) + "\n");
		}
		writer.write("\n");
		for (int i = 0; i < mesh.uvs.size(); i++)
		{
			Vector2 uv = mesh.uvs.get(i);
			writer.write("vt " + String.valueOf(uv.x) + " " + String.valueOf(uv.y) + "\n");
		}
		writer.write("\n");
		// The index count must be a multiple of three; a leftover one or two indices makes get(i +
		// 1) or get(i + 2) throw IndexOutOfBoundsException.
		for (int i = 0; i < mesh.indices.size(); i += 3)
		{
			// Each index gets 1 added because OBJ counts vertices from 1, so index 0 is written as
			// "1". Faces reference positions only, not the vt entries.
			writer.write("f " + String.valueOf(mesh.indices.get(i) + 1) + " "
					+ String.valueOf(mesh.indices.get(i + 1) + 1) + " "
					+ String.valueOf(mesh.indices.get(i + 2) + 1) + "\n");
		}
		writer.flush();
		writer.close();
	}

}
