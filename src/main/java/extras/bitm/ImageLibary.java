/*
 * Unpacks, packs and blends colors; each color it builds gets alpha 255.
 */
package extras.bitm;

public class ImageLibary
{
	
	public RGBA_COLOR_STRUCT short_to_rgba(int rgb565)
	{
		RGBA_COLOR_STRUCT rc = new RGBA_COLOR_STRUCT();

		// Each field is scaled to 0–255, e.g. red 16 gives 16*255/31 = 131 and green 63 gives
		// 63*255/63 = 255.
		rc.r = ((rgb565 >> 11) & 0x1F) * 255 / 31;
		rc.g = ((rgb565 >> 5) & 0x3F) * 255 / 63;
		rc.b = ((rgb565 >> 0) & 0x1F) * 255 / 31;
		rc.a = 255;

		return rc;
	}

	public int rgba_to_int(RGBA_COLOR_STRUCT c)
	{
		int integer_value = 0;

		// Channels are not masked, so each must lie in 0–255 to stay inside its own byte.
		integer_value = 0 | c.a << 24;

		integer_value = integer_value | (c.r << 16);

		integer_value = integer_value | (c.g << 8);

		integer_value = integer_value | c.b;

		return integer_value;
	}

	public RGBA_COLOR_STRUCT GradientColors(RGBA_COLOR_STRUCT Col1, RGBA_COLOR_STRUCT Col2)
	{
		RGBA_COLOR_STRUCT ret = new RGBA_COLOR_STRUCT();

		// Two parts Col1 to one part Col2, e.g. red 255 and 0 give (510+0)/3 = 170.
		ret.r = (Col1.r * 2 + Col2.r) / 3;
		ret.g = (Col1.g * 2 + Col2.g) / 3;
		ret.b = (Col1.b * 2 + Col2.b) / 3;
		ret.a = 255;
		return ret;
	}

	public RGBA_COLOR_STRUCT GradientColorsHalf(RGBA_COLOR_STRUCT Col1, RGBA_COLOR_STRUCT Col2)
	{
		RGBA_COLOR_STRUCT ret = new RGBA_COLOR_STRUCT();

		// Halving each side before adding drops both low bits, e.g. 255 and 255 give 127+127 =
		// 254.
		ret.r = Col1.r / 2 + Col2.r / 2;
		ret.g = Col1.g / 2 + Col2.g / 2;
		ret.b = Col1.b / 2 + Col2.b / 2;
		ret.a = 255;
		return ret;
	}
}
