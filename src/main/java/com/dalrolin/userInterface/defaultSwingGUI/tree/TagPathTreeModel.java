/*
 * Builds a Swing tree model that groups a map's tags into folders by splitting each tag path at
 * backslashes. The constructor passes the tag at each store index up to getTagCount through
 * addTagToPath. That method puts tags without a backslash at the root and files the rest under
 * nested Directory nodes; everything is then sorted once. JTree queries read these fixed lists,
 * and at every level directories come first, followed by tags, so tag indexes are offset by the
 * directory count. No listeners are stored, so the structure changes only by constructing a new
 * model.
 */
package com.dalrolin.userInterface.defaultSwingGUI.tree;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.MapHeader;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.halo.skeleton.TagStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TagPathTreeModel implements TreeModel {
	public Map map;
	public TagStore tagStore;
	public RootNode root;
	
	/**
	 * Top-level directories; dirs indexes these same nodes by folder name, so a repeated first
	 * segment reuses one node.
	 */
	public ArrayList<Directory> childs;
	public HashMap<String, Directory> dirs;
	public ArrayList<PathTag> tags;
	
	public TagPathTreeModel(Map map) {
		this.map = map;
		
		root = new RootNode(this.map.getMapHeader());
		
		childs = new ArrayList<Directory>();
		tags = new ArrayList<PathTag>();
		dirs = new HashMap<String, Directory>();
		
		tagStore = map.getTagStore();
		for (int i = 0; i < tagStore.getTagCount(); i++) {
			addTagToPath(tagStore.getTagInstance(i));
		}
		
		// Sorting waits until every tag has been added, and Directory.sort recurses, so nested
		// levels end up ordered too.
		Collections.sort(tags);
		Collections.sort(childs);
		for (int i = 0; i < childs.size(); i++) {
			childs.get(i).sort();
		}

	}
	
	/**
	 * Walks the path one backslash-separated segment at a time, creating missing folders. For
	 * "a\b\c" the segment "a" is found or created in dirs, and the loop then moves to "b" under
	 * it, leaving temp as "c". The tag is attached to b; the final segment itself is not used.
	 */
	public void addTagToPath(TagInstance tag ) { 
		String temp = tag.path+"";
		int index = tag.path.indexOf("\\");
		if (index != -1) {
			Directory dir = null;
			String folderName = temp.substring(0, index);
			temp = temp.substring(index + 1);
			dir = dirs.get(folderName);
			if (dir == null) {
				dir = new Directory(folderName);
				dirs.put(folderName, dir);
				childs.add(dir);
			}
			// Each pass descends one level and looks the segment up in the parent's mapped table,
			// so same-named sibling folders merge into one node.
			for (index = temp.indexOf("\\"); index != -1;index = temp.indexOf("\\")) {
				Directory pre = dir;
				dir = null;
				folderName = temp.substring(0, index);
				temp = temp.substring(index + 1);
				dir = pre.getDirectory(folderName);
				
				if (dir == null) {
					dir = new Directory(folderName);
					pre.addObject(dir);
				}
			}
			dir.addObject(new PathTag(tag));
		} else {
			tags.add(new PathTag(tag));
		}
	}

	public void addTreeModelListener(TreeModelListener l) {
	}

	/**
	 * Index order matches getChildCount: with 3 directories and 2 tags, indexes 0 to 2 are the
	 * directories, and 3 and 4 map to tags 0 and 1.
	 */
	public Object getChild(Object parent, int index) {
		
		if (parent instanceof RootNode) {
			if (index >= childs.size()) {
				return tags.get(index - childs.size());
			} else {
				return childs.get(index);
			}
		} else if (parent instanceof Directory) {
			
			Directory dir = (Directory)parent;
			
			if (index >= dir.dir.size()) {
				return dir.tags.get(index - dir.dir.size());
			} else {
				return dir.dir.get(index);
			}
			
		} else if (parent instanceof PathTag) {
			
			return null;
		} else {
			throw new IllegalArgumentException("unexpected parent (" + parent
					+ ")");
		}
	}

	public int getChildCount(Object parent) {

		if (parent instanceof RootNode) {
			return childs.size() + tags.size();
		} else if (parent instanceof Directory) {
			Directory dir = (Directory) parent;
			
			return dir.tags.size() + dir.dir.size();
		} else if (parent instanceof PathTag) {

			return 0;
		} else {
			throw new IllegalArgumentException("unexpected parent (" + parent
					+ ")");
		}

	}

	/**
	 * Inverse of getChild: a tag's position in its list is shifted past the directories, and -1
	 * means it is not a child. Any non-tag object is searched among the directories.
	 */
	public int getIndexOfChild(Object parent, Object object) {
		
		if (parent instanceof RootNode) {
			if (object instanceof PathTag) {
				int temp = tags.indexOf(object);
				if (temp == -1) {
					return -1;
				} else {
					return childs.size() + temp;
				}
			} else {
				return childs.indexOf(object);
			}
		} else if (parent instanceof Directory) {
			Directory dir = (Directory) parent;
			if (object instanceof PathTag) {
				int temp = dir.tags.indexOf(object);
				if (temp == -1) {
					return -1;
				} else {
					return dir.dir.size() + temp;
				}
			} else {
				return dir.dir.indexOf(object);
			}
		} else {
			throw new IllegalArgumentException("unexpected parent (" + parent
					+ ")");
		}
		
	}

	public Object getRoot() {
		
		return root;
	}

	public boolean isLeaf(Object object) {
		
		if (object instanceof PathTag) {
			return true;
		} else {
			return false;
		}
	}

	public void removeTreeModelListener(TreeModelListener l) {

	}

	public void valueForPathChanged(TreePath path, Object newValue) {

	}
	
	/**
	 * Folder node whose children are its directories, then its tags; mapped mirrors dir by name
	 * for lookups while building.
	 */
	public static class Directory implements Comparable {
	    public final String name;
	    public ArrayList<Directory> dir;
	    public ArrayList<PathTag> tags;
	    public HashMap<String, Directory> mapped;
	    
	    public Directory(String name) {
	        this.name = name;
	        dir = new ArrayList<Directory>();
	        tags = new ArrayList<PathTag>();
	        mapped = new HashMap<String,Directory>();
	    }
	    
	    public void addObject(Object object) {
	    	if (object instanceof Directory) {
	    		Directory dir = (Directory)object;
	    		mapped.put(dir.name, dir);
	    		this.dir.add(dir);	    		
	    	} else {
	    		tags.add((PathTag)object);
	    	}
	    }
	    
	    public void sort() {
	    	Collections.sort(tags);
	    	Collections.sort(dir);
	    			
	    	for (int i = 0; i < dir.size(); i++) {
	    		dir.get(i).sort();
	    	}
	    }
	    
	    public Directory getDirectory(String name) {
	    	return mapped.get(name);
	    }
	    
	    public String toString() {
	        return name;
	    }
	    
	    /**
	     * Orders by name with String.compareTo, which is case-sensitive, so uppercase letters sort
	     * before lowercase ones.
	     */
	    public int compareTo(Object c) {
			Directory dir = (Directory)c;
			return this.name.compareTo(dir.name);
		}
	}
	
	/**
	 * Leaf that wraps one tag, labelled and sorted by the tag's file name; implementing TagCover
	 * lets TagTree recover the tag for clicks and drags.
	 */
	public static class PathTag implements Comparable,TagTree.TagCover {
		public TagInstance tag;
		public PathTag(TagInstance tag) {
			this.tag = tag;
		}
		public TagInstance getTag() {
			return tag;
		}
		
		public String toString() {
			return tag.getFileName();
		}
		
		public int compareTo(Object c) {
			PathTag temp = (PathTag)c;
			return this.tag.getFileName().compareTo(temp.tag.getFileName());
		}
	}

	private static class RootNode {

		private final MapHeader header;

		RootNode(final MapHeader header) {
			this.header = header;
		}

		public String toString() {
			return header.getDisplayName();
		}

	}
}
