/*
 * Handles the Backup and Restore buttons of the BMC configuration view, each on its own thread.
 * Both paths follow the same order: pick a file, show a wait cursor and disable both buttons, open
 * an IPMI session bound to an OEM command object, transfer the file, close the session, then
 * re-enable the buttons and report success. A successful restore also ends the active session, as
 * its message warns that the BMC will reset.
 */
package EvriVex;

import EvriVex.blade.RestoreOptionPanel;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class BMC_Manage20ConfigModel implements ActionListener {
	BMC_Manage20 view;
	IPMIInterfaceConfig ipmiInterfaceConfig;
	
	BMC_Manage20ConfigModel(BMC_Manage20 view, IPMIInterfaceConfig ipmiInterfaceConfig) {
		this.view = view;
		this.ipmiInterfaceConfig = ipmiInterfaceConfig;
	}

	public void setIPMIConfig(IPMIInterfaceConfig ipmiInterfaceConfig) {
		this.ipmiInterfaceConfig= ipmiInterfaceConfig;
	}
	public void actionPerformed( ActionEvent e ){
		assert ipmiInterfaceConfig != null;

		// Commands are matched by prefix, and the two checks are independent, so each matching
		// command starts its own thread.
		if( e.getActionCommand().startsWith("Backup") ){
         	Thread thread = new Thread() {
			         public void run() {
				         backupConfiguration();
			         }
		         };
         	thread.start();
		}
		if( e.getActionCommand().startsWith("Restore") ){
         	Thread thread = new Thread() {
			         public void run() {
				         restoreConfiguration();
			         }
		         };
         	thread.start();
		}

	}
	private boolean IsFileSelected(int result){
		boolean bSelected = false;

		// Only APPROVE_OPTION counts as a selection; cancel or a dialog error both return false.
		switch(result){
			case JFileChooser.APPROVE_OPTION:
				bSelected = true;
				break;
			default:
				break;
		}
		return bSelected;
	}
	private void restoreConfiguration(){
		boolean result = false;
		byte restoreOption = 0;

		JFileChooser chooser = new JFileChooser();

		RestoreOptionPanel restoreOptionPanel = new RestoreOptionPanel();
		// The option panel sits inside the chooser so the restore scope is picked together with
		// the file.
		chooser.add(restoreOptionPanel, BorderLayout.NORTH);

		if( IsFileSelected(chooser.showDialog(view, "Restore file")) == false ){
			return;
		}
		File selFile = chooser.getSelectedFile();

		// Restore all maps to 0 and all but LAN to 1; with neither button selected the option
		// stays 0.
		if( restoreOptionPanel.jRestoreAllRadioButton.isSelected()){
			restoreOption = 0;
		}else if( restoreOptionPanel.jRestoreAllButNoLANRadioButton.isSelected()){
			restoreOption = 1;
		}

		ISessionController sessionController = null;
		view.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
		view.backupButton.setEnabled( false );
		view.restoreButton.setEnabled( false );
		try{
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
			// The command object is handed to the factory before use; the session it returns is
			// closed below even when the transfer throws, because the catch handles any Exception.
			sessionController = SessionControllerFactory.createSessionController(ipmiInterfaceConfig, ipmiOEMCommand);

			result = ipmiOEMCommand.restoreConfiguration(selFile, true, restoreOption);
		}catch(Exception e ){
			JOptionPane.showMessageDialog( this.view, e.getMessage(), null, JOptionPane.ERROR_MESSAGE );
		}
		if (sessionController != null) {
			sessionController.closeSession();
		}
		// Button release
		view.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
		view.backupButton.setEnabled( true );
		view.restoreButton.setEnabled( true );

		if( result ){
			JOptionPane.showMessageDialog(this.view, selFile + " restored" + "\n(The BMC needs to reset to apply restored configuration and this session will be terminated)");
			// The session is dropped only after a successful restore, matching the reset warning
			// shown just above.
			EvriVex_2.getInstance().closeActivatelySession();
		}
	}

	private void backupConfiguration(){
		boolean result = false;

		JFileChooser chooser = new JFileChooser();
		if( IsFileSelected(chooser.showDialog(view, "Backup file")) == false ){
			return;
		}
		File selFile = chooser.getSelectedFile();

		ISessionController sessionController = null;
		view.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
		view.backupButton.setEnabled( false );
		view.restoreButton.setEnabled( false );
		try{
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
			sessionController = SessionControllerFactory.createSessionController(ipmiInterfaceConfig, ipmiOEMCommand);

			result = ipmiOEMCommand.backupConfiguration(selFile, true);
		}catch(Exception e ){
			JOptionPane.showMessageDialog( this.view, e.getMessage(), null, JOptionPane.ERROR_MESSAGE );
		}
		if (sessionController != null) {
			sessionController.closeSession();
		}
		// Button release
		view.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
		view.backupButton.setEnabled( true );
		view.restoreButton.setEnabled( true );

		// A failed or thrown transfer leaves result false, so no success message appears; errors
		// were already shown in the catch.
		if( result ){
			JOptionPane.showMessageDialog(this.view, selFile + " saved");
		}
	}
}
