/*
 * Runs CMM configuration sync, backup and restore over IPMI for a SingleCMMPanel. actionPerformed
 * matches the action command against localized label prefixes and starts a new thread for each
 * match, so the listener returns at once. Each worker first asks for a file or a confirmation. It
 * then disables the view's restore, backup and sync buttons and shows a wait cursor. Next it opens
 * a session from ipmiInterfaceConfig and runs one IPMIOEMCommand call. Last, it closes the
 * session, re-enables the buttons and reports the outcome in a dialog.
 */
package EvriVex.blade;

import EvriVex.L;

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

class SingleCMMPanelConfigModel implements ActionListener
{
	/**
	 * Panel whose buttons and cursor the workers toggle; it also parents every dialog and file
	 * chooser shown here.
	 */
	SingleCMMPanel view;
	/**
	 * Connection settings passed to SessionControllerFactory, read only at the moment a worker
	 * opens its session.
	 */
	IPMIInterfaceConfig ipmiInterfaceConfig;
	
	SingleCMMPanelConfigModel(SingleCMMPanel view, IPMIInterfaceConfig ipmiInterfaceConfig)
	{
		this.view = view;
		this.ipmiInterfaceConfig = ipmiInterfaceConfig;
	}
	
	/**
	 * Affects only workers that create their session after this call; a worker that already holds
	 * a session keeps it.
	 */
	public void setIPMIConfig(IPMIInterfaceConfig ipmiInterfaceConfig)
	{
		this.ipmiInterfaceConfig = ipmiInterfaceConfig;
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		// Checked only when assertions are enabled; otherwise a null config is passed on to
		// SessionControllerFactory inside the worker.
		assert( ipmiInterfaceConfig != null );
		// Matching is by prefix against L.t text, so the action command must begin with the label
		// in the current language; a command matching none starts no thread.
		if( e.getActionCommand().startsWith(L.t("cmm.single.cmm.Sync")) )
		{
			Thread thread = new Thread()
			{
				public void run()
				{
					syncConfiguration();
				}
			};
			
			thread.start();
		}
		if( e.getActionCommand().startsWith(L.t("cmm.single.cmm.Backup")) )
		{
			Thread thread = new Thread()
			{
				public void run()
				{
					backupConfiguration();
				}
			};
			
			thread.start();
		}
		if( e.getActionCommand().startsWith(L.t("cmm.single.cmm.Restore")) )
		{
			Thread thread = new Thread()
			{
				public void run()
				{
					restoreConfiguration();
				}
			};
			
			thread.start();
		}
	}
	
	/**
	 * Only APPROVE_OPTION yields true; CANCEL_OPTION, ERROR_OPTION and any unlisted value leave it
	 * false.
	 */
	private boolean isFileSelected(int result)
	{
		boolean bSelected = false;
		switch (result) {
	        case JFileChooser.APPROVE_OPTION:	bSelected = true;
	                    break;
	        case JFileChooser.CANCEL_OPTION:	bSelected = false;
	        		 	break;
	        case JFileChooser.ERROR_OPTION: 	bSelected = false;
	             		break;
		}
		return bSelected;
	}
	
	private void restoreConfiguration()
	{
		boolean result = false;
		
		JFileChooser chooser = new JFileChooser();
		// Placed in the chooser's SOUTH region so the restore scope is picked in the same dialog;
		// its radio buttons are read after the dialog closes.
		RestoreOptionPanel restoreOptionPanel = new RestoreOptionPanel();
		// add a restore option panel to file chooser
		chooser.add( restoreOptionPanel, BorderLayout.SOUTH );
		// A cancel or chooser error returns here, before any button is disabled or session opened.
		if( !isFileSelected( chooser.showDialog( view, L.t("cmm.single.cmm.Restore_file")) ) )
		{
			return;
		}
		File selFile = chooser.getSelectedFile();
		
		// 0 when jRestoreAllRadioButton is selected, 1 for jRestoreAllButNoLANRadioButton; with
		// neither selected it stays 0.
		byte restoreOption = 0;
		if( restoreOptionPanel.jRestoreAllRadioButton.isSelected() )
			restoreOption = 0;
		else if( restoreOptionPanel.jRestoreAllButNoLANRadioButton.isSelected() )
				 restoreOption = 1;
		
		ISessionController sessionController = null;
		// The three buttons stay disabled until this run finishes, so no second backup, restore or
		// sync can be started from this panel meanwhile.
		view.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		view.restoreButton.setEnabled(false);
		view.backupButton.setEnabled(false);
		view.syncButton.setEnabled(false);
		
		try {
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
			sessionController = SessionControllerFactory.createSessionController(ipmiInterfaceConfig, ipmiOEMCommand);
			
			// Restore configuration to CMM
			result = ipmiOEMCommand.restoreConfiguration(selFile, true, restoreOption);
		}
		catch(Exception e) {
			// result stays false after any Exception, so this error dialog is followed by the
			// restore-failed dialog.
			JOptionPane.showMessageDialog(view, e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
		
		// Null when createSessionController itself threw, so closing is skipped; otherwise the
		// session is closed whether or not the command threw.
		if( sessionController != null )
			sessionController.closeSession();
		view.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		view.restoreButton.setEnabled(true);
		view.backupButton.setEnabled(true);
		view.syncButton.setEnabled(true);
		
		if( result == true )
			JOptionPane.showMessageDialog(view, selFile + " " + L.t("cmm.single.cmm.restored") );
		else 
			JOptionPane.showMessageDialog(view, L.t("cmm.single.cmm.Restore_failed") );
	}
	
	/**
	 * Same flow as restoreConfiguration without a scope option: pick a target file, lock the
	 * buttons, run backupConfiguration, then unlock and report.
	 */
	private void backupConfiguration()
	{
		boolean result = false;
		
		JFileChooser chooser = new JFileChooser();
		if( !isFileSelected( chooser.showDialog( view, L.t("cmm.single.cmm.Backup_file")) ) )
		{
			return;
		}
		File selFile = chooser.getSelectedFile();
		
		ISessionController sessionController = null;
		view.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		view.restoreButton.setEnabled(false);
		view.backupButton.setEnabled(false);
		view.syncButton.setEnabled(false);
		
		try {
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
			sessionController = SessionControllerFactory.createSessionController(ipmiInterfaceConfig, ipmiOEMCommand);
			
			// Backup configuration from CMM
			result = ipmiOEMCommand.backupConfiguration(selFile, true);
		}
		catch(Exception e) {
			// result stays false here, so the backup-failed dialog also appears.
			JOptionPane.showMessageDialog(view, e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
		
		if( sessionController != null )
			sessionController.closeSession();
		view.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		view.restoreButton.setEnabled(true);
		view.backupButton.setEnabled(true);
		view.syncButton.setEnabled(true);
		
		if( result == true )
			JOptionPane.showMessageDialog(view, selFile + " " + L.t("cmm.single.cmm.saved") );
		else 
			JOptionPane.showMessageDialog(view, L.t("cmm.single.cmm.Backup_failed") );
	}
	
	
	/**
	 * Requires Yes in a confirmation dialog instead of a file choice; No or closing the dialog
	 * returns before anything is locked or opened.
	 */
	private void syncConfiguration()
	{
		boolean result = false;
		
		int confirm = JOptionPane.showConfirmDialog(view,
													L.t("cmm.single.cmm.Are_you_sure_sync_CMM"), 
													"Confirmation", JOptionPane.YES_NO_OPTION);
		
		if (confirm != JOptionPane.YES_OPTION)
			return;
		
		ISessionController sessionController = null;
		view.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		view.restoreButton.setEnabled(false);
		view.backupButton.setEnabled(false);
		view.syncButton.setEnabled(false);
		
		try {
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
			sessionController = SessionControllerFactory.createSessionController(ipmiInterfaceConfig, ipmiOEMCommand);
			
			// Sync CMM configuration
			result = ipmiOEMCommand.syncCMMCoinfiguration();
		}
		catch(Exception e) {
			// result stays false here, so the sync-failed dialog follows this one.
			JOptionPane.showMessageDialog(view, e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
		
		if( sessionController != null )
			sessionController.closeSession();
		view.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		view.restoreButton.setEnabled(true);
		view.backupButton.setEnabled(true);
		view.syncButton.setEnabled(true);
		
		if( result == true )
			JOptionPane.showMessageDialog(view, L.t("cmm.single.cmm.The_Sync_executed_successfully") );
		else 
			JOptionPane.showMessageDialog(view, L.t("cmm.single.cmm.Sync_failed") );
	}
}
