/*
 * Exports an extract as loose files: for every tag a .type file of its meta bytes plus extraData,
 * a .type.xml file describing its tag references, reflexives and strings, and, when the tag has
 * raw pointers, a .typeraw file of the raw chunks with a .typerawxml index. Tags are exported only
 * for Halo 2 Xbox maps, because the raw data may live in the three shared maps, which must all be
 * found first. Every path is checked to stay inside the output folder before anything is written.
 * An .info file listing the meta files ends the export. Any failure is reported once through the
 * listener's error method.
 */
package com.dalrolin.halo.extractAndImport;

import com.dalrolin.DalroLin;
import com.dalrolin.halo.halo2.complied.raw.CompliedHalo2RawPointer;
import com.dalrolin.halo.skeleton.MapHeader;
import com.dalrolin.halo.skeleton.TagInstance;
import com.belreLia.XMLWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.w3c.dom.Element;

public class EntityExportImport implements MapExtractLibaryInstance
{
    @Override
    public String getExt() {
        return "info";
    }

    @Override
    public boolean extractsToFolder() {
        return true;
    }

    @Override
    public boolean importsWithFolder() {
        return false;
    }

    public boolean exportsToFolder() {
        return true;
    }

    /**
     * Always returns null; this library only writes extracts.
     */
    @Override
    public MapExtract readMapExtract( MapImportListener mapImportListener, File in) {
        return null;
    }

    @Override
    public void writeMapExtract( MapExtract h2mExtract,  MapExportListener mapExtractListener, File out) {
        try {
            String outPath = out.getPath() + File.separator;
            long start = System.currentTimeMillis();
            RandomAccessFile raf = h2mExtract.file;

            List<String> paths = new ArrayList<>();

            XMLWriter xmlWriter;

            // One Calendar is made per export, so every file in a run carries the same stamp; HOUR
            // is the 12-hour field and MONTH counts from 0.
            Calendar cal = new GregorianCalendar();

            int haloMapVersion = h2mExtract.mapVersion;
            RandomAccessFile halo2MainMenuMap = null;
            RandomAccessFile halo2MultiPlayerSharedMap = null;
            RandomAccessFile halo2SinglePlayerSharedMap = null;
            // For other map versions the tag loop is skipped, but the .info file is still written
            // with an empty list.
            if (haloMapVersion == MapHeader.HALO2_XBOX_VERSION) {
                halo2MainMenuMap = DalroLin.getDefaultDalroLin().getSharedMap(CompliedHalo2RawPointer.getGenericID(1));
                halo2MultiPlayerSharedMap = DalroLin.getDefaultDalroLin().getSharedMap(CompliedHalo2RawPointer.getGenericID(2));
                halo2SinglePlayerSharedMap = DalroLin.getDefaultDalroLin().getSharedMap(CompliedHalo2RawPointer.getGenericID(3));

                // Any missing shared map stops the export before any file is written, and complete
                // is not called.
                if (halo2MainMenuMap == null || halo2MultiPlayerSharedMap == null || halo2SinglePlayerSharedMap == null) {
                    mapExtractListener.error("Shared maps are unable to be located", null);
                    return;
                }

                for (int i = 0; i < h2mExtract.tags.size(); i++) {
                    MapExtract.Tag tag = h2mExtract.tags.get(i);
                    // tag paths use backslashes; the files follow the folders of this system
                    String tagPath = outPath + File.separator + tag.path.replace('\\', File.separatorChar);

                    File metaFile = new File(tagPath + "." + tag.type);
                    File xmlFile = new File(tagPath + "." + tag.type + ".xml");

                    // The folder is tagPath cut at its last separator; outPath always ends in one,
                    // so a tag path with no backslash still yields the output folder.
                    File topFolder = new File(tagPath.substring(0, tagPath.lastIndexOf(File.separator)));
                    // The raw files later built from tagPath share metaFile's folder and name
                    // stem, so these three checks come before any folder or file is created.
                    requireInside(out, metaFile);
                    requireInside(out, xmlFile);
                    requireInside(out, topFolder);
                    topFolder.mkdirs();


                    try {


                        xmlWriter = new XMLWriter("Meta", 3);

                        xmlWriter.addAttr("TagType", tag.type);
                        xmlWriter.addAttr("TagName", tag.path);
                        // Offset is the meta's position in the map file as held by the extract,
                        // not a position in the exported file.
                        xmlWriter.addAttr("Offset", String.valueOf(tag.meta.offset));
                        xmlWriter.addAttr("Size", String.valueOf(tag.meta.getMetaSize()));

                        xmlWriter.addAttr("Padding", "C");
                        xmlWriter.addAttr("EntityVersion", "0.1");
                        xmlWriter.addAttr("Magic", String.valueOf(tag.meta.magic));

                        xmlWriter.addAttr("Time", cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE) + "PM");
                        xmlWriter.addAttr("Date", cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE) + "/" + cal.get(Calendar.YEAR));
                        xmlWriter.addAttr("Parsed", "True");


                        for (int j = 0; j < tag.meta.pointers.size(); j++) {

                            MapExtract.Pointer pointer = tag.meta.pointers.get(j);

                            // For a TAGID pointer, pointer is an index into the extract's tags;
                            // for SCRIPT it indexes scriptIDs.
                            if (pointer.type == MapExtract.Pointer.TAGID)
                            {
                                xmlWriter.startElement("Ident");
                                xmlWriter.addAttr("Description", "unknown");
                                xmlWriter.addAttr("PointsToTagType", h2mExtract.tags.get(pointer.pointer).type);
                                xmlWriter.addAttr("PointsToTagName", h2mExtract.tags.get(pointer.pointer).path);
                                xmlWriter.addAttr("Offset", String.valueOf(pointer.offset));
                                xmlWriter.addAttr("TagType", tag.type);
                                xmlWriter.addAttr("TagName", tag.path);
                                xmlWriter.endElement();
                            }

                            else
                            if (pointer.type == MapExtract.Pointer.REFLEXIVE)
                            {

                                // A REFLEXIVE pointer is expected to be a ReflexivePointer; any
                                // other Pointer with that type throws ClassCastException and
                                // aborts the export.
                                MapExtract.ReflexivePointer rp = (MapExtract.ReflexivePointer)pointer;
                                xmlWriter.startElement("Reflexive");
                                xmlWriter.addAttr("Description",  rp.des);
                                xmlWriter.addAttr("ChunkCount", String.valueOf(rp.chunkCount));
                                xmlWriter.addAttr("ChunkSize",String.valueOf(rp.chunkSize) );
                                xmlWriter.addAttr("Translation",  String.valueOf(rp.pointer));
                                xmlWriter.addAttr("PointsToTagType",  tag.type);
                                xmlWriter.addAttr("PointsToTagName", tag.path);
                                xmlWriter.addAttr("Offset", String.valueOf(pointer.offset));
                                xmlWriter.addAttr("TagType", tag.type);
                                xmlWriter.addAttr("TagName", tag.path);
                                xmlWriter.endElement();
                            }



                            else
                            if (pointer.type == MapExtract.Pointer.SCRIPT)
                            {

                                xmlWriter.startElement("String");
                                xmlWriter.addAttr("Description", "unknown");
                                xmlWriter.addAttr("StringName", h2mExtract.scriptIDs.get(pointer.pointer).script);
                                xmlWriter.addAttr("Offset", String.valueOf(pointer.offset));

                                xmlWriter.addAttr("TagType", tag.type);
                                xmlWriter.addAttr("TagName", tag.path);
                                xmlWriter.endElement();

                            }

                        }


                        // The document is closed here but only written out after the raw files, so
                        // a failure while copying raws leaves no .xml for this tag.
                        xmlWriter.closeDocument();

                        // The raw files are created only when at least one RAW pointer is found,
                        // so tags without raws get no .typeraw or .typerawxml file.
                        boolean containsRaw = false;
                        for (int j = 0; j < tag.meta.pointers.size(); j++) {

                            MapExtract.Pointer r = tag.meta.pointers.get(j);

                            if (r.type == MapExtract.Pointer.RAW) {
                                containsRaw = true;
                                break;
                            }
                        }

                        if (containsRaw) {
                            FileOutputStream rawOut = new FileOutputStream(tagPath + "." + tag.type + "raw");

                            int rawOffsetRaw = 0;
                            int rawCount = 0;
                            XMLWriter rawXML = new XMLWriter("RawData", 3);


                            rawXML.addAttr("Time", cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE) + "PM");
                            rawXML.addAttr("Date", cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE) + "/" + cal.get(Calendar.YEAR));


                            rawXML.addAttr("EntityVersion", "0.1");
                            rawXML.addAttr("RawType", tag.rawType);
                            rawXML.addAttr("TagType", tag.type);
                            rawXML.addAttr("TagName", tag.path);


                            for (int j = 0; j < tag.meta.pointers.size(); j++) {

                                MapExtract.Pointer rawPointer = tag.meta.pointers.get(j);

                                if (rawPointer.type == MapExtract.Pointer.RAW) {
                                    // For RAW pointers, pointer indexes the extract's raws list.
                                    MapExtract.Raw rawData = h2mExtract.raws.get(rawPointer.pointer);

                                    rawXML.startElement("RawChunk");
                                    rawXML.addAttr("RawDataType", MapExtract.Raw.getTypeToString(rawPointer.type));
                                    rawXML.addAttr("PointerMetaOffset", String.valueOf(rawPointer.offset));
                                    rawXML.addAttr("ChunkSize", String.valueOf(rawData.size));
                                    // rawOffsetRaw is where this chunk starts in the .typeraw
                                    // file; chunks of 512 and 256 bytes are given offsets 0 and
                                    // 512.
                                    rawXML.addAttr("RawDataOffset", String.valueOf(rawOffsetRaw));
                                    rawXML.addAttr("PointsToOffset", String.valueOf(rawData.offset));
                                    rawXML.addAttr("RawLocation", "THIS MAP");
                                    rawXML.endElement();
                                    RandomAccessFile sourceFile = null;

                                    // mapType 0 reads from the extract's own map, 1 to 3 from the
                                    // shared maps checked non-null above.
                                    switch (rawData.mapType) {
                                        case 0: {
                                            sourceFile = raf;
                                            break;
                                        }
                                        case 1: {
                                            sourceFile = halo2MainMenuMap;

                                            break;
                                        }
                                        case 2: {
                                            sourceFile = halo2MultiPlayerSharedMap;

                                            break;
                                        }
                                        case 3: {
                                            sourceFile = halo2SinglePlayerSharedMap;
                                            break;
                                        }
                                    }


                                    byte[] tempRaw = new byte[rawData.size];

                                    sourceFile.seek(rawData.offset);
                                    sourceFile.read(tempRaw, 0, rawData.size);
                                    rawOut.write(tempRaw, 0, rawData.size);

                                    rawOffsetRaw = rawOffsetRaw + rawData.size;

                                    rawCount++;
                                }

                            }


                            // The count is only known after the loop, so it is added as the last
                            // attribute before the document is closed.
                            rawXML.addAttr("RawChunkCount", String.valueOf(rawCount));
                            rawXML.closeDocument();


                            FileOutputStream rawXmlFile = new FileOutputStream(tagPath + "." + tag.type + "raw" + "xml");

                            rawXML.writeOut(rawXmlFile);
                            rawXmlFile.close();

                            rawOut.close();
                        }

                        FileOutputStream streamOut = new FileOutputStream(xmlFile);

                        xmlWriter.writeOut(streamOut);

                        streamOut.close();


                    } catch (Exception ex) {
                        // The rethrow reaches the outer catch, which reports error with an empty
                        // message.
                        ex.printStackTrace();
                        // the export fails with the tag, so it is not reported complete
                        throw ex;
                    }


                    // Only meta file paths are recorded; they become the lines of the .info file.
                    paths.add(metaFile.getPath());
                    FileOutputStream outStream = new FileOutputStream(metaFile);


                    // The meta file holds the meta bytes read from the map, followed by extraData
                    // when it is not empty.
                    raf.seek(tag.meta.offset);
                    byte[] temp = new byte[tag.meta.metaSize];
                    raf.read(temp, 0, tag.meta.metaSize);
                    outStream.write(temp, 0, tag.meta.metaSize);
                    if (tag.meta.extraData.size() != 0) {
                        temp = tag.meta.extraData.toByteArray();
                        outStream.write(temp, 0, temp.length);
                    }
                    outStream.close();


                    // completeTag fires once per tag, after all of that tag's files are written.
                    mapExtractListener.completeTag();
                }
            }
            // The .info name comes from the first tag's path, so an extract with no tags throws
            // here and is reported as an error.
            File info = new File(outPath + File.separator + TagInstance.getTagName(h2mExtract.tags.get(0).path) + ".info");
            requireInside(out, info);

            FileOutputStream infoOut = new FileOutputStream(info);
            OutputStreamWriter infowriter = new OutputStreamWriter(infoOut);
            // Each recorded meta path is written on its own line ending in "\n", in the order the
            // tags were exported.
            for (int i = 0; i < paths.size(); i++) {

                infowriter.write(paths.get(i) + "\n");
            }
            infowriter.close();
            long finish = System.currentTimeMillis();
            // Reports the elapsed export time in milliseconds.
            mapExtractListener.complete(finish - start);
        }
        catch (Exception ex)
        {

            ex.printStackTrace();
            mapExtractListener.error("", ex);
            

        }
    }


    /**
     * Canonical paths resolve ".." and links; adding the separator keeps a base of /out from
     * accepting /outside while /out/a passes.
     */
    private static File requireInside(File base, File file) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix))
            throw new IOException("Tag path is outside the output folder: " + file.getPath());
        return file;
    }


    /**
     * Sets on a DOM element the same TagType, TagName and Offset trio that the XMLWriter calls
     * above add to each child element.
     */
    public static void writeEntityatttrs(Element elem, String tagType, String tagName, String offset)
    {
        elem.setAttribute("TagType", tagType);
        elem.setAttribute("TagName", tagName);
        elem.setAttribute("Offset", offset);
    }


}
