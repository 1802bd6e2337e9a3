package fr.alrorex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes and scales pictures to fit a given size, keeping their aspect ratio.
 */
public class BitmapScalingUtilities {

	/**
	 * How a picture is fitted to the destination size: FIT keeps it whole inside it.
	 */
	public enum ScalingLogic {
		FIT
	}

	/**
	 * Decodes the picture at uri (file:// or content://), sampled down by a power of two while it
	 * stays at least as large as the destination size.
	 */
	public static Bitmap decodeFile(Context context, Uri uri, int dstWidth, int dstHeight, ScalingLogic scalingLogic) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only reads outWidth and outHeight and allocates no pixels. The stream is
		// used up, so a second one is opened below.
		options.inJustDecodeBounds = true;
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		// Must be reset, or the second decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			// decodeStream returns null for data it cannot decode.
			if (bitmap == null) {
				throw new IOException("Not a picture: " + uri);
			}
			return bitmap;
		}
	}

	/**
	 * Scales the bitmap to fit inside dstWidth x dstHeight; one that already fits is drawn at its
	 * own size.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		int srcWidth = unscaledBitmap.getWidth();
		int srcHeight = unscaledBitmap.getHeight();
		// The smaller ratio keeps the aspect ratio, and the cap at 1 never enlarges a picture. For
		// example, 1000x750 into 800x800 gives min(0.8, 1.07) = 0.8, so 800x600.
		float scale = Math.min(1f, Math.min((float) dstWidth / srcWidth, (float) dstHeight / srcHeight));
		// At least one pixel per side, since createBitmap rejects a size of 0.
		int width = Math.max(1, Math.round(srcWidth * scale));
		int height = Math.max(1, Math.round(srcHeight * scale));

		Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		// Bitmap filtering smooths the downscale instead of dropping pixels.
		canvas.drawBitmap(unscaledBitmap, new Rect(0, 0, srcWidth, srcHeight), new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		int sampleSize = 1;
		// Doubles only while both halved sides still reach the destination, so the decode is never
		// smaller than asked. For example, 4000x3000 to 800x600 goes 2, then 4 (1000x750), and
		// stops before 8 (500x375).
		while (srcWidth / (sampleSize * 2) >= dstWidth && srcHeight / (sampleSize * 2) >= dstHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
