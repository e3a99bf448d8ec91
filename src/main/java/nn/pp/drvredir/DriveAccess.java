package nn.pp.drvredir;

import java.io.IOException;

/**
 * What the MSP session needs of a redirected medium: a local drive (DrvRedirNative) or an image
 * file (DrvRedirIso). getSectorNo is the last sector's number (LBA), not the count.
 */
interface DriveAccess {
	boolean mediumChangeSupported();

	/** MSPProto.MSP_DISC_TYPE_* of the medium */
	int getMSPDriveType() throws IOException;

	int getSectorSize();

	/**
	 * A medium of 1000 sectors reports 999.
	 */
	int getSectorNo() throws IOException;

	/**
	 * Sector numbers are LBAs, counted as for getSectorNo.
	 */
	void readCDSectors(long startSector, long noSectors, byte[] dataBuf) throws IOException;

	void writeCDSectors(long startSector, long noSectors, byte[] dataBuf) throws IOException;
}
