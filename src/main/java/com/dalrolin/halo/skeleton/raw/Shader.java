/*
 * Ties a tag to a main image, which stays null until it is assigned.
 */
package com.dalrolin.halo.skeleton.raw;

import com.dalrolin.halo.skeleton.TagInstance;

public abstract class Shader {

	public Image mainImage;
	public TagInstance tag;
	
	public Shader(TagInstance tag){
		this.tag = tag;
	}

	public Image getMainImage() {
		return mainImage;
	}
	
	
}
