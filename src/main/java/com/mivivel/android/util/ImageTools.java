package com.mivivel.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for photo upload: scaling, rotation, Base64 and drawable conversion.
 */
public class ImageTools {

	/**
	 * Longest side of a photo prepared for upload.
	 */
	private static final int MAX_SIDE = 800;

	/**
	 * Scales the bitmap down so its longest side is at most MAX_SIDE. Always returns a new
	 * bitmap, since callers recycle the source.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = 1.0F;
		// Only shrinks; a smaller bitmap is copied at its own size.
		if (Math.max(width, height) > MAX_SIDE) {
			// 3200 × 2400 gives scale 0.25, so 800 × 600.
			scale = (float) MAX_SIDE / Math.max(width, height);
		}
		// At least 1 px, so very thin images do not round to 0, which createBitmap refuses.
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		// A null source rect draws the whole bitmap; the filter flag smooths the scaling.
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, newWidth, newHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return newBitmap;
	}

	/**
	 * JPEG bytes of the bitmap in Base64, or null for a null bitmap.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The output size grows with the bitmap's dimensions, so callers scale it first.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// DEFAULT breaks the output into lines.
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 读取图片的旋转角度: the EXIF orientation of the file as 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Other values, flips and a missing tag give 0, as does an unreadable file.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片: the bitmap turned by angle degrees.
	 */
	public static Bitmap rotaingImageView(Bitmap bitmap, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// A new bitmap, with width and height swapped for 90 and 270; the source is left as it is.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Draws the drawable at its own size (1 px where it has none) into a new bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		// An opaque drawable needs no alpha, so it uses the smaller RGB_565.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The drawable as a bitmap of w by h px.
	 */
	public static Bitmap zoomDrawable(Drawable drawable, int w, int h) {
		Bitmap oldbmp = drawableToBitmap(drawable);
		// Stretches to w × h without keeping the aspect ratio.
		return Bitmap.createScaledBitmap(oldbmp, w, h, true);
	}
}
