package com.dalrolin.halo.skeleton.raw;

import com.dalrolin.halo.skeleton.TagInstance;

import java.util.ArrayList;

/**
 * images starts empty and is filled by the map specific subclass.
 */
public abstract class Bitmap {

	public TagInstance tag;
	public ArrayList<Image> images = new ArrayList<Image>();
	
	public Bitmap(TagInstance tag){
		this.tag = tag;
	}

	public Image getImage(int index) {
		return images.get(index);
	}
	
	
}
