/*
 * Stacks the settings bar above the soft keyboard and sizes itself to fit both.
 */
package com.velvera.softkeyboard;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public class SoftKeyboardPanel
    extends JPanel {
    public SoftKeyboard softKeyboard;
    public SoftKeyboardSetting softKeyboardSetting;
    BorderLayout borderLayout1 = new BorderLayout();

    public SoftKeyboardPanel() {
        try {
            jbInit();

            myInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
    }

    private void myInit() throws Exception {
        softKeyboard = new SoftKeyboard();
        // The settings bar is built after the keyboard because it keeps a reference to it and
        // drives its mode, lock and language.
        softKeyboardSetting = new SoftKeyboardSetting(softKeyboard);

        this.add(softKeyboard, BorderLayout.CENTER);
        this.add(softKeyboardSetting, BorderLayout.NORTH);

        int width = softKeyboard.getPreferredSize().width;
        // Width comes from the keyboard alone, and height adds the bar's to it; for example, a 132
        // px keyboard plus the bar's 75 px gives 207.
        int height = softKeyboard.getPreferredSize().height +
                     softKeyboardSetting.getPreferredSize().height;

        this.setPreferredSize(new Dimension(width, height));
    }
}
