/*
 * Shows the two gigabit switches in a three-column grid of name, address and web-management
 * button. setAddress fills one row, and each button opens the address its label shows through the
 * card's browse(), which reports a missing browser on the status line.
 */
package EvriVex.blade;

import EvriVex.L;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The two gigabit switches of the chassis side by side in a switch card: each one's IP and a
 * button that opens its web management page.
 */
public class SummarySwitchPanel extends JPanel {
	/**
	 * Used only to reach browse().
	 */
	SingleModuleCard card;
	JLabel jg1Label = new JLabel("-");
	JLabel jg2Label = new JLabel("-");
	JButton jg1WebManagementButton = new JButton();
	JButton jg2WebManagementButton = new JButton();

	public SummarySwitchPanel(SingleModuleCard card) {
		this.card = card;
		setLayout(new GridLayout(0, 3, 6, 4));
		setBorder(BorderFactory.createTitledBorder(L.t("cmm.single.switch.Summary")));
		jg1WebManagementButton.setText(L.t("cmm.single.Web_management"));
		jg1WebManagementButton.addActionListener(new SummarySwitchPanel_jg1WebManagementButton_actionAdapter(this));
		jg2WebManagementButton.setText(L.t("cmm.single.Web_management"));
		jg2WebManagementButton.addActionListener(new SummarySwitchPanel_jg2WebManagementButton_actionAdapter(this));
		add(new JLabel(L.t("cmm.single.switch.GbE_Switch") + " 1"));
		add(jg1Label);
		add(jg1WebManagementButton);
		add(new JLabel(L.t("cmm.single.switch.GbE_Switch") + " 2"));
		add(jg2Label);
		add(jg2WebManagementButton);
	}

	/** the IP of switch 1 or 2; null: not present */
	public void setAddress(int gbSwitch, String ip) {
		// Any number other than 1 selects switch 2.
		JLabel l = gbSwitch == 1 ? jg1Label : jg2Label;
		JButton b = gbSwitch == 1 ? jg1WebManagementButton : jg2WebManagementButton;
		// With no address the label shows the localized Empty word and the button is disabled, so
		// the handlers below never pass that word to browse().
		l.setText(ip == null ? L.t("cmm.single.blade.Empty") : ip);
		b.setEnabled(ip != null);
	}

	public void jg1WebManagementButton_actionPerformed(ActionEvent e) {
		// The address is read back from the label, so the label text is the only copy kept.
		card.browse(jg1Label.getText());
	}

	public void jg2WebManagementButton_actionPerformed(ActionEvent e) {
		card.browse(jg2Label.getText());
	}
}
