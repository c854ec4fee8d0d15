/*
 * Describes an image by width, height, format id and an array of mipmaps, each of which reads its
 * bytes from a file through a RawPointer. getData returns only the bytes of the mipmap in slot 0.
 * getImageFormatName turns a format id into a text label.
 */
package com.dalrolin.halo.skeleton.raw;

import java.io.RandomAccessFile;

public class Image {

	public int width;
	public int height;
	public Mipmap[] mimaps;
	public int imageFormat;
	
	/**
	 * The mipmap array is created with mimapCount empty slots that callers must fill before
	 * calling getData.
	 */
	public Image(int width, int height, int mimapCount, int imageFormat){
		this.width = width;
		this.height = height;
		mimaps = new Mipmap[mimapCount];
		this.imageFormat = imageFormat;
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeigth() {
		return height;
	}

	public int getImageFormatID(){
		return imageFormat;
	}
	

	public byte[] getData() throws Exception{
		return mimaps[0].getRawData();
	}
	
	
	
	public static String getImageFormatName(int type){
		String formatString = null;
		switch (type){
		case 0: formatString = "A8";break;
		case 1: formatString = "Y8";break;
		case 2: formatString = "AY8";break;
		case 3: formatString = "A8Y8";break;
		case 6: formatString = "R5G6B5";break;
		case 8: formatString = "A1R5G5B5";break;
		case 9: formatString = "A4R4G4B4";break;
		case 10: formatString = "X8R8G8B8";break;
		case 11: formatString = "A8R8G8B8";break;
		case 14: formatString = "DXT1";break;
		case 15: formatString = "DXT2 / DXT3";break;
		case 16: formatString = "DXT4 / DXT5";break;
		case 17: formatString = "P8";break;
		// Any id not listed gets "UKNOWN TYPE : " followed by the number.
		default : formatString= "UKNOWN TYPE : " + String.valueOf(type) ;break;
		}
		return formatString;
	}
	
	
	public static class Mipmap{
		
		public RawPointer rawPointer;
		
		
		public Mipmap(RawPointer rawPointer){
			this.rawPointer = rawPointer;
		}
		
		/**
		 * Seeks the pointer's file, which other readers may share, and reads up to getSize() bytes
		 * into a new array of that size.
		 */
		public byte[] getRawData() throws Exception{
			byte[] data = new byte[rawPointer.getSize()];
			
			RandomAccessFile raf = rawPointer.getFile();
			raf.seek(rawPointer.getRawOffset());
			raf.read(data, 0, rawPointer.getSize());
			return data;
		}
		
		 
	}



	
}
