/*
 * Writes a MapExtract into one binary "hme " file and reads that file back into a MapExtract. The
 * layout is a 40-byte header, then a 12-byte entry per tag, the null-terminated tag paths, the
 * null-terminated script strings, a 16-byte entry per raw, the raw bytes, and one meta block per
 * tag. The writer streams the sections from offset 40 and keeps running sizes, then goes back to
 * fill in the header, because the section sizes are only known at the end. The reader checks the
 * magic and that the header's sizes add up to the file length. It then walks the sections in the
 * same order and turns section-relative offsets into absolute offsets in the file it keeps open.
 */
package com.dalrolin.halo.extractAndImport;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.DalroLin;
import com.dalrolin.halo.halo2.complied.raw.CompliedHalo2RawPointer;
import com.dalrolin.halo.skeleton.MapHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class DalroLinMapExtract implements MapExtractLibaryInstance
{
    @Override
    public boolean extractsToFolder() {
        return false;
    }

    @Override
    public String getExt() {
        return "hme";
    }

    @Override
    public boolean importsWithFolder() {
        return false;
    }

    /**
     * Errors of any kind are caught below and passed to mapExportListener.error; on success
     * complete is called with 0 rather than an elapsed time.
     */
    @Override
    public void writeMapExtract( MapExtract mapExtract,  MapExportListener mapExportListener, File out) {
        //Simple data format will all the information
        try {


            RandomAccessFile mainMenuMap = null;
            RandomAccessFile multiPlayerSharedMap = null;
            RandomAccessFile singlePlayerSharedMap = null;
            // Shared maps are loaded only for Halo 2 Xbox extracts; generic IDs 1, 2 and 3 line up
            // with raw mapType values 1, 2 and 3 in the raw copy loop.
            if (mapExtract.mapVersion == MapHeader.HALO2_XBOX_VERSION){


                mainMenuMap = DalroLin.getDefaultDalroLin().getSharedMap(CompliedHalo2RawPointer.getGenericID(1));
                multiPlayerSharedMap = DalroLin.getDefaultDalroLin().getSharedMap(CompliedHalo2RawPointer.getGenericID(2));
                singlePlayerSharedMap = DalroLin.getDefaultDalroLin().getSharedMap(CompliedHalo2RawPointer.getGenericID(3));

            }


            // setLength on the next step also truncates any longer file already at this path, so
            // no old bytes remain past the header.
            RandomAccessFileSP raf = new RandomAccessFileSP(out, "rw");


            // reserve room for the header, which is written last
            raf.setLength(8 * 5);


            raf.seek(8 * 5);
            // tempSize is the running offset of each tag's meta block inside the meta section; for
            // meta blocks of 100 and 60 bytes the entries get offsets 0 and 100.
            int tempSize = 0;
            for (int i = 0; i < mapExtract.tags.size(); i++) {
                MapExtract.Tag inTag = mapExtract.tags.get(i);

                // Each tag entry is 12 bytes (4-byte type, meta offset, meta size), the size the
                // reader assumes with tagCount * 12.
                raf.putString(inTag.type, 4, true);
                raf.putInt(tempSize);
                int metaSize = mapExtract.tags.get(i).meta.getTotalSizeWithHeader();
                raf.putInt(metaSize);
                tempSize = tempSize + metaSize;
            }


            tempSize = 0;
            for (int i = 0; i < mapExtract.tags.size(); i++) {
                String inPath = mapExtract.tags.get(i).path;

                // Paths are written with a trailing terminator, so each takes length + 1 bytes;
                // the reader relies on these terminators to split the table.
                raf.putString(inPath, inPath.length() + 1, false);

                tempSize = tempSize + inPath.length() + 1;
            }
            // pathTableSize counts characters plus terminators and goes into the header so the
            // reader can locate the following sections.
            int pathTableSize = tempSize;

            tempSize = 0;
            for (int i = 0; i < mapExtract.scriptIDs.size(); i++) {
                MapExtract.ScriptID inScript = mapExtract.scriptIDs.get(i);

                raf.putString(inScript.script, inScript.script.length() + 1, false);

                tempSize = tempSize + inScript.script.length() + 1;
            }
            int scriptTableSize = tempSize;


            tempSize = 0;
            for (int i = 0; i < mapExtract.raws.size(); i++) {
                MapExtract.Raw inRaw = mapExtract.raws.get(i);

                // Each raw entry is four ints (type, size, offset in raw data, owner tag index)
                // for 16 bytes, matching rawCount * 16 in the reader.
                raf.putInt(inRaw.RawType);
                raf.putInt(inRaw.size);

                raf.putInt(tempSize);
                // The owner is stored as its tag's index, found through tagsByPath; an owner key
                // missing from that map throws and ends the export through the catch.
                raf.putInt(mapExtract.tagsByPath.get(inRaw.tagOwner).index);


                tempSize = tempSize + inRaw.size;
            }

            tempSize = 0;
            for (int i = 0; i < mapExtract.raws.size(); i++) {
                MapExtract.Raw inRaw = mapExtract.raws.get(i);

                RandomAccessFile sourceFile = null;

                byte[] rawData = null;
                // A raw with no source file is read from the map named by mapType: 0 is the
                // extract's own map, 1 to 3 are the shared maps loaded above.
                if (inRaw.source == null) {
                    switch (inRaw.mapType) {
                        case 0: {
                            sourceFile = mapExtract.file;
                            break;
                        }
                        case 1: {
                            sourceFile = mainMenuMap;
                            break;
                        }
                        case 2: {
                            sourceFile = multiPlayerSharedMap;
                            break;
                        }
                        case 3: {
                            sourceFile = singlePlayerSharedMap;
                            break;
                        }
                    }
                } else {
                    // Only this per-raw source file is closed after reading; the map files above
                    // stay open because they are reused for every raw.
                    sourceFile = new RandomAccessFile(inRaw.source, "rw");
                }

                rawData = new byte[inRaw.size];

                sourceFile.seek(inRaw.offset);
                sourceFile.read(rawData, 0, rawData.length);
                if (inRaw.source != null)
                    sourceFile.close();

                raf.writeBytes(rawData);
                // InOffset records where this raw starts inside the raw data section, the same
                // running offset already written to its table entry.
                inRaw.InOffset = tempSize;
                tempSize += inRaw.size;
            }
            int rawSize = tempSize;

            tempSize = 0;
            //Write meta data
            for (int i = 0; i < mapExtract.tags.size(); i++) {
                MapExtract.Meta inMeta = mapExtract.tags.get(i).meta;
                // Each meta block starts with these two ints, 8 bytes that the reader skips with
                // meta.offset += 8.
                raf.putInt(inMeta.getMetaSize());
                raf.putInt(inMeta.getPointerCount());

                byte[] tempData = null;
                // Meta bytes come from the extract's map at inMeta.offset, or from the start of
                // the meta's own source file when it has one.
                if (inMeta.source == null) {
                    mapExtract.file.seek(inMeta.offset);

                    tempData = new byte[inMeta.metaSize];
                    mapExtract.file.read(tempData, 0, tempData.length);

                } else {
                    FileInputStream inputStream = new FileInputStream(inMeta.source);
                    tempData = new byte[inMeta.metaSize];

                    inputStream.read(tempData, 0, inMeta.metaSize);
                    inputStream.close();

                }


                raf.writeBytes(tempData);

                byte[] extra = inMeta.extraData.toByteArray();

                // extraData is appended directly after the meta bytes and before the pointer
                // records.
                raf.writeBytes(extra);

                // Each pointer record is 10 bytes (int offset, short type, int pointer), the
                // stride the reader uses with j * 10 + 0, 4 and 6.
                for (int j = 0; j < inMeta.pointers.size(); j++) {
                    MapExtract.Pointer inPointer = inMeta.pointers.get(j);

                    raf.putInt(inPointer.offset);
                    raf.putShort(inPointer.type);

                    raf.putInt(inPointer.pointer);


                    if (inPointer.type == MapExtract.Pointer.RAW)
                        System.out.println("Raw --> offset " + inPointer.offset + " Raw Item Index " + inPointer.pointer + " Total raws " + mapExtract.raws.size());
                }

                // Summing getTotalSizeWithHeader, the same value stored per tag in the tag table,
                // makes the header's meta size agree with the offsets written there.
                tempSize += inMeta.getTotalSizeWithHeader();
            }
            int metaSize = tempSize;


            ///-------------------------------------------------------------------------------------

            raf.seek(0);
            // The header holds ten 4-byte values in the order the reader takes them back; the 1 is
            // the format version the reader skips.
            raf.putString("hme ", 4, true);
            raf.putInt(1);
            raf.putInt(mapExtract.mapVersion);


            raf.putInt(mapExtract.tags.size());
            raf.putInt(pathTableSize);
            raf.putInt(mapExtract.scriptIDs.size());
            raf.putInt(scriptTableSize);
            raf.putInt(mapExtract.raws.size());
            raf.putInt(rawSize);

            raf.putInt(metaSize);


            raf.close();

            mapExportListener.complete(0);

        } catch (Exception ex) {

            ex.printStackTrace();
            mapExportListener.error("Failed to Read", ex);
        }
    }

    /**
     * Returns null without notifying the listener when the file is too short, has the wrong magic
     * or has the wrong length; only an exception reaches mapImportListener.failedToLoad.
     */
    public MapExtract readMapExtract( MapImportListener mapImportListener, File in) {


        try {
            RandomAccessFileSP raf = new RandomAccessFileSP(in, "rw");

            if (raf.length() < 8 * 5) {
                return null;
            }

            // The whole 40-byte header is buffered once and then read in order by the getBuffed
            // calls.
            raf.buffer(0, 8 * 5);

            String head = raf.getBuffedString(4, true);

            // skip the format version
            raf.getBuffedInt();


            int mapversion = raf.getBuffedInt();

            //-----------------------------

            int tagCount = raf.getBuffedInt();
            int pathTableSize = raf.getBuffedInt();


            int scriptIDCount = raf.getBuffedInt();
            int scriptTableSize = raf.getBuffedInt();

            //-----------------------------

            int rawCount = raf.getBuffedInt();
            int rawTableSize = raf.getBuffedInt();


            //-----------------------------


            int totalMetaSize = raf.getBuffedInt();

            // Expected length is the sum of every section; for example 2 tags, 30 bytes of paths,
            // no scripts, one 64-byte raw and 200 bytes of meta give 40 + 24 + 30 + 0 + 16 + 64 +
            // 200 = 374.
            int fileSize = 8 * 5 + tagCount * 12 + pathTableSize + scriptTableSize + rawCount * 16 + rawTableSize + totalMetaSize;

            if (!head.equals("hme ") || fileSize != raf.length()) {
                System.out.println(head + "  " + fileSize);

                return null;
            }

            // raf is passed to the MapExtract and left open, since the meta and raw offsets built
            // below are positions in this file.
            MapExtract h2mExtract = new MapExtract(raf, mapversion);

            ///----------------------------

            raf.buffer(8 * 5, tagCount * 12);

            // Tags are held back until the path table is read, so each is added to the extract
            // only after its path is set.
            ArrayList<MapExtract.Tag> tempHolder = new ArrayList<MapExtract.Tag>();
            for (int i = 0; i < tagCount; i++) {
                MapExtract.Tag tag;
                String tagType = raf.getBuffedString(4, true);
                int offset = raf.getBuffedInt();

                int metaSize = raf.getBuffedInt();
                tag = new MapExtract.Tag(tagType);
                // The offset here is still relative to the meta section; it is made absolute after
                // the meta blocks are read.
                tag.meta = new MapExtract.Meta(offset, metaSize, -1);
                tempHolder.add(tag);
            }

            //Add the pats now
            raf.buffer(8 * 5 + tagCount * 12, pathTableSize);
            for (int i = 0; i < tagCount; i++) {
                tempHolder.get(i).path = raf.getBuffedString();
            }
            for (int i = 0; i < tempHolder.size(); i++) {
                h2mExtract.addTag(tempHolder.get(i));
            }


            raf.buffer(8 * 5 + tagCount * 12 + pathTableSize, scriptTableSize);
            for (int i = 0; i < scriptIDCount; i++) {
                h2mExtract.addScript(new MapExtract.ScriptID(raf.getBuffedString()));
            }

            ///----------------------------
            //Raws offsets will be offset to start of raws
            raf.buffer(8 * 5 + tagCount * 12 + pathTableSize + scriptTableSize, rawCount * 16);
            // Despite its name this is the start of the raw data, just past the raw table; a
            // stored raw offset of 64 becomes rawTableStart + 64.
            int rawTableStart = 8 * 5 + tagCount * 12 + pathTableSize + scriptTableSize + rawCount * 16;
            for (int i = 0; i < rawCount; i++) {

                int rawType = raf.getBuffedInt();
                int rawSize = raf.getBuffedInt();
                int offset = raf.getBuffedInt();
                int pointsToTagIndex = raf.getBuffedInt();

                // The owning tag is looked up by the stored index, which matches file order
                // because tags were added in that order, and is named as path + "." + type.
                MapExtract.Raw raw = new MapExtract.Raw(rawTableStart + offset, rawSize, 0, rawType, h2mExtract.tags.get(pointsToTagIndex).path + "." + h2mExtract.tags.get(pointsToTagIndex).type);


                h2mExtract.addRaw(raw);
            }


            // The meta section follows the raw data, so it starts rawTableSize bytes after
            // rawTableStart.
            int metaStartOffset = rawTableStart + rawTableSize;


            raf.buffer(metaStartOffset, totalMetaSize);
            for (int i = 0; i < tagCount; i++) {
                MapExtract.Meta meta = h2mExtract.tags.get(i).meta;

                // meta.offset is still section-relative, which is why it indexes the buffer loaded
                // from metaStartOffset.
                int trueMetaSize = raf.getBuffedInt((int) meta.offset); //get the meta size now
                int pointerCount = raf.getBuffedInt((int) meta.offset + 4);

                meta.metaSize = trueMetaSize;

                // Skips the size and pointer-count ints so meta.offset points at the meta bytes
                // themselves.
                meta.offset += 8;
                for (int j = 0; j < pointerCount; j++) {

                    // Pointer records follow the meta bytes at meta.offset + trueMetaSize, one
                    // every 10 bytes.
                    int offset = raf.getBuffedInt((int) meta.offset + trueMetaSize + (j * 10 + 0));
                    short type = raf.getBuffedShort((int) meta.offset + trueMetaSize + (j * 10 + 4));


                    int index = raf.getBuffedInt((int) meta.offset + trueMetaSize + (j * 10 + 6));


                    meta.pointers.add(new MapExtract.Pointer(offset, type, index));
                    if (type == 3)
                        System.out.println("Raw --> offset " + offset + " Raw Item Index " + index);

                }
                // Adds the section start so meta.offset becomes an absolute position in the file;
                // a block at relative 100 becomes metaStartOffset + 108.
                meta.offset = metaStartOffset + meta.offset;

            }


            return h2mExtract;
        } catch (Exception ex) {
            mapImportListener.failedToLoad(ex);
            ex.printStackTrace();

            return null;
        }
    }
}
