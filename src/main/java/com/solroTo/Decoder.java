/*
 * Decodes one mipmap level of an image into bitmap bytes by halving the base size once per level
 * and picking a DXT decoder from the format code; codes other than 14, 15 and 16 return null.
 */
package com.solroTo;

import com.dalrolin.halo.skeleton.raw.Image;

public class Decoder {
	
	public static byte[] decodeImage(Image image, int mimmap) throws Exception {
		
		byte[] data = null;
		
		int width = image.width;
		int height = image.height;
		
		//choose the correct mipmap
        for( int i = 0; i < mimmap; i++ ) {
        	width = width/2;
        	height = height/2;
        }
		
		switch (image.imageFormat) {
	    case 14:
	       data = DXT.DXT1toRGB(image.mimaps[mimmap].getRawData(), width, height);
	       break;
	    case 15:
	       data = DXT.DXT23toRGB(image.mimaps[mimmap].getRawData(), width, height);
	       break;
	    case 16:
	       data = DXT.DXT45toRGB(image.mimaps[mimmap].getRawData(), width, height);
	       break;
	}
	return data;
}
	
}
