/*
 * Placed objects of a level, sorted into sixteen categories, each a list of Spawn started empty. A
 * Spawn carries a position, a rotation, the RotationType that says how to read that rotation, and
 * the tag it places. Collection extends Spawn with respawn and count fields plus int code tables.
 * BSP uses Spawn objects as keys for its model map and as input to getModel.
 */
package com.dalrolin.halo.skeleton.raw.bsp;

import com.dalrolin.halo.skeleton.TagInstance;

import java.util.ArrayList;

public class Spawns
{
	/**
	 * Collection extends Spawn, so Collection instances fit any of these lists.
	 */
	public ArrayList<Spawn> bipeds;
	public ArrayList<Spawn> cameras;
	public ArrayList<Spawn> collections;
	public ArrayList<Spawn> controls;
	public ArrayList<Spawn> deathZones;
	public ArrayList<Spawn> equipments;
	public ArrayList<Spawn> itemCollections;
	public ArrayList<Spawn> lights;
	public ArrayList<Spawn> machines;
	public ArrayList<Spawn> objectives;
	public ArrayList<Spawn> obstacles;
	public ArrayList<Spawn> players;
	public ArrayList<Spawn> scenerys;
	public ArrayList<Spawn> specials;
	public ArrayList<Spawn> vehicles;
	public ArrayList<Spawn> weapons;
	
	public Spawns()
	{
		bipeds = new ArrayList<Spawn>();
		cameras = new ArrayList<Spawn>();
		collections = new ArrayList<Spawn>();
		controls = new ArrayList<Spawn>();
		deathZones = new ArrayList<Spawn>();
		equipments = new ArrayList<Spawn>();
		itemCollections = new ArrayList<Spawn>();
		lights = new ArrayList<Spawn>();
		machines = new ArrayList<Spawn>();
		objectives = new ArrayList<Spawn>();
		obstacles = new ArrayList<Spawn>();
		players = new ArrayList<Spawn>();
		scenerys = new ArrayList<Spawn>();
		specials = new ArrayList<Spawn>();
		vehicles = new ArrayList<Spawn>();
		weapons = new ArrayList<Spawn>();
	}
	
	/**
	 * The constructor leaves all four fields null. With no equals or hashCode override, two Spawns
	 * with equal fields are still different map keys.
	 */
	public static class Spawn
	{
		public Vector3 location;
		public Vector3 rotation;
		/**
		 * Chooses how rotation is interpreted: as a direction or as yaw, pitch and roll.
		 */
		public RotationType rotationType;
		public TagInstance tag;
		
		public Spawn()
		{
			
		}
	}
	
	/**
	 * The code tables are plain ints, not enums, so nothing limits a stored value to the listed
	 * codes.
	 */
	public static class Collection extends Spawn
	{
		public static final int FLOATING_FALSE = 0;
		public static final int FLOATING_TRUE = 1;
		public static final int FLOATING_VEHICLE__AMMO = 2;
		public static final int FLOATING_UNKNOWN3 = 3;
		
		public static final int GAMETYPE_NONE = 0;
		public static final int GAMETYPE_CTF__ASSUALT = 1;
		public static final int GAMETYPE_SLAYER = 2;
		public static final int GAMETYPE_ODDBALL = 3;
		public static final int GAMETYPE_KOTH = 4;
		public static final int GAMETYPE_UNKNOWN5 = 5;
		public static final int GAMETYPE_UNKNOWN6 = 6;
		public static final int GAMETYPE_JUGGERNAUT = 7;
		public static final int GAMETYPE_TERRITORIES = 8;
		public static final int GAMETYPE_CTF__ASSUALT2 = 9;
		public static final int GAMETYPE_UNKNOWN10 = 10;
		public static final int GAMETYPE_UNKNOWN11 = 11;
		public static final int GAMETYPE_ALL_EXCEPT_CTF__ASSUALT = 12;
		public static final int GAMETYPE_ALL_EXCEPT_CTF__ASSUALT2 = 13;
		
		public static final int CLASSIFIER_WEAPON = 0;
		/**
		 * The $ in these names is a legal Java identifier character.
		 */
		public static final int CLASSIFIER_PRIMARY$LIGHT = 1;
		public static final int CLASSIFIER_SECONDARY$LIGHT = 2;
		public static final int CLASSIFIER_PRIMARY$HEAVY = 3;
		public static final int CLASSIFIER_BANSHEE = 4;
		public static final int CLASSIFIER_SECONDARY$HEAVY = 5;
		public static final int CLASSIFIER_PRIMARY$TURRET = 6;
		public static final int CLASSIFIER_SECONDARY_TURRET = 7;
		public static final int CLASSIFIER_GRENADE = 8;
		public static final int CLASSIFIER_POWERUP = 9;

		/**
		 * Package-private, unlike the public fields elsewhere, so only classes in this package can
		 * read them.
		 */
		short respawnTime;
		short respawn2;
		short maxAmountOnMap;
		
	}
	
	public static enum RotationType
	{
		DIRECTION, YAW_PITCH_ROLL
	}
}
