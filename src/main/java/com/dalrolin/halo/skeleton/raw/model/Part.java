/*
 * Geometry of one model part: positions, texture coordinates, normals, a Short index list and
 * shader wrappings, each in its own list started empty. Model holds parts in its parts list.
 */
package com.dalrolin.halo.skeleton.raw.model;

import com.dalrolin.halo.skeleton.raw.ShaderWrapping;
import com.dalrolin.halo.skeleton.raw.bsp.Vector2;
import com.dalrolin.halo.skeleton.raw.bsp.Vector3;

import java.util.ArrayList;

public class Part
{
	public ArrayList<ShaderWrapping> shaderWrappings;
	public ArrayList<Vector3> vertices;
	public ArrayList<Vector2> uvs;
	public ArrayList<Vector3> normals;
	public ArrayList<Short> indices;
	
	public Part()
	{
		shaderWrappings = new ArrayList<ShaderWrapping>();
		vertices = new ArrayList<Vector3>();
		uvs = new ArrayList<Vector2>();
		normals = new ArrayList<Vector3>();
		indices = new ArrayList<Short>();
	}
}
