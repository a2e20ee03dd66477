/*
 * Decodes a picture file in two passes: first only its dimensions, then its pixels. The second
 * pass uses a power-of-two sample size chosen so the result stays at least the requested square
 * size on both sides.
 */
package com.garvivik.newsroom.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An ImageWorker that decodes a picture file down-sampled to about the requested size.
 */
public class ImageResizer extends ImageWorker
{
	protected int mImageWidth;
	protected int mImageHeight;

	public ImageResizer(Context context, int imageSize)
	{
		super(context);
		mImageWidth = imageSize;
		// One requested size serves for both sides.
		mImageHeight = imageSize;
	}

	@Override
	protected Bitmap processBitmap(Object data)
	{
		// Here the data is a file path.
		return decodeSampledBitmapFromFile(String.valueOf(data), mImageWidth, mImageHeight);
	}

	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// decodeFile returns null for a missing or undecodable file.
		return BitmapFactory.decodeFile(filename, options);
	}

	/** The largest power of two that keeps both sides at least the requested size. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int inSampleSize = 1;
		// For example, with 1000 x 800 and 200 requested, 2 gives 500 x 400 and 4 gives 250 x 200.
		// 8 would give 125 x 100, which is under 200, so the result is 4. When the bounds pass
		// fails, outWidth is -1 and the result stays 1.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight)
		{
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
