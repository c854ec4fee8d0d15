/*
 * Keeps a static registry of four-character tag type codes, each with a readable description and a
 * header size, filled once by the static block. All three collections are fed together by
 * addTagType. TYPES keeps registration order, while TAGTYPES and HEADERSIZES give lookup by code.
 * A category built from only a type code takes its description from this registry. Its lookup
 * methods cast results from the inherited collections to Halo1TagInstance.
 */
package com.dalrolin.halo.halo1;

import com.dalrolin.halo.skeleton.TagCategory;
import com.dalrolin.halo.skeleton.TagInstance;

import java.util.ArrayList;
import java.util.HashMap;

public class Halo1TagCategory extends TagCategory
{
	public static final HashMap<String, String> TAGTYPES = new HashMap<>();
	/**
	 * An ArrayList, so codes appear in the order they were registered.
	 */
	public static final ArrayList<String> TYPES = new ArrayList<>();
	/**
	 * Stores each code's header size exactly as given. The static block registers -1 for most
	 * codes.
	 */
	public static final HashMap<String, Integer> HEADERSIZES = new HashMap<>();

	/**
	 * Runs once when the class loads, before any constructor or static method can use the
	 * registry.
	 */
	static
	{
		addTagType("actr", "Actor", -1);
		addTagType("actv", "Actor Varient", 568);
		addTagType("ant!", "Antenna", 208);
		addTagType("antr", "Animation Trigger", 128);
		addTagType("bipd", "Biped", 1268);
		addTagType("bitm", "Bitmap", 108);
		addTagType("coll", "Collision Model", 664);
		addTagType("colo", "Color Table", 12);
		addTagType("cont", "Contrail", 324);
		addTagType("deca", "Decal", -1);
		addTagType("DeLa", "UI Widget Defintion", 1004);
		addTagType("devc", "PC Device Default", 44);
		addTagType("effe", "Effect", 64);
		addTagType("eqip", "Equipment", 944);
		addTagType("fog ", "Fog", 156);
		addTagType("font", "Font", -1);
		addTagType("foot", "Material Effect", -1);
		addTagType("garb", "Garbage", -1);
		addTagType("grhi", "Grenade HUD Interface", -1);
		addTagType("hmt ", "HUD Message Text", -1);
		addTagType("hud#", "HUD Number", -1);
		addTagType("hudg", "HUD Globals", -1);
		addTagType("jpt!", "Damage", -1);
		addTagType("lens", "Lens Flare", -1);
		addTagType("ligh", "Light", -1);
		addTagType("lsnd", "Looping Sound", -1);
		addTagType("mach", "Machine", -1);
		addTagType("matg", "Game Globals", -1);
		addTagType("metr", "Meter", -1);
		addTagType("mgs2", "Light Volume", -1);
		addTagType("mod2", "Model", -1);
		addTagType("part", "Particle", -1);
		addTagType("pctl", "Particle System", -1);
		addTagType("phys", "Physics", -1);
		addTagType("pphy", "Point Physics", -1);
		addTagType("proj", "Projectile", -1);
		addTagType("sbsp", "structure BSP", -1);
		addTagType("scen", "Scenery", -1);
		addTagType("scex", "Shader Transparent Chicago Extended", -1);
		addTagType("schi", "Shader Transparent Chicago", -1);
		addTagType("scnr", "Scenario", -1);
		addTagType("senv", "Shader Enviroment", -1);
		addTagType("sgla", "Shader Transparent Glass", -1);
		addTagType("sky ", "", -1);
		addTagType("smet", "Shader Meter", -1);
		addTagType("snd!", "Sound", -1);
		addTagType("snde", "Sound Enviroment", -1);
		addTagType("soso", "Shader Model", -1);
		addTagType("Soul", "UI Widget Collection", -1);
		addTagType("spla", "Shader Transparent Plasma", -1);
		addTagType("ssce", "Sound Scenery", -1);
		addTagType("str#", "String List", -1);
		addTagType("tagc", "Tag Collection", -1);
		addTagType("trak", "Track", -1);
		addTagType("udlg", "Dialog", -1);
		addTagType("unhi", "Unit HUD Interface", -1);
		addTagType("ustr", "Unicode String List", -1);
		addTagType("vehi", "Vehicle", -1);
		addTagType("weap", "Weapon", -1);
		addTagType("wphi", "Weapon HUD Interface", -1);
	}

	public Halo1TagCategory(String type, String description)
	{
		super(type, description);
	}

	public Halo1TagCategory(String type)
	{
		// An unregistered code gets "Unknown Tag Type". A code registered with an empty
		// description, such as "sky ", gets an empty string.
		super(type, TAGTYPES.get(type) == null ? "Unknown Tag Type" : TAGTYPES.get(type));
	}

	public Halo1TagInstance getTag(int index)
	{
		// Throws ClassCastException if the stored tag is not a Halo1TagInstance.
		return (Halo1TagInstance) this.tags.get(index);
	}

	public TagInstance getTagById(Object ID)
	{
		// A missing id gives null, which passes through the cast unchanged.
		return (Halo1TagInstance) this.tagsById.get(ID);
	}

	public TagInstance getTagByPath(String path)
	{
		return (Halo1TagInstance) this.tagsByPath.get(path);
	}

	public String toString()
	{
		return this.type + " - " + this.description;
	}

	public static String[] getTypes()
	{
		// Returns a new array copied from TYPES, in registration order.
		return TYPES.toArray(new String[0]);
	}

	/**
	 * Registering a code again overwrites its description and header size but adds a second copy
	 * to TYPES.
	 */
	public static void addTagType(String type, String description, int headerSize)
	{
		TAGTYPES.put(type, description);
		TYPES.add(type);
		HEADERSIZES.put(type, Integer.valueOf(headerSize));
	}

	@Override
	public boolean doesTypeContainRaw()
	{
		// Categories of this kind report no raw data, and getRawClassName returns null to match.
		return false;
	}

	@Override
	public String getRawClassName()
	{
		return null;
	}
}
