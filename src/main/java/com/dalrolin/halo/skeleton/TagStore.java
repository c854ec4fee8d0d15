/*
 * Indexes a map's tags in a list and by path and id, and keeps categories in both a map and a
 * list. Adding, injecting, physical removal, and lookups by index or category are left to
 * subclasses. removeTag here only drops a tag from these indexes and from its category.
 */
package com.dalrolin.halo.skeleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class TagStore {

	public Map map;
	public ArrayList<TagInstance> tags;
	public HashMap<String, TagInstance> tagsByPath;
	public HashMap<Object, TagInstance> tagsByID;
	public HashMap<String, TagCategory> categorys;
	public ArrayList<TagCategory> categoryList;
	
	public TagStore(Map map){
		this.map = map;
		tags = new ArrayList<TagInstance>();
		tagsByPath = new HashMap<String, TagInstance>();
		tagsByID = new HashMap<Object, TagInstance>();
		
		categorys = new HashMap<String, TagCategory>();
		categoryList = new ArrayList<TagCategory>();
	}
	
	public abstract TagInstance getTagInstanceByID(Object id);
	
	public abstract boolean addTag(TagInstance newTag);

	
	
	public abstract boolean injectTag(TagInstance[] tags);
	
	/**
	 * Returns false with no changes when the tag is not in the list. Otherwise it removes the tag
	 * from its category, the list, the path map under getFullPath() and the id map.
	 */
	public boolean removeTag(TagInstance tag){
		int tagIndex = indexOf(tag);
		if (tagIndex != -1){
			
			getTagCategory(tag.type).removeTag(tag);
			tags.remove(tagIndex);
			tagsByPath.remove(tag.getFullPath());
			tagsByID.remove(tag.getId());
			return true;
		}
		return false;
		
	}
	
	abstract public boolean physicalRemove(TagInstance tag);
	
	
	
	public int indexOf(TagInstance tag){
		return tags.indexOf(tag);
	}
	
	public TagInstance getTagInstance(String fileName){
		return tagsByPath.get(fileName);
	}
	
	public abstract TagInstance getTagInstance(int tagIndex);
	
	public int getTagCount(){
		return tags.size();
	}
	
	public abstract TagCategory getTagCategory(String type);
	
	public abstract boolean addTagCategory(TagCategory newCat);
	
	public TagCategory[] getTagCategorys(){
		return categoryList.toArray(new TagCategory[0]);
	}

	/**
	 * Orders only categoryList, by type ignoring case; the categorys map is left as it is.
	 */
	public void sort(){
		Collections.sort(categoryList);
	}
	
	public abstract Map getMap();
	
	public abstract int[] getDisplays();

	public abstract String getDisplayName(int display);

	public abstract boolean isEditable(int display);

	public abstract TagInstance[] toArray();
	
	
	
	
}
