/*
 * Decodes one frame of VSC video data into caller-owned pixel arrays. UnCompress walks a
 * little-endian stream of rectangle records, each a 16-byte header followed by a payload. For each
 * record it picks a decoder from the frame's colour mode and the header's depth code, and the
 * decoder fills a reusable scratch tile (Tile_16 for 15-bit pixels, Tile_8 for the byte-sized
 * modes). Draw_15_direct or Draw_7_direct then copies that tile into the frame array at (x, y),
 * and the record's rectangle is appended to vRect.
 */
package com.fennolio.kvm.jviewer.video;

import com.fennolio.kvm.jviewer.kvmpkts.FrameHdr;

import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

public class  VSCDecoder
{
	/**
	 * Four shorts (x, y, w, h) plus two ints (depth code, payload length) make up the 16 bytes.
	 */
	public final static int    VSC_RECT_HDR_SIZE       =  16;
	
	/**
	 * Only Draw_15_RAW steps by these sizes; the other paths place each rectangle pixel by pixel.
	 */
	public final static int    TILE_WIDTH              =  16;
	public final static int    TILE_HEIGHT             =  16;
	
	/**
	 * Compared with frame_h.color_mode to choose the pixel format and the decoder family.
	 */
	public final static byte   LRLE_COLOR_15BIT_DIRECT =  8;
	public final static byte   LRLE_COLOR_7BIT_DIRECT  =  9;
	public final static byte   LRLE_COLOR_4BIT_PALETTE = 10;
	public final static byte   LRLE_COLOR_4BIT_GREY    =  3;
	public final static byte   LRLE_COLOR_3BIT_GREY    =  2;

	/**
	 * Compared with each record's depth code; they select the word width of the backward RLE
	 * decoders, or a plain copy for NO_COMPRESSION.
	 */
	public final static byte   NO_COMPRESSION   =  0;
	public final static byte   LRLE_8BIT        =  1;
	public final static byte   LRLE_16BIT       =  2;
	public final static byte   LRLE_32BIT       =  3;

	public static final byte DEFAULT_COLOR_MODE = LRLE_COLOR_15BIT_DIRECT;	
	
	public static void UnCompress (short [] DWT_16, byte [] DWT_8, short [] Tile_16, byte [] Tile_8, 
									ByteBuffer comp, FrameHdr frame_h, Vector <Rectangle> vRect) {
		// Byte count of the records consumed so far, checked against frameSize so decoding stops
		// at the end of the frame even if the buffer holds more.
		int Index = 0;
		
		byte bit = 0;
		byte [] bitTable = { 0, 3, 2, 1 };
        // This changes the caller's buffer and stays in effect after return; the absolute getShort
        // and getInt calls in the decoders rely on it too.
        comp.order(ByteOrder.LITTLE_ENDIAN);                          	//VSC data is Little Endian.
        while (Index < frame_h.frameSize && comp.remaining() >= VSC_RECT_HDR_SIZE) {
        	short x = comp.getShort();
            short y = comp.getShort();
            short w = comp.getShort();
            short h = comp.getShort();
            
            // Passed to the RLE decoders as the pixel count, so they fill only the w*h pixels this
            // rectangle needs.
            int numPixels = w * h;
            
            int color_depth = comp.getInt();
            int dataLen = comp.getInt();
            // A length past the remaining bytes ends the whole frame, because later headers could
            // no longer be located.
            if( dataLen < 0 || dataLen > comp.remaining() ) {
            	break;
            }
            // A rectangle outside the frame has its payload skipped, which keeps the stream
            // aligned on the next header; nothing is drawn or added to vRect.
            if( x < 0 || y < 0 || w < 0 || h < 0 || x + w > frame_h.resX || y + h > frame_h.resY ) {
            	comp.position( comp.position() + dataLen );
            	Index += ( VSC_RECT_HDR_SIZE + dataLen );
            	continue;
            }
            if( frame_h.color_mode == LRLE_COLOR_15BIT_DIRECT ) {
    			if( color_depth == LRLE_16BIT ) {
    				UnCompressLRLE_15_direct_16( Tile_16 , comp , (int)dataLen , numPixels );	
    			}
    			else if( color_depth == LRLE_32BIT ) {
    				UnCompressLRLE_15_direct_32( Tile_16 , comp , (int)dataLen , numPixels );
    			}
    			else if( color_depth == NO_COMPRESSION ){
    				UnCompressLRLE_15_direct( Tile_16 , comp , (int)dataLen );
    			}
    			else {
    				// An unknown depth code is skipped the same way, with no rectangle recorded.
    				comp.position( comp.position() + dataLen );
    				Index += ( VSC_RECT_HDR_SIZE + dataLen );
    				continue;
    			}
    			
    			Draw_15_direct( DWT_16 , Tile_16 , x , y , w , h , frame_h.resX , frame_h.resY );
    		}
    		else if( frame_h.color_mode == LRLE_COLOR_7BIT_DIRECT ) {
    			if( color_depth == LRLE_16BIT ) {
    				UnCompressLRLE_7_direct_16( Tile_8 , comp , (int)dataLen , numPixels );	
    			}
    			else if( color_depth == LRLE_32BIT ) {
    				UnCompressLRLE_7_direct_32( Tile_8 , comp , (int)dataLen , numPixels );
    			}
    			else if( color_depth == NO_COMPRESSION ){
    				UnCompressLRLE_7_direct( Tile_8 , comp , (int)dataLen );
    			}
    			else {
    				comp.position( comp.position() + dataLen );
    				Index += ( VSC_RECT_HDR_SIZE + dataLen );
    				continue;
    			}
    			
    			Draw_7_direct( DWT_8 , Tile_8 , x , y , w , h , frame_h.resX , frame_h.resY );
    		}
    		else if( frame_h.color_mode == LRLE_COLOR_4BIT_PALETTE ||
    				frame_h.color_mode == LRLE_COLOR_4BIT_GREY ) {
    			// The 4-bit modes ignore the depth code and always use the forward run decoder,
    			// drawing byte pixels like the 7-bit mode.
    			UnCompressLRLE_CRLE_4( Tile_8 , comp , dataLen );
    			Draw_7_direct( DWT_8 , Tile_8 , x , y , w , h , frame_h.resX , frame_h.resY );    			
    		}
    		else if( frame_h.color_mode == LRLE_COLOR_3BIT_GREY ) {
    			UnCompressLRLE_CRLE_3( Tile_8 , comp , dataLen );
    			Draw_7_direct( DWT_8 , Tile_8 , x , y , w , h , frame_h.resX , frame_h.resY );    			
    		}
    		else {
    			// Unsupported color mode: skip the tile data
    			comp.position( comp.position() + dataLen );
    		}
    		
    		bit = bitTable[ (int)( dataLen % 4 ) ];
			
			// Advances by header plus the declared length, even when a decoder read a different
			// number of bytes.
			Index += ( VSC_RECT_HDR_SIZE + dataLen );

			// Reached by every supported record and by those in an unsupported colour mode, which
			// were only skipped.
			Rectangle tile = new Rectangle(x,y,w,h);
			vRect.add(tile);
        }
	}
	
	/**
	 * Writes whole 16x16 tiles starting at (x, y), taking 256 shorts from raw per tile whatever w
	 * and h are. For example, w=20 and h=16 give two tiles and read 512 shorts. Writes that fall
	 * outside DWT are dropped, but their pixels are still consumed.
	 */
	public static void Draw_15_RAW( short [] DWT , ByteBuffer raw , short x , short y , short w , short h , int DWT_width , int DWT_height ) {
		int row , col , t_row , t_col , tile_x , tile_y;
		int DWT_Index = 0;
		
		for( row = y; row < ( y + h ); row += TILE_HEIGHT ) {
			for( col = x; col < ( x + w ); col += TILE_WIDTH ) {
				t_row = 0;
				t_col = 0;
				tile_x = col;
				tile_y = row;
				DWT_Index = ( tile_y * DWT_width ) + tile_x;
				
				while( t_row < TILE_HEIGHT ) {
					t_col = 0;
					while( t_col < TILE_WIDTH ) {
						short pixel = raw.getShort();
						if( DWT_Index + t_col >= 0 && DWT_Index + t_col < DWT.length ) {
							DWT[DWT_Index + t_col] = pixel;
						}
						t_col++;
					}
					
					t_row++;
					DWT_Index += DWT_width;
				}
			}
		}
	}
	
	/**
	 * Copies uncompressed 15-bit pixels, two little-endian bytes each, so bytes 0x34, 0x12 become
	 * 0x1234; pixels beyond DWT are read and discarded, keeping the buffer position at the end of
	 * the payload.
	 */
	public static void UnCompressLRLE_15_direct( short [] DWT , ByteBuffer LRLE_TILE , int len ) {
		int total_cnt = 0;
		int Byte_cnt = 0;
		int DWT_Index = 0;
		int tmp = 0;
		
		while (total_cnt < len) {
			short lowByte  = (short) (0xFF & LRLE_TILE.get());
			total_cnt++;
            short result_ = (short) ((short) (0xFF & LRLE_TILE.get()) << 8 | lowByte);
            total_cnt++;
            
            if( DWT_Index < DWT.length ) {
            	DWT[DWT_Index++] = result_;
            }
		}
	}
	
	/**
	 * Decodes 16-bit RLE words from the last word of the payload towards the first, filling the
	 * tile from its last pixel backwards. A word with bit 15 set holds a repeat count and is
	 * followed, lower in memory, by the pixel to repeat; otherwise the word is a literal count of
	 * pixels that follow below it. Reads are absolute, so the position is moved past the payload
	 * at the end.
	 */
	public static void UnCompressLRLE_15_direct_16( short [] DWT , ByteBuffer LRLE_TILE , int len , int wrh ) {
		int total_cnt = 0;
		int Byte_cnt = 0;
		int DWT_Index = 0;
		int tmp = 0;
		// Start at the last pixel of the w*h area, capped to the tile array.
		int Index = Math.min( wrh , DWT.length ) - 1;
		int startpoint = 0;
		
		short RegeatCount = 0;
		short RleCount = 0;
		
		short ScanLine = 0;
		
		startpoint = LRLE_TILE.position();
		// The stream is decoded backwards, from the end of the tile data
		Byte_cnt = LRLE_TILE.position() + ( len - 2 );
		//Until Data stream end
		while( true )
		{
			ScanLine = LRLE_TILE.getShort(Byte_cnt);
			Byte_cnt -= 2;
			// The word at the very start of the payload ends the loop without being acted on.
			if( Byte_cnt < startpoint ) {
				break;
			}
			if( 0 != (0x8000 & ScanLine ) ) {
				// For example, 0x8003 preceded in memory by 0x1111 writes 0x1111 into three
				// pixels.
				RegeatCount = (short)(ScanLine & 0x7fff);
				ScanLine = LRLE_TILE.getShort(Byte_cnt);
				Byte_cnt -= 2;
				while( ( 0 != RegeatCount ) && ( Index >= 0 ) )
				{
					DWT[Index--] = ScanLine;
					RegeatCount--;
				}
			}
			else {
				// For example, 0x0002 copies the two words just below it, nearer one first, into
				// the next two lower pixels.
				RleCount = ScanLine;
				while( ( 0 != RleCount ) && ( Index >= 0 ) && ( Byte_cnt >= startpoint ))
				{
					ScanLine = LRLE_TILE.getShort(Byte_cnt);
					Byte_cnt -= 2;
					DWT[Index--] = ScanLine;
					RleCount--;
				}
			}
        }
        //Match it to next start point for multi tile
        LRLE_TILE.position( LRLE_TILE.position() + len );
	}
	
	/**
	 * Same backward scheme with 32-bit words, where bit 31 marks a repeat and each data word
	 * carries two pixels, so counts are in pixel pairs.
	 */
	public static void UnCompressLRLE_15_direct_32( short [] DWT , ByteBuffer LRLE_TILE , int len , int wrh ) {
		int total_cnt = 0;
		int Byte_cnt = 0;
		int DWT_Index = 0;
		int tmp = 0;
		int Index = Math.min( wrh , DWT.length ) - 1;
		int startpoint = 0;
		
		short ScanLine_h , ScanLine_l;
		
		int RegeatCount = 0;
		int RleCount = 0;
		
		int ScanLine = 0;
		
		startpoint = LRLE_TILE.position();
		// The stream is decoded backwards, from the end of the tile data
		Byte_cnt = LRLE_TILE.position() + ( len - 4 );
		//Until Data stream end
		while( true )
		{
			ScanLine = LRLE_TILE.getInt(Byte_cnt);
			Byte_cnt -= 4;
			if( Byte_cnt < startpoint ) {
				break;
			}
			if( 0 != (0x80000000 & ScanLine ) ) {
				RegeatCount = (ScanLine & 0x7fffffff);
				ScanLine = LRLE_TILE.getInt(Byte_cnt);
				Byte_cnt -= 4;
				//break condition
				while( ( 0 != RegeatCount ) && ( Index >= 1 ) )
				{
					// The high half goes to the higher pixel index, so in memory order the low
					// half is the earlier pixel.
					ScanLine_h = (short)(0xffff & (ScanLine>>16));
					ScanLine_l = (short)(0xffff & ScanLine);
					DWT[Index--] = ScanLine_h;
					DWT[Index--] = ScanLine_l;
					RegeatCount--;
				}
			}
			else {
				RleCount = ScanLine;
				while( ( 0 != RleCount ) && ( Index >= 1 ) && ( Byte_cnt >= startpoint ))
				{
					ScanLine = LRLE_TILE.getInt(Byte_cnt);
					Byte_cnt -= 4;
					ScanLine_h = (short)(0xffff & (ScanLine>>16));
					ScanLine_l = (short)(0xffff & ScanLine);
					DWT[Index--] = ScanLine_h;
					DWT[Index--] = ScanLine_l;
					RleCount--;
				}
			}
		}
		//Match it to next start point for multi tile
		LRLE_TILE.position( LRLE_TILE.position() + len );
	}
	
	/**
	 * Checks that the rectangle lies inside a DWT_width by DWT_height frame, that the tile holds
	 * w*h pixels, and that the last row's end fits in the frame array.
	 */
	private static boolean rectFits( int arrayLength , int tileLength , short x , short y , short w , short h , int DWT_width , int DWT_height ) {
		if( x < 0 || y < 0 || w < 0 || h < 0 || x + w > DWT_width || y + h > DWT_height ) {
			return false;
		}
		if( (long)w * h > tileLength ) {
			return false;
		}
		// For example, DWT_width 1024 with x=0, y=0, w=16, h=16 needs 15*1024+16 = 15376 elements.
		return h == 0 || ( (long)( y + h - 1 ) * DWT_width + x + w ) <= arrayLength;
	}
	
	/**
	 * Copies a row-major w*h tile into the frame at (x, y) with a row stride of DWT_width, or does
	 * nothing if rectFits rejects it.
	 */
	public static void Draw_15_direct( short [] DWT , short [] Tile , short x , short y , short w , short h , int DWT_width , int DWT_height ) {
		if( !rectFits( DWT.length , Tile.length , x , y , w , h , DWT_width , DWT_height ) ) {
			return;
		}
		int row;
		int curWidth = DWT_width;
		int i = 0;
		int Tile_Index = 0;
		int DWT_Index = 0;
		
		for( row = y; row < ( y + h ); row++ ) {
			DWT_Index = ( row * curWidth ) + x;
			for( i = 0; i < w; i++ ) {
				DWT[DWT_Index + i] = Tile[Tile_Index++];
			}
		}
	}
	
	/**
	 * Byte-pixel version of Draw_15_direct with the same checks and layout.
	 */
	public static void Draw_7_direct( byte [] DWT , byte [] Tile , short x , short y , short w , short h , int DWT_width , int DWT_height ) {
		if( !rectFits( DWT.length , Tile.length , x , y , w , h , DWT_width , DWT_height ) ) {
			return;
		}
		int row;
		int curWidth = DWT_width;
		int i = 0;
		int Tile_Index = 0;
		int DWT_Index = 0;
		
		for( row = y; row < ( y + h ); row++ ) {
			DWT_Index = ( row * curWidth ) + x;
			for( i = 0; i < w; i++ ) {
				DWT[DWT_Index + i] = Tile[Tile_Index++];
			}
		}
	}
	
	/**
	 * Copies len bytes one to one into the tile; bytes beyond the tile are read and discarded.
	 */
	public static void UnCompressLRLE_7_direct( byte [] DWT , ByteBuffer LRLE_TILE , int len ) {
		int total_cnt = 0;
		int DWT_Index = 0;
		int tmp = 0;
		
		while (total_cnt < len) {
			byte lowByte  = (byte) (0xFF & LRLE_TILE.get());
			total_cnt++;
			short result_ = (short) lowByte;
            
            if( DWT_Index < DWT.length ) {
            	DWT[DWT_Index++] = (byte)result_;
            }
		}
	}
	
	/**
	 * Backward RLE like UnCompressLRLE_15_direct_16, but each 16-bit word carries two byte pixels,
	 * so counts are in pairs and at least two free slots are required.
	 */
	public static void UnCompressLRLE_7_direct_16( byte [] DWT , ByteBuffer LRLE_TILE , int len , int wrh  ) {
		int total_cnt = 0;
		int Byte_cnt = 0;
		int DWT_Index = 0;
		int tmp = 0;
		int Index = Math.min( wrh , DWT.length ) - 1;
		int startpoint = 0;
		
		byte result1 , result2;
		short ScanLine = 0;
		
		short RegeatCount = 0;
		short RleCount = 0;
		
		startpoint = LRLE_TILE.position();
		// The stream is decoded backwards, from the end of the tile data
		Byte_cnt = LRLE_TILE.position() + ( len - 2 );
		//Until Data stream end
		while( true )
		{
			ScanLine = (short)LRLE_TILE.getShort(Byte_cnt);
			Byte_cnt -= 2;
			if( Byte_cnt < startpoint ) {
				break;
			}
			if( 0 != (0x8000 & ScanLine ) ) {
				RegeatCount = (short)(ScanLine & 0x7fff);
				ScanLine = (short)LRLE_TILE.getShort(Byte_cnt);
				Byte_cnt -= 2;
				//break condition
				while( ( 0 != RegeatCount ) && ( Index >= 1 ) )
				{
					// The high byte goes to the higher index; for example, 0x0A0B writes 0x0A at
					// Index and 0x0B below it.
					result1 = (byte)(0xff & (ScanLine>>8));
					result2 = (byte)(0xff & ScanLine);

					DWT[Index--] = result1;
					DWT[Index--] = result2;
					RegeatCount--;
				}
			}
			else {
				RleCount = ScanLine;
				while( ( 0 != RleCount ) && ( Index >= 1 ) && ( Byte_cnt >= startpoint ))
				{
					ScanLine = (short)LRLE_TILE.getShort(Byte_cnt);
					Byte_cnt -= 2;
					result1 = (byte)(0xff & (ScanLine>>8));
					result2 = (byte)(0xff & (ScanLine));
					
					DWT[Index--] = result1;
					DWT[Index--] = result2;
					RleCount--;
				}
			}
	    }
        //Match it to next start point for multi tile
        LRLE_TILE.position( LRLE_TILE.position() + len );
	}
	
	/**
	 * Backward RLE with 32-bit words that each carry four byte pixels, so counts are in groups of
	 * four.
	 */
	public static void UnCompressLRLE_7_direct_32( byte [] DWT , ByteBuffer LRLE_TILE , int len , int wrh ) {
		int total_cnt = 0;
		int Byte_cnt = 0;
		int DWT_Index = 0;
		int tmp = 0;
		int Index = Math.min( wrh , DWT.length ) - 1;
		int startpoint = 0;
		
		byte result1 , result2 , result3 , result4;
		int ScanLine = 0;
		int RegeatCount = 0;
		int RleCount = 0;
		
		startpoint = LRLE_TILE.position();
		// The stream is decoded backwards, from the end of the tile data
		Byte_cnt = LRLE_TILE.position() + ( len - 4 );
		//Until Data stream end
		while( true )
		{
			ScanLine = LRLE_TILE.getInt(Byte_cnt);
			Byte_cnt -= 4;
			if( Byte_cnt < startpoint ) {
				break;
			}
			if( 0 != (0x80000000 & ScanLine ) ) {
				RegeatCount = (ScanLine & 0x7fffffff);
				ScanLine = LRLE_TILE.getInt(Byte_cnt);
				Byte_cnt -= 4;
				//break condition
				while( ( 0 != RegeatCount ) && ( Index >= 3 ) )
				{
					// The most significant byte lands at the highest of the four indices.
					result1 = (byte)(0xff & (ScanLine>>24));
					result2 = (byte)(0xff & (ScanLine>>16));
					result3 = (byte)(0xff & (ScanLine>>8));
					result4 = (byte)(0xff & ScanLine);
					
					DWT[Index--] = result1;
					DWT[Index--] = result2;
					DWT[Index--] = result3;
					DWT[Index--] = result4;
					RegeatCount--;
				}
			}
			else {
				RleCount = ScanLine;
				while( ( 0 != RleCount ) && ( Index >= 3 ) && ( Byte_cnt >= startpoint ))
				{
					ScanLine = LRLE_TILE.getInt(Byte_cnt);
					Byte_cnt -= 4;
					result1 = (byte)(0xff & (ScanLine>>24));
					result2 = (byte)(0xff & (ScanLine>>16));
					result3 = (byte)(0xff & (ScanLine>>8));
					result4 = (byte)(0xff & ScanLine);
					
					DWT[Index--] = result1;
					DWT[Index--] = result2;
					DWT[Index--] = result3;
					DWT[Index--] = result4;
					RleCount--;
				}
			}
        }
        //Match it to next start point for multi tile
        LRLE_TILE.position( LRLE_TILE.position() + len );
	}
	
	/**
	 * Decodes 4-bit pixels forward from the buffer position, one control byte at a time, writing
	 * one pixel per byte into the tile.
	 */
	public static void UnCompressLRLE_CRLE_4( byte [] DWT , ByteBuffer LRLE_TILE , int len ) {
		int total_cnt = 0;
		int Byte_cnt = 0;
		int DWT_Index = 0;
		int tmp = 0;
		
		byte ScanLine;
		int RegeatCount;
		
		while (total_cnt < len) {
			ScanLine = LRLE_TILE.get();
			total_cnt++;
			
			// Bytes 0xE0 to 0xFF copy earlier output, and bytes 0x00 to 0xDF are colour runs.
			if( 0xe0 == ( 0xe0 & ScanLine ) ) {
				// Copy run from the previous 16 pixels
				RegeatCount = 0;
				// 0xFF takes its count from the next byte plus one (1 to 256); 0xE0 to 0xFE use
				// the low five bits plus one (1 to 31).
				if( 0xff == ( 0xff & ScanLine ) ) {
					RegeatCount = ( 0xff & LRLE_TILE.get() ) + 1;
					total_cnt++;
				}
				else {
					RegeatCount = ( (byte)( 0x1f &  ScanLine ) + 1);
				}
				
				// Copying goes forward one pixel at a time, so counts over 16 repeat pixels
				// produced by this same run. Before 16 pixels exist, nothing is copied.
				Byte_cnt = DWT_Index - 16;
				while( ( RegeatCount > 0 ) && ( Byte_cnt >= 0 ) && ( DWT_Index < DWT.length ) )
				{
					DWT[ DWT_Index++ ] = DWT[ Byte_cnt++ ];
					RegeatCount--;
				}
				
			}
			else {
					// The low nibble is the colour and the high nibble plus one the length; for
					// example, 0x37 writes colour 7 four times.
					byte result = (byte)(ScanLine & 0xf);
					int regeated = Math.min( ( (0xf0 & ScanLine) >> 4) + 1 , DWT.length - DWT_Index );
					
					while( regeated > 0 ) 
					{
						DWT[ DWT_Index++ ] = result;
						regeated--;
					}
			}
		}			
		
	}
	
	/**
	 * Same scheme as UnCompressLRLE_CRLE_4 but with 3-bit colours and five-bit run lengths.
	 */
	public static void UnCompressLRLE_CRLE_3( byte [] DWT , ByteBuffer LRLE_TILE , int len ) {
		int total_cnt = 0;
		int Byte_cnt = 0;
		int DWT_Index = 0;
		int tmp = 0;
		
		byte ScanLine;
		int RegeatCount;
		int regeated;
		int result;
		
		while (total_cnt < len) {
			ScanLine = LRLE_TILE.get();
			total_cnt++;
			
			if( 0xe0 == ( 0xe0 & ScanLine ) ) {
				// Copy run from the previous 16 pixels
				RegeatCount = 0;
				if( 0xff == ( 0xff & ScanLine ) ) {
					RegeatCount = ( 0xff & LRLE_TILE.get() ) + 1;
					total_cnt++;
				}
				else {
					RegeatCount = ( (byte)( 0x1f &  ScanLine ) + 1);
				}
				
				Byte_cnt = DWT_Index - 16;
				while( ( RegeatCount > 0 ) && ( Byte_cnt >= 0 ) && ( DWT_Index < DWT.length ) )
				{
					DWT[ DWT_Index++ ] = DWT[ Byte_cnt++ ];
					RegeatCount--;
				}
				
			}
			else {
					// For example, 0x1A gives colour 2 and length (0x18 >> 3) + 1 = 4; run bytes
					// allow lengths 1 to 28.
					result = (byte)(0x7 & ScanLine);
					regeated = Math.min( ( (0xf8 & ScanLine) >> 3) + 1 , DWT.length - DWT_Index );
					
					while( regeated > 0 ) 
					{
						DWT[ DWT_Index++ ] = (byte)result;
						regeated--;
					}
			}
		}
	}
}
