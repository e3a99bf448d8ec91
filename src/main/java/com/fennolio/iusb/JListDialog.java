/*
 * Shows a modal dialog that asks the user to pick one value from a list and returns the choice
 * through the static showDialog methods. showDialog builds the dialog and calls setVisible(true),
 * which blocks because the dialog is modal. The OK and Cancel buttons then store the result in the
 * static selection field before hiding the dialog, and showDialog returns that field. When a
 * manual label is given, a text field is added under the list: each list click copies the value
 * into it, and OK returns the field's text instead of the list value.
 */
package com.fennolio.iusb;

import com.fennolio.kvm.jviewer.gui.LocaleStrings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JListDialog extends JDialog implements ActionListener,
		ListSelectionListener {
	/**
	 * Holds the instance built by the most recent showDialog call.
	 */
	static private JListDialog dialog;
	/**
	 * Result read by showDialog once the modal dialog closes; it is static, so every instance
	 * shares it and each call overwrites it.
	 */
	static private Object selection;
	static private JTextField manualTextField;
	/**
	 * Set by the constructor from whether manualLabel is non-null; actionPerformed uses it to
	 * decide whether OK reads the text field or the list.
	 */
	static private boolean useManualField;
	private JList list;

	public JListDialog(Frame aFrame, Component aComponent, String aQuestion,
			String aTitle, String manualLabel, Object[] selectionValues,
			Object initialSelectionValue) {
		// The true flag makes the dialog modal, so setVisible(true) in showDialog does not return
		// until actionPerformed hides it.
		super(aFrame, aTitle, true);
		list = new JList(selectionValues);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		JButton cancelButton = new JButton(LocaleStrings.GetString("1_3_Cancel"));
		cancelButton.setMnemonic('C');
		cancelButton.getAccessibleContext().setAccessibleDescription(LocaleStrings.GetString("7_1_JLIST"));
		cancelButton.addActionListener(this);

		JButton okButton = new JButton(LocaleStrings.GetString("1_2_OK"));
		okButton.setMnemonic('O');
		okButton.getAccessibleContext().setAccessibleDescription(
				LocaleStrings.GetString("7_2_JLIST"));
		okButton.addActionListener(this);
		// Only this button gets the "OK" command; the Cancel button keeps its label as its
		// command, so it reaches the else branch in actionPerformed.
		okButton.setActionCommand("OK");
		getRootPane().setDefaultButton(okButton);

		JScrollPane scrollPane = new JScrollPane(list);
		JLabel manualLabelLabel = new JLabel(manualLabel);
		// The cast requires initialSelectionValue to be a String or null; the field is built even
		// when it is not shown, because valueChanged always writes to it.
		manualTextField = new JTextField((String) initialSelectionValue);


		manualTextField.getAccessibleContext().setAccessibleDescription(
				LocaleStrings.GetString("7_3_JLIST"));
		manualLabelLabel.setLabelFor(manualTextField);

		// Registered before setSelection runs at the end of the constructor, so the initial
		// selection is also copied into the text field.
		list.addListSelectionListener(this);
		scrollPane.setPreferredSize(new Dimension(200, 200));
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
		JLabel aLabel = new JLabel(aQuestion);

		aLabel.setLabelFor(list);
		listPane.add(aLabel);
		listPane.add(Box.createRigidArea(new Dimension(0, 10)));
		listPane.add(scrollPane);
		if (manualLabel != null) {
			listPane.add(Box.createRigidArea(new Dimension(0, 10)));
			listPane.add(manualLabelLabel);
			listPane.add(Box.createRigidArea(new Dimension(0, 5)));
			listPane.add(manualTextField);

			useManualField = true;
		} else
			useManualField = false;

		listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(okButton);
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(cancelButton);

		Container contentPane = getContentPane();
		contentPane.add(listPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);

		// With no initial value the first element is selected; an empty selectionValues array
		// throws ArrayIndexOutOfBoundsException here.
		if (initialSelectionValue != null)
			setSelection(initialSelectionValue);
		else
			setSelection(selectionValues[0]);

		pack();
		setLocationRelativeTo(aComponent);
	}

	/**
	 * Variant without a manual field: it passes a null manualLabel, so it returns the selected
	 * list value on OK and null on Cancel.
	 */
	static public Object showDialog(Component otherComponent, Component aComp,
			String aQuestion, String aTitle, Object[] selectionValues,
			Object initialSelectionValue) {
		Frame frame = JOptionPane.getFrameForComponent(otherComponent);
		dialog = new JListDialog(frame, aComp, aQuestion, aTitle, null,
				selectionValues, initialSelectionValue);
		dialog.getAccessibleContext().setAccessibleName(aTitle + " " + LocaleStrings.GetString("7_4_JLIST"));
		dialog.getAccessibleContext().setAccessibleDescription(aQuestion);
		dialog.setVisible(true);
		return selection;
	}

	/**
	 * Variant with a manual field: OK returns the text field's String, even if the user edited or
	 * emptied it; Cancel returns null.
	 */
	static public Object showDialog(Component otherComponent, Component aComp,
			String aQuestion, String aTitle, String manualLabel,
			Object[] selectionValues, Object initialSelectionValue) {
		Frame frame = JOptionPane.getFrameForComponent(otherComponent);
		dialog = new JListDialog(frame, aComp, aQuestion, aTitle, manualLabel,
				selectionValues, initialSelectionValue);
		dialog.getAccessibleContext().setAccessibleName(aTitle + " " + LocaleStrings.GetString("7_4_JLIST"));
		dialog.getAccessibleContext().setAccessibleDescription(aQuestion);
		dialog.setVisible(true);
		return selection;
	}


	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			if (useManualField)
				setSelection(manualTextField.getText());
			else {
				// getSelectedValue gives null when nothing is selected, so OK can also return
				// null.
				setSelection(list.getSelectedValue());
			}
		} else {
			selection = null;
		}
		// Hiding the dialog releases the blocked setVisible call in showDialog.
		setVisible(false);
	}

	public void valueChanged(ListSelectionEvent e) {
		// The cast means list values must be Strings; a cleared selection passes null to setText.
		manualTextField.setText((String) list.getSelectedValue());
	}

	/**
	 * Records the value as the result and selects and scrolls to the matching list entry, which
	 * also fires valueChanged.
	 */
	public void setSelection(Object select) {
		selection = select;
		list.setSelectedValue(selection, true);
	}
}
