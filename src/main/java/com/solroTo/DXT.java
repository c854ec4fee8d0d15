package com.solroTo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Decodes DXT block-compressed pixel data into encoded BMP or PNG bytes. Each block covers a 4x4
 * pixel texel, and blocks are stored row by row from the top left. Multi-byte fields are
 * little-endian.
 */
public class DXT {

	/**
	 * Each DXT1 texel takes 8 bytes, so raw must hold at least (width / 4) * (height / 4) * 8
	 * bytes or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static byte[] DXT1toRGB(byte[] raw, int width, int height) {

		// different image formats
		BufferedImage img = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);

		// dimensions of texels
		int texelWidth = width / 4;
		// Integer division means right or bottom edge pixels past a multiple of 4 are never
		// written and stay black. A side under 4 yields no texels at all.
		int texelHeight = height / 4;

		// arrays/buffers for decoding
		int[] texel = new int[16];
		Color[] rgb = new Color[4];
		short[] color = new short[2];

		// for the height of the texel array
		for (int h = 0; h < texelHeight; h++)
			// for the width of the texel array
			for (int w = 0; w < texelWidth; w++) {

				// texel array number
				int texelNumber = h * texelWidth + w;

				// obtain colors
				color[0] = getShort(raw, texelNumber * 8);
				color[1] = getShort(raw, texelNumber * 8 + 2);

				rgb[0] = shortToRGB565(color[0]);
				rgb[1] = shortToRGB565(color[1]);

				// calculate the other 2 colors (3,4) depending on what order
				// the first 2 colors are in.
				if ((color[0] & 0xFFFF) > (color[1] & 0xFFFF)) {
					// Four-color mode: the extra colors sit one third and two thirds of the way
					// from color 0 to color 1, truncated.
					rgb[2] = new Color((int) ((2. * rgb[0].getRed() + rgb[1]
							.getRed()) / 3), (int) ((2. * rgb[0].getGreen() + rgb[1]
							.getGreen()) / 3),
							(int) ((2. * rgb[0].getBlue() + rgb[1].getBlue()) / 3));

					rgb[3] = new Color((int) ((rgb[0].getRed() + 2. * rgb[1]
							.getRed()) / 3), (int) ((rgb[0].getGreen() + 2. * rgb[1]
							.getGreen()) / 3),
							(int) ((rgb[0].getBlue() + 2. * rgb[1].getBlue()) / 3));
				} else {
					// Three-color mode: index 2 is the midpoint and index 3 is black, which stays
					// opaque black in an RGB image.
					rgb[2] = new Color((int) (((double) rgb[0].getRed() + (double) rgb[1]
							.getRed()) / 2), (int) (((double) rgb[0].getGreen() + (double) rgb[1]
							.getGreen()) / 2),
							(int) (((double) rgb[0].getBlue() + (double) rgb[1]
									.getBlue()) / 2));

					rgb[3] = new Color(0, 0, 0);
				}

				// decode which color in the color array each pixel in the texel
				// will use
				intToTexel(getInt(raw, texelNumber * 8 + 4), texel);

				// each pixel on the y
				for (int th = 0; th < 4; th++)
					// each pixel on the x
					for (int tw = 0; tw < 4; tw++) {
						// get the correct pixel using the rgb array, texel
						// array, and putting it into the correct position for
						// the image
						img.setRGB(w * 4 + tw, h * 4 + th, rgb[texel[tw + th
								* 4]].getRGB());
					}

			}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An encoding failure is dropped, and whatever was written, possibly nothing, is returned.
		try {
			ImageIO.write(img, "bmp", out);
		} catch (IOException e) {
		}

		return out.toByteArray();

	}

	/**
	 * DXT2/3 texels take 16 bytes: 8 bytes of 4-bit alpha, then the same 8-byte color layout as
	 * DXT1 at offset 8. Both interpolated colors are always used, whatever the endpoint order.
	 */
	public static byte[] DXT23toARGB(byte[] raw, int width, int height) {

		// different image formats
		BufferedImage img = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);

		// dimensions of texels
		int texelWidth = width / 4;
		int texelHeight = height / 4;

		// arrays/buffers for decoding
		int[] texel = new int[16];
		int[] alphaMap = new int[16];
		Color[] texelC = new Color[16];
		Color[] rgb = new Color[4];
		short[] color = new short[2];

		// for the height of the texel array
		for (int h = 0; h < texelHeight; h++)
			// for the width of the texel array
			for (int w = 0; w < texelWidth; w++) {

				// texel array number
				int texelNumber = h * texelWidth + w;

				// obtain alpha map
				getAlphaMap(raw, texelNumber * 16, alphaMap);

				// obtain colors
				color[0] = getShort(raw, texelNumber * 16 + 8);
				color[1] = getShort(raw, texelNumber * 16 + 10);

				rgb[0] = shortToRGB565(color[0]);
				rgb[1] = shortToRGB565(color[1]);

				// colors 3,4 are always the same if the texel supports
				// alpha(DXT2-5).
				rgb[2] = new Color((int) ((2. * rgb[0].getRed() + rgb[1]
						.getRed()) / 3), (int) ((2. * rgb[0].getGreen() + rgb[1]
						.getGreen()) / 3), (int) ((2. * rgb[0].getBlue() + rgb[1]
						.getBlue()) / 3));

				rgb[3] = new Color((int) ((rgb[0].getRed() + 2. * rgb[1]
						.getRed()) / 3), (int) ((rgb[0].getGreen() + 2. * rgb[1]
						.getGreen()) / 3), (int) ((rgb[0].getBlue() + 2. * rgb[1]
						.getBlue()) / 3));

				// decode which color in the color array each pixel in the texel
				// will use
				intToTexel(getInt(raw, texelNumber * 16 + 12), texel);

				// each pixel on the y
				for (int th = 0; th < 4; th++)
					// each pixel on the x
					for (int tw = 0; tw < 4; tw++) {
						// get the correct pixel using the rgb array, texel
						// array, and putting it into the correct position for
						// the image

						texelC[tw + th * 4] = new Color(rgb[texel[tw + th * 4]]
								.getRed(), rgb[texel[tw + th * 4]].getGreen(),
								rgb[texel[tw + th * 4]].getBlue(),
								alphaMap[tw + th * 4]);
					}

				// each pixel on the y
				for (int th = 0; th < 4; th++)
					// each pixel on the x
					for (int tw = 0; tw < 4; tw++) {
						// get the correct pixel using the rgb array, texel
						// array, and putting it into the correct position for
						// the image
						img.setRGB(w * 4 + tw, h * 4 + th, texelC[tw + th * 4]
								.getRGB());
					}

			}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// PNG keeps the alpha channel that TYPE_INT_ARGB carries.
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
		}

		return out.toByteArray();

	}

	/**
	 * Same 16-byte texel layout as DXT23toARGB, but the alpha half is skipped and every pixel
	 * comes out opaque.
	 */
	public static byte[] DXT23toRGB(byte[] raw, int width, int height) {

		// different image formats
		BufferedImage img = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);

		// dimensions of texels
		int texelWidth = width / 4;
		int texelHeight = height / 4;

		// arrays/buffers for decoding
		int[] texel = new int[16];
		Color[] rgb = new Color[4];
		short[] color = new short[2];

		// for the height of the texel array
		for (int h = 0; h < texelHeight; h++)
			// for the width of the texel array
			for (int w = 0; w < texelWidth; w++) {

				// texel array number
				int texelNumber = h * texelWidth + w;

				// obtain colors
				color[0] = getShort(raw, texelNumber * 16 + 8);
				color[1] = getShort(raw, texelNumber * 16 + 10);

				rgb[0] = shortToRGB565(color[0]);
				rgb[1] = shortToRGB565(color[1]);

				// colors 3,4 are always the same if the texel supports
				// alpha(DXT2-5).
				rgb[2] = new Color((int) ((2. * rgb[0].getRed() + rgb[1]
						.getRed()) / 3), (int) ((2. * rgb[0].getGreen() + rgb[1]
						.getGreen()) / 3), (int) ((2. * rgb[0].getBlue() + rgb[1]
						.getBlue()) / 3));

				rgb[3] = new Color((int) ((rgb[0].getRed() + 2. * rgb[1]
						.getRed()) / 3), (int) ((rgb[0].getGreen() + 2. * rgb[1]
						.getGreen()) / 3), (int) ((rgb[0].getBlue() + 2. * rgb[1]
						.getBlue()) / 3));

				// decode which color in the color array each pixel in the texel
				// will use
				intToTexel(getInt(raw, texelNumber * 16 + 12), texel);

				// each pixel on the y
				for (int th = 0; th < 4; th++)
					// each pixel on the x
					for (int tw = 0; tw < 4; tw++) {
						// get the correct pixel using the rgb array, texel
						// array, and putting it into the correct position for
						// the image
						img.setRGB(w * 4 + tw, h * 4 + th, rgb[texel[tw + th
								* 4]].getRGB());
					}

			}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			ImageIO.write(img, "bmp", out);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return out.toByteArray();

	}

	/**
	 * Reads only the color half at offset 8 of each 16-byte texel. The first 8 bytes are skipped,
	 * so all pixels come out opaque.
	 */
	public static byte[] DXT45toRGB(byte[] raw, int width, int height) {

		// different image formats
		BufferedImage img = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);

		// dimensions of texels
		int texelWidth = width / 4;
		int texelHeight = height / 4;

		// arrays/buffers for decoding
		int[] texel = new int[16];
		Color[] rgb = new Color[4];
		short[] color = new short[2];

		// for the height of the texel array
		for (int h = 0; h < texelHeight; h++)
			// for the width of the texel array
			for (int w = 0; w < texelWidth; w++) {

				// texel array number
				int texelNumber = h * texelWidth + w;

				// obtain colors
				color[0] = getShort(raw, texelNumber * 16 + 8);
				color[1] = getShort(raw, texelNumber * 16 + 10);

				rgb[0] = shortToRGB565(color[0]);
				rgb[1] = shortToRGB565(color[1]);

				// colors 3,4 are always the same if the texel supports
				// alpha(DXT2-5).
				rgb[2] = new Color((int) ((2. * rgb[0].getRed() + rgb[1]
						.getRed()) / 3), (int) ((2. * rgb[0].getGreen() + rgb[1]
						.getGreen()) / 3), (int) ((2. * rgb[0].getBlue() + rgb[1]
						.getBlue()) / 3));

				rgb[3] = new Color((int) ((rgb[0].getRed() + 2. * rgb[1]
						.getRed()) / 3), (int) ((rgb[0].getGreen() + 2. * rgb[1]
						.getGreen()) / 3), (int) ((rgb[0].getBlue() + 2. * rgb[1]
						.getBlue()) / 3));

				// decode which color in the color array each pixel in the texel
				// will use
				intToTexel(getInt(raw, texelNumber * 16 + 12), texel);

				// each pixel on the y
				for (int th = 0; th < 4; th++)
					// each pixel on the x
					for (int tw = 0; tw < 4; tw++) {
						// get the correct pixel using the rgb array, texel
						// array, and putting it into the correct position for
						// the image
						img.setRGB(w * 4 + tw, h * 4 + th, rgb[texel[tw + th
								* 4]].getRGB());
					}

			}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			ImageIO.write(img, "bmp", out);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return out.toByteArray();

	}

	/**
	 * Index 0 is the lowest two bits, so texel[tw + th * 4] walks each row left to right. The 0x03
	 * mask makes the sign-extending shift harmless. Returns the same array it was given.
	 */
	private static int[] intToTexel(int data, int[] texel) {
		// loop through and set each pixel (2 bits per pixel) to the correct
		// value
		for (int i = 0; i < 16; i++)
			texel[i] = data >> i * 2 & 0x03;

		return texel;
	}

	/**
	 * Each pixel has 4 bits of alpha, 8 pixels per little-endian word, lowest nibble first, scaled
	 * to 0..255. A nibble of 15 becomes 255 and 8 becomes 136.
	 */
	private static int[] getAlphaMap(byte[] bytes, int offset, int[] map) {
		// for each pixel
		for (int i = 0; i < 8; i++) {
			map[i] = (int) (((getInt(bytes, offset) >> (i * 4)) & 0xF) / 15.
					* 255);
		}

		for (int i = 0; i < 8; i++) {
			map[i + 8] = (int) (((getInt(bytes, offset + 4) >> (i * 4)) & 0xF) / 15.
					* 255);
		}
		return map;
	}

	/**
	 * Bits 11-15 become red, bits 5-10 green and bits 0-4 blue, each scaled to 0..255 and
	 * truncated. A 6-bit green of 32 becomes 129.
	 */
	private static Color shortToRGB565(short data) {
		int R = (int) (((data >> 11) & 0x1F) / 31. * 255);
		int G = (int) (((data >> 5) & 0x3F) / 63. * 255);
		int B = (int) (((data) & 0x1F) / 31. * 255);
		return new Color(R, G, B);
	}

	/**
	 * Little-endian: bytes 0x34, 0x12 give 0x1234. Values of 0x8000 and above come back negative,
	 * so callers mask with 0xFFFF before comparing.
	 */
	private static short getShort(byte[] bytes, int offset) {
		return (short) ((bytes[0 + offset] & 0xff) | (bytes[1 + offset] & 0xff) << 8);
	}

	/**
	 * Little-endian 32-bit read; offset + 3 must lie within the array.
	 */
	private static int getInt(byte[] bytes, int offset) {
		return ((bytes[0 + offset] & 0xff) | (bytes[1 + offset] & 0xff) << 8
				| (bytes[2 + offset] & 0xff) << 16 | (bytes[3 + offset] & 0xff) << 24);
	}

}
