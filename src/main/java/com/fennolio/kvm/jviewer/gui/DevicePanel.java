package com.fennolio.kvm.jviewer.gui;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * One device list of the media dialog: a radio button per local drive, then an "image file" radio
 * button with its path field and the Browse button (the dialog listens to m_browseButton).
 */
public class DevicePanel extends JPanel {
	public JButton m_browseButton = new JButton("Browse");

	private JRadioButton[] m_devices;
	private JRadioButton m_imageRadio;
	private JTextField m_imagePath = new JTextField(20);
	private ButtonGroup m_group = new ButtonGroup();

	/**
	 * @param devices local drives, may be null
	 * @param type 0 CD/DVD, 1 floppy
	 */
	public DevicePanel(String[] devices, int type) {
		// Without drives the panel has only the image choice, which is then preselected.
		if (devices == null)
			devices = new String[0];
		// One column, as many rows as needed.
		setLayout(new GridLayout(0, 1));
		m_devices = new JRadioButton[devices.length];
		for (int i = 0; i < devices.length; i++) {
			m_devices[i] = new JRadioButton(devices[i]);
			m_group.add(m_devices[i]);
			add(m_devices[i]);
		}
		m_imageRadio = new JRadioButton(type == 0 ? "ISO image" : "Floppy image");
		// Drives and image share one group, so exactly one source is selected.
		m_group.add(m_imageRadio);
		add(m_imageRadio);
		JPanel imageRow = new JPanel();
		imageRow.add(m_imagePath);
		imageRow.add(m_browseButton);
		add(imageRow);
		(devices.length > 0 ? m_devices[0] : m_imageRadio).setSelected(true);
	}

	public void disableAll() {
		setAllEnabled(false);
	}

	public void enableAll() {
		setAllEnabled(true);
	}

	private void setAllEnabled(boolean enabled) {
		for (JRadioButton b : m_devices)
			b.setEnabled(enabled);
		m_imageRadio.setEnabled(enabled);
		m_imagePath.setEnabled(enabled);
		m_browseButton.setEnabled(enabled);
	}

	public String getImagePath() {
		return m_imagePath.getText();
	}

	/** Also selects the image radio button. */
	public void setImagePath(String path) {
		m_imagePath.setText(path);
		m_imageRadio.setSelected(true);
	}

	public boolean isImageSelected() {
		return m_imageRadio.isSelected();
	}

	/** @return the selected drive, or null when the image is selected */
	public String selectedDeviceString() {
		for (JRadioButton b : m_devices)
			if (b.isSelected())
				return b.getText();
		return null;
	}

	/** Selects the drive or image of that name ("" selects nothing new). */
	public void SelectRadioButton(String source) {
		// Null or empty keeps the current choice.
		if (source == null || source.length() == 0)
			return;
		for (JRadioButton b : m_devices)
			if (b.getText().equals(source)) {
				b.setSelected(true);
				return;
			}
		// A name matching no drive is taken as an image path and selects the image.
		setImagePath(source);
	}
}
