/*
 * Presents a map's tags grouped by category: the root's children are the tag store's category
 * list, and each category's children are its tags. The constructor sorts that category list in
 * place, so the order is shared with every other user of the tag store, and it also sorts the tags
 * within each category.
 */
package com.dalrolin.userInterface.defaultSwingGUI.tree;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.MapHeader;
import com.dalrolin.halo.skeleton.TagCategory;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.halo.skeleton.TagStore;

import java.util.Collections;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TagTypeTreeModel implements TreeModel {

	public Map map;

	RootNode root;

	TagStore tagStore;

	public TagTypeTreeModel(Map map) {
		this.map = map;

		tagStore = this.map.getTagStore();

		root = new RootNode(map.getMapHeader());

		Collections.sort(tagStore.categoryList);

		for (int i = 0; i < tagStore.categoryList.size(); i++) {
			tagStore.categoryList.get(i).sortTags();
		}

	}

	public void addTreeModelListener(TreeModelListener l) {

	}

	/**
	 * A new TagCover wrapper is created on every call, so nodes for the same tag are not identical
	 * objects; getIndexOfChild therefore compares by the wrapped tag. The label is the tag's full
	 * path.
	 */
	public Object getChild(Object parent, int index) {

		if (parent instanceof RootNode) {
			return tagStore.categoryList.get(index);
		} else if (parent instanceof TagCategory) {
			TagCategory cate = (TagCategory) parent;

			final TagInstance tag = cate.getTag(index);

			return new TagTree.TagCover() {

				public TagInstance getTag() {
					return tag;
				}

				public String toString() {

					return tag.path;
				}

			};

		} else if (parent instanceof TagInstance) {
			return null;
		} else {
			throw new IllegalArgumentException("unexpected parent (" + parent
					+ ")");
		}

	}

	public int getChildCount(Object parent) {
		if (parent instanceof RootNode) {
			return tagStore.categoryList.size();
		} else if (parent instanceof TagCategory) {
			TagCategory cate = (TagCategory) parent;

			return cate.tags.size();
		} else if (parent instanceof TagInstance || parent instanceof TagTree.TagCover) {
			return 0;
		} else {
			throw new IllegalArgumentException("unexpected parent (" + parent
					+ ")");
		}
	}

	/**
	 * Any parent and child pairing other than root with category, or category with cover, throws
	 * IllegalStateException.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		if (parent instanceof RootNode && child instanceof TagCategory) {
			return tagStore.categoryList.indexOf((TagCategory) child);
		} else if (parent instanceof TagCategory
				&& child instanceof TagTree.TagCover) {
			TagCategory category = (TagCategory) parent;
			TagTree.TagCover tagCover = (TagTree.TagCover) child;

			return category.indexOf(tagCover.getTag());
		} else {
			throw new IllegalStateException();
		}
	}

	public Object getRoot() {
		return root;
	}

	public boolean isLeaf(Object node) {
		if (node instanceof TagTree.TagCover) {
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
	 * Root object that only supplies the map header's display name as the label.
	 */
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
