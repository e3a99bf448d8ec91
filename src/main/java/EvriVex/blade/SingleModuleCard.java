package EvriVex.blade;

import EvriVex.CMMBladeSystemPanel;
import EvriVex.CMMSessionPanel;
import EvriVex.L;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.blade.BladeSystemEntity;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Base of the module cards of the blade system tab (blade, CMM, switches, power supply): the card
 * name (module name + number, also the component name), the session it works in, the controls a
 * slave CMM disables, and a request helper that logs in, sends one IPMICMMOEMCommand request, logs
 * out, tells the status line and reads the blade system again so the picture follows. As an
 * Observer of BladeSystemEntity, update() calls showStatus() on the event thread.
 */
public abstract class SingleModuleCard extends JPanel implements CMMBladeSystemPanel.SingleModulePanel, Observer {
	protected CMMBladeSystemPanel owner;
	/** 1-based module number */
	protected int number;
	protected List<JComponent> controls = new ArrayList<JComponent>();
	protected boolean controlsEnabled = true;

	protected SingleModuleCard(CMMBladeSystemPanel owner, String moduleName, int number) {
		this.owner = owner;
		this.number = number;
		// The card name is moduleName + number, e.g. "Power Supply" + 2 gives "Power Supply2".
		// jSinglePanel files the card under it, and markInPicture matches it against a label's
		// module name + number, so both must be built the same way.
		setName(moduleName + number);
	}

	public CMMSessionPanel session() {
		return owner.cmmSessionPanel;
	}

	public IPMIInterfaceConfig config() {
		// This is null while the owner has no session panel. entity() follows the same rule.
		return owner.cmmSessionPanel == null ? null : owner.cmmSessionPanel.ipmiInterfaceConfig;
	}

	public BladeSystemEntity entity() {
		return owner.cmmSessionPanel == null ? null : owner.cmmSessionPanel.bladeSystemEntity;
	}

	/**
	 * This walks up the containers. It falls back to the owner's frame when the card sits in no
	 * Frame, e.g. before it has been added.
	 */
	public Frame parentFrame() {
		Component c = this;
		while (c != null) {
			if (c instanceof Frame)
				return (Frame) c;
			c = c.getParent();
		}
		return owner.findParentFrame();
	}

	/**
	 * The flag is kept as well as applied, because showStatus of a subclass may enable buttons
	 * again after each poll and must combine its state with this flag.
	 */
	public void setEnableControls(boolean enable) {
		controlsEnabled = enable;
		for (JComponent c : controls)
			c.setEnabled(enable);
	}

	/** shows the module's state from the last poll */
	protected abstract void showStatus(BladeSystemEntity e);

	/**
	 * Notifications may come from the polling thread, so the Swing changes are posted to the event
	 * thread.
	 */
	public void update(final Observable o, Object arg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showStatus((BladeSystemEntity) o);
			}
		});
	}

	public void message(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (owner.xMessage != null)
					owner.xMessage.setText(text);
			}
		});
	}

	protected boolean confirm(String text) {
		return JOptionPane.showConfirmDialog(this, text, L.t("cmm.single.Confirmation"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/** shows the popup menu where the platform's popup trigger is pressed or released on the component */
	protected static void addPopup(Component component, final JPopupMenu popup) {
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger())
					popup.show(e.getComponent(), e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				// Platforms report the popup trigger on either press or release, so both events
				// run the same check.
				mousePressed(e);
			}
		});
	}

	/** puts the selection mark of the blade system picture on this module's label */
	public void markInPicture() {
		LabelBladeGroup group = owner.labelBladeSystem.getLabelBladeGroup();
		for (Object o : group.getLabelBladeComponents()) {
			LabelBladeComponent c = (LabelBladeComponent) o;
			// Only a visible label takes the mark. setIndicatorUnique comes first, so this mark is
			// the only one shown.
			if ((c.getModuleName() + c.getNumber()).equals(getName()) && c.isVisible()) {
				group.setIndicatorUnique(true);
				c.setIndicatorVisible(true);
				return;
			}
		}
	}

	/** opens http://address/ in the desktop's browser; the status line tells when there is none */
	public void browse(String address) {
		try {
			java.awt.Desktop.getDesktop().browse(new java.net.URI("http://" + address + "/"));
		} catch (Exception ex) {
			message(L.t("cmm.single.No_browser") + " http://" + address + "/");
		}
	}

	/** One request of a card. */
	public interface Request {
		IPMIMessage send(IPMICMMOEMCommand command);
	}

	/**
	 * Sends the request on a thread of its own; the status line tells "what: done" or the failure,
	 * then the blade system is read again.
	 */
	protected void sendInBackground(final String what, final Request request) {
		// The request runs off the event thread so the window keeps responding while the CMM
		// answers.
		new Thread("card request " + getName()) {
			public void run() {
				IPMIMessage reply = send(request);
				// A null reply covers no config, a failed login and no answer. A nonzero
				// completion code is shown in hex.
				if (reply == null)
					message(what + ": " + L.t("cmm.single.No_reply"));
				else if (reply.completionCode != 0)
					message(what + ": " + L.t("cmm.single.Failed") + " (" + ByteUtility.byteToHex(reply.completionCode) + ")");
				else
					message(what + ": " + L.t("cmm.single.Done"));
				// The blade system is read again whatever the outcome, on this request thread.
				BladeSystemEntity e = entity();
				if (e != null)
					e.getData();
			}
		}.start();
	}

	/** logs in, sends, logs out; null when the login failed or nothing answered */
	protected IPMIMessage send(Request request) {
		IPMIInterfaceConfig config = config();
		if (config == null)
			return null;
		IPMICMMOEMCommand command = new IPMICMMOEMCommand(null);
		// The session controller is created with the command, which is then sent through that
		// session.
		ISessionController sessionController = SessionControllerFactory.createSessionController(config, command);
		if (sessionController == null)
			return null;
		try {
			return request.send(command);
		} finally {
			// The session is closed even when the request throws.
			sessionController.closeSession();
		}
	}
}
