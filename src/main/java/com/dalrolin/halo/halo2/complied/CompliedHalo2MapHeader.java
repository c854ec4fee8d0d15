/*
 * Reads and exposes the fixed 2048-byte header at the start of a compiled map file. The
 * constructor buffers bytes 0 to 2047 of the map's file and reads the fields one after another in
 * file order, skipping regions it does not read. It then releases the buffer and derives two magic
 * values from the index the header points at. The display methods turn the integer keys 0 to 14
 * into labels, formatted values and editability flags. Two setters write the build string and map
 * name straight back into the file at their header offsets without touching the cached fields.
 */
package com.dalrolin.halo.halo2.complied;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.skeleton.CompliedMapHeader;
import com.dalrolin.halo.skeleton.MapHeader;

import java.util.HashMap;
import java.util.Map;

public class CompliedHalo2MapHeader extends MapHeader implements CompliedMapHeader{

   /**
    * Display keys 0 to 14 are contiguous because getDisplayValues uses each one as an index into a
    * 15-element array, and each is also a case label in getDisplayValueLabel, getValue and
    * isDisplayValueEditable; a new key needs a larger array and a case in each of those.
    */
   public static final int MAPNAME_DISPLAY = 0;
   public static final int MAPSIZE_DISPLAY = 1;
   public static final int BUILDSTRING_DISPLAY = 2;
   public static final int SCENARIOPATH_DISPLAY = 3;
   public static final int INDEXOFFSET_DISPLAY = 4;
   public static final int PRIMARYMAGIC_DISPLAY = 5;
   public static final int SECONDARYMAGIC_DISPLAY = 6;
   public static final int FILECOUNT_DISPLAY = 7;
   
   public static final int SCRIPTIDTABLEOFFSET_DISPLAY = 8;
   public static final int SCRIPTID128OFFSET_DISPLAY = 9;
   public static final int SCRIPTIDINDEXOFFSET_DISPLAY = 10;
   public static final int SCRIPTIDCOUNT_DISPLAY = 11;
   
   
   public static final int FILEPATHOFFSET_DISPLAY = 12;
   public static final int CRAZYOFFSET_DISPLAY = 13;
   public static final int ENCRYPTIONSIGNATURE_DISPLAY = 14;
   


    /**
     * Values that getDisplayMapType matches against mapType; any other value displays as unknown.
     */
    public static final int SINGLE_PLAYER_MAP = 0x0000;
    public static final int MULTIPLAYER_MAP = 0x0001;
    public static final int MAIN_MENU_MAP = 0x0002;
    public static final int SHARED_SINGLE_PLAYER_MAP = 0x0003;
    public static final int SHARED_MULTIPLAYER_MAP = 0x0004;

    /**
     * Maps internal map names to display names and is filled in the static block below;
     * getDisplayName adds a Custom: prefix to names not listed here.
     */
    public static final HashMap<String, String> MAPNAMES;

    static {
        MAPNAMES = new HashMap<String, String>();
    }

    /**
     * Keyed by internal map name and filled in the same static block as MAPNAMES; each value fits
     * in an unsigned 32-bit field.
     */
    public static Map<String, Long> sigs = new HashMap<String, Long>();
    
    
    static{
    	
    	sigs.put("containment", 3267963480L);
        sigs.put("warlock", 3921565658L);
        sigs.put("deltatap",  2861289937L);
        sigs.put("triplicate",  4011626200L);
        
        sigs.put("gemini", 3015332030L);
        sigs.put("dune", 1105976834L);
        sigs.put("elongation", 1553647101L);
        sigs.put("backwash", 3673440056L);
        sigs.put("turf", 2506587194L);
        
        MAPNAMES.put("00a_introduction", "The Heretic" );
        MAPNAMES.put("01a_tutorial", "Armory");
        MAPNAMES.put("01b_spacestation", "Cario Station");
        MAPNAMES.put("03a_oldmombasa", "Outskirts");
        MAPNAMES.put("03b_newmombasa", "Metropolis");
        MAPNAMES.put("04a_gasgiant", "The Arbiter");
        MAPNAMES.put("04b_floodlab", "Oracle");
        MAPNAMES.put("05a_deltaapproach", "Delta Halo");
        MAPNAMES.put("05b_deltatowers", "Regret");
        MAPNAMES.put("06a_sentinelwalls", "Sacred Icon");
        MAPNAMES.put("06b_floodzone", "Quarantine Zone");
        MAPNAMES.put("07a_highcharity", "Gravemind");
        MAPNAMES.put("07b_forerunnership", "High Charity");
        MAPNAMES.put("08a_deltacliffs", "Uprising");
        MAPNAMES.put("08b_deltacontrol", "The Great Journey");
        MAPNAMES.put("ascension", "Ascension");
        MAPNAMES.put("beavercreek", "Beaver Creek");
        MAPNAMES.put("burial_mounds", "Burial Mounds");
        MAPNAMES.put("coagulation", "Coagulation");
        MAPNAMES.put("colossus", "Colossus");
        MAPNAMES.put("cyclotron", "Ivory Tower");
        MAPNAMES.put("foundation", "Foundation");
        MAPNAMES.put("headlong", "Headlong");
        MAPNAMES.put("lockout", "Lockout");
        MAPNAMES.put("mainmenu", "Main Menu");
        MAPNAMES.put("midship", "Midship");
        MAPNAMES.put("shared", "Multiplayer Shared");
        MAPNAMES.put("single_player_shared", "Single Player Shared");
        MAPNAMES.put("waterworks", "Waterworks");
        MAPNAMES.put("zanzibar", "Zanzibar");
    }

    /**
     * The offsets noted on these fields are byte positions in the header, and the constructor
     * reads them in file order rather than declaration order, so version at 0x0004 is read right
     * after head.
     */
    public String head;                           //  0x0000
    public long fileSize;                         //  0x0008
    public long zero;                             //  0x000C
    /**
     * indexOffset and indexSize feed the magic derivation, so both must be read before
     * primaryMagic and secondaryMagic are computed.
     */
    public long indexOffset;                      //  0x0010
    public int indexSize;                         //  0x0014
    public int metaSize;                          //  0x0018
    public long nonRawSize;								// 0x001C
    public int version;                           //  0x0004
    
    public String mapOrigin;                      //  0x0020
    public String build;                          //  0x0120
    public int mapType;                           //  0x0140
    public int scriptReferenceCount;              //  0x0164
    
   
    public String mapName;                        //  0x0198
    public String scenarioPath;                   //  0x01BC

    public int fileCount;                         //  0x02C0
    public String unknown;
  
    public int sizeOfStrangeFileStrings; // 0x0154
	public long offsetToStrangeFileStrings; // 0x0158
    public long unknown2; // 0x015C
    public long offsetToScriptReference128;  // 0x0160
    public int sizeOfScriptReference; // 0x0168
    public long offsetToScriptReferenceIndex; // 0x016C
    public long offsetToScriptReferenceStrings; // 0x0170
    
    public String unknown3;
    public long zero2; // 0x01B8
    
    public long unknown4;							// 0x02BC
    public long fileTableOffset;			// 0x02C4
    public int fileTableSize;				// 0x02C8
    public long filesIndex; // not sure what this is for // 0x02CC
   
    public long signature; // 0x02D0
    public String zero3;
    
    public String foot; // 0x07FC
    

    /**
     * Derived from the index rather than read from the header, and set both by the constructor and
     * by reNewMagic.
     */
    public Long primaryMagic;
    public Long secondaryMagic;

    /**
     * The map's file handle, taken from the map; the setters and reNewMagic read and write through
     * it after construction.
     */
    RandomAccessFileSP raf;
    // time at which the header was read
    long outs;

    /**
     * Reads must happen in exactly this order, because each buffered read advances a single
     * position within the 2048-byte buffer, starting at byte 0.
     */
    public CompliedHalo2MapHeader(CompliedHalo2Map map) throws Exception{
        super(map);

        raf = map.raf;
        
        // Loads the whole header once; the buffered getters below consume it in sequence until
        // killBuffer.
        raf.buffer(0, 2048);
       
        head  = raf.getBuffedString(4, true);
        System.out.println("head = " + head);

        version = raf.getBuffedInt();
        fileSize = raf.getBuffedUInt();

        zero = raf.getBuffedUInt();

        

        indexOffset = raf.getBuffedUInt();

        indexSize = raf.getBuffedInt();
        metaSize = raf.getBuffedInt();
        nonRawSize = raf.getBuffedUInt();
        

        mapOrigin = raf.getBuffedString(256, false);
        
        build = raf.getBuffedString(32, false);
        mapType = (int) raf.getBuffedUInt();
        
        // Skips the 16 bytes from 0x144 to 0x154, so the next read lands on the size at 0x154.
        raf.bufferSkip(16);
        
        sizeOfStrangeFileStrings = raf.getBuffedInt();
        offsetToStrangeFileStrings = raf.getBuffedUInt();
        
        unknown2 = raf.getBuffedUInt();
   
        offsetToScriptReference128 =  raf.getBuffedUInt();
        
        scriptReferenceCount = raf.getBuffedInt();
        sizeOfScriptReference = raf.getBuffedInt();
        
        
        offsetToScriptReferenceIndex = raf.getBuffedUInt();
        offsetToScriptReferenceStrings = raf.getBuffedUInt();
        
    
        
        // After the read at 0x170 the position is 0x174, and skipping 36 bytes reaches the map
        // name at 0x198.
        raf.bufferSkip(36);
    
        
        mapName = raf.getBuffedString(32, false);
        
        zero2 = raf.getBuffedUInt();
        scenarioPath = raf.getBuffedString(256, false);
        
        unknown4 = raf.getBuffedUInt();
        
        fileCount = raf.getBuffedInt();
        
        
        fileTableOffset = raf.getBuffedUInt();
        fileTableSize = raf.getBuffedInt();
        
        filesIndex = raf.getBuffedUInt();
        
        signature = raf.getBuffedUInt();
        
        // The signature ends at 0x2D4, and 1320 more bytes reach 0x7FC, the last four bytes of the
        // 2048-byte header, which hold the footer.
        raf.bufferSkip(1320);
        
        foot  = raf.getBuffedString(4, true);
       
        
        // Releases the buffer before the direct getUInt reads below, which address absolute file
        // positions.
        raf.killBuffer();
        
        // derive the magic values from the index header
        primaryMagic = (raf.getUInt(indexOffset) - (indexOffset + 32));
        // The word at indexOffset + 8 is turned into a file position with primaryMagic, and the
        // word 8 bytes past that position, minus secondaryMagic, equals the index end, indexOffset
        // + indexSize. For example, with primaryMagic 0x4000, the word 0x6000 gives position
        // 0x2000; if 0x2008 holds 0x9000 and the index ends at 0x3000, secondaryMagic is 0x6000.
        secondaryMagic = (raf.getUInt(raf.getUInt(indexOffset + 0x08) - primaryMagic + 0x08) - (indexOffset + indexSize));
        
        outs = System.currentTimeMillis();

    }
    
    /**
     * Recomputes both magics with the constructor's formulas, using the indexOffset and indexSize
     * already held. It therefore follows changes to the index contents but not to those header
     * fields, and the two copies of the formulas must stay identical.
     */
    public void reNewMagic() throws Exception{
    	primaryMagic = (raf.getUInt(indexOffset) - (indexOffset + 32));
        secondaryMagic = (raf.getUInt(raf.getUInt(indexOffset + 0x08) - primaryMagic + 0x08) - (indexOffset + indexSize));
   
    }
    
    @Override
    public void changeBuildString(String buildString) throws Exception{
		// Writes at 0x0120 with the same 32-byte width the constructor reads build from; the
		// cached build field is left as it was, so getBuildString keeps returning the old value.
		raf.putString(0x0120, buildString, 32, true);
		
	}

	@Override
	public void changeMapName(String name) throws Exception{
		// Writes at 0x0198 with the 32-byte width the constructor reads mapName from; mapName
		// itself is not updated, so getMapName and getDisplayName keep the old name.
		raf.putString(0x0198, name, 32, true);
	}
 
    
    

    @Override
    public String getBuildString() {
        return build;
    }

    @Override
    public String getDisplayMapType() {
    	String type = null;
        
    	switch(mapType){
    	case SINGLE_PLAYER_MAP: type = "Single Player";break;	
    	case MULTIPLAYER_MAP: type = "Multiplayer";break;
    	case MAIN_MENU_MAP: type = "Main Menu";break;
    	case SHARED_SINGLE_PLAYER_MAP: type = "Shared Single Player";break;
    	case SHARED_MULTIPLAYER_MAP: type = "Shared Multiplayer";break;
    	default:
    		type = "unknown";
    		break;
    	}

       return type;
    }

    @Override
    public String getDisplayName() {
    	 // The lookup uses the exact internal name: zanzibar gives Zanzibar, while a name not in
    	 // MAPNAMES, say foo, gives Custom: foo.
    	 String result = MAPNAMES.get(mapName);

         if ( result != null ) return result;

         return "Custom: " + mapName;
       
    }

   
    @Override
    public String getMapName() {
        return mapName;
    }

    @Override
    public int getMapType() {
        return mapType;
    }

    @Override
    public int getVersion() {
        return version;
    }

    /**
     * Returns fileSize, the value read at 0x08.
     */
    public long getDecompressedSize() {
        return fileSize;
    }

    

    public Long getIndexOffset() {
        return indexOffset;
    }

    public Long getPrimaryMagic() {
        return primaryMagic;
    }

    
    public Long getSecondaryMagic() {
        return secondaryMagic;
    }

    /**
     * Returns the same value as getSecondaryMagic.
     */
    public Long getTagMagic() {
        return secondaryMagic;
    }


    public long getSig() {
		return signature;
	}


	@Override
    public String getDisplayValueLabel(int valueType) {
        switch (valueType) {
        case MAPNAME_DISPLAY :
            return "Internal Map Name";
        case MAPSIZE_DISPLAY :
            return "Map Size";
        case BUILDSTRING_DISPLAY :
            return "Build String";
        case SCENARIOPATH_DISPLAY :
            return "Scenario Path";
        case INDEXOFFSET_DISPLAY :
            return "Index Offset";
        case PRIMARYMAGIC_DISPLAY :
            return "Primary Magic";
        case SECONDARYMAGIC_DISPLAY :
            return "Secondary Magic";  
        case FILECOUNT_DISPLAY:
            return "File Count";
        case SCRIPTIDTABLEOFFSET_DISPLAY:
            return "ScriptID Table Offset";
        case SCRIPTID128OFFSET_DISPLAY:
            return "ScriptID 128Table Offset";
        case SCRIPTIDINDEXOFFSET_DISPLAY:
            return "ScriptID Index Table Offset";
        case SCRIPTIDCOUNT_DISPLAY:
            return "ScriptID Count";
            
            
        case FILEPATHOFFSET_DISPLAY:
            return "File Path Table Offset";
            
        case CRAZYOFFSET_DISPLAY:
            return "Crazy Table Offset";
            
        case ENCRYPTIONSIGNATURE_DISPLAY:
            return "Encryption Signature";
            
            
         
        default:
            return "";
        }
    }

    @Override
    public int[] getDisplayValues() {
        // Each slot holds its own index, so the result is 0 to 14 in order, and callers pass these
        // entries back as keys to the label and value methods.
        int[] displayValues = new int[15];

        displayValues[MAPNAME_DISPLAY] = MAPNAME_DISPLAY;
        displayValues[MAPSIZE_DISPLAY] = MAPSIZE_DISPLAY;
        displayValues[BUILDSTRING_DISPLAY] = BUILDSTRING_DISPLAY;
        displayValues[SCENARIOPATH_DISPLAY] = SCENARIOPATH_DISPLAY;
        displayValues[INDEXOFFSET_DISPLAY] = INDEXOFFSET_DISPLAY;
        displayValues[PRIMARYMAGIC_DISPLAY] = PRIMARYMAGIC_DISPLAY;
        displayValues[SECONDARYMAGIC_DISPLAY] = SECONDARYMAGIC_DISPLAY;
        displayValues[FILECOUNT_DISPLAY] = FILECOUNT_DISPLAY;
        
        displayValues[SCRIPTIDTABLEOFFSET_DISPLAY] = SCRIPTIDTABLEOFFSET_DISPLAY;
        displayValues[SCRIPTID128OFFSET_DISPLAY] = SCRIPTID128OFFSET_DISPLAY;
        displayValues[SCRIPTIDINDEXOFFSET_DISPLAY] = SCRIPTIDINDEXOFFSET_DISPLAY;
        displayValues[SCRIPTIDCOUNT_DISPLAY] = SCRIPTIDCOUNT_DISPLAY;         
        
        displayValues[FILEPATHOFFSET_DISPLAY] = FILEPATHOFFSET_DISPLAY;
        displayValues[CRAZYOFFSET_DISPLAY] = CRAZYOFFSET_DISPLAY;
        displayValues[ENCRYPTIONSIGNATURE_DISPLAY] = ENCRYPTIONSIGNATURE_DISPLAY;

        return displayValues;
    }

    @Override
    public String getValue(int valueType) {
        switch (valueType) {
        case MAPNAME_DISPLAY :
            return mapName;
        case MAPSIZE_DISPLAY :
            // Numeric fields show decimal, then uppercase hex; for example, 4096 becomes 4096 :
            // 0x1000.
            return String.valueOf(fileSize) + " : 0x" +  Long.toHexString(fileSize).toUpperCase();
        case BUILDSTRING_DISPLAY :
            return build;
        case SCENARIOPATH_DISPLAY :
            return scenarioPath;
        case INDEXOFFSET_DISPLAY :
            return String.valueOf(indexOffset)  + " : 0x" +  Long.toHexString(indexOffset).toUpperCase();
        case PRIMARYMAGIC_DISPLAY :
            // Long.toHexString treats its argument as unsigned, so a negative magic shows as
            // sixteen hex digits.
            return String.valueOf(primaryMagic) + " : 0x" +  Long.toHexString(primaryMagic).toUpperCase();
        case SECONDARYMAGIC_DISPLAY :
            return String.valueOf(secondaryMagic)+ " : 0x" + Long.toHexString(secondaryMagic).toUpperCase(); 
        case SCRIPTIDTABLEOFFSET_DISPLAY :
            // This key shows the script strings offset read at 0x170, not the index offset read at
            // 0x16C.
            return String.valueOf(offsetToScriptReferenceStrings)+ " : 0x" + Long.toHexString(offsetToScriptReferenceStrings).toUpperCase(); 
        case SCRIPTID128OFFSET_DISPLAY :
            return String.valueOf(offsetToScriptReference128)+ " : 0x" + Long.toHexString(offsetToScriptReference128).toUpperCase(); 
        case SCRIPTIDINDEXOFFSET_DISPLAY :
            return String.valueOf(offsetToScriptReferenceIndex)+ " : 0x" + Long.toHexString(offsetToScriptReferenceIndex).toUpperCase(); 
        case SCRIPTIDCOUNT_DISPLAY :
            return String.valueOf(scriptReferenceCount); 
        case FILECOUNT_DISPLAY :
            return String.valueOf(fileCount);
            
        case FILEPATHOFFSET_DISPLAY :
            return String.valueOf(fileTableOffset)+ " : 0x" + Long.toHexString(fileTableOffset).toUpperCase();
        case CRAZYOFFSET_DISPLAY :
            // Shows the offset read at 0x158.
            return String.valueOf(offsetToStrangeFileStrings) + " 0x"+ Long.toHexString(offsetToStrangeFileStrings).toUpperCase();
        case ENCRYPTIONSIGNATURE_DISPLAY :
            return String.valueOf(signature)+ " : 0x" + Long.toHexString(signature).toUpperCase();
        default:
            return "";
        }
    }

    @Override
    public boolean isDisplayValueEditable(int valueType) {
        // Only the map name, build string and scenario path report as editable; every other key,
        // unknown ones included, returns false.
        switch (valueType) {
        case MAPNAME_DISPLAY :
            return true;
        case MAPSIZE_DISPLAY :
            return false;
        case BUILDSTRING_DISPLAY :
            return true;
        case SCENARIOPATH_DISPLAY :
            return true;
        case INDEXOFFSET_DISPLAY :
            return false;
        case PRIMARYMAGIC_DISPLAY :
            return false;
        case SECONDARYMAGIC_DISPLAY :
            return false;
            
        case SCRIPTIDTABLEOFFSET_DISPLAY:
            return false;
        case SCRIPTID128OFFSET_DISPLAY:
            return false;
        case SCRIPTIDINDEXOFFSET_DISPLAY:
            return false;
        case SCRIPTIDCOUNT_DISPLAY:
            return false;
            
        case FILECOUNT_DISPLAY:
            return false;
        case FILEPATHOFFSET_DISPLAY:
            return false;
        case CRAZYOFFSET_DISPLAY:
            return false;
            
        case ENCRYPTIONSIGNATURE_DISPLAY:
            return false;
            
            
            
        default:
            return false;
        }
    }

    @Override
    public void writeValue(int valueType, String value) {
       
    }

	
	
}
