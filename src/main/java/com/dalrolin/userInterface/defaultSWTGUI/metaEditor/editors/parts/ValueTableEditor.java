/*
 * Holds the state for a table of plugin values: a chunk index, the value list, metadata and
 * reflexive containers, an edit flag, an untyped HashMap, three SCCombo widgets and a skeleton
 * map. preBuildComponents, display and displayValues return nothing, and getValue,
 * getNumericalValue, readIndexValue and getNumericalValueData return values. Every one of these
 * seven methods ends by throwing java.lang.Error, so none returns normally. The four that declare
 * throws Exception force callers to handle a checked Exception, yet the Error escapes those
 * handlers.
 */
package com.dalrolin.userInterface.defaultSWTGUI.metaEditor.editors.parts;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.pluginSystem.Plugin;

import io.MetaDataContainer;
import io.ReflexiveDataContainer;

import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.widgets.SCCombo;

public class ValueTableEditor {
   
    /**
     * An int field starting at 0 until same-package code assigns it.
     */
    int chunkIndex;
    List<Plugin.Value> values;
    MetaDataContainer metaDataContainer;
    ReflexiveDataContainer reflexiveDataContainer;
    boolean editDev;
    /**
     * Keys and values are typed as Object, so nothing checks what is stored. Callers must cast the
     * result of get, and a wrong cast fails at run time with ClassCastException.
     */
    HashMap<Object,Object> valueInstanceByValue;
    
    /**
     * SCCombo comes from the org.eclipse.swt.widgets import. This field and the two below have no
     * initializer, so they are null until assigned.
     */
    SCCombo scriptIDComboBox;
    SCCombo onOffComboBox;
    SCCombo enumComboBox;
    /**
     * This Map is the imported com.dalrolin.halo.skeleton.Map, not java.util.Map, so adding a
     * java.util.Map import here would cause a name clash.
     */
    Map map;
      
    
    
    /**
     * Takes no arguments and ends by throwing java.lang.Error, so nothing runs after it in the
     * same call chain unless the caller catches Error or Throwable.
     */
    public void preBuildComponents(){
        throw new Error("Unresolved compilation problems: \n\ttextBox cannot be resolved\n\tText cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n");
    }
    
    
    /**
     * Returns nothing and ends by throwing java.lang.Error, just as preBuildComponents does.
     */
    public void display(){
        throw new Error("Unresolved compilation problems: \n\tFillLayout cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tTable cannot be resolved to a type\n\tSWT cannot be resolved\n\tSWT cannot be resolved\n\ttable cannot be resolved or is not a field\n\tTableColumn cannot be resolved to a type\n\tTableColumn cannot be resolved to a type\n\ttable cannot be resolved\n\tSWT cannot be resolved\n\tTableColumn cannot be resolved to a type\n\tTableColumn cannot be resolved to a type\n\ttable cannot be resolved\n\tSWT cannot be resolved\n\tTableColumn cannot be resolved to a type\n\tTableColumn cannot be resolved to a type\n\ttable cannot be resolved\n\tSWT cannot be resolved\n\tTableColumn cannot be resolved to a type\n\tTableColumn cannot be resolved to a type\n\ttable cannot be resolved\n\tSWT cannot be resolved\n\tTableColumn cannot be resolved to a type\n\tTableColumn cannot be resolved to a type\n\ttable cannot be resolved\n\tSWT cannot be resolved\n\teditor cannot be resolved\n\tTableEditor cannot be resolved to a type\n\ttable cannot be resolved\n\teditor cannot be resolved\n\tSWT cannot be resolved\n\teditor cannot be resolved\n\teditor cannot be resolved\n\tvalueColumn cannot be resolved or is not a field\n\ttable cannot be resolved\n\tSelectionAdapter cannot be resolved to a type\n");
    }
    
    /**
     * Declares throws Exception, so callers need a try block or their own throws clause. The Error
     * actually thrown is unchecked and bypasses catch (Exception).
     */
    public Object getValue(int offset, int type) throws Exception{
        throw new Error("Unresolved compilation problem: \n");
    }
    
    
    /**
     * Takes no arguments and returns nothing, and it ends by throwing java.lang.Error.
     */
    public void displayValues(){
        throw new Error("Unresolved compilation problems: \n\tvaluesByTableItem cannot be resolved or is not a field\n\tTableItem cannot be resolved to a type\n\tTableItem cannot be resolved to a type\n\tTableItem cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n\tvaluesByTableItem cannot be resolved or is not a field\n\tTableItem cannot be resolved to a type\n\tTableItem cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n\tvaluesByTableItem cannot be resolved or is not a field\n\tTableItem cannot be resolved to a type\n\tTableItem cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n\tvaluesByTableItem cannot be resolved or is not a field\n\tTableItem cannot be resolved to a type\n\tTableItem cannot be resolved to a type\n\ttable cannot be resolved or is not a field\n\tSWT cannot be resolved\n");
    }
    
    
    /**
     * Takes a Plugin.NumericalValue and is declared to return a String. It ends by throwing
     * java.lang.Error, so no String is ever returned.
     */
    public String getNumericalValue(Plugin.NumericalValue nv) throws Exception{
        throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * Takes a Plugin.IndexValue and is declared to return Object. It ends by throwing
     * java.lang.Error instead.
     */
    public Object readIndexValue(Plugin.IndexValue iv) throws Exception{
        throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * Takes a Plugin.NumericalValue and is declared to return Object. Like getNumericalValue, it
     * ends by throwing java.lang.Error despite its throws Exception clause.
     */
    public Object getNumericalValueData(Plugin.NumericalValue nv) throws Exception{
        throw new Error("Unresolved compilation problem: \n");
    }
    
}
