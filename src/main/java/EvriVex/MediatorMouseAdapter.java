/*
 * Keeps the blade system panel's selected-module heading and card view in step with mouse actions
 * on blade label components. A release that is not a popup trigger pins the clicked component: it
 * gets a bracketed heading with the bookmark icon, its card is shown, and the duplicate button is
 * enabled. While management is running and the group reports a unique indicator, hovering previews
 * another component's card. Leaving restores either the component whose indicator is on or the
 * failure summary card. All handlers read and write fields of the shared panel directly.
 */
package EvriVex;

import EvriVex.blade.LabelBladeComponent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handle the mouse event of the LabelBladeComponent. 
 */
class MediatorMouseAdapter extends MouseAdapter {

	CMMBladeSystemPanel cmmBladeSystemPanel;

	public MediatorMouseAdapter(CMMBladeSystemPanel cmmBladeSystemPanel) {
		this.cmmBladeSystemPanel = cmmBladeSystemPanel;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Popup-trigger releases are skipped, so opening a context menu does not change the pinned
		// selection.
		if (!e.isPopupTrigger()) {
			// Left mouse clicked.
			LabelBladeComponent c = (LabelBladeComponent) e.getSource();
			String label = c.getModuleName() + " " + c.getNumber();
			cmmBladeSystemPanel.jSelectedModuleLabel.setIcon(cmmBladeSystemPanel.bookmarkIcon);
			cmmBladeSystemPanel.jSelectedModuleLabel.setText("[ " + label + " ]");
			// The card name joins module name and number with no space, while the heading uses
			// one; module name M with number 3 shows card "M3" under the heading "[ M 3 ]".
			cmmBladeSystemPanel.cardLayout.show(cmmBladeSystemPanel.jSinglePanel, c.getModuleName() + c.getNumber());
			cmmBladeSystemPanel.jDuplicateButton.setEnabled(true);

		}

	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (!cmmBladeSystemPanel.managementOnGo)
			return;
		// Don't refresh when indicator is off.
		if (!cmmBladeSystemPanel.labelBladeSystem.getLabelBladeGroup().isIndicatorUnique())
			return;
		LabelBladeComponent c = (LabelBladeComponent) e.getSource();
		if (c == cmmBladeSystemPanel.labelBladeSystem.getLabelBladeGroup().labelBladeComponentIndicatorOn)
			mouseClicked(e);
		else {
			String label = c.getModuleName() + " " + c.getNumber();
			// The preview drops the icon and the brackets, which mark only the pinned component.
			cmmBladeSystemPanel.jSelectedModuleLabel.setIcon(null);
			cmmBladeSystemPanel.jSelectedModuleLabel.setText(label);
			cmmBladeSystemPanel.cardLayout.show(cmmBladeSystemPanel.jSinglePanel, c.getModuleName() + c.getNumber());
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (!cmmBladeSystemPanel.managementOnGo)
			return;
		// Don't refresh when indicator is off.
		if (!cmmBladeSystemPanel.labelBladeSystem.getLabelBladeGroup().isIndicatorUnique())
			return;

		LabelBladeComponent c = cmmBladeSystemPanel.labelBladeSystem.getLabelBladeGroup().labelBladeComponentIndicatorOn;
		// The indicator-on component wins over the summary, so the pinned view comes back as soon
		// as the pointer leaves a previewed label.
		if ( c != null) {
			// Display the component whose indicator is currently on.
			String label = c.getModuleName() + " " + c.getNumber();
			cmmBladeSystemPanel.jSelectedModuleLabel.setIcon(cmmBladeSystemPanel.bookmarkIcon);
			cmmBladeSystemPanel.jSelectedModuleLabel.setText("[ " + label + " ]");
			cmmBladeSystemPanel.cardLayout.show(cmmBladeSystemPanel.jSinglePanel, c.getModuleName() + c.getNumber());
		} else {
			// No blade is identifying, show the failure summary.
			if (cmmBladeSystemPanel.labelBladeSystem.getLabelBladeGroup().isIndicatorUnique()) {
				cmmBladeSystemPanel.jSelectedModuleLabel.setText("[ " + "Failure Summary" + " ]");
				cmmBladeSystemPanel.cardLayout.show(cmmBladeSystemPanel.jSinglePanel, "summaryFailure");
			}
		}
	}
	@Override
	public void mouseClicked(MouseEvent e)	{
        
	}
}
