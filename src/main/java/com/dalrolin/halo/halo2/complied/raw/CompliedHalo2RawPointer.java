/*
 * Wraps a raw data location whose top two bits name the map file holding it, keeping the remaining
 * 30 bits as the offset and the type for display and shared-map lookup.
 */
package com.dalrolin.halo.halo2.complied.raw;

import com.dalrolin.halo.skeleton.raw.RawPointer;

import java.io.RandomAccessFile;

public class CompliedHalo2RawPointer extends RawPointer{
	
	
	public static final int THIS_MAP = 0;
	public static final int MAIN_MENU_SHARED = 1;
	public static final int MULTI_PLAYER_SHARED = 2;
	public static final int SINGLE_PLAYER_SHARED = 3;
	
	public int type = 0;
	
	public CompliedHalo2RawPointer(RandomAccessFile raf, long offset, int size, int type) {
		// Masks off bits 30 and 31 so only the offset within the selected file remains.
		super(raf, (offset & 0x3FFFFFFF), size);
		this.type = type;
	}
	
	//the top two bits of a raw offset select the map holding the data
	public static int parseRawOffset(long offset) {
		int type = THIS_MAP;
		Long.toBinaryString(offset);
		// Top bits 00 give THIS_MAP, 01 MAIN_MENU_SHARED, 10 MULTI_PLAYER_SHARED and 11
		// SINGLE_PLAYER_SHARED; e.g. 0x40001000 has only bit 30 set and yields 1.
		boolean bit31 = ((offset >> 31) & 1l) == 1l;
		boolean bit30 = ((offset >> 30) & 1l) == 1l;
		if (!bit31 && !bit30) {
			type = THIS_MAP;
		} else if (!bit31 && bit30) {
			type = MAIN_MENU_SHARED;
		} else if (bit31 ^ bit30) {
			type = MULTI_PLAYER_SHARED;
		} else if (bit31 = bit30) {
			type = SINGLE_PLAYER_SHARED;
		}
		return type;
	} 
	
	public static String mapRawLocationString(int type){
		String typeString = null;
		// A type outside 0 to 3 leaves the string null.
		switch(type){
		case THIS_MAP:
			typeString = "This Map";
			break;
		case MAIN_MENU_SHARED:
			typeString = "Main Menu Shared";
			break;
		case MULTI_PLAYER_SHARED:
			typeString = "Multi-Player Shared";
			break;
		case SINGLE_PLAYER_SHARED:
			typeString = "Single Player Shared";
			break;
		}
		return typeString;
	}
	
	@Override
	public String getRawLocation(){
		return mapRawLocationString(type);
	}
	
	@Override
	public int getSharedMapAsGenericID(){
		// Generic IDs run from 20 for THIS_MAP to 23 for SINGLE_PLAYER_SHARED, the same formula as
		// getGenericID.
		return 20 + type;
	}
	
	public static int getGenericID(int type){
		return 20 + type;
	}
}
