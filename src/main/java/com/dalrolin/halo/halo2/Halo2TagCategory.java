package com.dalrolin.halo.halo2;

import com.dalrolin.halo.skeleton.TagCategory;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.halo.skeleton.raw.Bitmap;
import com.dalrolin.halo.skeleton.raw.bsp.BSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class manages tag categories for halo 2 maps.
 * It is also the root for all other tag file categories for halo 2 maps.
 * This class also contains dynamic information about the tag categories
 * for the halo 2 maps. New tag categories still need to be added though. 
 */
public class Halo2TagCategory extends TagCategory{
	
	/**
	 * Map containing descriptions of tag categories. These are used mostly
	 * for displaying information to the user.
	 */
	private static Map<String, String> descriptions = new HashMap<String, String>();

	/**
	 * Map holding the expected header sizes for each tag category. In Halo 2
	 * this is constant between tags of the same category. If the header size 
	 * is -1, then the difference between the start offset and end offset
	 * is used to determine the real header size. All header sizes should 
	 * be a multiple of 4.
	 * 
	 * The only case errors could occur when using a value that's different
	 * than the real value would be when trying to read the plain raw data
	 * of a tag as it would not appear to be there or would be padded by 
	 * some bytes.
	 */
	public static Map<String, Integer> headerSizes = new HashMap<String, Integer>();

	/**
	 * Contains the four letter four character types for each tag category used
	 * for halo 2 map tags.
	 */
	private static List<String> types = new ArrayList<String>();

	// Build lists of category types; a header size of -1 means the size is variable
	static{
		
		// Insertion order here is the order getTypes returns. Most sizes are hex, but pmov, pphy
		// and wgit are decimal. Adding a type here is required for it to have a description or
		// fixed header size.
		addCategoryDescription("<fx>", "DSP Sound Effects",  0x1C);
		addCategoryDescription("adlg", "AI Dialog",  0x2C);
		addCategoryDescription("ant!", "Antenna",  0xA0);
		addCategoryDescription("bipd", "Biped",  0x314);
		addCategoryDescription("bitm", "Bitmap",  0x4C);
		addCategoryDescription("bloc", "Destructable Object",  0xC0);
		addCategoryDescription("bsdt", "BSD Template",  0x20);
		addCategoryDescription("char", "Character",  0xEC);
		addCategoryDescription("clwd", "Flags",  0x6C);
		addCategoryDescription("coll", "Model Collision",  0x34);
		addCategoryDescription("colo", "Color Table",  0x8);
		addCategoryDescription("cont", "Contrail",  0xF0);
		// Variable size, so tags of this type take their header size from their own meta size.
		addCategoryDescription("crea", "Creature",  -1);
		addCategoryDescription("ctrl", "Control",  0x140);
		addCategoryDescription("deca", "Decal",  0xAC);
		addCategoryDescription("DECR", "Decorator",  0x6C);
		addCategoryDescription("effe", "Effect",  0x30);
		addCategoryDescription("egor", "Screen Effect",  -1);
		addCategoryDescription("eqip", "Equipment",  0x13C);
		addCategoryDescription("fog ", "Fog Cluster",  0x60);
		addCategoryDescription("foot", "Material Effect List",  0x8);
		addCategoryDescription("fpch", "Fog Patch",  0x50);
		addCategoryDescription("garb", "Garbage",  0x1D4);
		addCategoryDescription("gldf", "Global Lighting",  0x8);
		addCategoryDescription("goof", "Game Settings",  -1);
		addCategoryDescription("hlmt", "Object Properties",  0xFC);
		addCategoryDescription("hudg", "HUD Globals",  0x488);
		addCategoryDescription("itmc", "Item Collection",  0xC);
		addCategoryDescription("jmad", "JMS Animation Graph",  0xBC);
		addCategoryDescription("jpt!", "Damage Effect",  0xC8);
		addCategoryDescription("lens", "Lens Flare",  0x64);
		addCategoryDescription("ligh", "Light",  0xE4);
		addCategoryDescription("lsnd", "Looping Sound",  0x2C);
		addCategoryDescription("ltmp", "Lightmap",  0x104);
		addCategoryDescription("mach", "Machine",  0x134);
		addCategoryDescription("matg", "Globals",  0x284);
		addCategoryDescription("mdlg", "Level Specific Dialog",  0x8);
		addCategoryDescription("MGS2", "Light Volume",  0x10);
		addCategoryDescription("mode", "Model",  0x84);
		addCategoryDescription("mulg", "Multiplayer Globals",  0x10);
		addCategoryDescription("nhdt", "HUD Extended",  0x28);
		addCategoryDescription("phmo", "Physics Model",  0x110);
		addCategoryDescription("phys", "Physics",  -1);
		addCategoryDescription("pmov", "Particle Physics",  20);
		addCategoryDescription("pphy", "Point Physics",  64);
		addCategoryDescription("proj", "Projectile",  0x1A4);
		addCategoryDescription("prt3", "Particle",  0xBC);
		addCategoryDescription("PRTM", "Particle Model",  0xDC);
		addCategoryDescription("sbsp", "Structure BSP",  -1);
		addCategoryDescription("scen", "Scenery",  0xC4);
		addCategoryDescription("scnr", "Scenario",  0x3E0);
		addCategoryDescription("sfx+", "Global Sound Effects",  0x8);
		addCategoryDescription("shad", "Shader",  0x54);
		addCategoryDescription("sily", "Game Setting",  0x24);
		addCategoryDescription("skin", "UI Skin",  0x3C);
		addCategoryDescription("sky ", "Sky",  0xAC);
		addCategoryDescription("sncl", "Sound Class List",  0x8);
		addCategoryDescription("snd!", "Sound",  0x14);
		addCategoryDescription("snde", "Sound Environment",  0x48);
		addCategoryDescription("snmx", "Sound Mixture",  0x58);
		addCategoryDescription("spas", "Shader Pass",  0x24);
		addCategoryDescription("spk!", "Dialogue Constants",  0x28);
		addCategoryDescription("ssce", "Sound Scenery",  0xCC);
		addCategoryDescription("stem", "Shader Template",  0x60);
		addCategoryDescription("styl", "Situation AI Style",  0x5C);
		addCategoryDescription("tdtl", "Beam Trail",  0x70);
		addCategoryDescription("trak", "Camera Track",  0xC);
		addCategoryDescription("udlg", "Unit Dialog",  0x18);
		addCategoryDescription("ugh!", "Sounds",  0x58);
		addCategoryDescription("unic", "Unicode String List",  0x34);
		addCategoryDescription("vehc", "Vehicle Collection",  0xC);
		addCategoryDescription("vehi", "Vehicle",  0x300);
		addCategoryDescription("vrtx", "Vertex Shader",  0xC);
		addCategoryDescription("weat", "unknown Raw",  0xB0);
		addCategoryDescription("weap", "Weapon",  0x31C);
		addCategoryDescription("wgit", "Widget",  104);
		addCategoryDescription("wgtz", "Widget Collection",  0x20);
		addCategoryDescription("wigl", "Widget Globals",  0x1C4);

	}

	/**
	 * Method used to add descriptions and sizes to the internal data lists. 
	 * 
	 * @param type type of the category (ex. "char", "bitm")
	 * @param description name of the category (ex. Bitmap, Character)
	 * @param headerSize expected header size for any tag of this category
	 */
	private static void addCategoryDescription(String type, String description, int headerSize){
		
		// All three collections are filled together. A repeated type would overwrite its
		// description and size in the maps but appear twice in the types list.
		descriptions.put(type, description);
		
		headerSizes.put(type, headerSize);
		
		types.add(type);
		
	}

	/**
	 * Determines the expected header size for the given tag category. A header size
	 * of -1 usually means that the expected header size for the category is unknown
	 * or is different for each tag.
	 * 
	 * @param type category type
	 * @return int containing the expected header size. -1 is returned if the 
	 * 		   category type is invalid.
	 */
	public static int getHeaderSize(String type){
		
		// An unknown type and a variable-size type both give -1, so callers cannot tell them
		// apart. Halo2TagInstance treats both by falling back to the meta size.
		Object o = headerSizes.get(type);

		if(o == null){

			return -1;

		}else{

			// Values are always non-null Integers, since only int arguments are stored.
			return (Integer) o;

		}
		
	}

	/**
	 * Determines the category description from the type given.
	 * 
	 * @param type tag category type (ex. "bitm")
	 * @return String containing the name of the tag category (ex. "Bitmap")
	 */
	public static String getDescription(String type){

		// No null descriptions are stored, so null here always means the type is unknown.
		Object o = descriptions.get(type);

		if(o == null){

			return null;

		}else{

			return (String) o;

		}

	}

	/**
	 * Creates a new Halo2TagCategory. If the category description cannot
	 * be found for the type provided then the description is null.
	 * 
	 * @param type type of the category. Ex:
	 * 					char
	 * 					bitm
	 * 					sbsp
	 */
	public Halo2TagCategory(String type){
		
		// For a type not registered in the static block, the description passed on is null.
		this(type, descriptions.get(type));

	}

	/**
	 * Applies a type and description to create a new tag category.
	 * 
	 * @param type category type (ex. "bitm")
	 * @param description category description (ex. "Bitmap")
	 */
	public Halo2TagCategory(String type, String description){
		
		super(type, description);
		
	}
	
	/**
	 * Lists out the known category types.
	 * 
	 * @return an array containing all the category types
	 */
	public static String[] getTypes(){

		// Returns a new array each call, so changing it does not affect the stored list.
		return types.toArray(new String[0]);

	}

	@Override
	public String toString(){

		// For example, "bitm - Bitmap". An unknown type shows as "xxxx - null".
		return type + " - " + description;

	}

	@Override
	public Halo2TagInstance getTag(int index){
		
		// Every tag added to this category is expected to be a Halo2TagInstance; any other kind
		// fails this cast.
		return (Halo2TagInstance) tags.get(index);
		
	}

	@Override
	public TagInstance getTagById(Object id) {

		// Null when no tag has this id. The cast below only checks the kind; the declared return
		// type stays TagInstance.
		TagInstance tag = tagsById.get(id);
		
		if(tag != null){
			
			return (Halo2TagInstance) tag;
			
		}else{
			
			return null;
			
		}
		
	}

	@Override
	public TagInstance getTagByPath(String path){

		// Null when no tag has this path; the lookup is by exact string.
		TagInstance tag = tagsByPath.get(path);
		
		if(tag != null){
			
			return (Halo2TagInstance) tag;
			
		}else{
			
			return null;
			
		}
		
	}

	/**
	 * Used to determine if this category describes raw resource data.
	 * 
	 * @param type category type to check for resource data
	 * @return true if the category is that of resource data
	 */
	public static boolean isRawType(String type){

		// Only sbsp, bitm and mode count as raw. type must not be null, since equals is called on
		// it.
		if(type.equals("sbsp")){

			return true;

		}else if(type.equals("bitm")){

			return true;

		}else if(type.equals("mode")){
			
			return true;
			
		}else{

			return false;

		}

	}

	/**
	 * Returns null for every type except sbsp and bitm. This includes mode, even though isRawType
	 * accepts it.
	 */
	public static String rawClassName(String type){

		if(type.equals("sbsp")){

			return BSP.class.getSimpleName();

		}else if(type.equals("bitm")){

			return Bitmap.class.getSimpleName();

		}else{

			return null;

		}

	}

	/**
	 * Answers for this category's own type through the static check.
	 */
	@Override
	public boolean doesTypeContainRaw(){

		return isRawType(type);

	}
	
	@Override
	public String getRawClassName(){

		return rawClassName(type);

	}
	
}
