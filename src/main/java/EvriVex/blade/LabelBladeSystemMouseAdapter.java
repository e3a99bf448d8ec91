/*
 * Keeps a LabelBladeSystem's selected-module name and side labels in step with the mouse over its
 * module components. Hovering shows the hovered module in black. Clicking stores the name, side
 * and power text in the public fields and shows the name and side in blue. Leaving restores the
 * stored values, so the labels return to the last clicked module, or to "None" before any click.
 */
package EvriVex.blade;

import EvriVex.L;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LabelBladeSystemMouseAdapter extends MouseAdapter
{
  LabelBladeSystem labelBladeSystem = null;
  public String name = "None";
  public String side = " ";
  public String power = " ";

  public LabelBladeSystemMouseAdapter(LabelBladeSystem labelBladeSystem)
  {
    this.labelBladeSystem = labelBladeSystem;
  }

  public void mouseEntered(MouseEvent e)
  {
    // The event source must be a LabelBladeComponent for this cast. A LabelBlade gets the
    // Side_Front text and any other component gets the Side_Rear text.
    LabelBladeComponent c = (LabelBladeComponent)e.getSource();
    labelBladeSystem.jSelectedModuleNameLabel.setText(c.getModuleName() + " " + c.getNumber());
    if(c instanceof LabelBlade)
      labelBladeSystem.jSelectedModuleSideLabel.setText(L.t("cmm.label.Side_Front"));
    else
      labelBladeSystem.jSelectedModuleSideLabel.setText(L.t("cmm.label.Side_Rear"));
    labelBladeSystem.jSelectedModuleNameLabel.setForeground(Color.BLACK);
    labelBladeSystem.jSelectedModuleSideLabel.setForeground(Color.BLACK);
  }

  public void mouseExited(MouseEvent e)
  {
    labelBladeSystem.jSelectedModuleNameLabel.setText(name);
    labelBladeSystem.jSelectedModuleSideLabel.setText(side);
    labelBladeSystem.jSelectedModuleNameLabel.setForeground(Color.BLUE);
    labelBladeSystem.jSelectedModuleSideLabel.setForeground(Color.BLUE);
  }

  public void mouseClicked(MouseEvent e)
  {
    LabelBladeComponent c = (LabelBladeComponent)e.getSource();
    name = c.getModuleName()+ " " + c.getNumber();
    labelBladeSystem.jSelectedModuleNameLabel.setText(name);
    if(c instanceof LabelBlade)
      side = L.t("cmm.label.Side_Front");
    else
      side = L.t("cmm.label.Side_Rear");
    labelBladeSystem.jSelectedModuleSideLabel.setText(side);
    // A status outside the three constants leaves power at its previous value. power is stored
    // here but not shown on these labels.
    switch(c.getPowerStatus())
    {
      case LabelBladeComponent.POWER_ON_STATUS: power = L.t("cmm.label.Power_On");break;
      case LabelBladeComponent.POWER_OFF_STATUS: power = L.t("cmm.label.Power_Off");break;
      case LabelBladeComponent.POWER_FAILURE_STATUS: power = L.t("cmm.label.Power_Fail");break;
    }
    labelBladeSystem.jSelectedModuleNameLabel.setForeground(Color.BLUE);
    labelBladeSystem.jSelectedModuleSideLabel.setForeground(Color.BLUE);
  }
}
