package EvriVex;

import java.awt.Component;
import java.awt.Frame;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base of every tab of a CMM session (login, blade system, console, event log, CMM setting...).
 * preset() hands the tab its session panel and the frame's message label; present() runs when the
 * tab is shown; closePanel() when the session ends. setIPMIPrivilege() calls one of the three
 * privilege hooks (2 user, 3 operator, 4 administrator). As an Observer it may be registered with
 * the polling entity; the default update() does nothing.
 */
public abstract class CMMUIPanel extends JPanel implements Observer {
	/** the session this tab belongs to; set by preset() */
	public CMMSessionPanel cmmSessionPanel;
	/** the main frame's status line; set by preset() */
	public JLabel xMessage;

	public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage) {
		this.cmmSessionPanel = cmmSessionPanel;
		this.xMessage = xMessage;
	}

	/** called when the tab is shown */
	public void present() {
	}

	/** called when the session ends */
	public void closePanel() {
	}

	/** the frame that holds this panel, for dialogs; the main frame when the panel is not shown */
	public Frame findParentFrame() {
		// This walks up the parents to the first Frame. A panel that has not been added anywhere
		// falls through to the main frame.
		Component c = this;
		while (c != null) {
			if (c instanceof Frame)
				return (Frame) c;
			c = c.getParent();
		}
		return EvriVex.getInstance();
	}

	/** 2 = user, 3 = operator, 4 = administrator; other values change nothing */
	public void setIPMIPrivilege(int privilege) {
		// A value outside 2-4 calls no hook and leaves the earlier privilege settings as they
		// were.
		switch (privilege) {
		case 2:
			setUserPrivilege();
			break;
		case 3:
			setOperatorPrivilege();
			break;
		case 4:
			setAdministratorPrivilege();
			break;
		}
	}

	/**
	 * The three hooks do nothing here. Tabs override the ones that should lock or unlock controls.
	 */
	public void setUserPrivilege() {
	}

	public void setOperatorPrivilege() {
	}

	public void setAdministratorPrivilege() {
	}

	/**
	 * Tabs registered with the polling entity override this to react to its changes.
	 */
	public void update(Observable o, Object arg) {
	}
}
