package com.jalbevia.jhlabs.filter;

/**
 * Blurs an ARGB image with a separable Gaussian: a horizontal pass, then a vertical pass, each
 * with 2*radius+1 taps, sigma = radius/3, weights normalised to sum 1. Pixels past the border
 * repeat the nearest edge pixel. Alpha is kept from the source pixel.
 */
public class GaussianFilter {

	private int radius;

	public void setRadius(int radius)
	{
		this.radius = radius;
	}

	public int[] filter(int[] argb, int width, int height)
	{
		// A radius of 0 or less returns an unblurred copy, never the input array itself.
		if (radius <= 0)
		{
			return argb.clone();
		}

		float[] kernel = makeKernel(radius);
		// argb must hold at least width*height pixels, row after row.
		int size = width * height;

		// channels[0..2] hold red, green and blue as floats, so the passes do not round in between.
		float[][] channels = new float[3][size];
		for (int i = 0; i < size; i++)
		{
			channels[0][i] = (argb[i] >> 16) & 0xff;
			channels[1][i] = (argb[i] >> 8) & 0xff;
			channels[2][i] = argb[i] & 0xff;
		}

		// The vertical pass reads the horizontal result. Together the two passes give the 2D blur.
		channels = convolve(channels, width, height, kernel, true);
		channels = convolve(channels, width, height, kernel, false);

		int[] out = new int[size];
		for (int i = 0; i < size; i++)
		{
			out[i] = SharpenFilter.pack(argb[i], channels[0][i], channels[1][i], channels[2][i]);
		}

		return out;
	}

	private static float[] makeKernel(int radius)
	{
		// Example: radius 3 gives sigma 1 and 7 taps. The end taps weigh exp(-4.5) ≈ 0.011 before
		// normalising.
		float sigma = radius / 3.0f;
		float twoSigmaSquare = 2 * sigma * sigma;
		float[] kernel = new float[2 * radius + 1];
		float total = 0;

		for (int i = -radius; i <= radius; i++)
		{
			float weight = (float) Math.exp(-(i * i) / twoSigmaSquare);
			kernel[i + radius] = weight;
			total += weight;
		}

		for (int i = 0; i < kernel.length; i++)
		{
			// With weights summing to 1, a flat area keeps its value after each pass.
			kernel[i] /= total;
		}

		return kernel;
	}

	/**
	 * Convolves the three channels along rows (horizontal) or along columns; a tap past either
	 * end of the row or column uses the edge pixel.
	 */
	private static float[][] convolve(float[][] in, int width, int height, float[] kernel, boolean horizontal)
	{
		float[][] out = new float[3][in[0].length];
		// kernel.length is 2*radius+1, so integer division recovers radius.
		int radius = kernel.length / 2;

		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				float r = 0;
				float g = 0;
				float b = 0;

				for (int k = -radius; k <= radius; k++)
				{
					int src;
					if (horizontal)
					{
						src = y * width + Math.min(Math.max(x + k, 0), width - 1);
					}
					else
					{
						src = Math.min(Math.max(y + k, 0), height - 1) * width + x;
					}

					float weight = kernel[k + radius];
					r += weight * in[0][src];
					g += weight * in[1][src];
					b += weight * in[2][src];
				}

				int index = y * width + x;
				out[0][index] = r;
				out[1][index] = g;
				out[2][index] = b;
			}
		}

		return out;
	}
}
