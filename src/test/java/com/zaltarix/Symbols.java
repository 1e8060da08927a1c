package com.zaltarix;

import boofcv.alg.fiducial.qrcode.QrCode;
import boofcv.alg.fiducial.qrcode.QrCodeEncoder;
import boofcv.alg.fiducial.qrcode.QrCodeGeneratorImage;
import boofcv.struct.image.GrayU8;

import com.zaltarix.barme.BarcodeCODE128;
import com.zaltarix.datamatrix.encoder.Encoder;
import com.zaltarix.ixmat.core.IBitPattern;
import com.zaltarix.ixmat.core.IDecodableImage;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;

/**
 * Draws symbols for the tests and the example: modules as '1' (dark) and '0' (light), scan lines,
 * grey images and camera frames.
 */
public final class Symbols {
	/**
	 * L codes per digit; ean13 makes the R code as the complement of L and the G code as R
	 * reversed.
	 */
	private static final String[] EAN_L = { "0001101", "0011001", "0010011", "0111101", "0100011",
			"0110001", "0101111", "0111011", "0110111", "0001011" };
	/**
	 * L or G for each of the six left digits, chosen by the first digit; that digit is carried
	 * only by this choice.
	 */
	private static final String[] EAN_PARITY = { "LLLLLL", "LLGLGG", "LLGGLG", "LLGGGL", "LGLLGG",
			"LGGLLG", "LGGGLG", "LGLGLG", "LGLGGL", "LGGLGL" };
	/**
	 * A character's index here picks its CODE39_WIDTHS entry; '*' is the start and stop character.
	 */
	private static final String CODE39_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *";
	/** Wide (1) and narrow (0) of the nine bars and spaces of each CODE39_CHARS character. */
	private static final String[] CODE39_WIDTHS = { "000110100", "100100001", "001100001",
			"101100000", "000110001", "100110000", "001110000", "000100101", "100100100", "001100100",
			"100001001", "001001001", "101001000", "000011001", "100011000", "001011000", "000001101",
			"100001100", "001001100", "000011100", "100000011", "001000011", "101000010", "000010011",
			"100010010", "001010010", "000000111", "100000110", "001000110", "000010110", "110000001",
			"011000001", "111000000", "010010001", "110010000", "011010000", "010000101", "110000100",
			"011000100", "010010100" };

	private Symbols() {
	}

	private static String flip(String s) {
		// Swaps '0' and '1' through the placeholder 'x', so s must hold only '0' and '1'.
		return s.replace('0', 'x').replace('1', '0').replace('x', '1');
	}

	/** EAN-13 modules of 13 digits (a leading 0 makes it UPC-A). */
	public static String ean13(String digits) {
		// Start guard; the symbol is 3 + 42 + 5 + 42 + 3 = 95 modules.
		StringBuilder sb = new StringBuilder("101");
		String parity = EAN_PARITY[digits.charAt(0) - '0'];
		for (int i = 1; i <= 6; i++) {
			String l = EAN_L[digits.charAt(i) - '0'];
			// The G code is the complement of L, reversed.
			sb.append(parity.charAt(i - 1) == 'L' ? l : new StringBuilder(flip(l)).reverse());
		}
		// Centre guard between the two halves.
		sb.append("01010");
		for (int i = 7; i <= 12; i++)
			sb.append(flip(EAN_L[digits.charAt(i) - '0']));
		return sb.append("101").toString();
	}

	/** EAN-8 modules of 8 digits. */
	public static String ean8(String digits) {
		StringBuilder sb = new StringBuilder("101");
		for (int i = 0; i < 4; i++)
			sb.append(EAN_L[digits.charAt(i) - '0']);
		sb.append("01010");
		for (int i = 4; i < 8; i++)
			sb.append(flip(EAN_L[digits.charAt(i) - '0']));
		return sb.append("101").toString();
	}

	/** CODE39 modules of the text between its '*' delimiters, wide elements two modules wide. */
	public static String code39(String text) {
		StringBuilder sb = new StringBuilder();
		// A character missing from CODE39_CHARS gives index -1 and an
		// ArrayIndexOutOfBoundsException.
		for (char c : ("*" + text + "*").toCharArray()) {
			String widths = CODE39_WIDTHS[CODE39_CHARS.indexOf(c)];
			for (int i = 0; i < 9; i++) {
				// Even positions are bars and odd ones spaces; a wide element repeats its module.
				char m = i % 2 == 0 ? '1' : '0';
				sb.append(m);
				if (widths.charAt(i) == '1')
					sb.append(m);
			}
			// Narrow gap between characters.
			sb.append('0');
		}
		return sb.toString();
	}

	/** CODE128 modules of the values (start code first), with check value and stop added. */
	public static String code128(int... values) throws Exception {
		// The reader's own table maps pattern to value, so it is inverted here into a
		// value-indexed array.
		Field f = BarcodeCODE128.class.getDeclaredField("CHARACTERS");
		f.setAccessible(true);
		// Values 0..106; 106 is used as the stop pattern.
		String[] patterns = new String[107];
		for (Map.Entry<?, ?> e : ((Hashtable<?, ?>) f.get(null)).entrySet())
			patterns[((Integer) e.getValue()).intValue()] = (String) e.getKey();
		StringBuilder sb = new StringBuilder();
		// The start value counts with weight 1; (104, 40, 73) gives 104 + 40 + 146 = 290, and 290
		// % 103 = 84.
		int check = values[0];
		for (int i = 0; i < values.length; i++) {
			sb.append(patterns[values[i]]);
			check += i * values[i];
		}
		// Two more dark modules end the stop pattern.
		return sb.append(patterns[check % 103]).append(patterns[106]).append("11").toString();
	}

	/** A scan line of the modules, px pixels a module, with a quiet zone of ten modules. */
	public static int[] scanLine(String modules, int px) {
		// Ten light modules on each side as the quiet zone.
		String line = "0000000000" + modules + "0000000000";
		int[] pixels = new int[line.length() * px];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = line.charAt(i / px) == '1' ? 30 : 220;
		return pixels;
	}

	/** The modules of a Data Matrix symbol encoding text. */
	public static IBitPattern dataMatrix(String text) throws Exception {
		return new Encoder(text).getSymbol();
	}

	/** The modules of a QR code encoding text. */
	public static IBitPattern qrCode(String text) {
		QrCode qr = new QrCodeEncoder().addAutomatic(text).fixate();
		QrCodeGeneratorImage render = new QrCodeGeneratorImage(1);
		// With no border and one pixel per module, getBit indexes modules directly.
		render.setBorderModule(0);
		render.render(qr);
		final GrayU8 gray = render.getGray();
		return new IBitPattern() {
			public boolean getBit(int x, int y) {
				// A grey value below 128 counts as dark.
				return gray.get(x, y) < 128;
			}

			public int getWidth() {
				return gray.width;
			}

			public int getHeight() {
				return gray.height;
			}
		};
	}

	/** Grey pixels (width*height) of a pattern at px pixels a module, centred with a light margin. */
	public static short[] grey(IBitPattern pattern, int px, int width, int height) {
		short[] pixels = new short[width * height];
		// The origin is negative when the pattern is larger than the image; modules outside are
		// cut off.
		int x0 = (width - pattern.getWidth() * px) / 2;
		int y0 = (height - pattern.getHeight() * px) / 2;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				// floorDiv keeps pixels left of or above the origin at negative module indices;
				// plain division would round -1 to 0 and draw column 0 twice.
				int mx = Math.floorDiv(x - x0, px), my = Math.floorDiv(y - y0, px);
				boolean dark = mx >= 0 && my >= 0 && mx < pattern.getWidth() && my < pattern.getHeight()
						&& pattern.getBit(mx, my);
				pixels[y * width + x] = (short) (dark ? 30 : 220);
			}
		return pixels;
	}

	/** Grey pixels of a 1D code's modules, drawn as bars over the whole height. */
	public static short[] grey(String modules, int px, int width, int height) {
		int[] line = scanLine(modules, px);
		short[] pixels = new short[width * height];
		// The scan line is centred; pixels outside it stay light.
		int x0 = (width - line.length) / 2;
		for (int i = 0; i < pixels.length; i++) {
			int x = i % width - x0;
			pixels[i] = (short) (x >= 0 && x < line.length ? line[x] : 220);
		}
		return pixels;
	}

	/** An NV21 camera frame whose luminance plane holds the grey pixels. */
	public static byte[] frame(short[] grey, int width, int height) {
		// NV21 takes 1.5 bytes per pixel, luminance first; 320x240 gives 115200, with chroma left
		// 0.
		byte[] yuv = new byte[width * height * 3 / 2];
		for (int i = 0; i < grey.length; i++)
			yuv[i] = (byte) grey[i];
		return yuv;
	}

	/** An IDecodableImage, as a caller would adapt its platform's image, over grey pixels. */
	public static IDecodableImage image(final short[] grey, final int width, final int height) {
		return new IDecodableImage() {
			public int getWidth() {
				return width;
			}

			public int getHeight() {
				return height;
			}

			public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h) {
				for (int j = 0; j < h; j++)
					for (int i = 0; i < w; i++) {
						int g = grey[(y + j) * width + x + i];
						// The grey value goes to R, G and B, with alpha opaque.
						rgb[offset + j * scanlength + i] = 0xff000000 | g << 16 | g << 8 | g;
					}
			}

			public IDecodableImage resize(int w, int h) {
				short[] scaled = new short[w * h];
				for (int j = 0; j < h; j++)
					for (int i = 0; i < w; i++)
						scaled[j * w + i] = grey[j * height / h * width + i * width / w];
				return image(scaled, w, h);
			}

			public Object getImageSource() {
				return grey;
			}
		};
	}
}
