/*
 * Converts Collision data to and from OBJ text. Reading takes two passes over the same file, first
 * collecting every v line and then every f line, so a face may reference vertices that appear
 * later in the file. Writing emits all vertices and then all faces, with indices shifted by one in
 * each direction so a written file reads back to the same lists.
 */
package com.dalrolin.halo.skeleton.raw.bsp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ObjFileAccess
{
	public static void readCollisionFromObj(Collision collision, File file) throws Exception
	{
		//read collision verticies
		FileInputStream in = new FileInputStream(file);
		InputStreamReader source = new InputStreamReader(in);
		BufferedReader reader = new BufferedReader(source);
		String line = reader.readLine();
		while (line != null)
		{
			// Splitting on a single space means doubled spaces yield empty tokens, so "v  1 2 3"
			// has five parts and is skipped; trailing empty tokens are dropped.
			String[] parts = line.split(" ");
			if (parts[0].equals("v")) //read collision vertice data
			{
				// Only lines with exactly three coordinates are kept; others are skipped without
				// error.
				if (parts.length == 4)
				{
					Vector3 vert = new Vector3(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));
					collision.vertices.add(vert);
				}
			}
			line = reader.readLine();
		}
		in.close();
		in = new FileInputStream(file);
		source = new InputStreamReader(in);
		reader = new BufferedReader(source);
		line = reader.readLine();
		while (line != null) //read collision face data
		{
			String[] parts = line.split(" ");
			if (parts[0].equals("f"))
			{
				if (parts.length == 4)
				{
					// A token in a "1/2/3" form, or a value above 32767, throws
					// NumberFormatException and ends the whole read. OBJ numbers vertices from 1.
					short f1 = (short) (Short.parseShort(parts[1]) - 1);
					short f2 = (short) (Short.parseShort(parts[2]) - 1);
					short f3 = (short) (Short.parseShort(parts[3]) - 1);
					// Faces referencing past the vertices read are dropped: with three vertices,
					// "f 1 2 4" gives f3 = 3, which is not below 3. Indices are not offset by
					// vertices already in the list before this call.
					if (f1 < collision.vertices.size() && f2 < collision.vertices.size() && f3 < collision.vertices.size())
					{
						S3 face = new S3(f1, f2, f3);
						collision.edges.add(face);
					}
				}
			}
			line = reader.readLine();
		}
		in.close();
	}
	
	public static void writeCollisionToObj(Collision collision, File file) throws Exception
	{
		FileOutputStream out = new FileOutputStream(file);
		OutputStreamWriter writer = new OutputStreamWriter(out);
		// This header starts with neither v nor f, so readCollisionFromObj skips it on read-back.
		writer.write("BSP Collision data Extracted by Halo Mutator\n");
		//write vertices
		for (int i = 0; i < collision.vertices.size(); i++)
		{
			Vector3 vert = collision.vertices.get(i);
			writer.write("v " + String.valueOf(vert.x) + " " + String.valueOf(vert.y) + " " + String.valueOf(vert.z) + "\n");
		}
		//write faces
		for (int i = 0; i < collision.edges.size(); i++)
		{
			S3 face = collision.edges.get(i);
			writer.write("f " + String.valueOf(face.s1 + 1) + " " +  String.valueOf(face.s2 + 1) + " "+  String.valueOf(face.s3 + 1) + "\n");
		}
		writer.flush();
		writer.close();
	}
	
	public static void readMeshFromObj(BSP bsp, File file) throws Exception
	{
		
	}
	
	public static void readMeshFromObj(BSP bsp, File file, int meshIndex) throws Exception
	{
		
	}
	
	public static void writeMeshToObj(BSP bsp, File file) throws Exception
	{
		
	}
	
	public static void writeMeshToObj(BSP bsp, File file, int meshIndex) throws Exception
	{
		
	}
}
