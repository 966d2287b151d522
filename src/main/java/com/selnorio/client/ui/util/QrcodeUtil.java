/*
 * Turns text into a QR code Bitmap: zxing's QRCodeWriter encodes the text into a BitMatrix, and
 * each cell is copied as a black or white ARGB pixel.
 */
package com.selnorio.client.ui.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * QR codes drawn with zxing.
 */
public class QrcodeUtil {

	/**
	 * A black on white QR code of text, width by height pixels.
	 */
	public static Bitmap create2DCode(String text, int width, int height) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// The bitmap takes the matrix's size, not the requested one; the loop and setPixels both
		// rely on w and h agreeing.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major index: pixel (x, y) goes to y * w + x, e.g. (2, 1) in a 100-wide
				// matrix is entry 102.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

}
