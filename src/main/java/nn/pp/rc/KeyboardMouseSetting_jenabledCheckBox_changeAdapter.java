/*
 * Forwards change events from the release timeout checkbox to the panel, which enables the timeout
 * combo box only while it is ticked.
 */
package nn.pp.rc;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class KeyboardMouseSetting_jenabledCheckBox_changeAdapter implements
		ChangeListener {
	private KeyboardMouseSettingPanel adaptee;

	KeyboardMouseSetting_jenabledCheckBox_changeAdapter(
			KeyboardMouseSettingPanel adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		adaptee.jenabledCheckBox_stateChanged(e);
	}
}
