/*
 * Draws one power supply of the chassis as an upper or lower label image, with power and alert
 * overlays but no UID icon. update stores the chassis entity and queues helpUpdate on the event
 * thread. helpUpdate reads this supply's entry and sets the power status and alert flags that
 * paintComponent draws. Hovering shows a border, and a mouse release selects the supply and asks
 * the status panel for its card.
 */
package EvriVex.micro;

import com.velvera.ipmi.microblade.MicroBladeEntity;
import com.velvera.ipmi.microblade.PowerSupplyInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class LabelMicroPowerSupply extends LabelMicroBladeComponent
{
  /**
   * Both images load for every instance, and the constructor's isUp picks the one shown.
   */
  ImageIcon labelPowerSupplyUp = new ImageIcon(getClass().getResource("/images/labelMicrobladePower(up).jpg"));
  ImageIcon labelPowerSupplyDown = new ImageIcon(getClass().getResource("/images/labelMicrobladePower(below).jpg"));

  public LabelMicroPowerSupply(boolean isUp)
  {
    addMouseListener(new MouseAdapter()
    {
      public void mouseEntered(MouseEvent e)
      {
        if (!LabelMicroPowerSupply.this.isExist)
        {
          return;
        }
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        setBorderVisible(true);
      }

      public void mouseExited(MouseEvent e)
      {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setBorderVisible(false);
      }

      public void mouseReleased(MouseEvent e)
      {
        if (!LabelMicroPowerSupply.this.isExist)
        {
          return;
        }
        setGroupUnSellect();
        isSelected = true;
        // The card key is "P" plus the raw supply index, for example "P0" for the first supply.
        nodestatusPanel.flipcards("P" + number);
        repaint();
      }

      public void mouseClicked(MouseEvent e)
      {
      }
    });
    if (isUp)
    {
      setIcon(this.labelPowerSupplyUp);
    }
    else
    {
      setIcon(this.labelPowerSupplyDown);
    }
  }

  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    setEnabled(this.isExist);
    setOpaque(false);
    if (!this.isExist)
    {
      // Unlike nodes and switches, an absent power supply also loses its selection. No overlay is
      // drawn, but the overlay flags are kept, so a supply that appears later gets its number and
      // power icon back.
      this.isSelected = false;
      return;
    }
    if (this.showAlertVisisble)
    {
      // Positions are computed on the first paint and then kept. The alert icon is centred and the
      // power icon sits 15 pixels lower: on a 50 by 40 label with 16-pixel icons, alert lands at
      // (17, 12) and power at (17, 27).
      if ((this.alertIconX == 0) && (this.alertIconY == 0))
      {
        this.alertIconX = ((getWidth() - this.alertIcon.getIconWidth()) / 2);
        this.alertIconY = ((getHeight() - this.alertIcon.getIconHeight()) / 2);
      }
      g.drawImage(this.alertIcon.getImage(), this.alertIconX, this.alertIconY, this.alertIcon.getIconWidth(), this.alertIcon.getIconHeight(), null);
    }
    if (this.numberVisible)
    {
      Color backupColor = g.getColor();
      g.setColor(Color.black);
      // Supplies show their index plus one, so index 1 shows 2, with a black one-pixel shadow
      // under the white text.
      g.drawString(number + 1 + "", this.numberX + 1, this.numberY + 1);
      g.setColor(Color.white);
      g.drawString(number + 1 + "", this.numberX, this.numberY);
      g.setColor(backupColor);
    }
    if (this.borderVisible)
    {
      Color backupColor = g.getColor();
      g.setColor(this.borderColor);
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
      g.setColor(backupColor);
    }
    if (this.powerVisible)
    {
      if ((this.powerIconX == 0) && (this.powerIconY == 0))
      {
        this.powerIconX = ((getWidth() - this.alertIcon.getIconWidth()) / 2);
        this.powerIconY = ((getHeight() - this.alertIcon.getIconHeight()) / 2 + 15);
      }
      ImageIcon icon = null;
      // Status 0 draws the off icon, 1 the on icon and 2 the failure icon.
      switch (this.powerStatus)
      {
      case 0:
        icon = this.powerOffIcon;
        break;
      case 1:
        icon = this.powerOnIcon;
        break;
      case 2:
        icon = this.powerFailureIcon;
      }

      g.drawImage(icon.getImage(), this.powerIconX, this.powerIconY, icon.getIconWidth(), icon.getIconHeight(), null);
    }
    if (this.isSelected)
    {
      Color backupColor = g.getColor();
      g.setColor(Color.MAGENTA);
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
      g.setColor(backupColor);
    }
  }

  public void update(Observable o)
  {
    // The entity is stored on the caller's thread and read later on the event thread. A
    // NullPointerException in helpUpdate is dropped, and the overlays stay as they were.
    this.microbladeEntity = ((MicroBladeEntity)o);
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        try {
          LabelMicroPowerSupply.this.helpUpdate();
        } catch (NullPointerException ex) {
        }
      }
    });
  }

  private void helpUpdate()
  {
    if (!this.isExist)
    {
      setEnabled(false);
      return;
    }
    setEnabled(true);
    // number indexes the supply array directly. The status field is passed on unchanged, and any
    // nonzero error shows the alert icon.
    PowerSupplyInfo pws = this.microbladeEntity.getPowerSupplyInfos()[this.number];

    setPowerStatus(pws.powerStatus);
    if (pws.error == 0)
    {
      setAlertVisible(false);
    }
    else
    {
      setAlertVisible(true);
    }
    repaint();
  }
}
