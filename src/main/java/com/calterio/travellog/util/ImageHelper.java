/*
 * Decoding helper; decodeByteArray also returns null for bytes that aren't an image, so callers
 * get null in either case.
 */
package com.calterio.travellog.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageHelper {

	/**
	 * Decodes downloaded image bytes. No bytes give null.
	 */
	public static Bitmap bytesToBitmap(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
