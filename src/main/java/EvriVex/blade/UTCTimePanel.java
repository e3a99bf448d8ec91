/*
 * Lets the user choose between an NTP server and an explicit UTC time for the CMM clock. setValues
 * loads the current setting and selects the matching radio button. updateEnabled, called from
 * setValues and from both radio handlers, leaves only the chosen mode's input editable.
 * getNTPServer and getTime read the choice back.
 */
package EvriVex.blade;

import EvriVex.L;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

/**
 * The CMM clock choice of the CMM card's time dialog: synchronize with an NTP server, or a time the
 * user gives (UTC). getNTPServer() is null for the user's time.
 */
public class UTCTimePanel extends JPanel {
	JRadioButton jSynchronizeNTPRadioButton = new JRadioButton();
	JRadioButton jUserSpecifiedRadioButton = new JRadioButton();
	/**
	 * Selecting one radio button clears the other. Before setValues neither is selected, so
	 * getNTPServer returns null.
	 */
	ButtonGroup buttonGroup = new ButtonGroup();
	JTextField jNTPServerTextField = new JTextField(16);
	SpinnerDateModel dateModel = new SpinnerDateModel();
	/**
	 * The model holds a Date, an instant with no zone; only the editor below makes it shown and
	 * typed as UTC.
	 */
	JSpinner jTimeSpinner = new JSpinner(dateModel);

	public UTCTimePanel() {
		jbInit();
	}

	private void jbInit() {
		setLayout(new GridLayout(0, 2, 6, 6));
		jSynchronizeNTPRadioButton.setText(L.t("cmm.single.cmm.Synchronize_NTP"));
		jSynchronizeNTPRadioButton.addActionListener(new UTCTimeDialog_jSynchronizeNTPRadioButton_actionAdapter(this));
		jUserSpecifiedRadioButton.setText(L.t("cmm.single.cmm.User_specified_UTC"));
		jUserSpecifiedRadioButton.addActionListener(new UTCTimeDialog_jUserSpecifiedRadioButton_actionAdapter(this));
		buttonGroup.add(jSynchronizeNTPRadioButton);
		buttonGroup.add(jUserSpecifiedRadioButton);
		JSpinner.DateEditor editor = new JSpinner.DateEditor(jTimeSpinner, "yyyy-MM-dd HH:mm:ss");
		// Without this the spinner would show and parse local time; in a UTC+1 zone, 12:00 UTC
		// would read 13:00.
		editor.getFormat().setTimeZone(TimeZone.getTimeZone("UTC"));
		jTimeSpinner.setEditor(editor);
		add(jSynchronizeNTPRadioButton);
		// An empty filler in the second column makes each radio button start its own row.
		add(new JLabel());
		add(new JLabel(L.t("cmm.single.cmm.NTP_server") + ":"));
		add(jNTPServerTextField);
		add(jUserSpecifiedRadioButton);
		add(new JLabel());
		add(new JLabel(L.t("cmm.single.cmm.Time_UTC") + ":"));
		add(jTimeSpinner);
	}

	/** shows the CMM's setting: NTP server (null: none) and its clock */
	public void setValues(String ntpServer, Date time) {
		jNTPServerTextField.setText(ntpServer == null ? "" : ntpServer);
		// SpinnerDateModel.setValue rejects null, so time must be given.
		dateModel.setValue(time);
		if (ntpServer != null)
			jSynchronizeNTPRadioButton.setSelected(true);
		else
			jUserSpecifiedRadioButton.setSelected(true);
		updateEnabled();
	}

	/** the NTP server chosen, null when the user gives the time */
	public String getNTPServer() {
		// Trimmed, so surrounding spaces are dropped; an empty field still yields an empty string,
		// not null.
		return jSynchronizeNTPRadioButton.isSelected() ? jNTPServerTextField.getText().trim() : null;
	}

	public Date getTime() {
		return dateModel.getDate();
	}

	/**
	 * Nothing calls this before setValues or a radio click, so both inputs start enabled.
	 */
	void updateEnabled() {
		jNTPServerTextField.setEnabled(jSynchronizeNTPRadioButton.isSelected());
		jTimeSpinner.setEnabled(jUserSpecifiedRadioButton.isSelected());
	}

	public void jSynchronizeNTPRadioButton_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	public void jUserSpecifiedRadioButton_actionPerformed(ActionEvent e) {
		updateEnabled();
	}
}
