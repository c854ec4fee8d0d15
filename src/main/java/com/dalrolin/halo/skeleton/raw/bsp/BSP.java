/*
 * Abstract holder for a level's collision, render meshes, spawn lists and source tag; the
 * constructor creates only the mesh list and model map, and subclasses fill the rest and resolve a
 * Spawn to a Model in getModel.
 */
package com.dalrolin.halo.skeleton.raw.bsp;

import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.halo.skeleton.raw.model.Model;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BSP
{
	public Collision collision;
	public ArrayList<Mesh> meshs;
	public Spawns spawns;
	public TagInstance tag;
	
	/**
	 * Spawn keeps Object's equals and hashCode, so this map matches keys by identity, not by equal
	 * field values.
	 */
	public HashMap<Spawns.Spawn, Model> preLoadedModels;
	
	public BSP(TagInstance tag)
	{
		this.tag = tag;
		meshs = new ArrayList<Mesh>();
		preLoadedModels = new HashMap<Spawns.Spawn, Model>();
	}

	public Collision getCollision()
	{
		return collision;
	}

	public TagInstance getTag()
	{
		return tag;
	}

	public ArrayList<Mesh> getMeshs()
	{
		return meshs;
	}
	
	public abstract Model getModel(Spawns.Spawn spawn);
}
