/*
 * Serves sectors from an image file opened read-only, through the same DriveAccess calls used for
 * a physical drive. openFile decides the sector size and drive type once: an image that passes the
 * floppy size test but lacks the ISO 9660 tag is read in 512-byte sectors with type 1, anything
 * else in 2048-byte sectors with type 0. Reads seek to startSector times the sector size; writes
 * always fail.
 */
package nn.pp.drvredir;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import nn.pp.rc.T;

class DrvRedirIso implements DriveAccess {
    RandomAccessFile file;
    private static final int ISO_SECTOR_SIZE=2048;
    private static final int FLOPPY_SECTOR_SIZE=512;
    private int mspType=0;
    private int sectorSize=ISO_SECTOR_SIZE;
    private boolean debug=false;
    
    // ISO Stuff
    private static final int TAGLEN=5;
    private static final int ISO9660_MAGIC_POS=32769;
    private static final String ISOTAG="CD001";

    void openFile(String directory, String filename) throws IOException {
        file=new RandomAccessFile(new File(directory, filename), "r");
        if (file==null)
            throw new IOException(T.__("Could not open file"));
        // The ISO test also runs because a small ISO image can pass the size test; a 1474560-byte
        // file without the tag becomes a floppy image, one carrying the tag keeps 2048-byte
        // sectors.
        if (isFloppy(file) && !isIso(file)) {
        	mspType=1;
        	sectorSize=FLOPPY_SECTOR_SIZE;
        }
    }
    
    void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch(IOException ignore) {}
        }
        file = null;
    }
    
	/**
	 * Accepts any length that is a multiple of 512 and at most 2949120 bytes; the content is not
	 * examined.
	 */
	boolean isFloppy(RandomAccessFile file) throws IOException {
	    long len=file.length();
	    if ((len>2949120L) || ((len % FLOPPY_SECTOR_SIZE)!=0)) {
	        if (debug) System.out.println("Image file is not a floppy image!");
	        return false;
	    }
	    
	    if (debug) System.out.println("Image file is floppy image");
		return true;
	}

	boolean isIso(RandomAccessFile file) throws IOException {
	    long len=file.length();
	    if ((len<ISO9660_MAGIC_POS+TAGLEN) || ((len % 512)!=0)) {
	        if (debug) System.out.println("Image file is not a ISO image, size doesn't match!");
	    }
	    byte imageTagBytes[]=new byte[TAGLEN];
	    try {
	    	// The file pointer is saved and restored so this check leaves later reads unaffected;
	    	// a file too short to hold the tag fails readFully and counts as not ISO.
	    	long fp=file.getFilePointer();
	    	file.seek(ISO9660_MAGIC_POS);
	    	file.readFully(imageTagBytes, 0, TAGLEN);
            file.seek(fp);
	    } catch(IOException e) {
	    	return false;
	    }
	    // The five bytes read at offset 32769 must equal "CD001" exactly.
	    String imageTag=new String(imageTagBytes);
	    if (!ISOTAG.equals(imageTag)) {
	        if (debug) System.out.println("Image file is not a ISO image, tag doesn't match (" +
	                imageTag + " - " + ISOTAG + ")");
	        return false;
	    }
	    
	    if (debug) System.out.println("Image file is ISO image");
		return true;
	}

	public boolean mediumChangeSupported() {
	    return false;
	}
	
	public int getMSPDriveType() {
	    return mspType;
	}
	
	public int getSectorSize() {
	    return sectorSize;
	}
	
	public int getSectorNo() throws IOException {
	    // Index of the last whole sector: a 1474560-byte floppy image holds 2880 sectors and
	    // returns 2879.
	    return (int)(file.length()/sectorSize)-1;
	}
	
	public void readCDSectors(long startSector, long noSectors, byte dataBuf[]) throws IOException {
	    file.seek(startSector*sectorSize);
	    file.readFully(dataBuf, 0, (int)(noSectors*sectorSize));
	}
	
    public void writeCDSectors(long startSector, long noSectors, byte dataBuf[]) throws IOException {
        throw new IOException(T.__("Writing not supported"));
    }
}
