package EvriVex;

import EvriVex.blade.LabelBladeSystem;
import EvriVex.blade.SingleModuleCards;

import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.PowerSupplyEntity;
import com.velvera.ipmi.blade.TenGSwitchEntity;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * "Blade system" tab of a CMM session: the chassis picture (LabelBladeSystem, front and rear) on
 * the left, and on the right the card of the module last clicked (jSinglePanel, cards named
 * module name + number, e.g. "Blade3", also set as the card's component name; "summaryFailure"
 * lists the modules in trouble). The card
 * arrays hold the modules' cards; the duplicate button takes the shown card out into a window of
 * its own, which the disconnect banner hides and shows again. preset() registers the front and
 * rear views and this panel as Observers of the session's BladeSystemEntity.
 */
public class CMMBladeSystemPanel extends CMMUIPanel {
	/** a module card: its controls are disabled on a slave CMM */
	public interface SingleModulePanel {
		void setEnableControls(boolean enable);
	}

	public LabelBladeSystem labelBladeSystem = new LabelBladeSystem();
	public JLabel jSelectedModuleLabel = new JLabel("[ Failure Summary ]");
	/**
	 * The image must be on the class path. A missing resource makes ImageIcon fail, and
	 * construction fails with it.
	 */
	public Icon bookmarkIcon = new ImageIcon(getClass().getResource("/images/Registered.gif"));
	public CardLayout cardLayout = new CardLayout();
	public JPanel jSinglePanel = new JPanel(cardLayout);
	public JButton jDuplicateButton = new JButton();
	/** true: hovering a module previews its card */
	public boolean managementOnGo = false;

	/**
	 * The arrays start empty, not null, so setAllEnableControls can run before cards exist. Null
	 * entries are skipped.
	 */
	public SingleModulePanel[] singleBladePanels = new SingleModulePanel[0];
	public SingleModulePanel[] singleGigabitSwitchPanels = new SingleModulePanel[0];
	public SingleModulePanel[] singlePowerSupplyPanels = new SingleModulePanel[0];
	public SingleModulePanel[] singleInfiniBandPanels = new SingleModulePanel[0];
	public SingleModulePanel[] single10gPassThruPanels = new SingleModulePanel[0];
	public SingleModulePanel[] singleIBQDRPanels = new SingleModulePanel[0];
	public SingleModulePanel[] singleIBFDRPanels = new SingleModulePanel[0];
	public SingleModulePanel[] single10GigabitSwitchPanels = new SingleModulePanel[0];

	JTextArea jSummaryTextArea = new JTextArea();
	MediatorMouseAdapter mediatorMouseAdapter = new MediatorMouseAdapter(this);
	/**
	 * Windows opened by the duplicate button that are still open. Closing a window removes it from
	 * this list.
	 */
	List<JDialog> outOfWindows = new ArrayList<JDialog>();

	public CMMBladeSystemPanel() {
		jbInit();
	}

	private void jbInit() {
		setLayout(new BorderLayout());
		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jSelectedModuleLabel.setIcon(null);
		jDuplicateButton.setText(L.t("cmm.blade.duplicate"));
		jDuplicateButton.setEnabled(false);
		jDuplicateButton.addActionListener(new CMMBladeSystemPanel_jDuplicateButton_actionAdapter(this));
		north.add(jSelectedModuleLabel);
		north.add(jDuplicateButton);
		jSummaryTextArea.setEditable(false);
		JPanel summary = new JPanel(new BorderLayout());
		// The component name equals the card key, so cardName gives the key back when the card
		// returns from a window.
		summary.setName("summaryFailure");
		summary.setBorder(BorderFactory.createTitledBorder("Failure Summary"));
		summary.add(new JScrollPane(jSummaryTextArea), BorderLayout.CENTER);
		jSinglePanel.add(summary, "summaryFailure");
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(labelBladeSystem), jSinglePanel);
		// The picture side gets 40% of any extra width.
		split.setResizeWeight(0.4);
		add(north, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
		labelBladeSystem.addModuleMouseListener(mediatorMouseAdapter);
	}

	@Override
	public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage) {
		super.preset(cmmSessionPanel, xMessage);
		BladeSystemEntity e = cmmSessionPanel.bladeSystemEntity;
		// Without an entity, no observers are added and the views stay empty.
		if (e != null) {
			e.addObserver(labelBladeSystem.getBladeSystemFront());
			e.addObserver(labelBladeSystem.getBladeSystemRear());
			e.addObserver(this);
			SingleModuleCards.addAll(this, e);
			// show the data read at login at once
			labelBladeSystem.getBladeSystemFront().update(e, null);
			labelBladeSystem.getBladeSystemRear().update(e, null);
			update(e, null);
		}
	}

	/** the slave CMM's cards are read-only */
	@Override
	public void setUserPrivilege() {
		setAllEnableControls(false);
	}

	@Override
	public void setOperatorPrivilege() {
		setAllEnableControls(true);
	}

	@Override
	public void setAdministratorPrivilege() {
		setAllEnableControls(true);
	}

	private void setAllEnableControls(boolean enable) {
		// Every card array must be listed here. An array missing from this list keeps its controls
		// enabled.
		SingleModulePanel[][] all = { singleBladePanels, singleGigabitSwitchPanels, singlePowerSupplyPanels,
				singleInfiniBandPanels, single10gPassThruPanels, singleIBQDRPanels, singleIBFDRPanels,
				single10GigabitSwitchPanels };
		for (SingleModulePanel[] a : all)
			for (SingleModulePanel p : a)
				if (p != null)
					p.setEnableControls(enable);
	}

	/** Refreshes the failure summary from the blade system poll. */
	@Override
	public void update(final Observable o, Object arg) {
		// Notifications may come from the poll thread, so the text is built on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				BladeSystemEntity e = (BladeSystemEntity) o;
				StringBuffer sb = new StringBuffer();
				BladeEntity[] blades = e.getBlades();
				for (int i = 0; i < blades.length; i++) {
					// Absent blades are skipped. A present blade can add up to three lines,
					// numbered from 1 (index 0 is "Blade 1").
					if (blades[i].getPresent() == 0)
						continue;
					if (blades[i].isError1LED())
						sb.append("Blade " + (i + 1) + ": error\n");
					if (blades[i].getI2cError() != 0)
						sb.append("Blade " + (i + 1) + ": not readable (I2C)\n");
					if (blades[i].isReducedPower())
						sb.append("Blade " + (i + 1) + ": reduced power\n");
				}
				TenGSwitchEntity[] bays = e.getTenGSwitches();
				for (int i = 0; i < bays.length; i++)
					if (bays[i].getPresent() != 0 && bays[i].isPowerOnCheckedByVoltage() && bays[i].isError())
						sb.append((bays[i].is10GSwitch() ? "10G Switch " : "GbE Switch ") + (i + 1) + ": error\n");
				PowerSupplyEntity[] ps = e.getPowerSupplies();
				for (int i = 0; i < ps.length; i++)
					if (ps[i].getPresent() != 0 && ps[i].getStatus() == 2)
						sb.append("Power Supply " + (i + 1) + ": failure\n");
				jSummaryTextArea.setText(sb.length() == 0 ? "No failure." : sb.toString());
			}
		});
	}

	/** Takes the card shown now out into a window of its own; closing the window puts it back. */
	public void jDuplicateButton_actionPerformed(ActionEvent e) {
		Component card = null;
		// CardLayout keeps only the shown card visible, so at most one card matches. None matches
		// when jSinglePanel is empty.
		for (Component c : jSinglePanel.getComponents())
			if (c.isVisible())
				card = c;
		if (card == null)
			return;
		final Component shown = card;
		// The key is read before removal, so the card returns under the same key.
		final String name = cardName(shown);
		jSinglePanel.remove(shown);
		// Non-modal, so the main window stays usable. The title is the module label at the time of
		// the click.
		final JDialog window = new JDialog(findParentFrame(), jSelectedModuleLabel.getText(), false);
		window.getContentPane().add(shown);
		window.pack();
		window.setLocationRelativeTo(this);
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				window.getContentPane().remove(shown);
				jSinglePanel.add(shown, name);
				outOfWindows.remove(window);
				window.dispose();
				jSinglePanel.revalidate();
			}
		});
		outOfWindows.add(window);
		window.setVisible(true);
		jSinglePanel.revalidate();
		jSinglePanel.repaint();
	}

	/** a card carries its card name as component name (Component.setName) */
	private String cardName(Component c) {
		// An unnamed card gets a key from its identity hash, for example "card" followed by that
		// number.
		return c.getName() == null ? "card" + System.identityHashCode(c) : c.getName();
	}

	public void hideAllOutOfWindows() {
		// The windows stay in the list, so showAllOutOfWindows brings back the same ones.
		for (JDialog d : outOfWindows)
			d.setVisible(false);
	}

	public void showAllOutOfWindows() {
		for (JDialog d : outOfWindows)
			d.setVisible(true);
	}

	@Override
	public void closePanel() {
		// The loop works on a copy of the list. dispose does not fire windowClosing, so cards
		// shown in windows are not put back.
		for (JDialog d : new ArrayList<JDialog>(outOfWindows))
			d.dispose();
		outOfWindows.clear();
		cmmSessionPanel = null;
	}
}
