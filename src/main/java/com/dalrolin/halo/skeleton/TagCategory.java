/*
 * Holds the tags of one type in a list plus lookup maps by path and by getId(), kept in step by
 * addTag and both removeTag overloads. Categories order by type, ignoring case, and sortTags
 * orders tags by TagInstance.compareTo. Subclasses provide lookups by index, path and id, plus
 * raw-data details.
 */
package com.dalrolin.halo.skeleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class TagCategory implements Comparable{

	public final String type;
	public final String description;
	
	public ArrayList<TagInstance> tags;
	public HashMap<String, TagInstance> tagsByPath;
	public HashMap<Object, TagInstance> tagsById;
	
	public TagCategory(String type, String description){
		this.type = type;
		this.description = description;
		tags = new ArrayList<TagInstance>();
		tagsByPath = new HashMap<String, TagInstance>();
		tagsById = new HashMap<Object, TagInstance>();
	}
	
	/**
	 * A repeated path or id replaces the map entry, while the list keeps both tags.
	 */
	public void addTag(TagInstance newTag){
		tags.add(newTag);
		tagsByPath.put(newTag.path, newTag);
		tagsById.put(newTag.getId(), newTag);
	}
	

	public void removeTag(int index) {
		TagInstance tag = tags.remove(index);
		tagsByPath.remove(tag.path);
		tagsById.remove(tag.getId());
	}
	
	/**
	 * The list entry is found by equals. The maps are cleared by the tag's path and id whether or
	 * not the list held it.
	 */
	public void removeTag(TagInstance tag) {
		tags.remove(tag);
		tagsByPath.remove(tag.path);
		tagsById.remove(tag.getId());
	}
	

	public int indexOf(TagInstance tag){
		return tags.indexOf(tag);
	}
	
	public void sortTags(){
		Collections.sort(tags);
	}
	
	public TagInstance[] getTags(){
		return tags.toArray(new TagInstance[0]);
	}
	
	public abstract TagInstance getTag(int index);
	
	public abstract TagInstance getTagByPath(String path);
	
	public abstract String toString();
	
	public int compareTo(Object o) {
		TagCategory otherTag = (TagCategory)o;
		return type.compareToIgnoreCase(otherTag.type);
	}

	public abstract boolean doesTypeContainRaw();
	
	public abstract String getRawClassName();
	
	public abstract TagInstance getTagById(Object id);
	
	public int getTagCount(){
		return tags.size();
	}
}
