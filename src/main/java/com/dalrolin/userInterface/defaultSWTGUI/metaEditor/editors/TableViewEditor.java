/*
 * showValues and showDepends take the same four arguments: a Layout, a MetaDataContainer, a chunk
 * index and a list of Plugin.Value. Each ends by throwing java.lang.Error, as do the methods of
 * the two nested classes. Layout is an inner class, so every Layout needs an enclosing
 * TableViewEditor and is created as editor.new Layout(). ReflexiveChunkPanel is static and can be
 * created on its own.
 */
package com.dalrolin.userInterface.defaultSWTGUI.metaEditor.editors;

import com.dalrolin.pluginSystem.Plugin;

import io.MetaDataContainer;
import io.MetaSever;

import java.util.List;

public class TableViewEditor {
    /**
     * Public and mutable, so code in any package can replace the container or flip editDev
     * directly.
     */
    public MetaSever.TagDataContainer tagDataContainer;
    public boolean editDev;
    Plugin plugin;
	
    public void showValues(final Layout layout, MetaDataContainer metaContainer, final int chunkIndex, List<Plugin.Value> values) {
        throw new Error("Unresolved compilation problems: \n\tThe method getMainPanel() is undefined for the type TableViewEditor.Layout\n\tSWT cannot be resolved\n\tThe method getMainPanel() is undefined for the type TableViewEditor.Layout\n\tSWT cannot be resolved\n");
    }
    
    public void showDepends(Layout layout, MetaDataContainer metaContainer, int chunkIndex, List<Plugin.Value> values) {
        throw new Error("Unresolved compilation problems: \n\tThe method getMainPanel() is undefined for the type TableViewEditor.Layout\n\tSWT cannot be resolved\n\tThe method getMainPanel() is undefined for the type TableViewEditor.Layout\n\tSWT cannot be resolved\n");
    }
    
    
    
    
    /**
     * Non-static, so each instance keeps a reference to the TableViewEditor that created it.
     */
    public class Layout{
        
        /**
         * An int field with no initializer, so it starts at 0.
         */
        int bigesetSize;
        
        public void validateMainPanel() {
            throw new Error("Unresolved compilation problem: \n\tmainPanel cannot be resolved or is not a field\n");
        }
        
        
        public void fixSplitter() {
            throw new Error("Unresolved compilation problem: \n\tsplitter cannot be resolved or is not a field\n");
        }
        
    }
    
    
    
    
    /**
     * Static nested, so it carries no reference to a TableViewEditor and is built with new
     * TableViewEditor.ReflexiveChunkPanel().
     */
    public static class ReflexiveChunkPanel{
        
        public void validateMainPanel() {
            throw new Error("Unresolved compilation problem: \n\tmainPanel cannot be resolved or is not a field\n");
        }
       
    }
    
}
