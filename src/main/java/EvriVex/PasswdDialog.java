/*
 * Modal dialog that collects a new password, a new user with password, or a choice from a list,
 * depending on which constructor built it. Every constructor runs initComponents, hides the
 * widgets its mode does not use and records the mode in DlgType. The OK handler validates input
 * for that mode. On success it stores results in the public fields, sets OkSave and disposes the
 * dialog; on failure it writes a message into jLabel6 and stays open. Cancel and the window close
 * box both clear OkSave and dispose.
 */
package EvriVex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class PasswdDialog extends JDialog {

    /** Creates new form PasswdDialog */
    public PasswdDialog(Frame parent, boolean modal) {
        // Takes an owner frame but sets no DlgType, so it stays 0 and OK behaves as the
        // password-change form; no widgets are hidden here.
        super(parent, modal);
        initComponents();
        // Because the dialog is modal, a caller that shows it blocks until one of the close paths
        // hides it, and can then read the result fields.
        setModal(true);
        setSize(360, 230);
    }

    /**
     * Password change for an existing user: the name is shown read-only in jUserName and the
     * editable jNewUser field is hidden. No owner frame is passed, so Swing supplies its shared
     * hidden one.
     */
    public PasswdDialog(String Title, String UserName) {
        initComponents();
        jNewUser.setVisible(false);
        jUserName.setText(UserName);
        jLabel3.setVisible(true);
        jLabel4.setVisible(true);
        jLabel7.setVisible(false);
        jLabel8.setVisible(false);
        jPrivilege.setVisible(false);
        jPaging.setVisible(false);
        jPasswordField1.setVisible(true);
        jPasswordField2.setVisible(true);

        setModal(true);
        setSize(360, 230);
        setTitle(Title);
        DlgType = 0;
        // Making OK the default button lets Enter in either password field submit the form.
        getRootPane().setDefaultButton(jButton1);
    }

    /**
     * New-user form: the name is typed into jNewUser, and the array holds the existing names so OK
     * can refuse a duplicate.
     */
    public PasswdDialog(String Title, String UserName[]) {
        initComponents();
        jUserName.setVisible(false);
        jLabel3.setVisible(true);
        jLabel4.setVisible(true);
        jLabel7.setVisible(false);
        jLabel8.setVisible(false);
        jPrivilege.setVisible(false);
        jPaging.setVisible(false);
        jPasswordField1.setVisible(true);
        jPasswordField2.setVisible(true);
        
        setModal(true);
        setSize(360, 230);
        setTitle(Title);
        UserList = UserName;
        DlgType = 1;
        getRootPane().setDefaultButton(jButton1);
    }

    /**
     * Privilege form: the password widgets are hidden and jPrivilege is filled from AccessLimit in
     * order, so a selected index equals a position in that array. The paging combo is filled and
     * preselected here but stays hidden.
     */
    public PasswdDialog(String Title, String UserName, String AccessLimit[], int orgAccess, int orgPaging) {
        initComponents();
        jNewUser.setVisible(false);
        jUserName.setText( UserName);
        jLabel3.setVisible(false);
        jLabel4.setVisible(false);
        jLabel7.setVisible(true);
        jLabel8.setVisible(true);
        jPrivilege.setVisible(true);
        jPaging.setVisible(false);
        jLabel8.setVisible(false);
        jPasswordField1.setVisible(false);
        jPasswordField2.setVisible(false);

        for (int j = 0; j < AccessLimit.length; j++) {
            jPrivilege.insertItemAt(AccessLimit[j], j);
        }
        
        jPaging.insertItemAt(Localizer.translate("password.Disable"), 0);
        jPaging.insertItemAt(Localizer.translate("password.Enable"), 1);

        // An out-of-range original access falls back to the first entry; with three entries and
        // orgAccess 5, index 0 is selected.
        if (orgAccess < AccessLimit.length) {
            jPrivilege.setSelectedIndex(orgAccess);
        } else {
            jPrivilege.setSelectedIndex(0);
        }       
        // Unlike orgAccess this is not range-checked: jPaging holds two items, so
        // JComboBox.setSelectedIndex accepts only -1, 0 or 1 and throws IllegalArgumentException
        // for anything else.
        jPaging.setSelectedIndex(orgPaging);

        setModal(true);
        setSize(360, 230);
        setTitle(Title);
        DlgType = 2;
        getRootPane().setDefaultButton(jButton1);
    }

    /**
     * SOL form: reuses the privilege combo and relabels jLabel7, so OK returns the choice in
     * AccessSel. orgSOLAccess is not range-checked and must be -1 or a valid index into SOLLimit.
     */
    public PasswdDialog(String Title, String UserName, String SOLLimit[], int orgSOLAccess) {

        initComponents();
        jNewUser.setVisible(false);
        jUserName.setText( UserName);
        jLabel3.setVisible(false);
        jLabel4.setVisible(false);
        jLabel7.setVisible(true);
        jLabel8.setVisible(true);
        jPrivilege.setVisible(true);
        jPaging.setVisible(false);
        jLabel8.setVisible(false);
        jLabel7.setText(Localizer.translate("password.SOL_Enable_Disable"));
        
        jPasswordField1.setVisible(false);
        jPasswordField2.setVisible(false);
       
        for (int j = 0; j < SOLLimit.length; j++) {
            jPrivilege.insertItemAt(SOLLimit[j], j);
        }
        jPrivilege.setSelectedIndex(orgSOLAccess);

        setModal(true);
        setSize(360, 230);
        setTitle(Title);
        DlgType = 3;
        getRootPane().setDefaultButton(jButton1);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Lays out the widgets for all four modes at fixed pixel positions on one panel. Pairs
        // share a spot: jUserName with jNewUser at y 10, jLabel3 with jLabel7 and the first
        // password field with jPrivilege at y 50, and jLabel4 with jLabel8 and the second password
        // field with jPaging at y 90. The constructors hide one of each pair to keep the form
        // readable.
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        jUserName = new JLabel();
        jNewUser = new JTextField();
        jLabel3 = new JLabel();
        jPasswordField1 = new JPasswordField();
        jLabel4 = new JLabel();
        jPasswordField2 = new JPasswordField();
        jLabel6 = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jPrivilege = new JComboBox();
        jPaging = new JComboBox();

        // Closing from the title bar goes through closeDialog, so it counts as a cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new AbsoluteLayout());

        
        jLabel2.setText(Localizer.translate("password.User_Name"));
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        // A width or height of -1 in AbsoluteConstraints means the component's preferred size is
        // used.
        jPanel1.add(jLabel2, new AbsoluteConstraints(10, 10, 110, -1));

        jUserName.setForeground(Color.black);
        jUserName.setBackground(Color.white);
        jUserName.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        jPanel1.add(jUserName, new AbsoluteConstraints(130, 10, 130, 26));

        jPanel1.add(jNewUser, new AbsoluteConstraints(130, 10, 130, 26));

        jLabel3.setText(Localizer.translate("password.New_Password"));
        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanel1.add(jLabel3, new AbsoluteConstraints(10, 50, 110, -1));

        jPanel1.add(jPasswordField1, new AbsoluteConstraints(130, 50, 130, 26));

        jLabel4.setText(Localizer.translate("password.Password_Confirm"));
        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanel1.add(jLabel4, new AbsoluteConstraints(10, 90, 110, -1));

        jPanel1.add(jPasswordField2, new AbsoluteConstraints(130, 90, 130, 26));

        jLabel6.setForeground(Color.blue);
        // jLabel6 is the status line where OK writes its validation messages.
        jPanel1.add(jLabel6, new AbsoluteConstraints(10, 120, 320, 26));

        jButton1.setText(Localizer.translate("password.OK"));
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton1, new AbsoluteConstraints(90, 150, 70, -1));

        jButton2.setText(Localizer.translate("password.Cancel"));
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton2, new AbsoluteConstraints(170, 150, -1, -1));

        jLabel7.setText(Localizer.translate("password.New_Privilege"));
        jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanel1.add(jLabel7, new AbsoluteConstraints(10, 50, 110, -1));

        jLabel8.setText("New Paging");
        jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanel1.add(jLabel8, new AbsoluteConstraints(11, 90, 110, -1));

        jPrivilege.setBackground(Color.white);
        jPanel1.add(jPrivilege, new AbsoluteConstraints(130, 50, 130, 26));

        jPaging.setBackground(Color.white);
        jPanel1.add(jPaging, new AbsoluteConstraints(130, 90, 130, 26));

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // pack sizes the dialog to its content; each constructor then overrides this with a fixed
        // 360 by 230.
        pack();
    }

    /**
     * Validates according to DlgType. Each rejected case breaks out of the switch with a message
     * in jLabel6 and the dialog still open, so the user can correct the input and press OK again.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        String Pw1, Pw2;
        switch (DlgType) {
            case 0:
                Pw1 = new String(jPasswordField1.getPassword());
                Pw2 = new String(jPasswordField2.getPassword());
                
                // Lengths are counted in Java chars, not bytes: a 21-character password is refused
                // before the two entries are compared.
                if (Pw1.length() > 20 || Pw2.length() >20)
                {
                    jLabel6.setText("Password cannot more than 20 characters");
                    break;
                }
                
                // Both entries must be equal and non-empty; "abc" against "abd" shows the mismatch
                // message.
                if ((Pw1.compareTo(Pw2) == 0) && Pw1.length() != 0 && Pw2.length() != 0) {
                    Password = new String(Pw1);
                    OkSave = true;
                    setVisible(false);
                    dispose();
                    // The selections are read after dispose, which releases only the native
                    // window, so the combo boxes still hold their values.
                    AccessSel = jPrivilege.getSelectedIndex();
                    PagingSel = jPaging.getSelectedIndex();
                } 
                else {
                    OkSave = false;
                    jLabel6.setText(Localizer.translate("password.Two_passwords_mismatch_or_empty"));
                    break;
                }
                break;
            case 1: {
                String NewUserName;
                boolean found = false;
                NewUserName = jNewUser.getText();
                // The duplicate check runs first and is an exact, case-sensitive match: if
                // UserList holds "admin", typing "admin" is refused but "Admin" passes.
                int i = UserList.length;
                for (int j = 0; j < i; j++) {
                    if (NewUserName.equals(UserList[j])) {
                        found = true;
                        break;
                    }
                }
                if (found == false) {
                    Pw1 = new String(jPasswordField1.getPassword());
                    Pw2 = new String(jPasswordField2.getPassword());
                    
                    // The name rules come next, in order: more than 16 characters, then empty,
                    // both before any password check.
                    if (NewUserName.length() > 16)
                    {
                        jLabel6.setText("User name cannot more than 16 characters");
                        break;
                    }
                    
                    if (NewUserName.length() == 0)
                    {
                        jLabel6.setText("User name cannot be empty");
                        break;
                    }
                    
                    if (Pw1.length() > 20 || Pw2.length() >20)
                    {
                        jLabel6.setText("Password cannot more than 20 characters");
                        break;
                    }
                    
                    if ((Pw1.compareTo(Pw2) == 0) && Pw1.length() != 0 && Pw2.length() != 0) {
                        Password = new String(Pw1);
                        // Only the new-user mode writes the typed name back into the public
                        // UserName field.
                        UserName = NewUserName;
                        OkSave = true;
                        setVisible(false);
                        dispose();
                        AccessSel = jPrivilege.getSelectedIndex();
                        PagingSel = jPaging.getSelectedIndex();
                        break;
                    } else {
                        OkSave = false;
                        jLabel6.setText(Localizer.translate("password.Two_passwords_mismatch_or_empty"));
                        break;
                    }

                } else {
                    OkSave = false;
                    jLabel6.setText(Localizer.translate("password.User_name_has_already_existed"));
                }
                break;
            }
            // No validation here: the current selections are returned as they are.
            case 2:
                AccessSel = jPrivilege.getSelectedIndex();
                PagingSel = jPaging.getSelectedIndex();
                OkSave = true;
                setVisible(false);
                dispose();
                break;
            case 3:
                // SOL mode returns only AccessSel; PagingSel keeps whatever it held before.
                AccessSel = jPrivilege.getSelectedIndex();
                OkSave = true;
                setVisible(false);
                dispose();
                break;

            default:
        }
    }

    /**
     * Cancel: a false OkSave tells the caller to ignore the other result fields.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        OkSave = false;
        setVisible(false);
        dispose();
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        OkSave = false;
        setVisible(false);
        dispose();
    }
    /**
     * Result fields. They are meaningful only when OkSave is true. Public, because the user
     * management tab that reads them lives in EvriVex.blade.
     */
    public boolean OkSave;
    public String Password;
    public String UserName;
    /**
     * Mode selector set by the constructors: 0 password change, 1 new user, 2 privilege, 3 SOL; it
     * decides which branch OK runs.
     */
    int DlgType;
    /**
     * Existing names; set and read only in mode 1.
     */
    String UserList[];
    /**
     * Selected index in jPrivilege; in mode 3 it indexes the SOL list. In modes 0 and 1 the combos
     * are empty, so this and PagingSel come back as -1.
     */
    public int AccessSel;
    /**
     * Selected index in jPaging, 0 or 1 once it has been filled in mode 2.
     */
    public int PagingSel;
    private JPanel jPanel1;
    private JLabel jLabel2;
    private JLabel jUserName;
    private JTextField jNewUser;
    private JLabel jLabel3;
    private JPasswordField jPasswordField1;
    private JLabel jLabel4;
    private JPasswordField jPasswordField2;
    private JLabel jLabel6;
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JComboBox jPrivilege;
    private JComboBox jPaging;
}
