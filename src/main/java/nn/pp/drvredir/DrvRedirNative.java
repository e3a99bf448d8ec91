/*
 * Wraps the native drive redirection library behind the DriveAccess calls and a few helpers used
 * by the dialogs. The library is loaded once per VM by the first successful constructor call.
 * cdExt then holds the native handle created by initDriveRedirection and released by
 * cleanupDriveRedirection. Most drive calls skip the native call while the handle is 0, and most
 * turn a nonzero native result into an IOException whose text comes from getErrorString. Most
 * drive methods are synchronized on the instance, which serializes their native calls per object.
 */
package nn.pp.drvredir;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import nn.pp.rc.ConfirmDialog;
import nn.pp.rc.T;

/**
 * The native drive access functions
 * 
 */
public class DrvRedirNative implements DriveAccess {
    /**
     * Shared by all instances; it becomes true only after a successful load, so a failed load is
     * retried by the next constructor.
     */
    private static boolean already_loaded = false;
    static final int CD_EXT_MEDIUM_NO_CHANGE = 0;  // No medium change pending
    static final int CD_EXT_MEDIUM_REMOVED = 1;    // Medium has been removed
    static final int CD_EXT_MEDIUM_CHANGED = 2;    // New medium has been inserted
    
    private URL codeBase;
    /**
     * Native handle; 0 means not initialized or already cleaned up.
     */
    long cdExt = 0;

    /** -------------- JNI of the drive redirection system --------------- */

    native boolean isSupportedByOSVersion();
    private native String cdExtGetAvailableDrives();
    private native long cdExtractionInit();
    private native void cdExtractionCleanup(long cdExt);
    private native boolean cdExtMediumChangeSupported(long cdExt);
    private native String getErrorString(int error);
    private native int cdExtractionWriteISOImage( String driveLetter, String fileName, int sectors );

    private native int cdExtGetDriveGeometry(long cdExt);
    private native int cdExtGetMSPDriveType(long cdExt);
    private native String cdExtGetDriveTypeString(String driveLetter);
    private native int cdExtGetDriveType(String driveLetter);
    private native int cdExtOpenDrive(long cdExt, String driveLetter);
    private native int cdExtCloseDrive(long cdExt);
    private native int cdExtLockDriveRemoval(long cdExt, boolean unlock);
    private native int cdExtLockDriveAccess(long cdExt, boolean exclusive, boolean askOnError, boolean unlock);
    private native int cdExtGetSectorSize(long cdExt);
    private native int cdExtGetSectorNo(long cdExt);
    private native int cdExtReadCDSectors(long cdExt, long startSector,
            long noSectors, byte[] dataBuf);
    private native int cdExtWriteCDSectors(long cdExt, long startSector,
            long noSectors, byte[] dataBuf);
    private native int cdExtGetMediumChangeState(long cdExt);
    private native int cdExtMediumRemovedForChange(long cdExt);
    private native int cdExtMediumInsertedAfterChange(long cdExt);
    
    /**
     * The native side returns one character per drive letter; "DE" becomes two Drive entries named
     * "D:" and "E:", each with the type string for its own letter. A null or empty answer yields
     * null rather than an empty array.
     */
    Drive[] getAvailableDrives() {
    	Drive[] ret=null;
    	String drives = cdExtGetAvailableDrives();
        if (drives!=null && drives.length()>0) {
        	ret=new Drive[drives.length()];
            for(int i=0; i<drives.length(); i++)
            	ret[i]=new Drive(""+drives.charAt(i)+":", getDriveTypeString(""+drives.charAt(i)));
        }
        return ret;
    }
    
    void initDriveRedirection() throws Exception {
    	// A zero handle from the library means initialization failed, and cdExt stays 0.
    	if((cdExt=cdExtractionInit())==0)
    		throw new IOException(T.__("Could not initialize Drive Redirection library."));
    }
    
    void cleanupDriveRedirection() {
    	if(cdExt!=0)
    		cdExtractionCleanup(cdExt);
    	// Resetting to 0 makes a second call, such as finalize after an explicit cleanup, do
    	// nothing.
    	cdExt=0;
    }
    
	public boolean mediumChangeSupported() {
		if(cdExt!=0)
			return cdExtMediumChangeSupported(cdExt);
		return false;
	}
    
    void writeISOImage(String driveLetter, String filename, int sectors) throws IOException {
    	int ret;
        ret=cdExtractionWriteISOImage(driveLetter, filename, sectors);
        if(ret!=0)
        	throw new IOException(T.__("Could not write ISO image:")+" "+getErrorString(ret));
    }

    synchronized void getDriveGeometry() throws IOException {
        if(cdExt!=0) {
    		int ret=cdExtGetDriveGeometry(cdExt);
        	if(ret!=0)
        		throw new IOException(T.__("Could not query drive geometry:")+" "+getErrorString(ret));
    	}
    }
    
    public synchronized int getMSPDriveType() throws IOException {
    	if(cdExt!=0) {
    		int ret=cdExtGetMSPDriveType(cdExt);
    		// Here only negative results are errors; zero and positive values are the type itself,
    		// and without a handle the type is 0.
    		if (ret<0)
    			throw new IOException(T.__("Could not query drive type:")+" "+getErrorString(ret));
    		else
    			return ret;
    	} else
    		return 0;
    }
    
    synchronized String getDriveTypeString(String driveLetter) {
    	return cdExtGetDriveTypeString(driveLetter);
    }
    
    synchronized void openDrive(String driveLetter) throws IOException {
    	if(cdExt!=0) {
    		int ret=cdExtOpenDrive(cdExt, driveLetter);
    		if(ret!=0)
    			throw new IOException(T.__("Could not open drive:")+" "+getErrorString(ret));
    	}
    }
    
    synchronized void closeDrive() throws IOException {
    	if(cdExt!=0) {
    		int ret=cdExtCloseDrive(cdExt);
    		if(ret!=0)
    			throw new IOException(T.__("Could not close drive:")+" "+getErrorString(ret));
    	}
    }

    synchronized void lockDriveRemoval(boolean unlock) throws IOException {
    	if (cdExt!=0)
    		cdExtLockDriveRemoval( cdExt, unlock );
    }
    
    synchronized void lockDriveAccess(boolean askOnError, boolean unlock) throws IOException {
    	if(cdExt!=0) {
    		// Always requests non-exclusive access; askOnError and unlock are passed through
    		// unchanged.
    		int ret=cdExtLockDriveAccess(cdExt, false, askOnError, unlock);
    		if(ret!=0)
    			throw new IOException(T.__("Could not lock drive access:")+" "+getErrorString(ret));
    	}
    }
    
    public synchronized int getSectorSize() {
    	if(cdExt!=0)
    		return cdExtGetSectorSize(cdExt);
    	// Without a handle the size and the sector count both report 1.
    	return 1;
    }
    
    public synchronized int getSectorNo() {
    	if(cdExt!=0)
    		return cdExtGetSectorNo(cdExt);
    	return 1;
    }
    
    public synchronized void readCDSectors( long startSector, long noSectors, byte[] dataBuf ) throws IOException{
    	if(cdExt!=0) {
    		int ret=cdExtReadCDSectors(cdExt, startSector, noSectors, dataBuf);
    		if(ret!=0)
    			throw new IOException(T.__("Could not read from drive:")+" "+getErrorString(ret));
    	}
    }
    
    public synchronized void writeCDSectors( long startSector, long noSectors, byte[] dataBuf) throws IOException{
    	if(cdExt!=0) {
    		int ret=cdExtWriteCDSectors(cdExt, startSector, noSectors, dataBuf);
    		if(ret!=0)
    			throw new IOException(T.__("Could not write to drive:")+" "+getErrorString(ret));
    	}
    }
    
    public int getMediumChangeState() {
    	return cdExtGetMediumChangeState(cdExt);
    }
    
    public synchronized void mediumRemovedForChange() {
    	cdExtMediumRemovedForChange(cdExt);
    }
    
    public synchronized void mediumInsertedAfterChange() {
    	cdExtMediumInsertedAfterChange(cdExt);
    }

    /**
     * Load the native code.
     * The library is downloaded from the code base URL if one is set,
     * otherwise a local file is used.
     * 
     * @throws Exception it the native code could not be loaded.
     */
    private void loadNativeCode() throws Exception {
        File libraryFile;
    	LibraryDownloader downloader=new LibraryDownloader();
        if (codeBase!=null) {
            //Try to download the library from the web
        	libraryFile=downloader.downloadFromWeb(codeBase.toString());
        } else {
            //Try to use any local file
        	libraryFile=downloader.downloadFromLocalFile();
        }
        
        try {
            // System.load needs an absolute path, hence the canonical path; any Throwable from
            // loading, such as an UnsatisfiedLinkError, is rethrown as a plain Exception carrying
            // only its message.
            System.load(libraryFile.getCanonicalPath().trim());
        } catch (Throwable e) {
            throw new Exception(e.getMessage());
        }
    }
    
    /**
     * Construct the native drive access and load the native library
     * if it has not been loaded yet.
     * @param codeBase URL the library is downloaded from, or null for a local file
     * @throws Exception if the native code could not be loaded
     */
    public DrvRedirNative(URL codeBase) throws Exception
    {
	//set the code base from where the library
	//will be downloaded
	this.codeBase=codeBase;
	try{
	    // Only the first instance in the VM loads the native library.
	    if(!already_loaded) {
		loadNativeCode();
		already_loaded = true;
	    }
	} catch(Exception e){
	    e.printStackTrace();
	    // The stack trace is printed here and the caller gets an IOException with only the
	    // message; none of the native methods can run until a load in this VM has succeeded.
	    throw new IOException(e.getMessage());
	}
    }

    /**
     * Destructor.
     */
    protected void finalize() {
	    // Releases the native handle if the object is collected without an explicit cleanup.
	    cleanupDriveRedirection();
    }
    
    /**
     * Displays a confirmation dialog asking if the session
     * should be continued even though the lock attempt failed.
     */
	public boolean showLockConfirm() {
		ConfirmDialog dlg=new ConfirmDialog(T.__("Access to the selected drive could not be locked.\n" + 
			"If you continue, the remote computer may get confused when\n" +
			"the local computer writes data to the disk. The drive cache\n" +
			"in the remote computer does not expect this.\n" +
			"\n" +
			"If you have Write Support enabled, this will certainly lead\n" +
			"to file system errors and destroy the data on the disk.\n" +
			"\n"+
			"Do you want to continue?"),
			T.__("Locking drive failed."), 2, true);
		dlg.show();
		// Returns the user's answer, read from the dialog after show returns.
		return dlg.yes;
	}
}
