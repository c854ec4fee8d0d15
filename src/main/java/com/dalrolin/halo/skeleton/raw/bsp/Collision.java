/*
 * Triangle collision data: vertices plus faces in edges, each face holding three zero-based
 * indices into vertices.
 */
package com.dalrolin.halo.skeleton.raw.bsp;

import java.util.ArrayList;

public class Collision
{
	public ArrayList<Vector3> vertices;
	public ArrayList<S3> edges;
	
	public Collision()
	{
		vertices = new ArrayList<Vector3>();
		edges = new ArrayList<S3>();
	}
}
