/*
 * Message-bar check for blades running at reduced power. check() scans the session's blades and,
 * on the first match, fills the session message bar with the warning, help text and a restore
 * link, and registers this object as the bar's solver. solve() asks for confirmation and, on OK,
 * sends the OEM power command. It then reports success or failure in the session panel's message
 * label.
 */
package EvriVex;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.blade.BladeEntity;

import javax.swing.JOptionPane;

class ReducePowerProblem implements CMMSessionMessageBarPanel.ProblemSolve{
		CMMSessionPanel sessionPanel;
		String helpContent=Localizer.translate("cmm.session.ReducePowerProblem");
	
		public ReducePowerProblem(CMMSessionPanel sessionPanel) {
			this.sessionPanel=sessionPanel;
		}
		
		public boolean check() {
			boolean checkResult=false;
			BladeEntity blade;
			for(int i=0;i<sessionPanel.bladeSystemEntity.getBlades().length;i++) {
				blade=sessionPanel.bladeSystemEntity.getBlades()[i];
				// A blade counts only if it is present, flagged as reduced power and has no I2C
				// error, so a blade whose readings failed does not raise the warning.
				if(blade.getPresent()!=0&&blade.isReducedPower()&&blade.getI2cError()==0) {
					checkResult=true;
					break;
				}
			}

			if(checkResult) {
				sessionPanel.sessionMessageBarPanel.setOnlyMessage(false);
				sessionPanel.sessionMessageBarPanel.setMessage(Localizer.translate("cmm.session.reduced_mode"));
				sessionPanel.sessionMessageBarPanel.setHelpContent(helpContent);
				sessionPanel.sessionMessageBarPanel.setLinkText(Localizer.translate("cmm.session.reduced_restore"));
				sessionPanel.sessionMessageBarPanel.setProblemSolve(this);
				sessionPanel.sessionMessageBarPanel.setIcon(1);
				return true;
			}else {
				return false;
			}
		}
		
		@Override
		public void solve() {
			String msg=Localizer.translate("cmm.session.reduced_solve");
			int result=JOptionPane.showConfirmDialog(sessionPanel.cmmLoginPanel.findParentFrame(), 
					msg, Localizer.translate("cmm.session.reduced_restore"), JOptionPane.OK_CANCEL_OPTION );
			// Cancel or closing the prompt matches no case, so nothing is sent.
			switch (result) {
			case JOptionPane.OK_OPTION:
				boolean bool=sendRestoreToFullCPUPowerCommand();
				if(bool) {
					sessionPanel.xMessage.setText(Localizer.translate("cmm.session.reduced_sent"));
				}else {
					sessionPanel.xMessage.setText(Localizer.translate("cmm.session.reduced_sent_failed"));
				}
				break;
			}
		}
		
		private boolean sendRestoreToFullCPUPowerCommand() {
			IPMICMMOEMCommand ipmiCMMOEMCommand=new IPMICMMOEMCommand(null);
			ISessionController sessionController=null;
			// The controller is built from the panel's IPMI interface settings and the command; if
			// the factory returns null, nothing is sent and the result is false.
			sessionController=SessionControllerFactory.createSessionController(sessionPanel.ipmiInterfaceConfig, ipmiCMMOEMCommand);
			if(sessionController!=null) {
				boolean result=false;
				try {
					// An IPMIException leaves the result false, which solve reports as a failed
					// send.
					result=ipmiCMMOEMCommand.setBladeReduceOrFullPower((byte)0);
				} catch (IPMIException e) {
				}
				
				return result;
			}else {
				return false;
			}
		}

}
