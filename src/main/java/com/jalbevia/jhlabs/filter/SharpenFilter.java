package com.jalbevia.jhlabs.filter;

/**
 * Sharpens an ARGB image with a 3x3 convolution: the centre pixel weighs 5 and its four direct
 * neighbours -1 each, so the weights add up to 1 and flat areas stay unchanged. Pixels past the
 * border repeat the nearest edge pixel. Alpha is kept from the source pixel.
 */
public class SharpenFilter {

	public int[] filter(int[] argb, int width, int height)
	{
		int[] out = new int[width * height];

		for (int y = 0; y < height; y++)
		{
			// On the first and last rows and columns, the clamped index points back at the pixel
			// itself.
			int up   = Math.max(y - 1, 0) * width;
			int row  = y * width;
			int down = Math.min(y + 1, height - 1) * width;

			for (int x = 0; x < width; x++)
			{
				int left  = Math.max(x - 1, 0);
				int right = Math.min(x + 1, width - 1);

				int c = argb[row + x];
				int n = argb[up + x];
				int s = argb[down + x];
				int w = argb[row + left];
				int e = argb[row + right];

				// Sums range from -1020 to 1275 before clamping. Example: a centre of 100 with all
				// neighbours at 80 gives 500 - 320 = 180.
				int r = 5 * red(c) - red(n) - red(s) - red(w) - red(e);
				int g = 5 * green(c) - green(n) - green(s) - green(w) - green(e);
				int b = 5 * blue(c) - blue(n) - blue(s) - blue(w) - blue(e);

				// The int sums widen to float, so rounding in pack leaves them as they are; only
				// the clamp changes them.
				out[row + x] = pack(c, r, g, b);
			}
		}

		return out;
	}

	private static int red(int argb)
	{
		return (argb >> 16) & 0xff;
	}

	private static int green(int argb)
	{
		return (argb >> 8) & 0xff;
	}

	private static int blue(int argb)
	{
		return argb & 0xff;
	}

	/**
	 * Builds a pixel with the alpha of alphaSource and the given channels, each rounded to the
	 * nearest integer and clamped to 0..255. GaussianFilter uses it too.
	 */
	static int pack(int alphaSource, float r, float g, float b)
	{
		return (alphaSource & 0xff000000)
				| (clamp(Math.round(r)) << 16)
				| (clamp(Math.round(g)) << 8)
				| clamp(Math.round(b));
	}

	private static int clamp(int value)
	{
		return Math.max(0, Math.min(255, value));
	}
}
