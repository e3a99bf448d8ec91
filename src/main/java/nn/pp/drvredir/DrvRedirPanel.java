/*
 * Builds the drive redirection panel with one row per redirectable drive, each row holding a
 * settings panel and a log pane. Until open runs only a wait label is shown; open then loads the
 * native access once per drive, keeping null for drives whose load fails, and replaces the label
 * with the rows. codeLoaded is set even when loading fails, so open has an effect only on its
 * first call. The button helpers, close and setEnabled forward to the per-drive settings panels
 * and do nothing or return false before those exist.
 */
package nn.pp.drvredir;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nn.pp.rc.CloseablePanel;
import nn.pp.rc.FocusHandler;
import nn.pp.rc.Logger;
import nn.pp.rc.RFBProfile;
import nn.pp.rc.T;

/**
 * Drive Redirection Panel
 * 
 */
public class DrvRedirPanel extends CloseablePanel implements FocusHandler {
	int msNo=0;
	DrvRedirSettingsPanel[] settingsPanels;
	Logger[] logpanes;
	PrintStream[] loggers;
	DrvRedirNative[] drvAccess;
    JPanel mainPanel;
    JLabel initLabel;
    URL codeBase;
    RFBProfile profile;
    public boolean codeLoaded=false;
	boolean debug=true;
	JPanel drvPanel;
	JLabel drvTitle;
	
	public DrvRedirPanel(URL codeBase, RFBProfile profile) {
		this.profile=profile;
	    this.codeBase=codeBase;
        // The drive count comes from the profile and sizes every per-drive array and the grid
        // rows.
        msNo=profile.driveRedirectionNoDrives;
		addLayout();
        drvAccess=new DrvRedirNative[msNo];
		initLabel=new JLabel(T.__("Please wait for the Drive Redirection to load."));
		add(initLabel, BorderLayout.CENTER);
	}
	
	/**
	 * Replaces drvAccess with an empty array of the new size; it must run before open, because
	 * only open fills drvAccess and builds the rows.
	 */
	public void setNumberOfDrives(int msNo) {
		this.msNo=msNo;
		drvAccess=new DrvRedirNative[msNo];
	}
	
	public void open(Frame frame) {
        if (!codeLoaded) {
        	// We have to pack first, otherwise the panel won't resize for the
        	// centered label
        	try {
                frame.pack();

        		for(int i=0; i<msNo; i++) {
            		try {
    					// Each call constructs a DrvRedirNative, but the library itself is loaded
    					// only by the first successful one; a drive whose load or OS check fails
    					// keeps null.
    					drvAccess[i]=loadNativeCode(codeBase);
    				} catch (Exception e) {
    					drvAccess[i]=null;
    				}
        		}
            	
            	remove(initLabel);
                loadPanels(profile);
                // in the console frame each drive has its own Disconnect button (the applet has Stop Drive)
                for(int i=0; i<msNo; i++) settingsPanels[i].setDisconnectButtonVisible();
        	} catch(Exception e) {
        		remove(initLabel);
        		add(new Label(T.__("Drive Redirection not available")+": "+e.getMessage()), BorderLayout.CENTER);
        	}
        }
        // Set even after a failure, so a later open call does not retry.
        codeLoaded=true;
	}

    private void addLayout() {
    	setLayout(new BorderLayout());
    	drvTitle = new JLabel("Drive Redirection", JLabel.CENTER);
		drvTitle.setFont(new Font("Helvetica", Font.BOLD | Font.ITALIC, 14));
		mainPanel=new JPanel(new GridLayout(msNo, 1));
    }
    
	public void loadPanels(RFBProfile profile) {
		settingsPanels=new DrvRedirSettingsPanel[msNo];
    	logpanes=new Logger[msNo];
        loggers=new PrintStream[msNo];
		for(int i=0; i<msNo; i++) {
			JPanel panel=new JPanel(new BorderLayout());
	    	// Each drive gets its own Logger, whose print stream is handed to that drive's
	    	// settings panel along with its index i and the drive count.
	    	logpanes[i]=new Logger("", this, debug);
			loggers[i]=logpanes[i].getPrintStream();
	    	settingsPanels[i]= new DrvRedirSettingsPanel(profile, loggers[i], msNo, i, drvAccess[i]);
	    	panel.add(settingsPanels[i], BorderLayout.NORTH);
	    	JPanel logpaneContainer=new JPanel();
	    	logpaneContainer.setLayout(new BorderLayout(3, 1));
	    	logpaneContainer.add(logpanes[i], BorderLayout.CENTER);
	    	logpaneContainer.add(new Label(""), BorderLayout.EAST);
	    	panel.add(logpaneContainer, BorderLayout.CENTER);
	    	mainPanel.add(panel);
		}
		drvPanel=new JPanel();
		drvPanel.setBorder(BorderFactory.createTitledBorder(T.__("Drive Redirection")));
		drvPanel.add(mainPanel);
		add(drvPanel, BorderLayout.CENTER);
    }
	
    private DrvRedirNative loadNativeCode(URL codeBase) throws Exception {
    	DrvRedirNative drvAccess=new DrvRedirNative(codeBase);
    	// isSupportedByOSVersion is itself native, so it can only run once the constructor has
    	// loaded the library.
    	if(!drvAccess.isSupportedByOSVersion())
    		throw new IOException(T.__("Windows Version not supported."));
    	return drvAccess;
	}
	
    /* (non-Javadoc)
	 * @see nn.pp.rc.Closeable#close()
	 */
	public void close() {
		if(settingsPanels!=null) {
        	for (int i=0; i<settingsPanels.length; i++)
        		settingsPanels[i].close();
        }
	}

	public void setEnabled(boolean enabled) {
		// Only disabling reaches the settings panels; enabling the outer panel leaves them as they
		// are.
		if (!enabled && settingsPanels!=null) {
        	for (int i=0; i<settingsPanels.length; i++)
        		settingsPanels[i].setEnabled(enabled);
        }
		super.setEnabled(enabled);
	}

	/* (non-Javadoc)
	 * @see nn.pp.rc.FocusHandler#handleFocus(java.awt.Component)
	 */
	public void handleFocus(Component component) {
	}

	/**
	 * Same loading as open(Frame), without packing a frame first and without making the Disconnect
	 * buttons visible.
	 */
	public void open() {
        if (!codeLoaded) {
        	try {
        		for(int i=0; i<msNo; i++) {
        			// without the native library the drive keeps its ISO button, as in open(Frame)
        			try { drvAccess[i]=loadNativeCode(codeBase); } catch (Exception e) { drvAccess[i]=null; }
        		}
        		remove(initLabel);
                loadPanels(profile);
        	} catch(Exception e) {
        		remove(initLabel);
        		add(new JLabel(T.__("Drive Redirection not available")+": "+e.getMessage()), BorderLayout.CENTER);
        	}
        }
        codeLoaded=true;
    }
	
	public void emptyTitledBorder() {
		// drvPanel exists only after loadPanels, so this must follow a successful open.
		drvPanel.setBorder(BorderFactory.createTitledBorder(""));
	}
	
	public void setDriveConnectButtonEnabled(int drive, boolean isEnabled) {
		// drive must lie between 0 and msNo-1; before the panels are loaded the call does nothing.
		if (settingsPanels != null && settingsPanels[drive] != null) {
			settingsPanels[drive].setConnectButtonEnabled(isEnabled);
		}
	}
	
	public boolean isDriveConnectButtonEnabled(int drive) {
		if (settingsPanels != null && settingsPanels[drive] != null) {
			return settingsPanels[drive].isConnectButtonEnabled();
		}
		return false;
	}
	
	public void setDriveDisconnectButtonEnabled(int drive, boolean isEnabled) {
		if (settingsPanels != null && settingsPanels[drive] != null) {
			settingsPanels[drive].setDisconnectButtonEnabled(isEnabled);
		}
	}
	
	public boolean isDriveDisonnectButtonEnabled(int drive) {
		if (settingsPanels != null && settingsPanels[drive] != null) {
			return settingsPanels[drive].isDisconnectButtonEnabled();
		}
		return false;
	}
}
