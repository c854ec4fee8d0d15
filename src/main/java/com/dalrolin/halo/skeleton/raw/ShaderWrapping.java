/*
 * Pairs a shader with a run of indices given by start and count, and orders pairs by ascending
 * start index.
 */
package com.dalrolin.halo.skeleton.raw;

public class ShaderWrapping implements Comparable{

	public int indicesCount;
	public int indicesStart;
	public Shader shader;
	
	public ShaderWrapping(Shader shader, int indicesStart, int indicesCount){
		this.shader = shader;
		this.indicesStart = indicesStart;
		this.indicesCount = indicesCount;
		
	}	
	
	public int compareTo(Object o){
		ShaderWrapping otherWrapping = (ShaderWrapping)o;
		return indicesStart - otherWrapping.indicesStart;
	}
}
