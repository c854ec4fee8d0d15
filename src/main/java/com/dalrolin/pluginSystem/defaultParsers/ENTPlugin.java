/*
 * Converts between XML plugin definitions and Plugin objects, in both directions. Reading parses
 * the stream with external entities and DTD loading turned off, builds the main Reversion from the
 * root element, then walks child elements in order; each tag becomes a Value placed at a running
 * byte offset, and "struct" tags recurse into their own Reflexive. Writing reverses this through
 * XMLWriter: reversions first, then values sorted and laid out by offset, with "unused" elements
 * filling any gaps. The static helpers share no state; the offset is threaded through return
 * values and locals.
 */
package com.dalrolin.pluginSystem.defaultParsers;

import com.obnetor.extendedUtils.NumericalParsers;
import com.dalrolin.pluginSystem.MetaPluginLibaryInstance;
import com.dalrolin.pluginSystem.Plugin;
import com.dalrolin.pluginSystem.Plugin.IndexValue;
import com.dalrolin.pluginSystem.Plugin.NumericalValue;
import com.dalrolin.pluginSystem.Plugin.OptionValue;
import com.dalrolin.pluginSystem.Plugin.OptionValue.Option;
import com.dalrolin.pluginSystem.Plugin.Reflexive;
import com.dalrolin.pluginSystem.Plugin.Reversion;
import com.dalrolin.pluginSystem.Plugin.StringValue;
import com.dalrolin.pluginSystem.Plugin.Value;
import com.belreLia.XMLWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class reads and converts these ent plugin files into the Plugin class.
 */
public class ENTPlugin implements MetaPluginLibaryInstance
{

	@Override
	public Plugin getPlugin(InputStream in) {
		// Stays null if parsing fails; if reading fails after construction, the partly filled
		// plugin is returned instead, because exceptions are only printed.
		Plugin plugin = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//do not resolve external entities or DTDs from plugin files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			
			// The root's "class" attribute supplies the plugin type; without it the type falls
			// back to the root's whole text content.
			Reversion mainReversion = readReversion(root);
			plugin = new Plugin("IFP_PLUGIN",mainReversion.type,mainReversion);
			
			// A null Reflexive means top-level values go into plugin.values, and revision children
			// are added to the plugin.
			readElements(root,null,plugin);
			// Closed only on success; on an exception the stream is left open.
			in.close();
		}catch(Exception ex){ex.printStackTrace();}
		return plugin;
	}

	@Override
	public void writePlugin(Plugin plugin, OutputStream out) {
		try
		{
			XMLWriter writer = new XMLWriter("plugin",4);
			// A header size of -1 means none: no attribute here, and writeTags adds no trailing
			// padding.
			if(plugin.headerSize != -1)
				writer.addAttr("headersize",String.valueOf(plugin.headerSize));
			
			writeReversion(writer,plugin.mainReversion,true);
			for(int i = 0; i < plugin.reversions.size(); i++)
			{
				writeReversion(writer,plugin.reversions.get(i),false);
			}
			writeTags(writer,plugin.values,plugin.headerSize);
			writer.closeDocument();
			writer.writeOut(out);
			
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * The main reversion's attributes go on the open root element, with its type as "class"; other
	 * reversions become child revision elements, the name the reader knows, with the type as their
	 * text.
	 */
	public static void writeReversion(XMLWriter writer , Reversion reversion, boolean mainReversion)
	{
		// Only non-main reversions get their own element; the main one writes onto the root
		// element already open in the writer.
		if(!mainReversion)
		writer.startElement("revision");
		writer.addAttr("author", reversion.getAuthor());
		if(mainReversion)
			writer.addAttr("class", reversion.getType());
		else
			writer.setText(reversion.getType());
		writer.addAttr("version", reversion.getVersion());
		if(!mainReversion)
		writer.endElement();
	}
	
	/**
	 * Appends indent copies of two spaces, then the element and a newline; a null element leaves
	 * only the spaces.
	 */
	public static void addNode(Element parent , Element element , Document doc,int indent)
	{
		for(int i = 0; i != indent; i++)
		{
			Text space = doc.createTextNode("  ");
			parent.appendChild(space);
		}
		if(element != null)
		{
		parent.appendChild(element);
		Text extra = doc.createTextNode("\n");
		parent.appendChild(extra);
		}
	}
	
	/**
	 * Writes values at one nesting level and tracks the next expected byte offset in
	 * writtingOffset, so gaps and tail space can be written as "unused". size is the chunk size to
	 * pad up to, or -1 for none.
	 */
	public static void writeTags(XMLWriter writer,List<Value> values, int size)
	{
		int writtingOffset = 0;
		// Sorts the caller's list in place using Value's own ordering; the gap arithmetic below
		// expects that ordering to put lower offsets first.
		Collections.sort(values);
		boolean writtenNode = true;
		for(int i = 0; i < values.size(); i++)
		{
			Value value = values.get(i);
			writtenNode = true;
			// Values with offset -1 have no place in the layout and are not written.
			if(value.getOffset() == -1) continue;
			
			// Fills a gap with padding: a value at offset 10 while writtingOffset is 6 produces an
			// unused element of size 4.
			if(value.getOffset() != writtingOffset)
			{
				writer.startElement("unused");
				writer.addAttr("default", "0");
				writer.addAttr("size", String.valueOf(value.getOffset() - writtingOffset));
				writtingOffset = value.getOffset();
				writer.endElement();
			}
			if(value instanceof Reflexive)
			{
				Reflexive reflexive = (Reflexive)value;
				if(reflexive.getType() == Reflexive.TYPEREFLEXIVE)
				{
					writer.startElement("struct");
					writer.addAttr("size", String.valueOf(reflexive.getChunkSize()));
					//childs
					writeTags(writer,reflexive.values,reflexive.chunkSize);
					// A struct takes 8 bytes in its parent, whatever its chunk size.
					writtingOffset += 8;
				}else
				{
					writtenNode = false;
				}
			}else if(value instanceof NumericalValue)
			{
				NumericalValue nv = (NumericalValue)value;
				// Type codes 0, 1, 2, 4 and 6 are written; any other code writes nothing and
				// leaves the offset where it was.
				switch(nv.getType())
				{
				case 0:
					if(nv.isSigned())
					writer.startElement("byte");
					else
					writer.startElement("ubyte");
					writtingOffset++;
					break;
				case 1:
					if(nv.isSigned())
					writer.startElement("short");
					else
					writer.startElement("ushort");
					writtingOffset+=2;
					break;
				case 2:
					if(nv.isSigned())
						writer.startElement("int");
					else
					writer.startElement("uint");
					writtingOffset += 4;
					break;
				case 4:
					writer.startElement("float");
					writtingOffset += 4;
					break;
				case 6:
					writer.startElement("undefined");
					writtingOffset+=4;
					break;
				default:
					writtenNode = false;
				}
			}else if(value instanceof IndexValue)
			{
				IndexValue iv = (IndexValue)value;
				if(iv.getType() == IndexValue.TYPESCRIPTID)
				{
					writer.startElement("stringid");
					writtingOffset += 4;
				}else if(iv.getType() == IndexValue.TYPETAG)
				{
					writer.startElement("tag");
					writtingOffset += 4;
				}else if(iv.getType() == IndexValue.TYPEID)
				{
					writer.startElement("id");
					writtingOffset += 4;
				}else
					writtenNode = false;
			}else if(value instanceof OptionValue)
			{
				OptionValue ov = (OptionValue)value;
				if(ov.getType() == OptionValue.TYPEENUM16)
				{
					writer.startElement("enum16");
					writtingOffset+= 2;
				}else if(ov.getType() == OptionValue.TYPEENUM32)
				{
					writer.startElement("enum");
					writtingOffset += 4;
				}else if(ov.getType() == OptionValue.TYPEBITMASK8)
				{
					writer.startElement("bitmask8");
					writtingOffset++;
				}else if(ov.getType() == OptionValue.TYPEBITMASK16)
				{
					writer.startElement("bitmask16");
					writtingOffset+=2;
				}else if(ov.getType() == OptionValue.TYPEBITMASK32)
				{
					writer.startElement("bitmask");
					writtingOffset += 4;
				}else
					writtenNode = false;
				
				// Each option becomes a child element holding its name and value as stored.
				for(int j = 0; j < ov.getOptionCount(); j++)
				{
					OptionValue.Option option = ov.getOption(j);
					writer.startElement("option");
					writer.addAttr("name", option.getName());
					writer.addAttr("value", String.valueOf(option.getValue()));
					writer.endElement();
				}
				
			}else if(value instanceof StringValue)
			{
				StringValue sv = (StringValue)value;
				// Reversed strings and unmatched string types are skipped, and the offset is not
				// advanced for them.
				if(!sv.isReversed())
				{
					if(sv.getType()==StringValue.TYPESTRING32)
					{
						writer.startElement("string32");
						writtingOffset+=32;
					}else if(sv.getType()==StringValue.TYPESTRING256)
					{
						writer.startElement("string256");
						writtingOffset+=256;
					}else if(sv.getType()==StringValue.TYPEUNICODE64)
					{
						writer.startElement("unicode64");
						writtingOffset+=64;
					}else if(sv.getType()==StringValue.TYPEUNICODE256)
					{
						writer.startElement("unicode256");
						writtingOffset+=256;
					}else
						writtenNode = false;
				}else
					writtenNode = false;
			}
			
			if(writtenNode)
			{
				writeAttrs(writer,value);
				writer.endElement();
			}
		}
		// Trailing space up to the given size is written as unused, so a 20-byte chunk whose
		// values end at 16 gets 4 bytes of padding; a size of -1 (no header size) gets none.
		if(size != -1 && writtingOffset!=size)
		{
			writer.startElement("unused");
			writer.addAttr("default","0");
			writer.addAttr("size",String.valueOf(size-writtingOffset));
			writer.endElement();
		}
	}
	
	/**
	 * name, visible and offset are always written; the hint is written as "label" only when it is
	 * non-empty.
	 */
	public static void writeAttrs(XMLWriter writer , Value value)
	{
		writer.addAttr("name", value.getName());
		writer.addAttr("visible",String.valueOf(value.isVisible()));
		writer.addAttr("offset", String.valueOf(value.getOffset()));
		if(value.hint != null && !value.hint.equals(""))
		{
			writer.addAttr("label",value.hint);
		}
	}
	
	
	/**
	 * reads in data for a plugin element node
	 */
	public static int readElements(Element elem , Reflexive head, Plugin plugin)
	{
		// Offsets start at 0 for each level, and the returned total is the level's byte size
		// including unused gaps; for a struct it becomes the chunk size.
		int offset = 0;
		List<Element> elements = getElements(elem);
		HashMap<String,Value> tempCheck = new HashMap<String,Value>();
		for(int i = 0; i < elements.size(); i++)
		{
			offset = readTags(elements.get(i),head,plugin,offset,tempCheck);
		}
		return offset;
	}
	public static List<Element> getElements(Element elem)
	{
		List<Element> elements = new ArrayList<Element>();
		// Only element children are kept, in document order; text such as whitespace and comments
		// is skipped.
		for(Node node = elem.getFirstChild(); node != null; node = node.getNextSibling())
		{
			switch(node.getNodeType())
			{
			case Node.ELEMENT_NODE:
				elements.add((Element)node);
				break;
			}
		}
		return elements;
	}
	
	
	/**
	 * Returns the offset just past this element: an int at offset 12 returns 16, and an unused
	 * element of size 4 at 12 returns 16 as well. Values are attached to the Reflexive if given,
	 * otherwise to the plugin.
	 */
	public static int readTags(Element elem,Reflexive reflexive,Plugin plugin,int offset,HashMap<String,Value> tempCheck)
	{
		// The owner passed to each new Value is the enclosing struct, or the plugin at top level.
		Object parent = reflexive==null?plugin:reflexive;
		String tag = elem.getTagName();
		int size = offset;
		Value temp = null;
		
		Atts attrs = getAttrs(elem);
		
		//checking if name is basic and other names being the same
		if(attrs.getName().toLowerCase().equals("unknown"))
			attrs.name += String.valueOf(offset);
		Value check = tempCheck.get(attrs.name);	
		while(check != null)
		{
			attrs.name += " *2";	
		}
		
		//read in data for value now
		if(tag.equals("undefined"))
		{
			temp = new NumericalValue(offset,attrs.getName(),attrs.isVisible(),parent,NumericalValue.TYPEUNKNOWN,true);
			size += 4;
		}else if(tag.equals("float"))
		{
			temp = new NumericalValue(offset,attrs.getName(),attrs.isVisible(),parent,NumericalValue.TYPEFLOAT,true);
			size += 4;
		}else if(tag.equals("unused"))
		{
			// Padding creates no Value; it only moves the offset forward.
			size += (int)attrs.getSize();
		}else if(tag.equals("struct"))
		{
			Reflexive reflexiveChild = new Reflexive(offset,attrs.getName(),Reflexive.TYPEREFLEXIVE,attrs.isVisible(),parent);
			// The child struct's own offsets restart at 0; whatever total they reach becomes its
			// chunk size, while the parent still advances by 8.
			int chunkSize = readElements(elem,reflexiveChild,plugin);
			reflexiveChild.chunkSize = chunkSize;
			temp = reflexiveChild;
			size += 8;
		}else if(tag.equals("stringid"))
		{
			temp = new IndexValue(offset , attrs.getName() , attrs.isVisible(), parent , IndexValue.TYPESCRIPTID);
			size+=4;
		}else if(tag.equals("script"))
		{
			temp = new IndexValue(offset , attrs.getName() , attrs.isVisible(), parent , IndexValue.TYPESCRIPTID);
			size+=4;
		}else if(tag.equals("tag"))
		{
			temp = new IndexValue(offset , attrs.getName() , attrs.isVisible(), parent , IndexValue.TYPETAG);
			size+=4;
		}else if(tag.equals("id"))
		{
			temp = new IndexValue(offset , attrs.getName() , attrs.isVisible(), parent , IndexValue.TYPEID);
			size+=4;
		}else if(tag.equals("bitmask"))
		{
			OptionValue optionValue = new OptionValue(offset,attrs.getName(),attrs.isVisible(),parent,OptionValue.TYPEBITMASK32,true);
			readOptions(elem,optionValue);
			temp = optionValue;
			size += 4;
		}else if(tag.equals("bitmask32"))
		{
			OptionValue optionValue = new OptionValue(offset,attrs.getName(),attrs.isVisible(),parent,OptionValue.TYPEBITMASK32,true);
			readOptions(elem,optionValue);
			temp = optionValue;
			size += 4;
		}else if(tag.equals("bitmask16"))
		{
			OptionValue optionValue = new OptionValue(offset,attrs.getName(),attrs.isVisible(),parent,OptionValue.TYPEBITMASK16,true);
			readOptions(elem,optionValue);
			temp = optionValue;
			size+= 2;
		}else if(tag.equals("bitmask8"))
		{
			OptionValue optionValue = new OptionValue(offset,attrs.getName(),attrs.isVisible(),parent,OptionValue.TYPEBITMASK8,true);
			readOptions(elem,optionValue);
			temp = optionValue;
			size++;
		}else if(tag.equals("enum"))
		{
			OptionValue optionValue = new OptionValue(offset,attrs.getName(),attrs.isVisible(),parent,OptionValue.TYPEENUM32,true);
			readOptions(elem,optionValue);
			temp = optionValue;
			size+=4;
		}else if(tag.equals("enum32"))
		{
			OptionValue optionValue = new OptionValue(offset,attrs.getName(),attrs.isVisible(),parent,OptionValue.TYPEENUM32,true);
			readOptions(elem,optionValue);
			temp = optionValue;
			size+=4;
		}else if(tag.equals("enum16"))
		{
			OptionValue optionValue = new OptionValue(offset,attrs.getName(),attrs.isVisible(),parent,OptionValue.TYPEENUM16,true);
			readOptions(elem,optionValue);
			temp = optionValue;
			size += 2;
		}else if(tag.equals("byte"))
		{
			temp = new NumericalValue(offset,attrs.getName(),attrs.isVisible(),parent,NumericalValue.TYPEBYTE,true);
			size++;
		}else if(tag.equals("ubyte"))
		{
			temp = new NumericalValue(offset,attrs.getName(),attrs.isVisible(),parent,NumericalValue.TYPEBYTE,false);
			size++;
		}else if(tag.equals("short"))
		{
			temp = new NumericalValue(offset,attrs.getName(),attrs.isVisible(),parent,NumericalValue.TYPESHORT,true);
			size+=2;
		}else if(tag.equals("ushort"))
		{
			temp = new NumericalValue(offset,attrs.getName(),attrs.isVisible(),parent,NumericalValue.TYPESHORT,false);
			size += 2;
		}else if(tag.equals("int"))
		{
			temp = new NumericalValue(offset,attrs.getName(),attrs.isVisible(),parent,NumericalValue.TYPEINT,true);
			size += 4;
		}else if(tag.equals("uint"))
		{
			temp = new NumericalValue(offset,attrs.getName(),attrs.isVisible(),parent,NumericalValue.TYPEINT,false);
			size += 4;
		}else if(tag.equals("string32"))
		{
			temp = new StringValue(offset,attrs.getName(),attrs.isVisible(),parent,StringValue.TYPESTRING32,false);
			size += 32;
		}else if(tag.equals("string256"))
		{
			temp = new StringValue(offset,attrs.getName(),attrs.isVisible(),parent,StringValue.TYPESTRING256,false);
			size+=256;
		}else if(tag.equals("unicode64"))
		{
			temp = new StringValue(offset,attrs.getName(),attrs.isVisible(),parent,StringValue.TYPEUNICODE64,false);
			size+= 64;
		}else if(tag.equals("unicode256"))
		{
			temp = new StringValue(offset,attrs.getName(),attrs.isVisible(),parent,StringValue.TYPEUNICODE256,false);
			size+= 256;
		}else if(tag.equals("revision"))
		{
			//add reversion if we are adding to a plugin
			if(plugin != null) plugin.addReversion(readReversion(elem));
		}else
			System.out.println("extra tag found = " + tag);
		
		if(temp != null)
		{
			// Unrecognized tags, unused and revision leave temp null, so nothing is added for
			// them.
			temp.hint = attrs.hint;
			
			if(reflexive != null)
			reflexive.values.add(temp);
			else
			plugin.values.add(temp);
		}
		return size;
	}
	
	/**
	 * Turns each option's bit position into its mask value by doubling from 1: position 3 becomes
	 * 8, and position 0 becomes 1.
	 */
	public static void unfixOptions(OptionValue ov)
	{
		for(int i = 0; i < ov.getOptionCount(); i++)
		{
			OptionValue.Option option = ov.getOption(i);
			long bitValue = 1;
			for(int j = 0; j < option.value; j++)
			{
				bitValue *= 2;
			}
			option.value = bitValue;
		}
	}
	
	/**
	 * The inverse of unfixOptions: doubles a counter from 1 until it equals the option value and
	 * stores the number of doublings, so a value of 8 becomes 3.
	 */
	public static void fixOptions(OptionValue ov)
	{
		for(int i = 0; i < ov.getOptionCount(); i++)
		{
			OptionValue.Option option = ov.getOption(i);
			byte bitplacement = 0;
			long value = option.getValue();
			long counter = 1;
			
			while(value != counter)
			{
				counter*=2;
				bitplacement++;
				
				//make sure bit placement isn't higher than the option value size allows
				if(ov.getType() == OptionValue.TYPEBITMASK32 && bitplacement > 32)
				{
					ov.options.remove(option);
					break;
				}
				if(ov.getType() == OptionValue.TYPEBITMASK16 && bitplacement > 16)
				{
					ov.options.remove(option);
					break;
				}
			}
			option.value = bitplacement;
		}
	}
	
	/**
	 * Reads "option" children into the OptionValue; any other child tag is printed and ignored.
	 */
	public static void readOptions(Element elem , OptionValue optionValue)
	{
		List<Element> elements = getElements(elem);
		HashMap<String,Option> temp = new HashMap<String,Option>();
		
		for(int i = 0; i < elements.size(); i++)
		{
			Element element = elements.get(i);
			if(element.getTagName().equals("option"))
			{
				Atts attr = getAttrs(element);
				// An option's "value" attribute is carried in Atts.size by getAttrs.
				long trueValue = attr.getSize();
				// Options named "unknown" in any case get their value appended, so "unknown" with
				// value 4 becomes "unknown4".
				if(attr.name.toLowerCase().equals("unknown"))
				{
					attr.name += String.valueOf(trueValue);
				}
				
				Option check = temp.get(attr.name);
				while(check != null)
				{
					attr.name += " 2";
					check = temp.get(attr.name);
				}
				
				Option option = optionValue.createOption(trueValue, attr.getName(), attr.isVisible());
				optionValue.addOption(option);
			}else
				System.out.println("extra tag :" + element.getTagName());
		}
	}
	
	/**
	 * This will return a reversion set from the xmlElement
	 */
	public static Reversion readReversion(Element node)
	{
		
		String type = null;
		String author = null;
		String version = null;
		
		NamedNodeMap attrs = node.getAttributes();
		
		// The text content is the type for revision elements; a "class" attribute, as on the root
		// element, overrides it.
		type = node.getTextContent();
		
	    int len = attrs.getLength();
	    for (int i = 0; i < len; i++) {

	      Attr attr = (Attr) attrs.item(i);

	      String name = attr.getName();
	      String value = attr.getValue();
	      //read data
	      if("author".equals(name))
	      {
	    	  author = value;
	      } else if("version".equals(name))
	      {
	    	  version = value;
	      } else if("class".equals(name))
	      {
	    	  type = value;
	      }
	    }

	    // Attributes that are missing stay null in the Reversion.
	    return new Reversion(type,version,author);
	}
	/**
	 * Holds the attributes read from one element by getAttrs: name, hint, visibility, a numeric
	 * size that may also carry an option value, and the "label" text.
	 */
	public static class Atts{
		String name,hint;
		String indexValueName;
		boolean visible;
		long size;
		public Atts(String name , String hint , boolean visible, long size, String indexValueName)
		{
			this.name = name;
			this.hint = hint;
			this.visible = visible;
			this.size = size;
			this.indexValueName = indexValueName;
		}
		public String getName() {return name;}
		public boolean isVisible() {return visible;}
		public long getSize() {return size;}
	}
	/**
	 * This will return the name , visibility , and data value size defined in the element node
	 */
	public static Atts getAttrs(Element elem)
	{
		// Defaults when an attribute is absent: an empty name, hint and label, visible true, and
		// size 0.
		String label = "", hint = "", indexValueName = "";
		boolean visible = true;
		long size = 0;
		NamedNodeMap attrs = elem.getAttributes();
		int len = attrs.getLength();
	    for (int i = 0; i < len; i++) {
	    	  Attr attr = (Attr) attrs.item(i);

		      String name = attr.getName();
		      String value = attr.getValue();
		      //read data from element
		      
		      if("name".equals(name))
		      {
		    	  label = value;
		      }else if("visible".equals(name))
		      {
		    	  // Boolean.parseBoolean gives false for anything but "true" in any case.
		    	  visible = Boolean.parseBoolean(value);
		      }else if("size".equals(name))
		      {
		    	  size = NumericalParsers.parseInt(value);
		      }else if("value".equals(name))
		      {
		    	  // "size" and "value" fill the same field; if an element has both, whichever is
		    	  // read later wins.
		    	  size = NumericalParsers.parseLong(value);
		      }else if("label".equals(name))
		      {
		    	  // The "label" attribute is kept apart from the hint; readTags copies only the
		    	  // hint onto the Value.
		    	  indexValueName = value;
		      }else if("hint".equals(name))
		      {
		    	  hint = value;
		      }

	      } 
		return new Atts(label,hint,visible,size,indexValueName);
	}
	
	
	
}
