/*
 * Draws one network switch of the chassis as an upper or lower label image with status overlays,
 * kept in step with switch data. update stores the chassis entity and queues helpUpdate on the
 * event thread. helpUpdate reads this switch's entry and sets the power, UID and alert flags that
 * paintComponent draws. Hovering shows a border, and a mouse release selects the switch and asks
 * the status panel for its card.
 */
package EvriVex.micro;

import com.velvera.ipmi.microblade.MicroBladeEntity;
import com.velvera.ipmi.microblade.SwitchInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class LabelMicroBladeSwitch extends LabelMicroBladeComponent
{
  /**
   * Both images are loaded for every instance, and the constructor's isUpper picks which one the
   * label shows.
   */
  ImageIcon labelGigabitSwitchUp = new ImageIcon(getClass().getResource("/images/labelMicrobladeSwitch(up).jpg"));
  ImageIcon labelGigabitSwitchDown = new ImageIcon(getClass().getResource("/images/labelMicrobladeSwitch(below).jpg"));
  /**
   * The switch's power state is kept in this boolean rather than in the inherited status code, so
   * paint draws only the on or off icon, never a failure icon.
   */
  boolean powerStatusForSwitch;

  public LabelMicroBladeSwitch(boolean isUpper)
  {
    addMouseListener(new MouseAdapter()
    {
      public void mouseEntered(MouseEvent e)
      {
        if (!LabelMicroBladeSwitch.this.isExist)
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
        if (!LabelMicroBladeSwitch.this.isExist)
        {
          return;
        }
        setGroupUnSellect();
        isSelected = true;
        // The card key is "S" plus the raw switch index, for example "S1" for index 1.
        nodestatusPanel.flipcards("S" + number);
        repaint();
      }

      public void mouseClicked(MouseEvent e)
      {
      }
    });
    if (isUpper)
    {
      setIcon(this.labelGigabitSwitchUp);
    }
    else
    {
      setIcon(this.labelGigabitSwitchDown);
    }
  }

  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    setEnabled(this.isExist);
    // For an absent switch, painting disables the label and draws no overlay; the overlay flags
    // are kept, so a switch that appears later gets its number and power icon back.
    setOpaque(false);
    if (!this.isExist)
    {
      return;
    }
    if (this.uidVisible)
    {
      if ((this.uidIconX == 0) && (this.uidIconY == 0))
      {
        // Positions are computed on the first paint and then kept. The UID icon sits 15 pixels
        // right of centre and the power icon 15 pixels left, with the alert icon centred between
        // them. On an 80-pixel-wide label with 16-pixel icons, UID x is 32 + 15 = 47 and power x
        // is 32 - 15 = 17.
        this.uidIconX = ((getWidth() - this.uidIcon.getIconWidth()) / 2 + 15);
        this.uidIconY = ((getHeight() - this.uidIcon.getIconHeight()) / 2);
      }
      g.drawImage(this.uidIcon.getImage(), this.uidIconX, this.uidIconY, this.uidIcon.getIconWidth(), this.uidIcon.getIconHeight(), null);
    }
    if (this.showAlertVisisble)
    {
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
      // Switches are numbered from 1 with no grouping, so index 0 shows 1 and index 3 shows 4. The
      // black copy one pixel off is a shadow under the white text.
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
        this.powerIconX = ((getWidth() - this.alertIcon.getIconWidth()) / 2 - 15);
        this.powerIconY = ((getHeight() - this.alertIcon.getIconHeight()) / 2);
      }
      ImageIcon icon = null;
      if (this.powerStatusForSwitch)
      {
        icon = this.powerOnIcon;
      }
      else
      {
        icon = this.powerOffIcon;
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

  public boolean getPowerStatusForSwitch()
  {
    return this.powerStatusForSwitch;
  }

  /**
   * This repaints only while the power icon is shown, since otherwise nothing visible changes;
   * helpUpdate repaints at its end anyway.
   */
  public void setPowerStatus(boolean powerStatus)
  {
    this.powerStatusForSwitch = powerStatus;
    if (this.powerVisible)
      repaint();
  }

  /**
   * The entity is stored on the caller's thread and read later by helpUpdate on the event thread.
   * A NullPointerException there is dropped, and the previous overlays remain.
   */
  public void update(Observable o)
  {
    this.microbladeEntity = ((MicroBladeEntity)o);
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        try
        {
          LabelMicroBladeSwitch.this.helpUpdate();
        }
        catch (NullPointerException ex)
        {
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
    // number indexes the switch array directly and must be within its bounds.
    SwitchInfo switchinfo = this.microbladeEntity.getSwitchInfos()[this.number];

    setPowerStatus(switchinfo.getPowerStatus());
    // A true UID shows the UID icon, and any nonzero error shows the alert icon.
    if (switchinfo.getUid())
    {
      setUidVisible(true);
    }
    else
    {
      setUidVisible(false);
    }
    if (switchinfo.error == 0)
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
