/*
 * Converts between raw offsets whose top two bits tag one of four maps and a map-type number,
 * names those types, and scales vertex values between a signed 16-bit range and a min–max range.
 * The type number is bit 31 times two plus bit 30.
 */
package com.dalrolin.halo.halo2.complied;

public class Fuctions {
	// bits 31 and 30 of an offset select the map it points into
	public static int parseRawOffset(long offset){
		int mapType = 0;
		boolean bit31 = ((offset>>31)&0x1)==0x1;
		boolean bit30 = ((offset>>30)&0x1)==0x1;

		if((!bit31)&&(!bit30)){
			mapType=0;
		}else if((!bit31)&&bit30){
			mapType=1;
		}else if(bit31&&(!bit30)){
			mapType=2;
		}else if(bit31&&bit30){
			mapType=3;
		}
		return mapType;
	}
	/**
	 * Puts the two-bit value at bits 31 and 30 and ORs it into offset, so mapType 2 on 0x1234
	 * gives 0x80001234; a mapType outside 0–3 returns offset unchanged.
	 */
	public static long changeMapType(long offset, int mapType){
		boolean bit31 = false;
		boolean bit30 = false;
		switch(mapType){
			case 0:bit31=false; bit30=false; break;
			case 1:bit31=false; bit30=true; break;
			case 2:bit31=true; bit30=false; break;
			case 3:bit31=true; bit30=true; break;
		}
		long newOffset = 0;
		if(bit31){ newOffset=newOffset|0x1; newOffset=newOffset<<1; }
		if(bit30){ newOffset=newOffset|0x1;  }
		newOffset = newOffset << 30; 
		newOffset = newOffset | offset;
		return newOffset;
	}
	public static String mapTypeToStringEntity(int mapType){
		String type = null;
		switch(mapType){
			case 0:type="This Map"; break;
			case 1:type="MMShared"; break;
			case 2:type="MPShared"; break;
			case 3:type="SPShared"; break;
		}
		return type;
	}
	public static String mapTypeToString(int mapType){
		String type = null;
		switch(mapType){
			case 0:type="This Map"; break;
			case 1:type="Main Menu"; break;
			case 2:type="Multi Player Shared"; break;
			case 3:type="Single Player Shared"; break;
		}
		return type;
	}
	/**
	 * (input + 32768) / 65535 is the fraction of the span, so -32768 gives min and 32767 gives
	 * max.
	 */
	public float DecompressVertice(float input, float min, float max)
    {
        float percent = ((input) + 32768) / 65535.0f;
        return (percent * (max - min)) + min;
    }

    /**
     * Inverse of DecompressVertice: min gives -32768 and max gives 32767.
     */
    public float CompressVertice(float input, float min, float max)
    {
        float result = input - min;
        result /= max - min;
        result *= 65535.0f;
        result -= 32768;
        return result;
    }
}
