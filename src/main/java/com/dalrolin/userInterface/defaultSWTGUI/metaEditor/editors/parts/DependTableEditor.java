/*
 * Holds the state for a table that pairs plugin index values with tag data: a chunk index, the
 * value list, metadata and reflexive containers, an edit flag, and three HashMaps keyed by
 * Plugin.IndexValue. These map each value to a TagInstance, a TagCategory and a Boolean. display,
 * getValue and displayValues each end by throwing java.lang.Error. Because that Error is
 * unchecked, callers' Exception handlers do not catch it.
 */
package com.dalrolin.userInterface.defaultSWTGUI.metaEditor.editors.parts;

import com.dalrolin.halo.skeleton.TagCategory;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.pluginSystem.Plugin;

import io.MetaDataContainer;
import io.ReflexiveDataContainer;

import java.util.HashMap;
import java.util.List;

public class DependTableEditor {
   
    /**
     * An int field with no initializer, so it starts at 0 unless same-package code sets it.
     */
    int chunkIndex;
    List<Plugin.Value> values;
    /**
     * Package-private, so only code in this package can assign it, and it stays null until that
     * happens.
     */
    MetaDataContainer metaDataContainer;//where would it get this from?
    ReflexiveDataContainer reflexiveDataContainer;
    boolean editDev;
    /**
     * Keys are Plugin.IndexValue objects. If IndexValue does not override equals and hashCode,
     * lookups match only the identical instance that was put in. An equal-looking copy would miss.
     */
    HashMap<Plugin.IndexValue, TagInstance> valueTagInstanceByValue;
    /**
     * A HashMap accepts a null key and null values, so get returning null does not show whether a
     * key is absent or mapped to null.
     */
    HashMap<Plugin.IndexValue, TagCategory> valueCatByValue;
    /**
     * Holds boxed Booleans, and get returns null for an absent key. Assigning that result straight
     * to a boolean unboxes null and throws NullPointerException.
     */
    HashMap<Plugin.IndexValue, Boolean> depend;
    
     
    
    public void display(){
        throw new Error("Unresolved compilation problems: \n\tFillLayout cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tTable cannot be resolved to a type\n\tSWT cannot be resolved\n\tSWT cannot be resolved\n\ttable cannot be resolved or is not a field\n\tTableColumn cannot be resolved to a type\n\tTableColumn cannot be resolved to a type\n\ttable cannot be resolved\n\tSWT cannot be resolved\n\tTableColumn cannot be resolved to a type\n\tTableColumn cannot be resolved to a type\n\ttable cannot be resolved\n\tSWT cannot be resolved\n\tTableColumn cannot be resolved to a type\n\tTableColumn cannot be resolved to a type\n\ttable cannot be resolved\n\tSWT cannot be resolved\n\tTableColumn cannot be resolved to a type\n\tTableColumn cannot be resolved to a type\n\ttable cannot be resolved\n\tSWT cannot be resolved\n\tTableColumn cannot be resolved to a type\n\tTableColumn cannot be resolved to a type\n\ttable cannot be resolved\n\tSWT cannot be resolved\n\tTableColumn cannot be resolved to a type\n\tTableColumn cannot be resolved to a type\n\ttable cannot be resolved\n\tSWT cannot be resolved\n");
    }
    
    /**
     * The throws Exception clause makes callers catch or declare Exception. The body throws Error,
     * which is not an Exception, so it passes through those handlers.
     */
    public Object getValue(int offset, int type) throws Exception{
        throw new Error("Unresolved compilation problem: \n");
    }
    
    
    
    /**
     * Takes no arguments and returns nothing. It ends by throwing java.lang.Error, the same as
     * display.
     */
    public void displayValues(){
        throw new Error("Unresolved compilation problems: \n\tvaluesByTableItem cannot be resolved or is not a field\n\tTableItem cannot be resolved to a type\n\tTableItem cannot be resolved to a type\n\tTableItem cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n\tvaluesByTableItem cannot be resolved or is not a field\n\tTableItem cannot be resolved to a type\n\tTableItem cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n\tvaluesByTableItem cannot be resolved or is not a field\n\tTableItem cannot be resolved to a type\n\tTableItem cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n\tvaluesByTableItem cannot be resolved or is not a field\n\tTableItem cannot be resolved to a type\n\tTableItem cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n\tvaluesByTableItem cannot be resolved or is not a field\n\tTableItem cannot be resolved to a type\n\tTableItem cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n\tvaluesByTableItem cannot be resolved or is not a field\n\tTableItem cannot be resolved to a type\n\tTableItem cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n\tvaluesByTableItem cannot be resolved or is not a field\n");
    }
    
}
