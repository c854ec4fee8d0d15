/*
 * Represents one tag read from a compiled map's index. It keeps the raw meta address from the
 * index together with the magic that turns that address into a file position. The tag store
 * creates each instance with the header's tag magic and a meta size worked out from the gap to the
 * next tag. Reads go through the owning map's shared file handle, and getValue fills the tag
 * store's display columns.
 */
package com.dalrolin.halo.halo1.complied;

import com.dalrolin.halo.halo1.Halo1TagInstance;
import com.dalrolin.halo.halo2.CompliedTag;

import java.io.RandomAccessFile;

public class CompliedHalo1TagInstance extends Halo1TagInstance implements CompliedTag {

    int metaSize;
    long pathOffset;
    /**
     * Magic subtracted from offset to get the file position of the tag's meta.
     */
    Long magic;

    public CompliedHalo1TagInstance(int index, CompliedHalo1Map map, String type, String type2, String type3,
            String path, long pathOffset, long offset, int metaSize, long id, Long tagMagic) {
        super(index, map, type, type2, type3, path, offset, metaSize, id);
        this.pathOffset = pathOffset;
        this.metaSize = metaSize;
        this.magic = tagMagic;
    }

    @Override
    public int getFullMetaSize() {
        return metaSize;
    }

    @Override
    public Long getId() {
        return (Long) id;
    }

    @Override
    public RandomAccessFile getResourceFile() {
        return getMap().raf;
    }

    @Override
    public CompliedHalo1Map getMap() {
        return (CompliedHalo1Map) map;
    }

    @Override
    public long getOffset() {
        // Converts the stored meta address to a file position, so address 0x2040 with magic 0x1000
        // gives 0x1040.
        return offset - magic;
    }

    @Override
    public String toString() {
        return getFullPath();
    }

    public long getMagic() {
        return magic;
    }

    public long getPlainOffset() {
        return offset;
    }

    @Override
    public void changeValue(int valueType, String newValue) throws Exception {

    }

    @Override
    public String getValue(int valueType) {
        switch (valueType) {
            case CompliedHalo1TagStore.TAGNUMBER_DISPLAY:
                return String.valueOf(index);
            case CompliedHalo1TagStore.TAGTYPE1_DISPLAY:
                return type;
            case CompliedHalo1TagStore.TAGTYPE2_DISPLAY:
                return type2;
            case CompliedHalo1TagStore.TAGTYPE3_DISPLAY:
                return type3;
            case CompliedHalo1TagStore.TAGPATH_DISPLAY:
                return path;
            case CompliedHalo1TagStore.TAGID_DISPLAY:
                return Long.toHexString(getId()).toUpperCase();
            case CompliedHalo1TagStore.TAGOFFSET_DISPLAY:
                // Shows the raw address as stored in the index, not the file position returned by
                // getOffset.
                return "0x" + Long.toHexString(offset).toUpperCase();
            case CompliedHalo1TagStore.TAGMETASIZE_DISPLAY:
                return String.valueOf(metaSize);
            case CompliedHalo1TagStore.TAGHEADERSIZE_DISPLAY:
                return String.valueOf(headerSize);
        }
        return "";
    }
}
