/*
 * Reads and writes a tag patch file: a fixed 2048-byte binary header, then the patch's value
 * changes as XML. toFile puts the header fields into a big-endian ByteBuffer, writes the XML built
 * by writeChange for each change, and closes the stream. readTagPatch reads the same fields back
 * in the same order and parses the XML into a TagPatch. Text fields are fixed-width, zero-padded
 * single-byte strings, so both sides must keep the same field order and widths.
 */
package halo.patching.meta.tagPatching;

import com.belreLia.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class ExportImportFile
{
	/**
	 * Magic bytes at the start of every file; readTagPatch rejects any other start.
	 */
	public final static byte[] fileType={'h','m','d','p'};
	/**
	 * The fields take 4+4+8+100+50+512+4+4+256+2 = 944 bytes; the rest of the header is zero
	 * padding.
	 */
	public final static int HEADERSIZE=2048;
	
	// # = SIZE
	// H = HEADER
	// C = CHANGES
	
	// H 
	/*
	 *  FILETYPE #4
	 *  MAPVERSION #4
	 *  DATE #8
	 *  PATCHNAME #100
	 *  CREATOR #50
	 *  DESCRIPTION #512
	 *  AMOUNT OF CHANGES #4
	 *  TAGTYPE #4
	 *  TAGPATH #256
	 *  DYNAMIC #2
	 *  
	 *  H is padded to HEADERSIZE
	 *  
	 *  C (XML)
	 */
	
	public static TagPatch readTagPatch(InputStream in )
			throws Exception
	{
		byte[] headerData=new byte[HEADERSIZE];
		in.read(headerData, 0, HEADERSIZE);
		ByteBuffer header=ByteBuffer.wrap(headerData);
		
		byte[] 	fileEXT=new byte[4];
		header.get(fileEXT);
		// A wrong magic gives null rather than an exception.
		if(!Arrays.equals(fileEXT, ExportImportFile.fileType))
			return null;
		
		int mapVersion=header.getInt();
		long date=header.getLong();
		String name=readStringFromByteBuffer(header, 100);
		String creator=readStringFromByteBuffer(header, 50);
		String description=readStringFromByteBuffer(header,512);
		int changesAmount=header.getInt();
		String tagType = readStringFromByteBuffer(header,4);
		String tagPath = readStringFromByteBuffer(header,256);
		// Only the value 1 means dynamic; any other short reads as false.
		boolean dynamic=header.getShort()==1;
		TagPatch tagPatch=new TagPatch(name, tagType, tagPath, mapVersion);
		tagPatch.creator=creator;
		tagPatch.description=description;
		tagPatch.datePatch=date;
		tagPatch.dynamic=dynamic;
		// The changes follow as XML, in the form writeChange gives them.
		Element root=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		List<Element> changes=XMLWriter.getElements(root);
		// Reads at most the count from the header, even if the XML holds more Change elements.
		for(int i=0;i<changes.size() && i<changesAmount;i++)
		{
			TagPatch.PathWay pathWay=new TagPatch.PathWay();
			Element data=null;
			for(Element part:XMLWriter.getElements(changes.get(i)))
			{
				if(part.getTagName().equals("PathWay"))
				{
					// Every child of PathWay is taken as a step whatever its tag name, which is
					// how the PathwayPart elements from writeChange are read.
					for(Element step:XMLWriter.getElements(part))
						pathWay.parts.add(new TagPatch.PathWayPart(Integer.parseInt(step.getAttribute("offset")),Integer.parseInt(step.getAttribute("chunkIndex")),Integer.parseInt(step.getAttribute("flexibilty")),step.getAttribute("name")));
				}else if(part.getTagName().equals("Data"))
					data=part;
			}
			// A Change with no Data child leaves data null and throws here; a missing numeric
			// attribute reads as an empty string and throws NumberFormatException.
			tagPatch.changes.add(new TagPatch.PatchValueChange(pathWay,Integer.parseInt(data.getAttribute("offset")),data.getAttribute("name"),data.getAttribute("oldValue"),data.getAttribute("newValue"),Integer.parseInt(data.getAttribute("flexibilty"))));
		}
		return tagPatch;
	}
	
	public static void toFile(OutputStream out,TagPatch tagPatch)
			throws Exception
	{
		// allocate zero-fills the buffer, so the padding and the string tails are zero.
		ByteBuffer header=ByteBuffer.allocate(HEADERSIZE);
		header.put(fileType,0,4);
		header.putInt(tagPatch.mapVersion);
		header.putLong(tagPatch.datePatch);
		header.put(stringToBytes(tagPatch.patchName,100),0,100);
		header.put(stringToBytes(tagPatch.creator,50),0,50);
		header.put(stringToBytes(tagPatch.description,512),0,512);
		// The count is the full list size, which matches the number of Change elements written
		// below.
		header.putInt(tagPatch.changes.size());
		header.put(stringToBytes(tagPatch.tagType,4),0,4);
		header.put(stringToBytes(tagPatch.tagPath,256),0,256);
		if(tagPatch.dynamic)
		{
		    header.putShort((short)1);
		}else
		{
		    header.putShort((short)0);
		}
		
		byte [] headerData=header.array();
		out.write(headerData, 0, headerData.length);
		out.flush();
		
		ArrayList<TagPatch.PatchValueChange> changes = tagPatch.changes;
		
		XMLWriter writer=new XMLWriter("Changes",4);
		for(int i=0;i<changes.size();i++)
		{
			writer.startElement("Change");
			writeChange(writer,changes.get(i));
			writer.endElement();
		}
		writer.closeDocument();
		
		ByteArrayOutputStream xmlOut= new ByteArrayOutputStream();
		writer.writeOut(xmlOut);
		xmlOut.flush();
		byte[] xmlData = xmlOut.toByteArray();
		out.write(xmlData,0,xmlData.length);
		out.flush();
		
		// Closes the caller's stream, so nothing more can be written to it afterwards.
		out.close();
	}
	
	public static void writeChange(XMLWriter writer,TagPatch.PatchValueChange patch)
	{
		writer.startElement("PathWay");
		for(int i=0;i<patch.pathWay.parts.size();i++)
		{
			writer.startElement("PathwayPart");
			TagPatch.PathWayPart part = patch.pathWay.parts.get(i);
			writer.addAttr("offset", String.valueOf(part.offset));
			writer.addAttr("chunkIndex",String.valueOf(part.chunkIndex));
			writer.addAttr("flexibilty", String.valueOf(part.flexibilty));
			writer.addAttr("name", part.name);
			writer.endElement();
		}
		
		writer.endElement();
		writer.startElement("Data");
		writer.addAttr("offset", String.valueOf(patch.offset));
		writer.addAttr("name",patch.name);
		writer.addAttr("oldValue",patch.oldValue);
		writer.addAttr("newValue", patch.newValue);
		writer.addAttr("flexibilty", String.valueOf(patch.flexibilty));
		writer.endElement();
	}
	
	/**
	 * Each char keeps only its low 8 bits. Shorter strings are zero-padded, and a string longer
	 * than size throws ArrayIndexOutOfBoundsException, e.g. a 101-char name for the 100-byte
	 * field.
	 */
	public static byte[] stringToBytes(String string,int size)
	{
		byte[] data=new byte[size];
		for(int i=0;i<string.length();i++)
		{
			data[i]=(byte)string.charAt(i);
		}
		
		return data;
	}
	
	/**
	 * Stops at the first zero byte, so a field filled to its full width with no terminator yields
	 * all of its bytes.
	 */
	public static String bytesToString(byte[] data)
	{
		String string="";
		for(int i=0;i<data.length;i++)
		{
			byte b=data[i];
			if(b==0)
				break;
			string+=(char)b;
		}

		return string;
	}
	
	/**
	 * Always consumes stringLength bytes, so the next field stays at its fixed offset even when
	 * the text ends early.
	 */
	public static String readStringFromByteBuffer(ByteBuffer buffer,int stringLength)
	{
		byte[] data=new byte[stringLength];
		buffer.get(data,0,stringLength);
		return bytesToString(data);
	}
}
