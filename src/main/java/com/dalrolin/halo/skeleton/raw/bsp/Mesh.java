/*
 * Render mesh data kept as separate lists, each started empty. MeshReaderWriter writes only
 * vertices, uvs and indices, reading indices in groups of three as zero-based vertex positions.
 */
package com.dalrolin.halo.skeleton.raw.bsp;

import com.dalrolin.halo.skeleton.raw.ShaderWrapping;

import java.util.ArrayList;

public class Mesh
{
	/**
	 * Stored as Short, so a positive index reaches at most 32767.
	 */
	public ArrayList<Short> indices;
	public ArrayList<Vector3> vertices;
	public ArrayList<Vector2> uvs;
	public ArrayList<Vector3> normals;
	public ArrayList<Vector3> biNormals;
	public ArrayList<Vector3> tangents;
	public ArrayList<Vector2> lightMapUVs;
	public ArrayList<ShaderWrapping> shaderWrappings;
	
	public Mesh()
	{
		indices = new ArrayList<Short>();
		vertices = new ArrayList<Vector3>();
		uvs = new ArrayList<Vector2>();
		normals = new ArrayList<Vector3>();
		biNormals = new ArrayList<Vector3>();
		tangents = new ArrayList<Vector3>();
		lightMapUVs = new ArrayList<Vector2>();
		shaderWrappings = new ArrayList<ShaderWrapping>();
	}
}
