/*
 * Builds indexed color models for low-depth video: a 125-entry color cube for 7-bit pixels, a
 * 16-color palette for 4-bit pixels, and 16- and 8-level grey ramps.
 */
package com.fennolio.kvm.jviewer.video;

import java.awt.image.IndexColorModel;

public class ColorTable {

	// for 7 bit color
	public static IndexColorModel get7BitDirectIndexColorModel() {
		// five intensity levels per channel, 5*5*5 entries
		byte[] levels = new byte[] { 0, 64, -128, -64, -1 };

		byte[] red = new byte[125];
		byte[] green = new byte[125];
		byte[] blue = new byte[125];

		for (int i = 0; i < 125; i++) {
			// The index splits into base-5 digits for red, green and blue; i = 37 gives levels 1,
			// 2, 2, so 64, 128, 128.
			red[i] = levels[i / 25];
			green[i] = levels[(i / 5) % 5];
			blue[i] = levels[i % 5];
		}

		// Pixel values 125 to 127 have no entry in this map.
		return new IndexColorModel(7, 125, red, green, blue);
	}

	// for 4 bit color
	public static IndexColorModel get4BitPaletteIndexColorModel() {
		// b,g,r
		byte[][] palette = new byte[][] { { 0, 0, 0 }, { 0, 0, 127 }, { 0, 127, 0 }, { 0, 127, 127 }, { 127, 0, 0 },
				{ 127, 0, 127 }, { 127, 127, 0 }, { 127, 127, 127 }, { -64, -64, -64 }, { 0, 0, -1 }, { 0, -1, 0 },
				{ 0, -1, -1 }, { -1, 0, 0 }, { -1, 0, -1 }, { -1, -1, 0 }, { -1, -1, -1 } };

		byte[] red = new byte[16];
		byte[] green = new byte[16];
		byte[] blue = new byte[16];

		for (int i = 0; i < 16; i++) {
			// Palette rows are stored blue first, so column 2 feeds red; byte -1 reads as 255.
			red[i] = palette[i][2];
			green[i] = palette[i][1];
			blue[i] = palette[i][0];
		}

		return new IndexColorModel(4, 16, red, green, blue);
	}

	public static IndexColorModel get4BitGreyIndexColorModel() {
		byte[] red = new byte[16];
		byte[] green = new byte[16];
		byte[] blue = new byte[16];

		for (int i = 0; i < 16; i++) {
			// Steps of 0x11 span 0 to 255 exactly: i = 15 gives 255.
			red[i] = green[i] = blue[i] = (byte) (0x11 * i);
		}

		return new IndexColorModel(4, 16, red, green, blue);
	}

	public static IndexColorModel get3BitGreyIndexColorModel() {
		byte[] red = new byte[8];
		byte[] green = new byte[8];
		byte[] blue = new byte[8];

		for (int i = 0; i < 8; i++) {
			// 0x49 is 73, so halving gives 0, 36, 73 and so on up to 511 / 2 = 255 at i = 7.
			red[i] = green[i] = blue[i] = (byte) ((0x49 * i) / 2);
		}

		return new IndexColorModel(3, 8, red, green, blue);
	}
}
