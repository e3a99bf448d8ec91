/*
 * Shows a modal dialog that lists the drives reported by the native drive access, lets the user
 * pick one and optionally enable write support, and stores the choice in fields for the caller to
 * read once the dialog is hidden. The constructor builds the widgets, fills the combo box, packs
 * and then centers the dialog over its owner. The drives array and the combo box items share
 * indexes, so both are refilled together on each refresh. When write support is ticked a second
 * confirmation must be accepted, otherwise the selection is kept but write support is cleared.
 */
package nn.pp.drvredir;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import nn.pp.rc.ConfirmDialog;
import nn.pp.rc.T;

/**
 * Dialog to select a drive for redirection
 * 
 */
class DriveSelectionDialog extends JDialog implements ActionListener {
	DrvRedirNative drvNative;
	PrintStream logger;
	JComboBox drvChoice;
	JButton refreshButton;
	JCheckBox writeBox;
	JButton okButton, cancelButton;
    /**
     * Set to true only by OK with a drive selected; the caller reads it after the modal dialog
     * returns.
     */
    boolean ok=false;
    boolean  writeSupport;
    String drive;
    Drive drives[];
    
	/**
	 * Layout must come before addAvailableDrives because that method fills drvChoice, which
	 * addLayout creates; pack must come before centering so getBounds reports the real size.
	 */
	DriveSelectionDialog(Frame owner, DrvRedirNative drvNative, PrintStream logger) {
		super(owner, T.__("Select a drive to redirect"), true);
        this.drvNative=drvNative;
        this.logger=logger;
        addLayout();
        addAvailableDrives();
        pack();
        
        // Move the dialog to the center of the owner frame
        Rectangle ownerBounds;
        if(owner!=null) {
        	ownerBounds=owner.getBounds();
        } else {
        	Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
        	ownerBounds=new Rectangle(0, 0, sd.width, sd.height);
        }
        Rectangle myBounds=getBounds();
        // Centers horizontally and clamps at 0: an owner at x=100 with width 800 and a dialog 300
        // wide gives 100+400-150=350, while a dialog wider than its owner that would get a
        // negative x gets 0.
        myBounds.x=Math.max(0, ownerBounds.x + ownerBounds.width/2 - myBounds.width/2);
        myBounds.y=Math.max(0, ownerBounds.y + ownerBounds.height/2-myBounds.height/2);

        setBounds(myBounds);
	}
	
    /**
     * Queries the drives again, replaces the drives array and rebuilds the combo box so that item
     * i always describes drives[i]; with no native access nothing changes, and with no drives the
     * combo stays empty and a message goes to the logger.
     */
    private void addAvailableDrives() {
    	if(drvNative==null)
    		return;
    	
    	drives = drvNative.getAvailableDrives();
        
        drvChoice.removeAllItems();
        if (drives != null) {
        	for (int i=0;i<drives.length;i++) {
        		drvChoice.addItem(drives[i].getNameAndDescription());
        	}
        	drvChoice.setSelectedIndex(0);
        } else {
        	logger.println("No drives to redirect found.");
        }
    }
    
    private void addLayout() {
    	setLayout(new BorderLayout());
    	JPanel top=new JPanel(new FlowLayout(FlowLayout.CENTER));
    	JPanel top1=new JPanel(new GridLayout(2,2,5,5));
    	top1.add(drvChoice=new JComboBox());
    	top1.add(refreshButton=new JButton(T.__("Refresh List")));
    	top1.add(writeBox=new JCheckBox(T.__("Enable Write support"), false));
    	top.add(top1);
    	add(top,BorderLayout.CENTER);
    	JPanel bottom=new JPanel(new FlowLayout(FlowLayout.CENTER));
    	bottom.add(okButton=new JButton(T.__("OK")));
    	bottom.add(cancelButton=new JButton(T.__("Cancel")));
    	add(bottom,BorderLayout.SOUTH);
    	refreshButton.addActionListener(this);
    	okButton.addActionListener(this);
    	cancelButton.addActionListener(this);
    }
    
	public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if ( src== okButton ) { // if user hits ok
            int index = drvChoice.getSelectedIndex();
            // With nothing selected, such as an empty list, the click is ignored and the dialog
            // stays open.
            if (index<0) return;
            ok = true;
            this.drive = drives[index].getName();
            writeSupport = writeBox.isSelected();
            
            if (writeSupport) {
                ConfirmDialog dlg=new ConfirmDialog(
                		T.__("Enabling Write Support is a very dangerous feature.\n" +
                		"The remote and the local operating system both will have\n" +
            			"write access to the media which could destroy all data on\n" +
            			"the drive. This should only be enabled with non-critical\n"+
            			"data. Are you sure that you want to enable Write Support?"),
            			T.__("Warning"), 2, true);
            	
            	// Move the dialog to the center of the screen
                int x = (Toolkit.getDefaultToolkit().getScreenSize().width -
                        dlg.getWidth())/2;
            	int y = (Toolkit.getDefaultToolkit().getScreenSize().height -
                        dlg.getHeight())/2;
                Point p = new Point(x, y);
                dlg.setLocation(p);

                dlg.setVisible(true);
                // Declining keeps ok true and the chosen drive; only write support is turned off.
                if (!dlg.yes) writeSupport=false;
            }
            // Hiding the modal dialog returns control to the code that showed it, which then reads
            // ok, drive and writeSupport.
            setVisible(false);
		} else if(src== cancelButton ) { //if cancel
			ok = false;
			setVisible(false);
		} else if (src== refreshButton ) {
			// Lets the user pick up drives attached after the dialog opened.
			addAvailableDrives();
		}
	}
}
