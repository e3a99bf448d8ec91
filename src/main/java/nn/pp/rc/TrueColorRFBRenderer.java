/*
 * Decodes RFB framebuffer updates sent as 16-bit RGB565 pixels into an int ARGB array (simgmem)
 * that backs an animated MemoryImageSource, then copies each updated rectangle onto the
 * superclass's gvimg graphics. Raw, a tile-ordered raw variant, hextile and an LRLE encoding with
 * palette, grey and bitmap subencodings are decoded from rfb.is_rect. Every decoder writes simgmem
 * with mysize.width as the row stride, calls newPixels for the rectangle and then draws simg
 * clipped to it. setRenderSize must run before any draw call, since it allocates the buffers and
 * sets mysize and padsize. fillRect and translate share the transx/transy offset that hextile uses
 * to place subrectangles relative to their tile.
 */
package nn.pp.rc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.io.IOException;

public abstract class TrueColorRFBRenderer extends RFBRenderer implements ImageObserver {
	/**
	 * Tile edge in pixels, used both to pad the image buffers and to split hextile rectangles into
	 * tiles.
	 */
	static final int sh = 16;
	static final int sw = 16;

	//elements for true color (15 or 16 bpp) screen
	protected Image simg;
	// an image to use with mem
	private MemoryImageSource simgsrc;
	// image pixels buffer
	private int[] simgmem;
	// buffer for reading pixels from socket
	private byte[] simgmemb;

	/**
	 * mysize is the visible image size and the pixel stride; padsize is that size rounded up to
	 * whole 16x16 tiles.
	 */
	protected Dimension mysize, padsize;
	/**
	 * Lookup from every 16-bit RGB565 pixel value to its ARGB int, so decoding a pixel is one
	 * array read.
	 */
	private int[] intcolors;

	public abstract void setInterpol(boolean interpolate);

	public abstract void paint(Graphics g, boolean withInterpol, Dimension canvasdim);

	public abstract void repaint();

	public abstract void sendUpdateMsg() throws IOException;

	public TrueColorRFBRenderer(Component comp) {
		super(comp);
		// my own 16bit color model
		DirectColorModel colormodel = new DirectColorModel(16, 0xf800, 0x07e0, 0x001f);
		// All 65536 entries are filled; for example 0xf800 maps to opaque pure red, since the
		// 5-bit red field 31 scales to 255.
		intcolors = new int[1 << 16];
		for (int i = 0; i < 1 << 16; i++) {
			intcolors[i] = colormodel.getRGB(i);
		}
		colormodel = new DirectColorModel(15, 0x7c00, 0x03e0, 0x001f);
		colormodel = new DirectColorModel(6, 0x3f, 0x3f, 0x3f);
	}

	/**
	 * Asks the server for 16 bits per pixel, depth 16, big-endian true colour with 5/6/5 bit
	 * red/green/blue maxima at shifts 11, 5 and 0, the layout intcolors decodes.
	 */
	public void sendPixelMsg() throws IOException {
		synchronized (this) {
			rfb.writeSetPixelFormat(16, 16, true, true, 0x1f, 0x3f, 0x1f, 11, 5, 0);
		}
	}

	//-------------------------------------------------------------------
	// Handle size changes.
	// Create new image and update imgsrc.
	//-------------------------------------------------------------------
	public void setRenderSize(Dimension d) {
		super.setRenderSize(d);
		// mysize must be set before createSImg, because every later pixel offset uses mysize.width
		// as the stride.
		mysize = d;
		createSImg(d);
	}

	//-------------------------------------------------------------------
	// Create or recreate image.
	//-------------------------------------------------------------------
	private void createSImg(Dimension d) {
		// The previous image is flushed before its buffers are replaced.
		if (simg != null)
			simg.flush();
		// Rounds each side up to a multiple of 16, e.g. 1025x770 becomes 1040x784, so bounds
		// checks can accept whole edge tiles.
		padsize = new Dimension(d);
		if (padsize.width % sw != 0)
			padsize.width = (padsize.width / sw + 1) * sw;
		if (padsize.height % sh != 0)
			padsize.height = (padsize.height / sh + 1) * sh;
		// Two bytes per padded pixel; drawRawRect reuses it as a one-row read buffer.
		simgmemb = new byte[2 * padsize.width * padsize.height];
		simgmem = new int[padsize.width * padsize.height];
		// The source shows only d.width x d.height pixels with scan d.width, matching the
		// mysize.width stride used when writing simgmem.
		simgsrc = new MemoryImageSource(d.width, d.height, simgmem, 0, d.width);
		// The superclass's jimgsrc is pointed at the same source.
		jimgsrc = simgsrc;
		// Animated mode lets later newPixels calls push changed regions to the image.
		simgsrc.setAnimated(true);
		simg = comp.createImage(simgsrc);
	}

	//-------------------------------------------------------------------
	// Handle raw bufer.
	//-------------------------------------------------------------------
	private byte[] rimgmemb;
	private byte[] rimgtempb;

	/**
	 * Grows the reorder buffer only when too small, so one array is reused across rectangles;
	 * contents are not cleared.
	 */
	void checkRawBufSize(int newSize) {
		if (rimgmemb == null || rimgmemb.length < newSize)
			rimgmemb = new byte[newSize];
	}

	void checkRawTmpBufSize(int newSize) {
		if (rimgtempb == null || rimgtempb.length < newSize)
			rimgtempb = new byte[newSize];
	}

	/**
	 * Checks against the padded size; comparing w with padsize.width - x avoids the int overflow x
	 * + w could cause.
	 */
	private void checkRectBounds(int x, int y, int w, int h) throws IOException {
		if (x < 0 || y < 0 || w < 0 || h < 0 || w > padsize.width - x || h > padsize.height - y)
			throw new IOException(T.__("Rectangle exceeds screen bounds"));
	}

	/**
	 * Converts c two-byte pixels starting at bb[off_in] into ARGB ints at ib[off]; with is_be the
	 * first byte is the high byte, so bytes 0x07 0xe0 give index 0x07e0, pure green.
	 */
	private void byteToIntBuffer(byte[] bb, int off_in, int[] ib, int off, int c, boolean is_be) {
		for (int i = 0; i < c; i++) {
			int index, bi = off_in + 2 * i;
			if (is_be) {
				index = (((int) bb[bi + 0] & 0xff) << 8) | (int) bb[bi + 1] & 0xff;
			} else {
				index = (((int) bb[bi + 1] & 0xff) << 8) | (int) bb[bi + 0] & 0xff;
			}
			ib[off + i] = intcolors[index];
		}
	}

	/**
	 * Reads h rows of 2*w bytes each, converting every row into simgmem at row i, column x.
	 */
	public void drawRawRect(int x, int y, int w, int h, boolean bigEndian) throws IOException {
		checkRectBounds(x, y, w, h);
		// Buffered reading through readBufferedByte is finished before rows are read straight from
		// the stream with readFully, which hextile relies on when a tile falls back to raw.
		finishBufferedReading(rfb.is_rect);
		for (int i = y; i < y + h; i++) {
			rfb.is_rect.readFully(simgmemb, 0, 2 * w);
			byteToIntBuffer(simgmemb, 0, simgmem, i * mysize.width + x, w, bigEndian);
		}
		// newPixels marks the region changed; the clip then limits the drawImage copy onto gvimg
		// to this rectangle, and the clip is reset to the full image afterwards.
		simgsrc.newPixels(x, y, w, h);
		// update only rectangle from this encoding, not everything
		gvimg.setClip(x, y, w, h);
		gvimg.drawImage(simg, 0, 0, null);
		gvimg.setClip(0, 0, mysize.width, mysize.height);
	}

	/**
	 * Reads a flags byte; bit 0 clear means plain raw data follows, otherwise 2*w*h bytes arrive
	 * tile by tile and are reordered into scan lines. Bit 2 of the flags, not bigEndian, then
	 * picks the byte order.
	 */
	public void drawRawVSCRect(int x, int y, int w, int h, boolean bigEndian) throws IOException {
		//getting current Raw VSC protocol parameters - for now fixed
		int TILE_WIDTH = 16;
		int TILE_HEIGHT = 16;
		checkRectBounds(x, y, w, h);
		//read encoding flags
		int flags = rfb.is_rect.readByte();
		// first bit indicate if we should read plain VSC compressed image
		if ((flags & 0x01) == 0) {
			drawRawRect(x, y, w, h, bigEndian);
			return;
		}
		//first read whole tmp buffer
		int c = 2 * w * h;
		// The whole payload is read before clipping, so the stream stays aligned even when part of
		// the rectangle lies off screen.
		checkRawTmpBufSize(c);
		rfb.is_rect.readFully(rimgtempb, 0, c);
		int stride = w; // tile rows in the source are as wide as the sent rectangle
		// clip to the visible screen
		w = Math.min(w, mysize.width - x);
		// w and h are clipped to the visible image; stride keeps the sent width for locating tile
		// bands in the source.
		h = Math.min(h, mysize.height - y);
		c = 2 * w * h;
		checkRawBufSize(c);
		// reorder tile-ordered pixels into line order
		int indexsrc = 0;
		// Source holds each 16x16 tile contiguously (512 bytes) with tiles left to right, then
		// bands of 16 rows top to bottom.
		int indexdst = 0;
		int indexsrcstart = 0;
		int lines = 0;
		int rows = 0;
		for (int i = 0; i < h; i++) {
			int cols = 0;
			for (int j = 0; j < w; j++) {
				rimgmemb[indexdst++] = rimgtempb[indexsrc++];
				rimgmemb[indexdst++] = rimgtempb[indexsrc++];
				cols++;
				if (cols == TILE_WIDTH) {
					// After 16 pixels (32 bytes) of one tile line, skipping 15 more lines of 32
					// bytes lands on the same line of the next tile.
					indexsrc += (TILE_HEIGHT - 1) * TILE_WIDTH * 2;
					cols = 0;
				}
			}
			lines++;
			// Next scan line starts one 32-byte tile line further into the first tile of the
			// current band.
			indexsrc = indexsrcstart + lines * TILE_WIDTH * 2;
			if (lines == TILE_HEIGHT) {
				rows++;
				// After 16 lines the next band starts 16 * stride * 2 bytes into the source.
				indexsrcstart = rows * TILE_HEIGHT * stride * 2;
				indexsrc = indexsrcstart;
				lines = 0;
			}
		}
		// rimgmemb is now row-major with a stride of w pixels, so row i - y begins at byte (i - y)
		// * w * 2.
		for (int i = y; i < y + h; i++) {
			byteToIntBuffer(rimgmemb, (i - y) * w * 2, simgmem, i * mysize.width + x, w,
					(flags & 0x04) == 0x04);
		}
		simgsrc.newPixels(x, y, w, h);
		// update only rectangle from this encoding, not everything
		gvimg.setClip(x, y, w, h);
		gvimg.drawImage(simg, 0, 0, null);
		gvimg.setClip(0, 0, mysize.width, mysize.height);
	}

	public void drawCopyRect(int srcX, int srcY, int x, int y, int w, int h) throws IOException {
		throw new IOException(T.__("True color CopyRect encoding not implemented"));
	}

	/**
	 * Splits the rectangle into 16x16 tiles, left to right and top to bottom; edge tiles shrink,
	 * so w = 40 gives tile widths 16, 16 and 8.
	 */
	public void drawHextileRect(int x, int y, int w, int h, boolean bigEndian) throws IOException {
		int bg = 0;
		int fg = 0;
		int counter = 0;

		checkRectBounds(x, y, w, h);

		// bg and fg are declared outside the loops, so a tile that does not specify them keeps the
		// previous tile's colours.
		for (int ty = y; ty < y + h; ty += sh) {
			for (int tx = x; tx < x + w; tx += sw) {
				int tw = sw, th = sh;
				if (x + w - tx < sw)
					tw = x + w - tx;
				if (y + h - ty < sh)
					th = y + h - ty;

				// counter tallies the subencoding, subrect-count and subrect position bytes, not
				// colour bytes, and is passed to rfb.min.increaseCounters at the end.
				int subencoding = readBufferedByte(rfb.is_rect);
				counter++;

				// A raw tile is drawn and shown at once by drawRawRect, and no other bits of its
				// subencoding are read.
				if ((subencoding & 1) != 0) { // Raw
					drawRawRect(tx, ty, tw, th, bigEndian);
					continue;
				}

				// Colour bytes are decoded through intcolors; big-endian reads the high byte
				// first, little-endian the low byte first.
				if ((subencoding & 2) != 0) { // BackgroundSpecified
					if (bigEndian) {
						bg = intcolors[(((int) readBufferedByte(rfb.is_rect) & 0xff) << 8)
								| (int) readBufferedByte(rfb.is_rect) & 0xff];
					} else {
						bg = intcolors[((int) readBufferedByte(rfb.is_rect) & 0xff)
								| (((int) readBufferedByte(rfb.is_rect) & 0xff) << 8)];
					}
				}

				// Every non-raw tile is first filled with the current background, then
				// subrectangles are painted over it.
				fillRect(bg, tx, ty, tw, th);

				if ((subencoding & 4) != 0) { // ForegroundSpecified
					if (bigEndian) {
						fg = intcolors[(((int) readBufferedByte(rfb.is_rect) & 0xff) << 8)
								| (int) readBufferedByte(rfb.is_rect) & 0xff];
					} else {
						fg = intcolors[((int) readBufferedByte(rfb.is_rect) & 0xff)
								| (((int) readBufferedByte(rfb.is_rect) & 0xff) << 8)];
					}
				}

				// Subrect coordinates are tile-relative, so translate shifts fillRect by the tile
				// origin and is undone after the subrects.
				if ((subencoding & 8) != 0) { // AnySubrects
					int nSubrects = readBufferedByte(rfb.is_rect);
					counter++;
					translate(tx, ty);
					if ((subencoding & 16) != 0) { // SubrectsColoured
						for (int j = 0; j < nSubrects; j++) {
							if (bigEndian) {
								fg = intcolors[(((int) readBufferedByte(rfb.is_rect) & 0xff) << 8)
										| (int) readBufferedByte(rfb.is_rect) & 0xff];
							} else {
								fg = intcolors[((int) readBufferedByte(rfb.is_rect) & 0xff)
										| (((int) readBufferedByte(rfb.is_rect) & 0xff) << 8)];
							}
							// Each subrect takes two bytes: b1 holds x (high nibble) and y (low
							// nibble), b2 holds width-1 and height-1; b1 = 0x3A, b2 = 0x21 gives x
							// 3, y 10, 3x2 pixels.
							int b1 = readBufferedByte(rfb.is_rect);
							int b2 = readBufferedByte(rfb.is_rect);

							int ux = b1 >> 4;
							int uy = b1 & 0xf;
							int uw = (b2 >> 4) + 1;
							int uh = (b2 & 0xf) + 1;

							// Rejects a subrect that would reach past its tile, which also keeps
							// fillRect inside simgmem.
							if (ux + uw > tw || uy + uh > th)
								throw new IOException(T.__("Rectangle exceeds screen bounds"));
							fillRect(fg, ux, uy, uw, uh);
						}
						counter += 2 * nSubrects;
					} else {
						for (int j = 0; j < nSubrects; j++) {
							int b1 = readBufferedByte(rfb.is_rect);
							int b2 = readBufferedByte(rfb.is_rect);

							int ux = b1 >> 4;
							int uy = b1 & 0xf;
							int uw = (b2 >> 4) + 1;
							int uh = (b2 & 0xf) + 1;

							if (ux + uw > tw || uy + uh > th)
								throw new IOException(T.__("Rectangle exceeds screen bounds"));
							fillRect(fg, ux, uy, uw, uh);
						}
						counter += 2 * nSubrects;
					}
					translate(-tx, -ty);
				}
			}
		}
		// Buffered reading is finished once the whole hextile payload is read, before the counters
		// and display update.
		finishBufferedReading(rfb.is_rect);

		rfb.min.increaseCounters(counter);

		// Only the full rectangle is pushed and drawn here; raw tiles inside it were already drawn
		// on their own.
		simgsrc.newPixels(x, y, w, h);
		// update only rectangle from this encoding, not everything
		gvimg.setClip(x, y, w, h);
		gvimg.drawImage(simg, 0, 0, null);
		gvimg.setClip(0, 0, mysize.width, mysize.height);
	}

	public void drawTightRect(int x, int y, int w, int h) throws IOException {
		throw new IOException(T.__("True color tight encoding not implemented"));
	}

	public void drawTightCachedRect(int x, int y, int w, int h) throws IOException {
		throw new IOException(T.__("True color tight encoding not implemented"));
	}

	public void setNewTightCacheSize() { /* Do nothing */ }

	public void enableTightCache(boolean useTightCache) { /* Do nothing */ }

	// Disposes all connection-related items
	public void dispose() {
		// Releases the image's resources; the buffers stay allocated until setRenderSize replaces
		// them.
		simg.flush();
	}

	// Below are "low-level" methods of doing things with the image surface.

	public void fillRect(int color, int x, int y, int w, int h) {
		// Writes straight into simgmem with no bounds check and no newPixels call; callers check
		// bounds and push the change afterwards.
		for (int iy = y; iy < y + h; iy++) {
			int off = (transy + iy) * mysize.width + transx;
			for (int ix = x; ix < x + w; ix++) {
				simgmem[off + ix] = color;
			}
		}
	}

	private int transx = 0, transy = 0;

	/**
	 * Offsets add up, so each translate must be matched by the opposite call, as hextile does per
	 * tile.
	 */
	public void translate(int tx, int ty) {
		transx += tx;
		transy += ty;
	}

	private boolean lrle_debug = false;

	/**
	 * Settings for one LRLE subencoding: is_map selects packed grey bitmaps, is_compact selects
	 * colour and run in one byte, is_grey selects grey colours, with depth and grey_depth as bit
	 * widths of the tables.
	 */
	private class LRLEColorDecoderConf {
		public boolean is_map;
		public boolean is_compact;
		public boolean is_grey;
		public int depth;
		public int grey_depth;

		public LRLEColorDecoderConf(boolean is_map, boolean is_compact, boolean is_grey, int depth,
				int grey_depth) {
			this.is_map = is_map;
			this.is_compact = is_compact;
			this.is_grey = is_grey;
			this.depth = depth;
			this.grey_depth = grey_depth;
		}

		public String toString() {
			return new String("Compact=" + is_compact + ",Grey=" + is_grey + ",Depth=" + depth
					+ ",GreyDepth=" + grey_depth);
		}
	}

	/**
	 * Builds the colour and grey tables for one LRLE subencoding, chosen by indexing configs with
	 * it.
	 */
	private class LRLEColorDecoder {
		public int subenc; // subencoding value
		public int colors[]; // color table
		public int greys[]; // grey table
		public LRLEColorDecoderConf conf;
		/**
		 * Only subencodings 0 to 13 are listed, and each even/odd pair shares identical settings.
		 */
		private LRLEColorDecoderConf configs[] = {
				new LRLEColorDecoderConf(false, false, false, 15, 6),
				new LRLEColorDecoderConf(false, false, false, 15, 6),
				new LRLEColorDecoderConf(false, false, false, 7, 4),
				new LRLEColorDecoderConf(false, false, false, 7, 4),
				new LRLEColorDecoderConf(false, true, false, 4, 4),
				new LRLEColorDecoderConf(false, true, false, 4, 4),
				new LRLEColorDecoderConf(false, true, true, 4, 4),
				new LRLEColorDecoderConf(false, true, true, 4, 4),
				new LRLEColorDecoderConf(false, true, true, 3, 3),
				new LRLEColorDecoderConf(false, true, true, 3, 3),
				new LRLEColorDecoderConf(true, false, true, 2, 2),
				new LRLEColorDecoderConf(true, false, true, 2, 2),
				new LRLEColorDecoderConf(true, false, true, 1, 1),
				new LRLEColorDecoderConf(true, false, true, 1, 1) };

		public LRLEColorDecoder(int new_subenc) {
			subenc = new_subenc;
			createLRLEData();
			createLRLEColorTables();
		}

		private void createLRLEData() {
			if (subenc < configs.length) {
				conf = configs[subenc];
			} else {
				System.out.println("ERROR: unsupported color decoder type");
			}
		}

		private void createLRLEColorTables() {
			int i;
			greys = new int[1 << conf.grey_depth];
			if (conf.is_grey) {
				colors = new int[1 << conf.grey_depth];
			}
			// creating grey colors (we need that always)
			for (i = 0; i < (1 << conf.grey_depth); i++) {
				// Grey levels span 0 to 255 for every depth: depth 3 gives 7*73/2 = 255, depth 5
				// gives 31*33/4 = 255, depth 6 gives 63*65/16 = 255.
				greys[i] = 0xff << 24;
				switch (conf.grey_depth) {
				case 1:
					greys[i] |= (i * 255) << 16 | (i * 255) << 8 | (i * 255);
					break;
				case 2:
					greys[i] |= (i * 85) << 16 | (i * 85) << 8 | (i * 85);
					break;
				case 3:
					greys[i] |= (i * 73 / 2) << 16 | (i * 73 / 2) << 8 | (i * 73 / 2);
					break;
				case 4:
					greys[i] |= (i * 17) << 16 | (i * 17) << 8 | (i * 17);
					break;
				case 5:
					greys[i] |= (i * 33 / 4) << 16 | (i * 33 / 4) << 8 | (i * 33 / 4);
					break;
				case 6:
					greys[i] |= (i * 65 / 16) << 16 | (i * 65 / 16) << 8 | (i * 65 / 16);
					break;
				default:
					// should not get here...
					greys[i] |= 0x00ff00ff;
					break;
				}
				// In grey mode the colour table is the grey table, so colour codes and grey codes
				// pick the same shades.
				if (conf.is_grey) {
					colors[i] = greys[i];
				}
			}
			// if we are in grey mode - we are done
			if (conf.is_grey) {
				return;
			}
			// we are in color mode
			colors = new int[1 << conf.depth];
			switch (conf.depth) {
			// Fixed 16-colour palette: index bit 0 is red, bit 1 green, bit 2 blue; indices 1-7
			// use half intensity 0x7f, 8 is light grey 0xc0, 9-15 full intensity.
			case 4:
				colors[0] = 0xff << 24;
				colors[1] = (0xff << 24) | (0x7f << 16);
				colors[2] = (0xff << 24) | (0x7f << 8);
				colors[3] = 0xff << 24 | (0x7f << 16) | (0x7f << 8);
				colors[4] = 0xff << 24 | (0x7f);
				colors[5] = 0xff << 24 | (0x7f << 16) | (0x7f);
				colors[6] = 0xff << 24 | (0x7f << 8) | (0x7f);
				colors[7] = 0xff << 24 | (0x7f << 16) | (0x7f << 8) | 0x7f;
				colors[8] = 0xff << 24 | (0xc0 << 16) | (0xc0 << 8) | (0xc0);
				colors[9] = 0xff << 24 | (0xff << 16);
				colors[10] = 0xff << 24 | (0xff << 8);
				colors[11] = 0xff << 24 | (0xff << 16) | (0xff << 8);
				colors[12] = 0xff << 24 | (0xff);
				colors[13] = 0xff << 24 | (0xff << 16) | (0xff);
				colors[14] = 0xff << 24 | (0xff << 8) | (0xff);
				colors[15] = 0xff << 24 | (0xff << 16) | (0xff << 8) | 0xff;
				break;
			case 7: {
				//generate 5 * 5 * 5 colors palette
				int c7Table[] = { 0x00, 0x40, 0x80, 0xc0, 0xff };
				// Index is r*25 + g*5 + b over five levels per channel, so 124 is white and 31
				// (1,1,1) is 0x404040 grey.
				for (i = 0; i < 5 * 5 * 5; i++) {
					colors[i] = 0xff << 24 | (c7Table[i / 25] << 16) | (c7Table[(i / 5) % 5] << 8)
							| c7Table[i % 5];
				}
				// Indices 125-127 have no palette colour and show as opaque red.
				for (i = 5 * 5 * 5; i < (1 << conf.depth); i++) {
					colors[i] = 0xffff0000; // it would be good to grab useful color to show ;)
				}
			}
				break;
			case 15:
				// we don't check for overflows - we should get only 15 bit codes...
				for (i = 0; i < (1 << conf.depth); i++) {
					// 15-bit codes hold 5 bits each of red, green and blue, scaled by 33/4, so
					// 0x7C00 becomes opaque red 0xFFFF0000.
					colors[i] = 0xff << 24 | (((i & 0x7C00) >> 10) * 33 / 4) << 16
							| (((i & 0x3E0) >> 5) * 33 / 4) << 8 | ((i & 0x1F) * 33 / 4);
				}
				break;
			default:
				//should not be...
				break;
			}
		}
	}

	private int lrle_subenc = -1; // mark uninitialized subencoding with non-existing encoding
	private LRLEColorDecoder lrle_dec;

	/**
	 * Decodes a bitmap tile of grey codes into simgmem starting at offset; every row begins on a
	 * new byte.
	 */
	private void drawLRLEMap(int offset, int x, int y, int w, int h) throws IOException {
		int dy;
		//figure out how many codes fit in one byte
		int steps = 8 / lrle_dec.conf.grey_depth;
		// With grey_depth 2 there are 4 codes per byte and mask 3; byte 0x1B gives left to right
		// the codes 0, 1, 2, 3, shades 0, 85, 170, 255.
		int mask = (1 << lrle_dec.conf.grey_depth) - 1;
		int lineBytes = w / steps;
		int lineRest = w % steps;
		int code;
		int segment;
		int k;
		for (dy = 0; dy < h; dy++) {
			for (segment = 0; segment < lineBytes; segment++) {
				code = readBufferedByte(rfb.is_rect);
				// The leftmost pixel is in the highest bits, so codes are taken from the low bits
				// while walking right to left.
				for (k = steps - 1; k >= 0; k--) {
					simgmem[offset + dy * mysize.width + segment * steps + k] = lrle_dec.greys[code
							& mask];
					code >>= lrle_dec.conf.grey_depth;
				}
			}
			if (lineRest != 0) {
				// the rest is still neded - if there is some
				code = readBufferedByte(rfb.is_rect);
				// Remaining lineRest pixels of a row come from one extra byte, with the rightmost
				// in its lowest bits.
				for (k = lineRest - 1; k >= 0; k--) {
					simgmem[offset + dy * mysize.width + lineBytes * steps + k] = lrle_dec.greys[code
							& mask];
					code >>= lrle_dec.conf.grey_depth;
				}
			}
		}
	}

	/**
	 * Decodes LRLE as 16x16 tiles, choosing the tables from bits 12-15 of encoding; encoding
	 * 0x3000 selects subencoding 3.
	 */
	public void drawLRLERect(long encoding, int x, int y, int w, int h) throws IOException {
		int tw, th, ty, tx, run = 0, copy = 0, color = 0xff000000, tile_offset, code;
		Graphics gvimg = this.gvimg;

		checkRectBounds(x, y, w, h);

		int[] eot = new int[2];
		// Holds the last colour written at each tile column; copy codes repeat it, giving the
		// pixel above, or for a tile's first line the value left by the previous tile.
		int[] prevLine = new int[w];

		// get subenc subencoding parameter
		int subenc = (int) (0xf000 & encoding) >> 12;
		// Tables are rebuilt only when the subencoding changes; -1 forces a build on first use.
		if ((lrle_subenc == -1) || (lrle_subenc != subenc)) {
			lrle_subenc = subenc;
			lrle_dec = new LRLEColorDecoder(lrle_subenc);
		}

		for (ty = y; ty < y + h; ty += 16) {
			for (tx = x; tx < x + w; tx += 16) {
				tile_offset = ty * mysize.width + tx;
				tw = 16;
				th = 16;
				if (x + w - tx < 16) {
					tw = x + w - tx;
				}
				if (y + h - ty < 16) {
					th = y + h - ty;
				}

				if (!lrle_dec.conf.is_map) {
					//start reading subencoded tile
					int cx, cy, dx, dy;
					dx = cx = 0; //current x position
					dy = cy = 0; //current y position
					if (lrle_debug) {
						System.out.println("Tile (" + tx + "," + ty + ")");
					}
					// A tile ends when the cursor has wrapped to the start of the line past its
					// last row; codes are read until then.
					do {
						if (lrle_debug) {
							System.out.print("(" + dx + "," + dy + ")");
						}
						//break loop when cursor approach tile end
						if ((dx == 0) && (cy + dy) == th) {
							if (lrle_debug) {
								System.out.println(" >>END OF TILE");
							}
							break;
						}
						code = readBufferedByte(rfb.is_rect);

						if (lrle_debug) {
							System.out.print(" Code=0x" + Integer.toHexString(code) + " -> ");
						}
						// get color by code
						if ((code & (7 << 5)) == (7 << 5)) {
							// Codes with the top three bits set (0xE0-0xFF) copy run+1 pixels from
							// prevLine; 0xFF reads the run from the next byte, 0xE3 copies 4.
							copy = 1;
							if (code == 0xFF) {
								run = readBufferedByte(rfb.is_rect);
							} else {
								run = code & 31;
							}
							if (lrle_debug) {
								System.out.println("COPY " + (run + 1));
							}
						} else {
							// compacted tiles
							if (lrle_dec.conf.is_compact) {
								// Compact codes hold colour and run together: depth 3 uses 3
								// colour bits, so 0x1D gives colors[5] for 4 pixels; depth 4 uses
								// 4, so 0x52 gives colors[2] for 6 pixels.
								copy = 0;
								if (lrle_dec.conf.depth <= 3) {
									color = lrle_dec.colors[code & 7];
									run = (code) >> 3;
									if (lrle_debug) {
										System.out.println("PIXEL=0x" + Integer.toHexString(code & 7)
												+ " (RUN=" + (run + 1) + ") -> 0x"
												+ Integer.toHexString(color));
									}
								} else {
									color = lrle_dec.colors[(code) & 15];
									run = (code) >> 4;
									if (lrle_debug) {
										System.out.println("PIXEL=0x"
												+ Integer.toHexString(code & 15) + " (RUN="
												+ (run + 1) + ") -> 0x" + Integer.toHexString(color));
									}
								}
							} else {
								switch ((code & 192) >> 6) {
								case 0:// two first bits 00
								case 1:// two first bits 01
									//rebuild code for 15-bit
									if (lrle_dec.conf.depth > 7) {
										// 15-bit colours take a second byte; bytes 0x7C 0x00 give
										// index 0x7C00, opaque red.
										code = (code << 8 | readBufferedByte(rfb.is_rect));
									}
									// get color
									color = lrle_dec.colors[code];
									if (lrle_debug) {
										System.out.println("PIXEL=0x" + Integer.toHexString(code)
												+ " -> 0x" + Integer.toHexString(color));
									}
									// Single colour and grey codes draw one pixel and turn copy
									// mode off.
									run = 0;
									copy = 0;
									break;
								case 2: // two first bits 10
									// A grey code's low 6 bits index greys; with grey_depth 6,
									// 0xBF selects level 63, white.
									color = lrle_dec.greys[code & 63];
									if (lrle_debug) {
										System.out.println("GREY=0x" + Integer.toHexString(code)
												+ " -> 0x" + Integer.toHexString(color));
									}
									run = 0;
									copy = 0;
									break;
								case 3: // two first bits 11
									// A run code (0xC0-0xDF) keeps the colour and copy mode of the
									// previous code and repeats it run+1 times, so 0xC4 adds 5
									// pixels.
									run = code & 31;
									if (lrle_debug) {
										System.out.println("RUN " + (run + 1));
									}
									break;
								default:
									// propably will not get there
									break;
								}
							}
						}
						// this is responsible for rendereing forenamed codes
						for (int j = 0; j <= run; j++) {
							// A run that would pass the last line of the tile fails the update
							// instead of writing into the next tile's rows.
							if ((cy + dy) >= th) {
								throw new IOException(T.__("Rectangle exceeds screen bounds"));
							}
							// Only new colours update prevLine; a copy re-reads the value already
							// stored for that column.
							if (!(copy != 0)) {
								prevLine[dx] = color;
							}
							simgmem[tile_offset + (cy + dy) * mysize.width + cx + dx] = prevLine[dx];
							dx++;
							// increase lines in tile
							if ((cx + dx) == tw) {
								// Reaching the tile width wraps the cursor to the next line of the
								// tile.
								dx = 0;
								dy++;
							}
						}
					} while (true);
				} else {
					//map encoded tile
					drawLRLEMap(tile_offset, tx, ty, tw, th);
				}
			}
		}
		// update only rectangle from this encoding, not everything
		simgsrc.newPixels(x, y, w, h);
		// The local gvimg refers to the same graphics as the field; the tile area is copied to it
		// through the clip, which is then reset.
		gvimg.setClip(x, y, w, h);
		gvimg.drawImage(simg, 0, 0, null);
		gvimg.setClip(0, 0, mysize.width, mysize.height);
		// Buffered reading is finished only after the whole rectangle is decoded and drawn.
		finishBufferedReading(rfb.is_rect);
	}
}
