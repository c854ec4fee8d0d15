/*
 * Reads the fixed 2048-byte header at the start of a compiled map, decodes its fields once in the
 * constructor, and derives the magic that turns addresses stored in the file into file positions.
 * The tag store and index header read the version, index offset, decompressed size and magic from
 * the values cached here. A fixed set of display keys lets a caller list, label, show and partly
 * edit the header fields. The two change methods write the name and build string straight into the
 * file.
 */
package com.dalrolin.halo.halo1.complied;

import com.dalrolin.halo.skeleton.CompliedMapHeader;
import com.dalrolin.halo.skeleton.MapHeader;

import io.ReadWriter;

import java.util.HashMap;

public class CompliedHalo1MapHeader extends MapHeader implements CompliedMapHeader {

    public static final int MAPNAME_DISPLAY = 0, MAPSIZE_DISPLAY = 1,
            BUILDSTRING_DISPLAY = 2,
            INDEXOFFSET_DISPLAY = 3, MAPTYPE_DISPLAY = 4;
    public static final int SINGLE_PLAYER_MAP = 0,
            MULTIPLAYER_MAP = 1, UI_MAP = 2;
    /**
     * Maps known internal map names to display names for getDisplayName; a name with no entry here
     * is shown as custom.
     */
    public static final HashMap<String, String> MAPNAMES = new HashMap<String, String>();

    static {
        MAPNAMES.put("a10", "Pillar of Autumn");
        MAPNAMES.put("a30", "Halo");
        MAPNAMES.put("a50", "Truth and Reconciliation");
        MAPNAMES.put("b30", "Silent Cartographer");
        MAPNAMES.put("b40", "Assault on the Control Room");
        MAPNAMES.put("c10", "Libary");
        MAPNAMES.put("c40", "Two Betrayals");
        MAPNAMES.put("d20", "Keyes");
        MAPNAMES.put("d40", "The Maw");
        MAPNAMES.put("beavercreek", "Battle Creek");
        MAPNAMES.put("bloodgulch", "Blood Gulch");
        MAPNAMES.put("boardingaction", "Boarding Action");
        MAPNAMES.put("carousel", "Derelict");
        MAPNAMES.put("chillout", "Chill Out");
        MAPNAMES.put("damnation", "Damnation");
        MAPNAMES.put("hangemhigh", "Hang 'em High");
        MAPNAMES.put("longest", "Longest");
        MAPNAMES.put("prisoner", "Prisoner");
        MAPNAMES.put("putput", "Chiron TL34");
        MAPNAMES.put("ratrace", "Rat Race");
        MAPNAMES.put("sidewinder", "Sidewinder");
        MAPNAMES.put("wizard", "Wizard");
    }
    public String head;
    public int version;
    public long decompressedSize;
    public long indexOffset;
    public long unknown20;
    public String mapName;
    public String buildString;
    public int mapType;
    public long unknown100;
    public String foot;
    public ReadWriter readWriter;
    public Long primaryMagic;

    public CompliedHalo1MapHeader(CompliedHalo1Map map) throws Exception {
        super(map);

        readWriter = new ReadWriter(map.raf);
        // Buffers the whole header so the buffered reads below take offsets from the file start:
        // head at 0, version at 4, decompressed size at 8, index offset at 16, name at 32, build
        // string at 64, type at 96 and foot at 2044.
        readWriter.buffer(0, 2048);
        head = readWriter.readBuffedString(0, 4, false);
        version = readWriter.readBuffedInt(4);
        decompressedSize = readWriter.readBuffedUInt(8);
        indexOffset = readWriter.readBuffedUInt(16);
        unknown20 = readWriter.readBuffedUInt(20);
        mapName = readWriter.readBuffedString(32, 32, true);
        buildString = readWriter.readBuffedString(64, 32, true);
        mapType = readWriter.readBuffedInt(96);
        unknown100 = readWriter.readBuffedUInt(100);
        foot = readWriter.readBuffedString(2044, 4, false);
        // The first value at the index offset is the address of the tag array, which sits right
        // after the index header, so the magic is that address minus the array's file position.
        // For example, index offset 0x100, version 5 (header size 0x24) and a stored value of
        // 0x1124 give 0x1124 - 0x124 = 0x1000. A version other than 5, 7 or 609 has no header
        // size, and unboxing that null throws NullPointerException.
        primaryMagic = (readWriter.readUInt(indexOffset) - (indexOffset
                + CompliedHalo1TagStore.IndexHeader.INDEXHEADERSIZES.get(version)));
    }

    @Override
    public void changeBuildString(String newBuild) throws Exception {
        // Writes into the 32-byte field at offset 64 in the file; the buildString field keeps the
        // value read in the constructor.
        readWriter.writeString(64, newBuild, 32, true);
    }

    @Override
    public void changeMapName(String newMapName) throws Exception {
        // Writes into the 32-byte field at offset 32; mapName, and so getDisplayName and getValue,
        // keep the name read in the constructor.
        readWriter.writeString(32, newMapName, 32, true);
    }

    @Override
    public String getBuildString() {
        return buildString;
    }

    @Override
    public String getMapName() {
        return mapName;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public String getDisplayName() {
        // An internal name with no entry, such as mymap, gives Custom: mymap.
        String name = MAPNAMES.get(mapName);
        if (name != null) {
            return name;
        }
        return "Custom: " + mapName;
    }

    @Override
    public String getDisplayMapType() {
        String type = null;
        switch (mapType) {
            case SINGLE_PLAYER_MAP:
                type = "Single Player";
                break;
            case MULTIPLAYER_MAP:
                type = "Multiplayer";
                break;
            case UI_MAP:
                type = "User Interface";
                break;
            default:
                type = "Uknown";
                break;
        }
        return type;
    }

    @Override
    public int getMapType() {
        return mapType;
    }

    /**
     *
     * how big the map was decompressed
     */
    public long getDecompressedSize() {
        return decompressedSize;
    }

    public Long getIndexOffset() {
        return indexOffset;
    }

    public Long getPrimaryMagic() {
        return primaryMagic;
    }

    /**
     * The secondary and tag magic both return the primary magic, so one value shifts every tag
     * meta and path address in this format.
     */
    public Long getSecondaryMagic() {
        return primaryMagic;
    }

    public Long getTagMagic() {
        return primaryMagic;
    }

    public long getSig() {
        return 0;
    }

    @Override
    public String getDisplayValueLabel(int pos) {
        switch (pos) {
            case MAPNAME_DISPLAY:
                return "Internal Map Name";
            case MAPSIZE_DISPLAY:
                return "Map Size";
            case BUILDSTRING_DISPLAY:
                return "Build String";
            case INDEXOFFSET_DISPLAY:
                return "Index Offset";
            case MAPTYPE_DISPLAY:
                return "Map Type";
        }
        return "";
    }

    @Override
    public int[] getDisplayValues() {
        // Lists the keys in display order, which differs from their numeric order: name, build
        // string, index offset, size, type.
        int[] keys = new int[5];
        keys[0] = MAPNAME_DISPLAY;
        keys[1] = BUILDSTRING_DISPLAY;
        keys[2] = INDEXOFFSET_DISPLAY;
        keys[3] = MAPSIZE_DISPLAY;
        keys[4] = MAPTYPE_DISPLAY;
        return keys;
    }

    @Override
    public String getValue(int pos) {
        switch (pos) {
            case MAPNAME_DISPLAY:
                return mapName;
            case MAPSIZE_DISPLAY:
                // Shows the value in decimal and in uppercase hex, so 4096 becomes 4096 : 0x1000.
                return decompressedSize + " : 0x" + Long.toHexString(decompressedSize).toUpperCase();
            case BUILDSTRING_DISPLAY:
                return buildString;
            case INDEXOFFSET_DISPLAY:
                return indexOffset + " : 0x" + Long.toHexString(indexOffset).toUpperCase();
            case MAPTYPE_DISPLAY:
                return getDisplayMapType();
        }
        return "";
    }

    @Override
    public void writeValue(int pos, String newValue) {
    }

    @Override
    public boolean isDisplayValueEditable(int pos) {
        // Only the name and build string are editable, matching the two fields that the change
        // methods can write.
        switch (pos) {
            case MAPNAME_DISPLAY:
                return true;
            case MAPSIZE_DISPLAY:
                return false;
            case BUILDSTRING_DISPLAY:
                return true;
            case INDEXOFFSET_DISPLAY:
                return false;
            case MAPTYPE_DISPLAY:
                return false;
        }
        return false;
    }
}
