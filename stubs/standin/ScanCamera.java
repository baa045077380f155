/*
 * Stand-in for the phone camera that the add-device screen (qr_codeActivity) scans with. It
 * delivers preview frames in the camera's NV21 layout: a grey-level plane, then a neutral colour
 * plane. A run or test puts in front of it the QR code of a text (drawn with zxing's encoder) or
 * a frame of its own; with nothing put, the system property smarthome.scan, if set, names the
 * text whose QR code it shows.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ScanCamera {

	public static final int SIZE = 360;

	/** One preview frame. */
	public static final class Frame {
		public final byte[] data;
		public final int width;
		public final int height;

		public Frame(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}
	}

	private static Frame sFrame;

	/** Puts a frame in front of the camera; null clears it. */
	public static synchronized void putFrame(Frame frame) {
		sFrame = frame;
	}

	/** Puts the QR code of text in front of the camera. */
	public static void showQrCode(String text) {
		putFrame(qrFrame(text));
	}

	/** The frame in front of the camera now, or null when there is nothing. */
	public static synchronized Frame takeFrame() {
		if (sFrame == null) {
			String text = System.getProperty("smarthome.scan");
			if (text != null && text.length() > 0)
				return qrFrame(text);
		}
		return sFrame;
	}

	private static Frame qrFrame(String text) {
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
		} catch (WriterException e) {
			throw new IllegalArgumentException(e);
		}
		int w = matrix.getWidth(), h = matrix.getHeight();
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				nv21[y * w + x] = (byte) (matrix.get(x, y) ? 0 : 255);
		for (int i = w * h; i < nv21.length; i++)
			nv21[i] = (byte) 128;
		return new Frame(nv21, w, h);
	}
}
