/*
 * Shows one blade slot as an icon label whose image, size and small status icons follow the
 * observed blade system model. update() stores the model and queues helpUpdate() on the Swing
 * event thread. helpUpdate() reads the blade for slot this.number and sets the power, KVM,
 * management, UID and alert indicators and the label's visibility. It then calls setBladeIcon()
 * with the board model code and the chassis slot count. setBladeIcon() picks the image and may
 * call adjust14BLocations() or adjust20BLocations() to move the drawn icons and number for 14-slot
 * and lower-row layouts.
 */
package EvriVex.blade;

import EvriVex.CMMDebug;
import EvriVex.EvriVex_2;
import EvriVex.Logger;

import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class LabelBlade extends LabelBladeComponent {

	ImageIcon labelBlade = new ImageIcon(
			getClass().getResource("/images/labelBlade.jpg"));
	ImageIcon labelBlade_BHQME = new ImageIcon(
			getClass().getResource("/images/labelBlade-BHQME.jpg"));
	ImageIcon labelBlade_B7DW3 = new ImageIcon(
			getClass().getResource("/images/labelBlade-B7DW3.jpg"));
	ImageIcon labelBlade_B7DCE = new ImageIcon(
			getClass().getResource("/images/labelBlade-B7DCE.jpg"));
	ImageIcon labelBlade_B7DC3 = new ImageIcon(
			getClass().getResource("/images/labelBlade-B7DC3.jpg"));
	ImageIcon labelBlade_B7DC3_14b = new ImageIcon(
			getClass().getResource("/images/labelBlade-B7DC3-14b.jpg"));
	ImageIcon labelBlade_B7DCL = new ImageIcon(
			getClass().getResource("/images/labelBlade-B7DCL.jpg"));
	ImageIcon labelBlade_B7DCL_14b = new ImageIcon(
			getClass().getResource("/images/labelBlade-B7DCL-14b.jpg"));
	ImageIcon labelBlade_B8DTT_UP = new ImageIcon(
			getClass().getResource("/images/labelBlade-B8DTT-UP.jpg"));
	ImageIcon labelBlade_B8DTT_DOWN = new ImageIcon(
			getClass().getResource("/images/labelBlade-B8DTT-DOWN.jpg"));
	ImageIcon labelBlade_B8DT6_A = new ImageIcon(
			getClass().getResource("/images/labelBlade-B8DT6E-A.jpg"));
	ImageIcon labelBlade_B8DTG = new ImageIcon(
			getClass().getResource("/images/labelBlade-B8DTG.jpg"));
	ImageIcon labelBlade_BHQG6 = new ImageIcon(
			getClass().getResource("/images/labelBlade-BHQG6.jpg"));
	ImageIcon labelBlade_B9DRP = new ImageIcon(
			getClass().getResource("/images/labelBlade-B9DRP.jpg"));
	ImageIcon labelBlade_B9DRP_14b = new ImageIcon(
			getClass().getResource("/images/labelBlade-B9DRP-14b.jpg"));
	ImageIcon labelBlade_B9DRGE = new ImageIcon(
			getClass().getResource("/images/labelBlade-B9DRGE.jpg"));
	ImageIcon labelBlade_B10DRI_14b = new ImageIcon(
			getClass().getResource("/images/labelBlade-B10DRI-14b.jpg"));

	/**
	 * These extra indicators are drawn through the inherited icons arrays, with KVM at index 0 and
	 * management at index 1.
	 */
	ImageIcon kvmIcon = new ImageIcon(
			getClass().getResource("/images/labelBladeComponentKVM.gif"));
	ImageIcon managementIcon = new ImageIcon(
			getClass().getResource("/images/labelBladeComponentManagement.gif"));

	/**
	 * Default positions of the two extra indicators. The constructor copies these ints into iconsX
	 * and iconsY, so changing these fields later does not move the drawn icons.
	 */
	int kvmIconX = 0;
	int kvmIconY = 0;
	int managementIconX = 0;
	int managementIconY = 0;

	public LabelBlade() {

		setIcon(labelBlade);
		setSize(this.labelBlade.getIconWidth(), this.labelBlade.getIconHeight());
		// The indicators stack in one column at x = 5, 10 pixels apart: power at 16, UID at 26,
		// KVM at 36, management at 46 and alert at 56.
		this.powerIconX = 5;
		this.powerIconY = 16;
		this.uidIconX = 5;
		this.uidIconY = 26;
		this.kvmIconX = 5;
		this.kvmIconY = 36;
		this.managementIconX = 5;
		this.managementIconY = 46;
		this.alertIconX = 5;
		this.alertIconY = 56;

		this.icons = new ImageIcon[2];
		this.iconsX = new int[2];
		this.iconsY = new int[2];
		this.iconsVisible = new boolean[2];
		this.icons[0] = kvmIcon;
		this.icons[1] = managementIcon;
		this.iconsX[0] = kvmIconX;
		this.iconsY[0] = kvmIconY;
		this.iconsX[1] = managementIconX;
		this.iconsY[1] = managementIconY;
		// Both extra indicators start hidden until helpUpdate() reads the blade's flags.
		this.iconsVisible[0] = false;
		this.iconsVisible[1] = false;
		setPowerStatus(1);
		setPowerVisible(true);
		setModuleName("Blade");
	}

	public void setKVMVisible(boolean kvmVisible) {
		this.iconsVisible[0] = kvmVisible;
	}

	public void setManagementVisible(boolean managementVisible) {
		this.iconsVisible[1] = managementVisible;
	}

	public boolean getKVMVisible() {
		return this.iconsVisible[0];
	}

	/**
	 * Writes index 1, the same slot that setManagementVisible() writes, so network and management
	 * share one indicator.
	 */
	public void setNetworkVisible(boolean networkVisible) {
		this.iconsVisible[1] = networkVisible;
	}

	public boolean getNetworkVisible() {
		return this.iconsVisible[1];
	}

	BladeSystemEntity bladeSystemEntity = null;

	@Override
	public void update(Observable o, Object obj) {
		if (CMMDebug.notifyDebug)
			Logger.printLog("[LabelBlade] [Notify]");
		// Kept in a field because the queued helpUpdate() reads it later; the Observable is cast
		// to the blade system model here.
		bladeSystemEntity = (BladeSystemEntity) o;

		// Swing components are meant to be changed on the event dispatch thread, so the work is
		// queued there rather than run on the notifying thread.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					helpUpdate();
				} catch (NullPointerException e) {

				}

			}
		});

	}

	private void helpUpdate() {
		// this.number is 1-based, so blade 1 reads array index 0.
		BladeEntity blade = bladeSystemEntity.getBlades()[this.number - 1];
		boolean powerSupply = true;

		// Status 0 is set only when both 12V enable and 3.3V are set. With 12V off, status 1 is set
		// whatever the 3.3V state.
		if (blade.isV12vEnable() && blade.isV3_3v()
				&& powerSupply) {
			this.setPowerStatus(0);

		} else if (!blade.isV12vEnable()) {
			this.setPowerStatus(1);
		} else if (blade.isV12vEnable() && !blade.isV3_3v()
				&& powerSupply) {
			this.setPowerStatus(1);
		} else if (!powerSupply) {
			this.setPowerStatus(1);
		}

		// The power indicator is shown for every blade, whatever its status.
		this.setPowerVisible(true);

		// KVM status
		if (blade.getKvmEnable() > 0) {
			// Any positive KVM enable value shows the KVM icon.
			this.setKVMVisible(true);
		} else
			this.setKVMVisible(false);

		// management status
		if (blade.isSimCardDetectPin())
			this.setManagementVisible(true);
		else
			this.setManagementVisible(false);

		// UID status
		if (blade.getUidEnable()>0)
			this.setUidVisible(true);
		else
			this.setUidVisible(false);

		// alert
		if (blade.isError1LED())
			this.setAlertVisible(true);
		else
			this.setAlertVisible(false);

		// presence
		if (blade.getPresent() == 0) {
			// An absent blade (present value 0) hides the label. If this label was the group's
			// indicated component, the group's pointer is cleared so it does not refer to a hidden
			// label.
			this.setVisible(false);
			if (this.labelBladeGroup.labelBladeComponentIndicatorOn == this)
				this.labelBladeGroup.labelBladeComponentIndicatorOn = null;
		} else
			this.setVisible(true);

		// icon
		this.setBladeIcon(blade.getMBModel(),
				this.bladeSystemEntity.getBlades().length);
		// Repaints once, after every indicator and the icon have been set, so all the changes are
		// drawn together.
		this.repaint();
	}

	/**
	 * Picks the label image from the board model code and sizes the label to match that image.
	 * bladeSize is the chassis slot count; for some codes a 14-slot chassis gets a 14b image and
	 * moves the indicators left. For example, model 7 in a 14-slot chassis shows the B7DCL 14b
	 * image and sets every indicator x position to 3. A code with no case, such as 3, leaves the
	 * current icon and size unchanged.
	 */
	public void setBladeIcon(int bladeType, int bladeSize) {

		switch (bladeType) {
		case 0:
		case 9:
		case 10:
			this.setIcon(labelBlade);
			setSize(labelBlade.getIconWidth(), labelBlade.getIconHeight());
			break;
		case 1:
		case 11:
		case 22:
			this.setIcon(labelBlade_BHQME);
			setSize(labelBlade_BHQME.getIconWidth(),
					labelBlade_BHQME.getIconHeight());
			break;
		case 2:
			this.setIcon(labelBlade_B7DW3);
			setSize(labelBlade_B7DW3.getIconWidth(),
					labelBlade_B7DW3.getIconHeight());
			break;
		case 4:
		case 6:
		case 8:
		case 13:
		case 14:
		case 23:
			if (bladeSize == 14) {
				this.setIcon(labelBlade_B7DC3_14b);
				setSize(labelBlade_B7DC3_14b.getIconWidth(),
						labelBlade_B7DC3_14b.getIconHeight());

				adjust14BLocations();
			} else
			if (EvriVex_2.acer || EvriVex_2.gateway) {
				this.setIcon(labelBlade_B8DT6_A);
				setSize(labelBlade_B8DT6_A.getIconWidth(),
						labelBlade_B8DT6_A.getIconHeight());
			} else {

				this.setIcon(labelBlade_B7DC3);
				setSize(labelBlade_B7DC3.getIconWidth(),
						labelBlade_B7DC3.getIconHeight());
			}
			break;
		case 5:
			this.setIcon(labelBlade);
			setSize(labelBlade.getIconWidth(), labelBlade.getIconHeight());
			break;
		case 7:
		case 27:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
			if (bladeSize == 14) {
				this.setIcon(labelBlade_B7DCL_14b);
				setSize(labelBlade_B7DCL_14b.getIconWidth(),
						labelBlade_B7DCL_14b.getIconHeight());

				adjust14BLocations();
			} else {
				this.setIcon(labelBlade_B7DCL);
				setSize(labelBlade_B7DCL.getIconWidth(),
						labelBlade_B7DCL.getIconHeight());
			}
			break;
		case 12:
		case 15:
		case 16:
		case 20:
		case 28:
			// Slots 1 to 10 use the upper image, and higher slots use the lower one.
			if (this.number <= 10) {
				this.setIcon(labelBlade_B8DTT_UP);
				setSize(labelBlade_B8DTT_UP.getIconWidth(),
						labelBlade_B8DTT_UP.getIconHeight());
			} else {
				this.setIcon(labelBlade_B8DTT_DOWN);
				setSize(labelBlade_B8DTT_DOWN.getIconWidth(),
						labelBlade_B8DTT_DOWN.getIconHeight());
			}
			// Runs after setSize() because adjust20BLocations() reads the new label height.
			adjust20BLocations();
			break;

		case 17:
			this.setIcon(labelBlade_BHQG6);
			setSize(labelBlade_BHQG6.getIconWidth(),
					labelBlade_BHQG6.getIconHeight());
			break;
		case 18:
			this.setIcon(labelBlade_B8DTG);
			setSize(labelBlade_B8DTG.getIconWidth(),
					labelBlade_B8DTG.getIconHeight());
			break;
		case 19:
			if (bladeSize == 14) {
				this.setIcon(labelBlade_B7DCL_14b);
				setSize(labelBlade_B7DCL_14b.getIconWidth(),
						labelBlade_B7DCL_14b.getIconHeight());

				adjust14BLocations();
			} else {
				this.setIcon(labelBlade_B7DCL);
				setSize(labelBlade_B7DCL.getIconWidth(),
						labelBlade_B7DCL.getIconHeight());
			}
			break;
		case 21:
		case 26:
			this.setIcon(labelBlade_B8DTG);
			setSize(labelBlade_B8DTG.getIconWidth(),
					labelBlade_B8DTG.getIconHeight());
			break;
		case 24:
			if (bladeSize == 14) {
				this.setIcon(labelBlade_B9DRP_14b);
				setSize(labelBlade_B9DRP_14b.getIconWidth(),
						labelBlade_B9DRP_14b.getIconHeight());

				adjust14BLocations();
			} else {
				this.setIcon(labelBlade_B9DRP);
				setSize(labelBlade_B9DRP.getIconWidth(),
						labelBlade_B9DRP.getIconHeight());
			}
			break;
		case 25:
			this.setIcon(this.labelBlade_B9DRGE);
			setSize(labelBlade_B9DRGE.getIconWidth(),
					labelBlade_B9DRGE.getIconHeight());
			break;
		}

	}

	/**
	 * Moves the icons and the number to the left edge for 14-blade labels.
	 */
	private void adjust14BLocations() {
		this.powerIconX = 3;
		this.uidIconX = 3;
		this.alertIconX = 3;
		this.iconsX[0] = 3;
		this.iconsX[1] = 3;
		this.numberX = 3;
	}

	// lower-row blades draw their number at the bottom of the label
	private void adjust20BLocations() {
		// Only slots above 10, the lower row, move the number. numberY is set to one less than the
		// label height, so a label 100 pixels high puts it at 99.
		if (this.number > 10) {
			this.numberY = this.getHeight() - 1;
		}

	}

}
