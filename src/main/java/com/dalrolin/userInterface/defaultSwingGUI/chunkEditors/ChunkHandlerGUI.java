/*
 * Shows a ChunkHandler's chunks as children of a "Chunks" root in the left tree. A double click on
 * a chunk builds a nested tree of its reflexives and their child chunks in the right-hand upper
 * tree, with sidePanel below it. displayThings can be called again to rebuild the list, and each
 * call swaps in a fresh click listener.
 */
package com.dalrolin.userInterface.defaultSwingGUI.chunkEditors;

import com.dalrolin.ChunkHandler;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ChunkHandlerGUI extends JPanel {

	public ChunkHandler chunkHandler;
	
	JTree chunkTree;
	JPanel sidePanel;
	JTree details;
	
	
	MouseAdapter mainListener;
	MouseAdapter secondListener;
	
	public ChunkHandlerGUI(ChunkHandler chunks){
		super(new BorderLayout());
		
		chunkHandler = chunks;
		chunkTree = new JTree();
		details = new JTree();
		sidePanel = new JPanel();
		
		JSplitPane leftNRight = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(details), sidePanel);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(chunkTree), leftNRight), BorderLayout.CENTER);
		displayThings();
	}
	
	public void displayThings(){
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("Chunks");
		DefaultTreeModel model = new DefaultTreeModel(top);
		
		for(int i = 0; i < chunkHandler.chunks.size(); i++){
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(chunkHandler.chunks.get(i));
			top.add(node);
		}
		chunkTree.setModel(model);
		
		// Removing the previous listener keeps repeated calls from stacking handlers that would
		// each fire on one double click; on the first call mainListener is null, which Swing's
		// removeMouseListener ignores.
		chunkTree.removeMouseListener(mainListener);
		
		mainListener = new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if(e.getClickCount() == 2){
					TreePath path = chunkTree.getPathForLocation(e.getX(), e.getY());
					if(path != null){
						Object last = path.getLastPathComponent();
						// The root holds a String, so skipping it avoids casting it to
						// UsableChunk; every other node in this flat tree wraps an entry of
						// chunks.
						if(last != top){
							DefaultMutableTreeNode node = (DefaultMutableTreeNode)last;
							
							setSelected((ChunkHandler.UsableChunk)node.getUserObject());
							
						}
					}
				}
				super.mouseClicked(e);
			}
		};
		chunkTree.addMouseListener(mainListener);
	}
	
	public void setSelected(ChunkHandler.UsableChunk usableChunk){
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(usableChunk);
		DefaultTreeModel model = new DefaultTreeModel(top);
		
		addNodes(top, usableChunk.chunk);
		
		details.setModel(model);
	}
	
	/**
	 * Recurses: each reflexive gets one child per chunk, labeled by its index j, and that node
	 * holds the chunk's own reflexives, so depth follows the data. For example, a chunk with one
	 * reflexive holding two chunks yields reflexive, then 0 and 1 beneath it; a chunk with no
	 * reflexives adds nothing.
	 */
	public void addNodes(DefaultMutableTreeNode top, ChunkHandler.Chunk parent){
		
		for(int i = 0; i < parent.reflexives.size(); i++){
			ChunkHandler.MappedReflexive mReflexive = parent.reflexives.get(i);
			DefaultMutableTreeNode reflexive = new DefaultMutableTreeNode(mReflexive);
			top.add(reflexive);
			for(int j = 0; j < mReflexive.chunks.size(); j++){
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(j);
				reflexive.add(node);
				addNodes(node, mReflexive.chunks.get(j));
			}
		}
		
		
	}
	
}
