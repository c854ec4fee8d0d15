/*
 * Builds, for a compiled Halo 2 map, tables of where each tag's raw data chunks sit in the file,
 * and later injects new raw data into the file by type. The constructor walks fixed offsets in the
 * meta of the "ugh!", mode, bitm, jmad, DECR, PRTM and weat tags, and in each sbsp and ltmp tag
 * reached through the first scnr tag. It turns every offset whose parseRawOffset result is
 * RAW_OFFSET_THIS_MAP into a RawChunk. injectRaw groups incoming raws by type and visits the
 * groups in RAW_ORDER. For each group it finds or creates a table through topLevelBlockFinder,
 * shifts the map's file once to open space, and writes each raw padded to 512 bytes.
 */
package com.dalrolin.halo.halo2.complied;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.extractAndImport.MapExtract;
import com.dalrolin.halo.halo2.Halo2Map;
import com.dalrolin.halo.halo2.Halo2TagCategory;
import com.dalrolin.halo.halo2.complied.raw.CompliedHalo2Bitmap;
import com.dalrolin.halo.halo2.complied.raw.bsp.CompliedHalo2BSP;
import com.dalrolin.halo.skeleton.RawHandler;
import com.dalrolin.halo.skeleton.TagInstance;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Raw index and injector for compiled Halo 2 maps, filling the inherited RawHandler tables through
 * addRawChunk and addRawTable. BSP and lightmap raw types are kept one level down, inside a
 * collective table that holds one block per BSP.
 */
public class CompliedHalo2RawHandler extends RawHandler {

    /**
     * Integer codes for raw types, passed to addRawChunk and RawTypeTable and turned into display
     * names by namesForRawTypes.
     */
    public static final int SOUND1 = 7;
    public static final int SOUND2 = 8;
    public static final int MODEL1 = 1;
    public static final int MODEL2 = 2;
    public static final int BITM = 0;
    public static final int JMAD = 3;
    public static final int DECR = 4;
    public static final int PRTM = 5;
    public static final int WEATHER = 6;
    /**
     * Code for the table holding one ExtendedRawBlock per BSP; 256 lies outside the 0 to 13 range
     * used by the per-type codes.
     */
    public static final int BSPRAWCOLLECTIVEBLOCK = 256;
    public static final int BSP1RAW = 9;
    public static final int BSP2RAW = 10;
    public static final int BSP3RAW = 11;
    public static final int BSP4RAW = 12;
    public static final int LIGHTMAPRAW = 13;
    /**
     * Order in which injectRaw processes raw groups, and the order topLevelBlockFinder scans
     * backward to find the table a new one should follow. BSP1RAW to LIGHTMAPRAW are absent
     * because they sit under BSPRAWCOLLECTIVEBLOCK.
     */
    public static final int[] RAW_ORDER = {SOUND1, SOUND2, MODEL1, MODEL2, BSPRAWCOLLECTIVEBLOCK, WEATHER, DECR, PRTM, JMAD, BITM};
    /**
     * Plays the role of RAW_ORDER for tables inside one BSP block, used by
     * findCollectiveNestedTable.
     */
    public static final int[] BSP_BLOCK_ORDER = {BSP1RAW, BSP2RAW, LIGHTMAPRAW, BSP4RAW, BSP3RAW};
    /**
     * The map's own file handle. Each raf.buffer call replaces its buffer, so getBuffed reads are
     * indexed from the start of the most recent buffered range.
     */
    public RandomAccessFileSP raf;
    /**
     * Timestamp taken at the end of construction; injectRaw pairs mouts with each table's stored
     * inject offset when calling raf.createOffset.
     */
    long mouts, fouts;

    /**
     * Reads the map's tag meta and registers every raw chunk it can locate. Meta from the end of
     * the index to the end of the file is buffered once, so each read uses a file offset minus
     * metaStart; BSP data is then buffered block by block.
     */
    public CompliedHalo2RawHandler(CompliedHalo2Map map) throws Exception {
        super(map);
        this.raf = map.raf;

        int offsetOffset;
        int offsetSize;
        int offsetMagic;
        int offsetReflexive;
        int offsetID, offsetLTMPID;

        int i, j, k;

        RawChunk rawChunk;

        int chunkCount;
        long pointer, transPointer;
        long rawOffset;
        int rawSize;

        long metaStart = map.mapHeader.indexOffset + map.mapHeader.indexSize;
        int bufferSize = (int) (raf.length() - metaStart);

        // Buffers everything from metaStart to the end of the file; all reads up to killBuffer are
        // indexed from metaStart.
        raf.buffer(metaStart, bufferSize);

        Halo2TagCategory ughCate = map.getTagStore().getTagCategory("ugh!");
        // Only the first "ugh!" tag is read, and its chunks are filed as SOUND1.
        CompliedHalo2TagInstance tag = (CompliedHalo2TagInstance) ughCate.tags.get(0);

        offsetOffset = 0;
        offsetReflexive = 0x40;

        // A reflexive is a count followed by a pointer. Subtracting the tag's magic turns the
        // pointer into a file offset, and subtracting metaStart turns that into a buffer index.
        // For example, a tag at metaStart + 0x500 has its count at buffer index 0x540 and its
        // pointer at 0x544.
        chunkCount = raf.getBuffedInt((int) (tag.getOffset() - metaStart) + offsetReflexive);
        pointer = raf.getBuffedUInt((int) (tag.getOffset() - metaStart) + offsetReflexive + 4) - tag.getMagic();

        transPointer = pointer - metaStart;

        // Entries are 12 bytes, with the raw offset at +0 and the size at +4.
        for (i = 0; i < chunkCount; i++) {
            rawOffset = raf.getBuffedUInt((int) transPointer + i * 12);
            rawSize = raf.getBuffedInt((int) transPointer + i * 12 + 4);

            // 0xFFFFFFFF marks an unused raw slot
            if (rawOffset == 0xFFFFFFFFL)
                continue;

            // Only chunks whose offset parses as RAW_OFFSET_THIS_MAP are recorded; the shared-map
            // cases fall through and are ignored.
            int rawMapType = Fuctions.parseRawOffset(rawOffset);

            switch (rawMapType) {
                case Halo2Map.RAW_OFFSET_THIS_MAP:
                    // The low 30 bits are kept as the chunk offset, so 0xC0001234 becomes 0x1234.
                    // The last argument is where the offset field sits relative to the tag's
                    // start: a tag at 0x1000 with entries at 0x1200 gives, for i = 2, 0x200 + 24 =
                    // 0x218.
                    rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, tag, (int) (pointer + i * 12 + offsetOffset - tag.getOffset()));
                    addRawChunk(SOUND1, rawChunk);
                    break;
                case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                default:
                    break;
            }
        }

        Halo2TagCategory modeCate = map.getTagStore().getTagCategory("mode");

        for (i = 0; i < modeCate.tags.size(); i++) {
            tag = (CompliedHalo2TagInstance) modeCate.getTag(i);

            // First mode reflexive at 0x24: 92-byte entries with the raw offset at 0x38 and the
            // size at 0x3C, filed as MODEL1.
            offsetReflexive = 0x24;

            chunkCount = raf.getBuffedInt((int) (tag.getOffset() - metaStart) + offsetReflexive);
            pointer = raf.getBuffedInt((int) (tag.getOffset() - metaStart) + offsetReflexive + 4) - tag.getMagic();

            transPointer = (int) pointer - metaStart;

            for (j = 0; j < chunkCount; j++) {
                rawOffset = raf.getBuffedUInt((int) transPointer + j * 92 + 0x38);
                rawSize = raf.getBuffedInt((int) transPointer + j * 92 + 0x3C);

                if (rawOffset == 0xFFFFFFFFL)
                    continue;

                int rawMapType = Fuctions.parseRawOffset(rawOffset);

                switch (rawMapType) {
                    case Halo2Map.RAW_OFFSET_THIS_MAP:
                        rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, tag, (int) (pointer + j * 92 + 0x38 - tag.getOffset()));
                        addRawChunk(MODEL1, rawChunk);
                        break;
                    case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                    case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                    default:
                        break;
                }
            }

            // Second mode reflexive at 0x74: 88-byte entries with the offset at 0x34 and the size
            // at 0x38, filed as MODEL2.
            offsetReflexive = 0x74;

            chunkCount = raf.getBuffedInt((int) (tag.getOffset() - metaStart) + offsetReflexive);
            pointer = raf.getBuffedInt((int) (tag.getOffset() - metaStart) + offsetReflexive + 4) - tag.getMagic();

            transPointer = (int) pointer - metaStart;

            for (j = 0; j < chunkCount; j++) {
                rawOffset = raf.getBuffedUInt((int) transPointer + j * 88 + 0x34);
                rawSize = raf.getBuffedInt((int) transPointer + j * 88 + 0x38);

                if (rawOffset == 0xFFFFFFFFL)
                    continue;

                int rawMapType = Fuctions.parseRawOffset(rawOffset);

                switch (rawMapType) {
                    case Halo2Map.RAW_OFFSET_THIS_MAP:
                        rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, tag, (int) (pointer + j * 88 + 0x34 - tag.getOffset()));
                        addRawChunk(MODEL2, rawChunk);
                        break;
                    case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                    case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                    default:
                        break;
                }
            }
        }

        Halo2TagCategory bitmCate = map.getTagStore().getTagCategory("bitm");

        for (i = 0; i < bitmCate.tags.size(); i++) {
            tag = (CompliedHalo2TagInstance) bitmCate.getTag(i);

            // bitm reflexive at 0x44 with 116-byte entries. Each entry holds six raw offsets
            // starting at 0x1C and six sizes starting at 0x34, so slot k pairs 0x1C + 4k with 0x34
            // + 4k.
            offsetReflexive = 0x44;

            chunkCount = raf.getBuffedInt((int) (tag.getOffset() - metaStart) + offsetReflexive);
            pointer = raf.getBuffedInt((int) (tag.getOffset() - metaStart) + offsetReflexive + 4) - tag.getMagic();

            transPointer = (int) pointer - metaStart;

            for (j = 0; j < chunkCount; j++) {
                for (k = 0; k < 6; k++) {
                    rawOffset = raf.getBuffedUInt((int) transPointer + j * 116 + 0x1C + k * 4);

                    // An unused slot ends the whole entry, so later slots are not read; the other
                    // loops use continue and move to the next entry instead.
                    if (rawOffset == 0xFFFFFFFFL)
                        break;

                    rawSize = raf.getBuffedInt((int) transPointer + j * 116 + 0x34 + k * 4);

                    int rawMapType = Fuctions.parseRawOffset(rawOffset);

                    switch (rawMapType) {
                        case Halo2Map.RAW_OFFSET_THIS_MAP:

                            rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, tag, (int) (pointer + j * 116 + 0x1C + k * 4 - tag.getOffset()));

                            addRawChunk(BITM, rawChunk);

                            break;

                        case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                        case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                        default:
                            break;
                    }
                }
            }
        }

        Halo2TagCategory jmadCate = map.getTagStore().getTagCategory("jmad");

        for (i = 0; i < jmadCate.tags.size(); i++) {
            tag = (CompliedHalo2TagInstance) jmadCate.getTag(i);

            // jmad reflexive at 0xAC: 20-byte entries with the size at +4, before the offset at
            // +8.
            offsetReflexive = 0xAC;

            chunkCount = raf.getBuffedInt((int) (tag.getOffset() - metaStart) + offsetReflexive);
            pointer = raf.getBuffedUInt((int) (tag.getOffset() - metaStart) + offsetReflexive + 4) - tag.getMagic();

            transPointer = (int) pointer - metaStart;

            for (j = 0; j < chunkCount; j++) {
                rawOffset = raf.getBuffedUInt((int) transPointer + j * 20 + 8);
                rawSize = raf.getBuffedInt((int) transPointer + j * 20 + 4);

                if (rawOffset == 0xFFFFFFFFL)
                    continue;

                int rawMapType = Fuctions.parseRawOffset(rawOffset);

                switch (rawMapType) {
                    case Halo2Map.RAW_OFFSET_THIS_MAP:
                        rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, tag, (int) (pointer + j * 20 + 8 - tag.getOffset()));
                        addRawChunk(JMAD, rawChunk);
                        break;
                    case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                    case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                    default:
                        break;
                }
            }
        }

        // A null category skips the whole pass; only DECR, PRTM and weat are checked this way.
        Halo2TagCategory decrCate = map.getTagStore().getTagCategory("DECR");

        if (decrCate != null) {
            for (i = 0; i < decrCate.tags.size(); i++) {
                tag = (CompliedHalo2TagInstance) decrCate.getTag(i);

                // DECR keeps a single raw reference directly in the tag, with the offset at 0x38
                // and the size at 0x3C; the location 56 passed below is 0x38.
                rawOffset = raf.getBuffedUInt((int) (tag.getOffset() - metaStart) + 0x38);
                rawSize = raf.getBuffedInt((int) (tag.getOffset() - metaStart) + 0x3C);

                if (rawOffset == 0xFFFFFFFFL)
                    continue;
                int rawMapType = Fuctions.parseRawOffset(rawOffset);

                switch (rawMapType) {
                    case Halo2Map.RAW_OFFSET_THIS_MAP:
                        rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, tag, 56);
                        addRawChunk(DECR, rawChunk);
                        break;
                    case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                    case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                    default:
                        break;
                }
            }
        }

        Halo2TagCategory prtmCate = map.getTagStore().getTagCategory("PRTM");

        if (prtmCate != null) {
            for (i = 0; i < prtmCate.tags.size(); i++) {
                tag = (CompliedHalo2TagInstance) prtmCate.getTag(i);

                // PRTM's single reference is at 0xA0 (offset) and 0xA4 (size); the 160 passed
                // below is 0xA0.
                rawOffset = raf.getBuffedUInt((int) (tag.getOffset() - metaStart) + 0xA0);
                rawSize = raf.getBuffedInt((int) (tag.getOffset() - metaStart) + 0xA4);

                if (rawOffset == 0xFFFFFFFFL)
                    continue;

                int rawMapType = Fuctions.parseRawOffset(rawOffset);

                switch (rawMapType) {
                    case Halo2Map.RAW_OFFSET_THIS_MAP:
                        rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, tag, 160);
                        addRawChunk(PRTM, rawChunk);
                        break;
                    case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                    case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                    default:
                        break;
                }
            }
        }

        Halo2TagCategory weatCate = map.getTagStore().getTagCategory("weat");

        if (weatCate != null) {
            for (i = 0; i < weatCate.tags.size(); i++) {
                tag = (CompliedHalo2TagInstance) weatCate.getTag(i);

                // weat's reflexive sits at the tag's start: 140-byte entries with the offset at
                // 0x40 and the size at 0x44.
                offsetReflexive = 0;

                chunkCount = raf.getBuffedInt((int) (tag.getOffset() - metaStart) + offsetReflexive);
                pointer = raf.getBuffedUInt((int) (tag.getOffset() - metaStart) + offsetReflexive + 4) - tag.getMagic();

                transPointer = (int) pointer - metaStart;

                for (j = 0; j < chunkCount; j++) {
                    rawOffset = raf.getBuffedUInt((int) transPointer + j * 140 + 0x40);
                    rawSize = raf.getBuffedInt((int) transPointer + j * 140 + 0x44);

                    if (rawOffset == 0xFFFFFFFFL)
                        continue;

                    int rawMapType = Fuctions.parseRawOffset(rawOffset);

                    switch (rawMapType) {
                        case Halo2Map.RAW_OFFSET_THIS_MAP:
                            rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, tag, (int) (pointer + j * 140 + 0x40 - tag.getOffset()));
                            addRawChunk(WEATHER, rawChunk);
                            break;
                        case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                        case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                        default:
                            break;
                    }
                }
            }
        }

        // Drops the meta buffer before the scenario and BSP passes, which buffer their own ranges.
        raf.killBuffer();

        // Field offsets inside each 68-byte scenario BSP entry: block file offset, block size, a
        // magic value, the sbsp tag ID and the ltmp tag ID.
        offsetOffset = 0;
        offsetSize = 4;
        offsetMagic = 8;
        offsetID = 0x14;
        offsetLTMPID = 28;

        int schunkCount;
        long spointer;

        // Only the first scnr tag is read. 0x3E0 bytes are buffered from its offset, and its BSP
        // reflexive is read at 0x210 and 0x214.
        CompliedHalo2TagInstance scnrTag = (CompliedHalo2TagInstance) map.tagStore.getTagCategory("scnr").getTag(0);

        raf.buffer(scnrTag.getOffset(), 0x3E0);

        schunkCount = raf.getBuffedInt(0x210);
        spointer = raf.getBuffedUInt(0x214);

        CompliedHalo2TagInstance[] ltmpTags = new CompliedHalo2TagInstance[schunkCount];

        CompliedHalo2TagInstance[] sbspTags = new CompliedHalo2TagInstance[schunkCount];
        long[] offsets = new long[schunkCount];
        int[] sizes = new int[schunkCount];
        long[] magics = new long[schunkCount];

        // Turns the reflexive pointer into a file offset before buffering all of the 68-byte
        // entries.
        spointer -= scnrTag.getMagic();

        raf.buffer(spointer, 68 * schunkCount);

        for (i = 0; i < schunkCount; i++) {
            offsets[i] = raf.getBuffedUInt(68 * i + offsetOffset);
            sizes[i] = raf.getBuffedInt(68 * i + offsetSize);

            long magic = raf.getBuffedUInt(68 * i + offsetMagic);

            long id = raf.getBuffedUInt(68 * i + offsetID);
            long ltmpID2 = raf.getBuffedUInt(68 * i + offsetLTMPID);

            magics[i] = magic - offsets[i];

            // Both IDs are resolved through the tag store; the ltmp result is checked for null
            // later, and a null result skips that BSP's lightmap pass.
            sbspTags[i] = map.getTagStore().getTagInstanceByID(id);
            ltmpTags[i] = map.getTagStore().getTagInstanceByID(ltmpID2);
        }

        // One collective table holds a block per BSP, and it is registered before its blocks are
        // filled.
        CollectiveRawTypeTable collectiveTable = new CollectiveRawTypeTable(BSPRAWCOLLECTIVEBLOCK, namesForRawTypes(BSPRAWCOLLECTIVEBLOCK));

        addRawTable(collectiveTable);

        for (i = 0; i < schunkCount; i++) {
            CompliedHalo2TagInstance sbspTag = sbspTags[i];

            int sbspChunkCount, sbspPointer;

            // Each BSP block is buffered on its own, so the reads below use positions relative to
            // offsets[i].
            raf.buffer(offsets[i], sizes[i]);

            // The block is named by the sbsp tag's full path.
            ExtendedRawBlock bspBlock = new ExtendedRawBlock(BSPRAWCOLLECTIVEBLOCK, sbspTag.getFullPath());

            collectiveTable.addRawTable(bspBlock);

            offsetReflexive = 172;

            sbspChunkCount = raf.getBuffedInt(offsetReflexive);
            // Pointers are made relative to the sbsp tag's offset, and element reads add 16 to
            // reach the same bytes in a buffer that starts at offsets[i]. The code therefore
            // treats the sbsp tag as starting 16 bytes into the block. RawChunk locations leave
            // out the 16 so they stay relative to the tag.
            sbspPointer = (int) (raf.getBuffedUInt(offsetReflexive + 4) - sbspTag.getMagic() - sbspTag.getOffset());

            // A table is added only when the reflexive has entries, so a BSP with none gets no
            // BSP1RAW table; the same holds for the next three reflexives.
            if (sbspChunkCount > 0) {
                RawTypeTable table = new RawTypeTable(BSP1RAW, namesForRawTypes(BSP1RAW));
                bspBlock.addRawTable(table);

                for (j = 0; j < sbspChunkCount; j++) {
                    // 176-byte entries, with the offset at 0x28 and the size at 0x2C.
                    rawOffset = raf.getBuffedUInt(16 + sbspPointer + j * 176 + 0x28);
                    rawSize = raf.getBuffedInt(16 + sbspPointer + j * 176 + 0x2c);

                    int rawMapType = Fuctions.parseRawOffset(rawOffset);

                    switch (rawMapType) {
                        case Halo2Map.RAW_OFFSET_THIS_MAP:
                            rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, sbspTag, sbspPointer + j * 176 + 0x28);

                            table.addChunk(rawChunk);

                            break;
                        case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                        case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                            break;
                    }
                }

            }

            // BSP2RAW reflexive at 328: 200-byte entries, with the offset at 0x28 and the size at
            // 0x2C.
            offsetReflexive = 328;

            sbspChunkCount = raf.getBuffedInt(offsetReflexive);
            sbspPointer = (int) (raf.getBuffedUInt(offsetReflexive + 4) - sbspTag.getMagic() - sbspTag.getOffset());

            if (sbspChunkCount > 0) {
                RawTypeTable table = new RawTypeTable(BSP2RAW, namesForRawTypes(BSP2RAW));
                bspBlock.addRawTable(table);
                for (j = 0; j < sbspChunkCount; j++) {
                    rawOffset = raf.getBuffedUInt(16 + sbspPointer + j * 200 + 0x28);
                    rawSize = raf.getBuffedInt(16 + sbspPointer + j * 200 + 0x2c);

                    int rawMapType = Fuctions.parseRawOffset(rawOffset);

                    switch (rawMapType) {
                        case Halo2Map.RAW_OFFSET_THIS_MAP:
                            rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, sbspTag, sbspPointer + j * 200 + 0x28);

                            table.addChunk(rawChunk);

                            break;
                        case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                        case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                            break;
                    }
                }
            }

            // BSP3RAW reflexive at 548: 172-byte entries, with the offset at 0x10 and the size at
            // 0x14.
            offsetReflexive = 548;

            sbspChunkCount = raf.getBuffedInt(offsetReflexive);
            sbspPointer = (int) (raf.getBuffedUInt(offsetReflexive + 4) - sbspTag.getMagic() - sbspTag.getOffset());

            if (sbspChunkCount > 0) {
                RawTypeTable table = new RawTypeTable(BSP3RAW, namesForRawTypes(BSP3RAW));
                bspBlock.addRawTable(table);
                for (j = 0; j < sbspChunkCount; j++) {
                    rawOffset = raf.getBuffedUInt(16 + sbspPointer + j * 172 + 0x10);
                    rawSize = raf.getBuffedInt(16 + sbspPointer + j * 172 + 0x14);

                    int rawMapType = Fuctions.parseRawOffset(rawOffset);

                    switch (rawMapType) {
                        case Halo2Map.RAW_OFFSET_THIS_MAP:
                            rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, sbspTag, sbspPointer + j * 172 + 0x10);

                            table.addChunk(rawChunk);

                            break;
                        case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                        case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                            break;
                    }
                }
            }

            // The BSP4RAW reflexive at 580 is two levels deep. Each 48-byte entry holds another
            // reflexive at +16, whose 44-byte entries carry the offset at +0 and the size at +4.
            offsetReflexive = 580;

            sbspChunkCount = raf.getBuffedInt(offsetReflexive);
            sbspPointer = (int) (raf.getBuffedUInt(offsetReflexive + 4) - sbspTag.getMagic() - sbspTag.getOffset());

            if (sbspChunkCount > 0) {
                RawTypeTable table = new RawTypeTable(BSP4RAW, namesForRawTypes(BSP4RAW));
                bspBlock.addRawTable(table);

                for (j = 0; j < sbspChunkCount; j++) {
                    int sbspChunkCount2, sbspPointer2;

                    // offsetReflexive is reused for the nested reflexive; it is set to 172 again
                    // for the next BSP, so this value does not carry over.
                    offsetReflexive = 16;

                    sbspChunkCount2 = raf.getBuffedInt(16 + sbspPointer + j * 48 + offsetReflexive);
                    sbspPointer2 = (int) (raf.getBuffedUInt(16 + sbspPointer + j * 48 + offsetReflexive + 4) - sbspTag.getMagic() - sbspTag.getOffset());

                    for (k = 0; k < sbspChunkCount2; k++) {
                        rawOffset = raf.getBuffedUInt(16 + sbspPointer2 + k * 44 + 0);
                        rawSize = raf.getBuffedInt(16 + sbspPointer2 + k * 44 + 4);

                        int rawMapType = Fuctions.parseRawOffset(rawOffset);

                        switch (rawMapType) {
                            case Halo2Map.RAW_OFFSET_THIS_MAP:
                                rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, sbspTag, sbspPointer2 + k * 44 + 0);

                                table.addChunk(rawChunk);

                                break;
                            case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                            case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                                break;
                        }
                    }
                }
            }

            // The lightmap table is added whenever the ltmp tag was found, even if it ends up with
            // no chunks.
            if (ltmpTags[i] != null) {
                // Reads a pointer at offset 8 of the buffered block and subtracts the ltmp magic
                // and offsets[i], which gives the ltmp tag's position in this buffer; its
                // reflexive sits at +0x80 and +0x84.
                sbspPointer = (int) (raf.getBuffedInt(8) - ltmpTags[i].getMagic() - offsets[i]);

                int ltmpChunkCount = raf.getBuffedInt(sbspPointer + 0x80);
                // lightMapReflexive is a buffer position. It has 164-byte entries, each with a
                // nested reflexive at 0x40 and 0x44 whose 56-byte entries hold the offset at 12
                // and the size at 16.
                int lightMapReflexive = (int) (raf.getBuffedUInt(sbspPointer + 0x84) - ltmpTags[i].getMagic() - offsets[i]);

                RawTypeTable table = new RawTypeTable(LIGHTMAPRAW, namesForRawTypes(LIGHTMAPRAW));
                bspBlock.addRawTable(table);

                for (j = 0; j < ltmpChunkCount; j++) {
                    int ltmpChunkCount2, ltmpPointer2;

                    ltmpChunkCount2 = raf.getBuffedInt(lightMapReflexive + j * 164 + 0x40);
                    // ltmpPointer2 stays a file offset. Reads subtract offsets[i] to index the
                    // buffer, while the chunk location subtracts the ltmp tag's offset instead.
                    ltmpPointer2 = (int) (raf.getBuffedUInt(lightMapReflexive + j * 164 + 0x44) - ltmpTags[i].getMagic());

                    for (k = 0; k < ltmpChunkCount2; k++) {
                        rawOffset = raf.getBuffedUInt((int) (ltmpPointer2 - offsets[i] + k * 56 + 12));
                        rawSize = raf.getBuffedInt((int) (ltmpPointer2 - offsets[i] + k * 56 + 16));

                        int rawMapType = Fuctions.parseRawOffset(rawOffset);

                        switch (rawMapType) {
                            case Halo2Map.RAW_OFFSET_THIS_MAP:

                                rawChunk = new RawChunk(rawOffset & 0x3FFFFFFF, rawSize, ltmpTags[i], (int) (ltmpPointer2 - ltmpTags[i].getOffset() + k * 56 + 12));

                                table.addChunk(rawChunk);

                                break;
                            case Halo2Map.RAW_OFFSET_MAIN_MENU_SHARED:
                            case Halo2Map.RAW_OFFSET_MULTI_SHARED:
                            default:
                                break;
                        }
                    }
                }
            }

            // Frees this BSP's buffer before the next block is buffered.
            raf.killBuffer();
        }

        // mouts and fouts both take the time at which indexing finished.
        mouts = System.currentTimeMillis();

        fouts = mouts;
    }

    public void resnyc() throws Exception {
    }

    /**
     * Writes the given raws into the map, grouped by type and placed at their tables' inject
     * offsets. Raws with no source are read from sraf, at their offset translated with
     * offsetTimeStamp; others are read from the start of their source file. Each visited raw's
     * InOffset receives its write position, or -1 when no table was found.
     */
    public void injectRaw(MapExtract.Raw[] raws, long offsetTimeStamp, RandomAccessFileSP sraf) throws Exception {
        if (raws.length == 0) return;

        // The map finds a type's group, and the list keeps groups in the order each type first
        // appears; raws keep their input order within a group.
        HashMap<Integer, ArrayList<MapExtract.Raw>> groupsByRawType = new HashMap<>();

        ArrayList<ArrayList<MapExtract.Raw>> groups = new ArrayList<>();
        ArrayList<MapExtract.Raw> group;

        for (int i = 0; i < raws.length; i++) {
            MapExtract.Raw raw = raws[i];

            group = groupsByRawType.get(raw.RawType);
            if (group == null) {
                group = new ArrayList<>();
                groupsByRawType.put(raw.RawType, group);
                groups.add(group);
            }
            group.add(raw);
        }

        MapExtract.Raw rawChunk;

        long injectOffset;
        int shiftSize;

        int rawType;

        RawTypeTable rawTable;

        // Groups are visited in RAW_ORDER, not in input order. Groups whose type is missing from
        // RAW_ORDER, such as BSP1RAW to LIGHTMAPRAW, are never visited here and keep their
        // InOffset.
        for (int k = 0; k < RAW_ORDER.length; k++) {
            int rawTypeOrder = RAW_ORDER[k];
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).get(0).RawType != rawTypeOrder) continue;

                rawType = groups.get(i).get(0).RawType;

                System.out.println("raw Type = " + rawType + " raw Type Name = " + rawType);

                switch (rawType) {
                    case BSP1RAW:
                    case BSP2RAW:
                    case BSP3RAW:
                    case BSP4RAW:
                    case LIGHTMAPRAW:
                        break;

                    default:
                        // Finds the table for this type, or creates an empty one at the inject
                        // offset of the nearest earlier table in RAW_ORDER.
                        rawTable = topLevelBlockFinder(rawType);

                        if (rawTable == null) {
                            for (int j = 0; j < groups.get(i).size(); j++) {
                                groups.get(i).get(j).InOffset = -1;
                            }
                            continue;
                        }

                        // The table's stored inject offset is paired with mouts and turned into
                        // the current offset through createOffset.
                        injectOffset = raf.createOffset(rawTable.getInjectOffset(), mouts).getOffsetUpdated();

                        // Bitmap raws go at the header's index offset instead, translated with the
                        // header's own timestamp.
                        if (rawTable.rawType == BITM) {
                            injectOffset = raf.createOffset(((CompliedHalo2Map) map).getMapHeader().indexOffset, ((CompliedHalo2Map) map).getMapHeader().outs).getOffsetUpdated();
                            System.out.println(" bitmap raw being written");
                        }

                        shiftSize = 0;

                        // Adds up every raw plus its padding so the file is shifted once for the
                        // whole group. The padding here uses 512 and the write loop uses 0x200,
                        // the same value, so the bytes written fill the gap exactly.
                        for (int j = 0; j < groups.get(i).size(); j++) {
                            int size = groups.get(i).get(j).size;
                            shiftSize += size + Halo2Map.paddingSizeGenerator(size, 512);
                        }

                        // Opens the gap at injectOffset before any write; the raws are then
                        // written back to back from the start of the gap.
                        raf.shift(injectOffset, shiftSize);

                        for (int j = 0; j < groups.get(i).size(); j++) {
                            rawChunk = groups.get(i).get(j);

                            byte[] data = new byte[rawChunk.size];

                            // A null source means the raw's bytes come from sraf.
                            if (rawChunk.source == null) {

                                sraf.seek(sraf.createOffset(rawChunk.offset, offsetTimeStamp).getOffsetUpdated());
                                sraf.read(data, 0, data.length);
                            } else {
                                // A raw with a source file is read from the start of that file,
                                // and the reader is closed after the single read.
                                RandomAccessFileSP rawReader = new RandomAccessFileSP(rawChunk.source, "r");
                                rawReader.read(data, 0, data.length);
                                rawReader.close();
                            }

                            // Records the raw's new position for the caller before injectOffset
                            // moves past it.
                            rawChunk.InOffset = injectOffset;

                            raf.seek(injectOffset);
                            raf.write(data, 0, data.length);

                            // Zero bytes pad each raw, so the next one starts where the shift
                            // total expects it.
                            int paddingSize = Halo2Map.paddingSizeGenerator(rawChunk.size, 0x200);

                            raf.write(Halo2Map.paddingGenerator(paddingSize, (byte) 0), 0, paddingSize);

                            injectOffset += rawChunk.size + paddingSize;
                        }

                }
            }
        }
    }

    /**
     * Returns the top-level table for type, creating and registering an empty one if none exists.
     * It scans RAW_ORDER backward from type's index to the nearest existing table; when that table
     * is of another type, the new table takes its inject offset as both start and inject offset.
     * For example, asking for WEATHER (index 5) when the first hit is the collective table at
     * index 4 places WEATHER at the collective table's inject offset. type must appear in
     * RAW_ORDER for the scan to run.
     */
    public RawTypeTable topLevelBlockFinder(int type) {
        RawTypeTable temp;

        int rawOrderIndex = -1;

        for (int i = 0; i < RAW_ORDER.length; i++) {
            if (RAW_ORDER[i] == type)
                rawOrderIndex = i;
        }


        RawTypeTable table = null;

        for (int i = rawOrderIndex; i > -1; i--) {

            table = rawTablesByRawType.get(RAW_ORDER[i]);

            if (table != null)
                break;
        }

        // For BITM, the last entry of RAW_ORDER, the scan result is replaced by the BITM table
        // itself.
        if (type == 0) {
            table = rawTablesByRawType.get(0);
        }

        temp = null;

        if (table.rawType == type) {
            return table;
        }

        if (type == 256) {
            temp = new CollectiveRawTypeTable(BSPRAWCOLLECTIVEBLOCK, namesForRawTypes(BSPRAWCOLLECTIVEBLOCK));

            temp.injectOffset = table.getInjectOffset();
            temp.startOffset = table.getInjectOffset();
        } else if (type == 0) {
            temp = new RawTypeTable(0, namesForRawTypes(0));
        } else {
            temp = new RawTypeTable(type, namesForRawTypes(type));
            temp.injectOffset = table.getInjectOffset();
            temp.startOffset = table.getInjectOffset();
        }

        addRawTable(temp);
        return temp;
    }

    /**
     * Runs the same search as topLevelBlockFinder inside one BSP block, using BSP_BLOCK_ORDER; a
     * new table takes the inject offset of the nearest earlier table in that order. Returns null
     * for any block whose type is not BSPRAWCOLLECTIVEBLOCK.
     */
    public RawTypeTable findCollectiveNestedTable(ExtendedRawBlock block, int rawType) {
        RawTypeTable temp;

        if (block.type == BSPRAWCOLLECTIVEBLOCK) {
            int rawOrderIndex = -1;

            for (int i = 0; i < BSP_BLOCK_ORDER.length; i++) {
                if (BSP_BLOCK_ORDER[i] == rawType)
                    rawOrderIndex = i;
            }


            RawTypeTable table = null;

            for (int i = rawOrderIndex; i > -1; i--) {

                table = block.rawTablesByRawType.get(BSP_BLOCK_ORDER[i]);

                if (table != null)
                    break;
            }

            temp = null;

            if (table.rawType == rawType) {
                return table;
            }

            temp = new RawTypeTable(rawType, namesForRawTypes(rawType));
            temp.injectOffset = table.getInjectOffset();
            temp.startOffset = table.getInjectOffset();

            block.addRawTable(temp);
            return temp;
        }
        return null;
    }

    /**
     * Routes BSP and lightmap types to a table inside the BSP block named by collectiveBlockIndex,
     * and sends every other type to topLevelBlockFinder.
     */
    public RawTypeTable findRawTypeTable(int rawType, String collectiveBlockIndex) {
        switch (rawType) {
            case BSP1RAW:
            case BSP2RAW:
            case BSP3RAW:
            case BSP4RAW:
            case LIGHTMAPRAW:
                // BSP and lightmap types live in the collective table
                CollectiveRawTypeTable castedTable = (CollectiveRawTypeTable) topLevelBlockFinder(BSPRAWCOLLECTIVEBLOCK);

                ExtendedRawBlock block;

                // collectiveBlockIndex is a string key into the collective table. A missing block
                // is created at the collective table's inject offset and registered before the
                // nested search.
                block = castedTable.rawTablesByRawType.get(collectiveBlockIndex);

                if (block == null) {
                    block = new ExtendedRawBlock(BSPRAWCOLLECTIVEBLOCK, collectiveBlockIndex);

                    block.injectOffset = castedTable.getInjectOffset();
                    block.startOffset = castedTable.getInjectOffset();

                    castedTable.addRawTable(block);
                }

                return findCollectiveNestedTable(block, rawType);
            default:
                return topLevelBlockFinder(rawType);
        }
    }

    /**
     * Display names for the raw type codes, and null for any other code, which getRawTypeName
     * passes on unchanged.
     */
    public static String namesForRawTypes(int rawType) {
        switch (rawType) {
            case BITM:
                return "Bitmap Raw";
            case MODEL1:
                return "Model Raw Type 1";
            case MODEL2:
                return "Model Raw Type 2";
            case JMAD:
                return "Action Raw";
            case DECR:
                return "Decorator Raw";
            case PRTM:
                return "Partical Model Raw";
            case WEATHER:
                return "Weather Raw";
            case SOUND1:
                return "Sound Raw Type 1";
            case SOUND2:
                return "Sound Raw Type 2";
            case BSP1RAW:
                return "BSP Raw Type 1";
            case BSP2RAW:
                return "BSP Raw Type 2";
            case BSP3RAW:
                return "BSP Raw Type 3";
            case BSP4RAW:
                return "BSP Raw Type 4";
            case LIGHTMAPRAW:
                return "LightMap Raw";
            case BSPRAWCOLLECTIVEBLOCK:
                return "BSP Raws";
            default:
                return null;
        }
    }

    @Override
    public String getRawTypeName(int rawType) {
        return namesForRawTypes(rawType);
    }

    /**
     * Builds a parsed object for sbsp and bitm tags and returns null for other types. The cast
     * comes first, so any tag passed in must be a CompliedHalo2TagInstance.
     */
    @Override
    public Object getParsedRawObject(TagInstance tag) throws Exception {
        CompliedHalo2TagInstance castedTag = (CompliedHalo2TagInstance) tag;

        if (tag.type.equals("sbsp")) {
            return new CompliedHalo2BSP(castedTag);
        } else if (tag.type.equals("bitm")) {
            return new CompliedHalo2Bitmap(castedTag);
        }

        return null;
    }
}
