/*
 * Parses a little-endian video frame header from a buffer into a frame size, a horizontal and a
 * vertical resolution, and a colour-mode byte, and is created only through the static set factory.
 */
package com.fennolio.kvm.jviewer.kvmpkts;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FrameHdr {
	public static final int HDR_SIZE = 19;
	public int		frameSize;
	public short 	resX;
	public short 	resY;
	public byte 	color_mode;
	
	/***
	 * @category FrameHdr : constructor
	 * @param ByteBuffer
	 ***/	
	private FrameHdr(final ByteBuffer bb)
	{
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// Rewinding makes parsing start at index 0 whatever the caller's position was, and the
		// byte-order change above stays on the caller's buffer afterwards.
		bb.rewind();
		
		frameSize  = bb.getInt();
		resX 	   = bb.getShort();
		resY 	   = bb.getShort();
		color_mode = bb.get();
	}

	/***
	 * @category FrameHdr : setter
	 * @param ByteBuffer
	 * @returns FrameHdr
	 ***/	
	public static FrameHdr set(final ByteBuffer bb) {
		FrameHdr ret = new FrameHdr(bb);
		return ret;
	}
	
	public int size() {
		return HDR_SIZE;
	}

	public short YRes() {
		return resY;
	}

	public short XRes() {
		return resX;
	}

	public int frameSize() {
		return frameSize;
	}
}
