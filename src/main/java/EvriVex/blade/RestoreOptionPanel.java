/*
 * Builds a titled panel holding two radio buttons that offer exclusive restore choices, with the
 * second one selected at start. Callers read the choice through the public button fields.
 */
package EvriVex.blade;

import EvriVex.L;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class RestoreOptionPanel extends JPanel {
    TitledBorder titledBorder1 = new TitledBorder("");
    GridLayout gridLayout1 = new GridLayout();
    public JRadioButton jRestoreAllRadioButton = new JRadioButton();
    public JRadioButton jRestoreAllButNoLANRadioButton = new JRadioButton();
    ButtonGroup buttonGroup1 = new ButtonGroup();

    /**
     * Any exception from jbInit is only printed, which can leave the panel partly built.
     */
    public RestoreOptionPanel() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        // This replaces the empty border made at field initialisation. It must run before
        // setBorder, or the panel keeps the untitled border.
        titledBorder1 = new TitledBorder(L.t("cmm.single.cmm.Restore_Option"));
        this.setLayout(gridLayout1);
        this.setBorder(titledBorder1);

        // One column and two rows stack the two buttons vertically.
        gridLayout1.setColumns(1);
        gridLayout1.setRows(2);

        jRestoreAllRadioButton.setText(L.t("cmm.single.cmm.Restore_all_except_MAC"));
        jRestoreAllButNoLANRadioButton.setSelected(true);
        jRestoreAllButNoLANRadioButton.setText(L.t("cmm.single.cmm.Restore_all_except_MAC_IP_Netmask"));

        add(jRestoreAllRadioButton);
        add(jRestoreAllButNoLANRadioButton);

        // Grouping makes the buttons mutually exclusive. The preselected second button stays
        // selected, because a group with no selection adopts the first selected button added.
        buttonGroup1.add(jRestoreAllRadioButton);
        buttonGroup1.add(jRestoreAllButNoLANRadioButton);
    }
}
