/*
 * Reads a compiled map's tag index and builds a tag instance for each entry, filling the list, the
 * path and ID lookups and the per-type categories held by the base store. The nested IndexHeader
 * reads and checks the index header, whose size depends on the map version, and gives the file
 * position of the 32-byte tag entries that follow it. The constructor sorts entries by meta
 * address so that each meta size can be taken from the next entry. It then turns path addresses
 * into file positions with the header's magic and sorts the categories last.
 */
package com.dalrolin.halo.halo1.complied;

import com.dalrolin.halo.halo1.Halo1TagCategory;
import com.dalrolin.halo.halo1.Halo1TagStore;
import com.dalrolin.halo.skeleton.TagCategory;
import com.dalrolin.halo.skeleton.TagInstance;

import io.ReadWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CompliedHalo1TagStore extends Halo1TagStore {

    public static final int TAGNUMBER_DISPLAY = 0, TAGTYPE1_DISPLAY = 1,
            TAGTYPE2_DISPLAY = 2, TAGTYPE3_DISPLAY = 3, TAGPATH_DISPLAY = 4,
            TAGID_DISPLAY = 5, TAGOFFSET_DISPLAY = 6, TAGMETASIZE_DISPLAY = 7,
            TAGHEADERSIZE_DISPLAY = 8;
    /**
     * Column keys in display order; each entry equals its own index, from 0 to 8.
     */
    public static final int[] DISPLAYS = new int[9];

    static {
        DISPLAYS[TAGNUMBER_DISPLAY] = TAGNUMBER_DISPLAY;
        DISPLAYS[TAGTYPE1_DISPLAY] = TAGTYPE1_DISPLAY;
        DISPLAYS[TAGTYPE2_DISPLAY] = TAGTYPE2_DISPLAY;
        DISPLAYS[TAGTYPE3_DISPLAY] = TAGTYPE3_DISPLAY;
        DISPLAYS[TAGPATH_DISPLAY] = TAGPATH_DISPLAY;
        DISPLAYS[TAGID_DISPLAY] = TAGID_DISPLAY;
        DISPLAYS[TAGOFFSET_DISPLAY] = TAGOFFSET_DISPLAY;
        DISPLAYS[TAGMETASIZE_DISPLAY] = TAGMETASIZE_DISPLAY;
        DISPLAYS[TAGHEADERSIZE_DISPLAY] = TAGHEADERSIZE_DISPLAY;
    }
    public IndexHeader indexHeader;

    public CompliedHalo1TagStore(CompliedHalo1Map map) throws Exception {
        super(map);

        indexHeader = new IndexHeader(map);
        String type1[] = new String[indexHeader.tagCount];
        String type2[] = new String[indexHeader.tagCount];
        String type3[] = new String[indexHeader.tagCount];
        long ids[] = new long[indexHeader.tagCount];
        long pathOffsets[] = new long[indexHeader.tagCount];
        long metaOffsets[] = new long[indexHeader.tagCount];
        String paths[] = new String[indexHeader.tagCount];
        int metaSizes[] = new int[indexHeader.tagCount];

        ReadWriter readWriter = new ReadWriter(map.raf);
        // Buffers all entries at once. Each entry is 32 bytes: three 4-byte type strings at 0, 4
        // and 8, the ID at 12, the path address at 16 and the meta address at 20.
        readWriter.buffer(indexHeader.getTagOffset(), indexHeader.tagCount * 32);

        // order the tags by meta offset so each meta size is the gap to the next tag
        ArrayList<TempTagInstance> tempTags = new ArrayList<TempTagInstance>();
        for (int i = 0; i < indexHeader.tagCount; i++) {
            tempTags.add(new TempTagInstance(i, readWriter.readBuffedUInt((i * 32) + 20)));
        }
        Collections.sort(tempTags);
        for (int j = 0; j < indexHeader.tagCount; j++) {
            // j is the sorted position and i is the entry's place in the index, so the arrays
            // filled here follow meta-address order.
            int i = tempTags.get(j).index;
            type1[j] = readWriter.readBuffedString((i * 32) + 0, 4, false);
            type2[j] = readWriter.readBuffedString((i * 32) + 4, 4, false);

            type3[j] = readWriter.readBuffedString((i * 32) + 8, 4, false);
            ids[j] = readWriter.readBuffedUInt((i * 32) + 12);
            pathOffsets[j] = readWriter.readBuffedUInt((i * 32) + 16);
            metaOffsets[j] = readWriter.readBuffedUInt((i * 32) + 20);
        }
        // With the buffer dropped, readString reads each path from the file at its own position
        // instead of from the entry buffer.
        readWriter.buffer = null;
        for (int i = 0; i < indexHeader.tagCount; i++) {
            // The path address minus the primary magic gives the path's file position.
            paths[i] = readWriter.readString(pathOffsets[i] - map.mapHeader.getPrimaryMagic());
        }
        for (int i = 0; i < indexHeader.tagCount; i++) {
            if (i != indexHeader.tagCount - 1) {
                // With sorted addresses 0x1100 and 0x1180, the first tag's meta size is 0x80.
                metaSizes[i] = (int) (metaOffsets[i + 1] - metaOffsets[i]);
            } else {
                // The last tag runs up to the decompressed size: meta address 0x1F00, tag magic
                // 0x1000 and decompressed size 0x1000 give 0x1000 - 0xF00 = 0x100.
                metaSizes[i] = (int) (map.mapHeader.getDecompressedSize() - (metaOffsets[i] - map.mapHeader.getTagMagic()));
            }
        }

        for (int i = 0; i < indexHeader.tagCount; i++) {

            // The tag keeps its index number from the file but is stored at its sorted position,
            // so getTagInstance(pos) follows meta-address order.
            CompliedHalo1TagInstance tag = new CompliedHalo1TagInstance(tempTags.get(i).index, map, type1[i], type2[i], type3[i], paths[i], pathOffsets[i], metaOffsets[i], metaSizes[i], ids[i], map.mapHeader.getTagMagic());
            tags.add(tag);
            // The puts overwrite, so with a duplicate path or ID the later tag in sorted order
            // wins the lookup while both stay in the list.
            tagsByPath.put(tag.getFullPath(), tag);
            tagsByID.put(tag.getId(), tag);
            // A category is made the first time its type appears and is filled in the same order
            // as the tag list.
            Halo1TagCategory category = getTagCategory(tag.type);
            if (category == null) {
                category = new Halo1TagCategory(tag.type);
                addTagCategory(category);
            }
            category.addTag(tag);
        }
        // Categories are sorted only here; addTagCategory appends without sorting.
        Collections.sort(categoryList);
    }

    @Override
    public String getDisplayName(int pos) {
        switch (pos) {
            case TAGNUMBER_DISPLAY:
                return "Number";
            case TAGTYPE1_DISPLAY:
                return "Class 1";
            case TAGTYPE2_DISPLAY:
                return "Class 2";
            case TAGTYPE3_DISPLAY:
                return "Class 3";
            case TAGPATH_DISPLAY:
                return "Path";
            case TAGID_DISPLAY:
                return "Identifier";
            case TAGOFFSET_DISPLAY:
                return "Offset";
            case TAGMETASIZE_DISPLAY:
                return "Meta Size";
            case TAGHEADERSIZE_DISPLAY:
                return "Header Size";
        }
        return "";
    }

    @Override
    public int[] getDisplays() {
        return DISPLAYS;
    }

    @Override
    public boolean isEditable(int pos) {
        return false;
    }

    /**
     * Adds the tag to the list and both lookups but not to any category.
     */
    @Override
    public boolean addTag(TagInstance tag) {
        tags.add(tag);
        tagsByID.put(tag.getId(), tag);
        tagsByPath.put(tag.getFullPath(), tag);

        return true;
    }

    @Override
    public boolean physicalRemove(TagInstance tag) {
        return false;
    }

    @Override
    public boolean addTagCategory(TagCategory category) {
        categoryList.add(category);
        categorys.put(category.type, category);
        return true;
    }

    @Override
    public boolean injectTag(TagInstance[] tagsToInject) {
        return false;
    }

    @Override
    public CompliedHalo1Map getMap() {
        return (CompliedHalo1Map) map;
    }

    @Override
    public Halo1TagCategory getTagCategory(String type) {
        return (Halo1TagCategory) categorys.get(type);
    }

    @Override
    public CompliedHalo1TagInstance getTagInstance(int pos) {
        return (CompliedHalo1TagInstance) tags.get(pos);
    }

    @Override
    public TagInstance getTagInstanceByID(Object uid) {
        return tagsByID.get(uid);
    }

    @Override
    public CompliedHalo1TagInstance[] toArray() {
        return tags.toArray(new CompliedHalo1TagInstance[0]);
    }

    /**
     * Pairs an entry's place in the index with its meta address, so entries can be sorted by
     * address while keeping their index numbers; Collections.sort is stable, so entries with equal
     * addresses stay in index order.
     */
    public static class TempTagInstance implements Comparable {

        public long offset;
        public int index;

        public TempTagInstance(int index, long offset) {
            this.offset = offset;
            this.index = index;
        }

        @Override
        public int compareTo(Object obj) {
            TempTagInstance instance = (TempTagInstance) obj;
            return Long.compare(offset, instance.offset);
        }
    }

    public static class IndexHeader {

        /**
         * Index header sizes in bytes, chosen by map version through INDEXHEADERSIZES.
         */
        public static final int HALO1_XBOX_HEADER_SIZE = 0x24, HALO1_PC_HEADER_SIZE = 0x28, HALO1_CE_HEADER_SIZE = 0x28;
        public static final HashMap<Integer, Integer> INDEXHEADERSIZES = new HashMap<Integer, Integer>();

        static {
            INDEXHEADERSIZES.put(5, HALO1_XBOX_HEADER_SIZE);
            INDEXHEADERSIZES.put(7, HALO1_PC_HEADER_SIZE);
            INDEXHEADERSIZES.put(609, HALO1_CE_HEADER_SIZE);
        }
        CompliedHalo1Map map;
        ReadWriter readWriter;
        long primaryMagicConstant, unknown4, unknown8;
        int tagCount;
        int verticeObjectCount;
        long modelRawOffset;
        int indicesObjectCount;
        long modelIndicesOffset;
        String tags;

        int indexHeaderSize;

        public IndexHeader(CompliedHalo1Map map) throws Exception {
            this.map = map;
            readWriter = new ReadWriter(map.raf);
            // A version missing from INDEXHEADERSIZES makes the unboxing throw
            // NullPointerException before anything is read.
            indexHeaderSize = INDEXHEADERSIZES.get(map.mapHeader.getVersion());

            // Every field read below lies within the first 32 bytes, which fit in both 0x24 and
            // 0x28.
            readWriter.buffer(map.mapHeader.indexOffset, indexHeaderSize);
            primaryMagicConstant = readWriter.readBuffedUInt(0);

            unknown4 = readWriter.readBuffedUInt(4);

            unknown8 = readWriter.readBuffedUInt(8);
            tagCount = readWriter.readBuffedInt(12);
            // Rejects a negative count, or entries that would run past the end of the file; for
            // example, a tag offset of 0xF000 in a 0x10000-byte file allows at most 0x1000 / 32 =
            // 128 tags. Casting to long keeps the product from overflowing int.
            if (tagCount < 0 || (long) tagCount * 32 > map.raf.length() - getTagOffset()) {
                throw new Exception("Invalid tag count: " + tagCount);
            }
            verticeObjectCount = readWriter.readBuffedInt(16);
            modelRawOffset = readWriter.readBuffedUInt(20);
            indicesObjectCount = readWriter.readBuffedInt(24);
            modelIndicesOffset = readWriter.readBuffedUInt(28);

        }

        public long getTagOffset() {
            // Tag entries start right after the index header, so index offset 0x100 with version 7
            // gives 0x128.
            return map.mapHeader.getIndexOffset() + INDEXHEADERSIZES.get(map.mapHeader.getVersion());
        }
    }
}
