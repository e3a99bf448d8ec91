/*
 * A Swing panel for one redirected drive slot that lets the user connect a local drive or an ISO
 * file, or disconnect, and mirrors the state in a status label. Clicking a connect button starts a
 * new thread that creates a ConnectionHandlerDrive or ConnectionHandlerIso, stores it in the
 * shared handler field, lets it choose its source and connects. Disconnect tears down that handler
 * and resets the buttons through enableControls. The handler also calls back into disconnected
 * when the link ends.
 */
package nn.pp.drvredir;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nn.pp.rc.RFBProfile;
import nn.pp.rc.T;

class DrvRedirSettingsPanel extends JPanel implements ActionListener {

	/**
	 * drvAccess may be null, in which case no Connect Drive button is created; handler is non-null
	 * only while a connection exists or is being set up.
	 */
	DrvRedirNative     drvAccess;
	RFBProfile         profile;
	ConnectionHandler  handler;
	PrintStream        logger;

	JLabel        drvLabel;
	StatusLabel   statusLabel;
	JButton       connectDriveButton;
	JButton       connectIsoButton;
	JButton       disconnectButton;
	int           msNo;
	int           msIndex;

	/**
	 * Deliberately a no-op, so the debug calls below produce no output.
	 */
	void        debug(String s) {
            // debug output is disabled
	}


	public DrvRedirSettingsPanel(RFBProfile profile, PrintStream logger,
                int msNo, int msIndex,
	        DrvRedirNative drvAccess) {

            this.profile   = profile;
            this.logger    = logger;
            this.msNo      = msNo;
            this.msIndex   = msIndex;
            this.drvAccess = drvAccess;

            // The layout must be built first because disconnect uses statusLabel and the buttons;
            // that first disconnect also enables the connect buttons and logs the disconnected
            // state.
            addLayout();
            disconnect(true);
            disconnectButton.setVisible(false);
	}

	public void setDisconnectButtonVisible(){
        disconnectButton.setVisible(true);
    }

	public void close() {
            disconnect(true);
            // The panel is disconnected first, then hidden.
            this.hide();
	}

	@Override
	public void setEnabled(boolean b) {
            // Disabling the panel drops any live connection and greys out every control; enabling
            // it restores the buttons according to whether a handler is still set.
            if (b == false) {
                disconnect(true);
                enableControls(true, false);
            } else {
                enableControls(false, handler != null);
            }
            super.setEnabled(b);
	}


	private void addLayout() {
            setLayout(new BorderLayout());
            JPanel westPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 1));

            // With a single slot the label is just "Drive:"; otherwise it shows the 1-based slot,
            // for example msIndex 1 gives "Drive 2:".
            if (msNo == 1) {
                westPanel.add(drvLabel = new JLabel(T.__("Drive:")));
            } else {
                westPanel.add(drvLabel = new JLabel(T.__("Drive") + " " + (msIndex + 1) + ":"));
	    }

	    westPanel.add(new JLabel(""));

	    if (drvAccess != null) {
		westPanel.add(connectDriveButton = new JButton(T.__("Connect Drive")));
	    }

	    westPanel.add(connectIsoButton = new JButton(T.__("Connect ISO")));
            westPanel.add(disconnectButton = new JButton(T.__("Disconnect")));
	    westPanel.add(new JLabel(""));
            add(westPanel, "West");
            add(statusLabel = new StatusLabel(), "Center");

            if (connectDriveButton != null) {
                connectDriveButton.addActionListener(this);
            }

	    if (connectIsoButton != null) {
                connectIsoButton.addActionListener(this);
            }

            if (disconnectButton != null) {
                disconnectButton.addActionListener(this);
            }

	    // All buttons start in the disconnected state; the constructor then hides the disconnect
	    // button until setDisconnectButtonVisible is called.
	    enableControls(false, false);
	}


	/**
	 * disableAll overrides everything; otherwise the connect buttons are enabled only when not
	 * connected and the disconnect button only when connected, so with connected=true only
	 * Disconnect can be clicked.
	 */
	private void enableControls(boolean disableAll, boolean connected) {
            drvLabel.setEnabled(!disableAll);
            statusLabel.setEnabled(!disableAll);

            if (connectDriveButton != null) {
                connectDriveButton.setEnabled(disableAll ? false : !connected);
            }

	    if (connectIsoButton != null) {
                connectIsoButton.setEnabled(disableAll ? false : !connected);
            }

	    if (disconnectButton != null) {
                disconnectButton.setEnabled(disableAll ? false : connected);
            }
	}

	@Override
	public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();

            if (src == connectDriveButton) {
                // Connecting runs on a new thread so this listener returns without waiting for
                // source selection and connect to finish; disconnect, by contrast, runs here on
                // the event thread.
                new Thread() {
                    @Override
                    public void run() {
                        connectDrive();
                    }
		}.start();
            } else if (src == connectIsoButton) {
                new Thread() {
                    @Override
                    public void run() {
                        connectIso();
                    }
		}.start();
            } else if (src == disconnectButton) {
                disconnect(true);
            }
	}

	private JFrame getParentFrame() {
            JFrame frame = null;

            // Walks up the component tree and returns the first JFrame, or null if the panel is
            // not inside one.
            for (Component parent = this ; parent != null ; parent = parent.getParent()) {
                if (parent instanceof JFrame) {
                    frame = (JFrame) parent;

                    break;
                }
            }

            return frame;
	}

	private void connectDrive() {
            ConnectionHandlerDrive handlerDrive;

            // The handler is stored before connect so that a failure can still be torn down by
            // disconnect(false) in the catch block.
            handler = handlerDrive = 
                new ConnectionHandlerDrive(profile, this, drvAccess, logger, msIndex);

            try {
		handlerDrive.chooseDrive(getParentFrame());
                handler.connect();
                enableControls(false, true);
				logger.println(T.__("Drive Redirection established (Drive ") + handlerDrive.drive + ").");
                statusLabel.setDrive(handlerDrive.drive);
            } catch (Exception e) {
                // A null exception message is logged as an empty line.
                logger.println((e.getMessage() == null) ? "" : e.getMessage());
                disconnect(false);
            }
	}


	private void connectIso() {
            ConnectionHandlerIso handlerIso;

            handler = handlerIso = 
                new ConnectionHandlerIso(profile, this, logger, msIndex);

            try {
		handlerIso.chooseIsoFile(getParentFrame());
                handler.connect();
                enableControls(false, true);
				logger.println(T.__("ISO Drive Redirection established (") + handlerIso.filename + ").");
                statusLabel.setIso(handlerIso.filename);
            } catch(Exception e) {
                // For ISO failures a null message is replaced with "Error opening file".
                logger.println((e.getMessage() == null) ? "Error opening file" : e.getMessage());
                disconnect(false);
            }
	}

	/**
	 * showInfo=false is used after a failed connect or a server-side drop, so only the controls
	 * are reset and no disconnected notice is logged here.
	 */
	private void disconnect(boolean showInfo) {
            debug("Disconnecting.");
            if (handler != null) {
		handler.disconnect();
                handler = null;
            }

            enableControls(false, false);

            if (showInfo) {
                logger.println("Drive Redirection disconnected.");
                statusLabel.setDisconnected();
	    }
	}

	public void disconnected(boolean server) {
            debug("Have been disconnected by " + (server ? "Server" : "User"));

            // When the device ends the link, the local handler is also cleared and the buttons
            // reset; when the user ended it, disconnect has already done that, so only a message
            // is logged.
            if (server) {
                disconnect(false);
                logger.println("Disconnected by the device!");
            } else {
                logger.println("Successfully disconnected!");
            }

            statusLabel.setDisconnected();
	}

	public void setConnectButtonEnabled(boolean isEnabled){
        // The drive button is null when drvAccess was null (no native library).
        if (this.connectDriveButton != null) this.connectDriveButton.setEnabled(isEnabled);
        this.connectIsoButton.setEnabled(isEnabled);
    }

	public boolean isConnectButtonEnabled(){
	    // The ISO button stands in for both connect buttons because it always exists, while the
	    // drive button may be null.
	    return this.connectIsoButton.isEnabled();
    }

	public void setDisconnectButtonEnabled(boolean isEnabled){
        this.disconnectButton.setEnabled(isEnabled);
    }

	public boolean isDisconnectButtonEnabled(){
        return this.disconnectButton.isEnabled();
    }
}
