/*
 * Builds the bar above the keyboard from a language combo box and a modifier panel with two
 * grouped radio buttons and a Lock checkbox, and turns their events into calls on the shared
 * SoftKeyboard. Each control reaches its handler method through a small adapter class. Combination
 * mode lets modifiers latch, and Lock keeps them latched across key releases; Single Key mode
 * sends modifiers like ordinary keys. Choosing a language rebuilds the keyboard labels and
 * switches the USBKeyProcessor singleton between its English and Japan modes.
 */
package com.velvera.softkeyboard;

import com.fennolio.kvm.jviewer.kvmpkts.USBKeyProcessor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class SoftKeyboardSetting
    extends JPanel {
  /**
   * Order must match the switch in jLanguageComboBox_itemStateChanged: index 0 is US English, 1 UK
   * English, 2 Japanese and 3 German.
   */
  String[] language = {"English(United States)", "English(United Kingdom)",
                      "Japanese", "German"};
  SoftKeyboard softKeyboard;

  JPanel jModifierPanel = new JPanel();
  TitledBorder titledBorder1 = new TitledBorder("");
  JRadioButton jCombinationRadioButton = new JRadioButton();
  JRadioButton jSingleKeyRadioButton = new JRadioButton();
  JCheckBox jLockCheckBox = new JCheckBox();
  GridLayout gridLayout1 = new GridLayout();
  JPanel jLanguagePanel = new JPanel();
  TitledBorder titledBorder2 = new TitledBorder("");
  JComboBox jLanguageComboBox = new JComboBox();
  ButtonGroup buttonGroup = new ButtonGroup();

  public SoftKeyboardSetting(SoftKeyboard softKeyboard) {
    try {
      this.softKeyboard = softKeyboard;
      // jbInit attaches the combo box's item listener before myInit adds the items, so adding the
      // first entry selects it and runs the language handler once during construction.
      jbInit();

      myInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    titledBorder2 = new TitledBorder("Language");
    titledBorder1 = new TitledBorder("Modifier Key(Ctrl, Alt, Shift, Win, PrtSc)");
    this.setLayout(gridLayout1);
    jModifierPanel.setBorder(titledBorder1);
    // Null layouts: the radio buttons, checkbox and combo box sit at the fixed bounds given below.
    jModifierPanel.setLayout(null);
    jCombinationRadioButton.setSelected(true);
    jCombinationRadioButton.setText("Combination");
    jCombinationRadioButton.setBounds(new Rectangle(11, 20, 118, 23));
    jCombinationRadioButton.addActionListener(new
        SoftKeyboardSetting_jCombinationRadioButton_actionAdapter(this));
    jSingleKeyRadioButton.setText("Single Key");
    jSingleKeyRadioButton.setBounds(new Rectangle(11, 42, 95, 23));
    jSingleKeyRadioButton.addActionListener(new
        SoftKeyboardSetting_jSingleKeyRadioButton_actionAdapter(this));
    jLockCheckBox.setBackground(Color.yellow);
    jLockCheckBox.setText("Lock");
    jLockCheckBox.setBounds(new Rectangle(132, 20, 56, 23));
    jLockCheckBox.addActionListener(new
                                    SoftKeyboardSetting_jLockCheckBox_actionAdapter(this));
    gridLayout1.setColumns(2);
    jLanguagePanel.setBorder(titledBorder2);
    jLanguagePanel.setLayout(null);
    jLanguageComboBox.setBounds(new Rectangle(12, 26, 181, 23));
    jLanguageComboBox.addItemListener(new
                                      SoftKeyboardSetting_jLanguageComboBox_itemAdapter(this));
    // This fixed 75 px height is what SoftKeyboardPanel adds to the keyboard's height.
    this.setPreferredSize(new Dimension(420, 75));
    jModifierPanel.add(jCombinationRadioButton, null);
    jModifierPanel.add(jSingleKeyRadioButton, null);
    jModifierPanel.add(jLockCheckBox, null);
    this.add(jLanguagePanel, null);
    this.add(jModifierPanel, null);
    jLanguagePanel.add(jLanguageComboBox, null);
    // Grouping makes the two radio buttons mutually exclusive. Combination starts selected,
    // matching the combine mode the keyboard turns on in layoutKeyboard.
    buttonGroup.add(jCombinationRadioButton);
    buttonGroup.add(jSingleKeyRadioButton);
  }

  private void myInit() {
    for (int i = 0; i < language.length; i++) {
      jLanguageComboBox.addItem(language[i]);
    }
  }

  public void jSingleKeyRadioButton_actionPerformed(ActionEvent event) {
    // Lock has no effect without latching, so it is disabled; its checked state and the keyboard's
    // combineKeyLock are left as they were.
    jLockCheckBox.setEnabled(false);

    softKeyboard.setCombineKeyMode(false);
    // Latches are cleared and labels reset to unshifted, so no modifier chosen in Combination mode
    // stays applied to later keys.
    softKeyboard.cleanToggleStatus();
    softKeyboard.setKeyDisplayStatus(0);
  }

  public void jCombinationRadioButton_actionPerformed(ActionEvent event) {
    jLockCheckBox.setEnabled(true);

    softKeyboard.setCombineKeyMode(true);
  }

  public void jLockCheckBox_actionPerformed(ActionEvent event) {
    softKeyboard.setCombineKeyLock(jLockCheckBox.isSelected());
    
    // Unlocking drops any modifiers still latched, so they don't apply to the next key.
    if (!jLockCheckBox.isSelected()) {
      softKeyboard.cleanToggleStatus();
    }
  }

  public void jLanguageComboBox_itemStateChanged(ItemEvent event) {
    // A JComboBox fires both a deselect and a select event for one change, and this runs on each,
    // so the keyboard may be rebuilt twice. Only Japanese puts USBKeyProcessor into Japan mode;
    // every other choice, UK and German included, uses English mode.
    switch (jLanguageComboBox.getSelectedIndex()) {
      case 0:
        softKeyboard.changeKeyboardLanguage(KeyboardLanguageFactory.
                                            createEnglishKeyboardLanguage());
        USBKeyProcessor.getInstance().toEnglishKeyboard();
        break;
      case 1:
        softKeyboard.changeKeyboardLanguage(KeyboardLanguageFactory.
                                            createEnglishUKKeyboardLanguage());
        USBKeyProcessor.getInstance().toEnglishKeyboard();
        break;
      case 2:
        softKeyboard.changeKeyboardLanguage(KeyboardLanguageFactory.
                                            createJapaneseKeyboardLanguage());
        USBKeyProcessor.getInstance().toJapanKeyboard();
        break;
      case 3:
        softKeyboard.changeKeyboardLanguage(KeyboardLanguageFactory.
                                            createGermaryKeyboardLanguage());
        USBKeyProcessor.getInstance().toEnglishKeyboard();
        break;
      // Reached when nothing is selected and getSelectedIndex returns -1.
      default:
        softKeyboard.changeKeyboardLanguage(KeyboardLanguageFactory.
                                            createEnglishKeyboardLanguage());
        USBKeyProcessor.getInstance().toEnglishKeyboard();
        break;
    }
  }
}
