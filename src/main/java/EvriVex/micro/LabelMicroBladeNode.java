/*
 * Draws one node slot of a microblade chassis as an image label with status overlays, and keeps
 * those overlays in step with sensor data. update stores the chassis entity and queues helpUpdate
 * on the Swing event thread. helpUpdate reads this slot's sensor entry and sets the power, UID and
 * alert flags, which paintComponent then draws. Hovering shows a border and a hand cursor, and a
 * mouse release selects the slot and asks the status panel for its card.
 */
package EvriVex.micro;

import com.velvera.ipmi.microblade.MicroBladeEntity;
import com.velvera.ipmi.microblade.NodeSensorInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class LabelMicroBladeNode extends LabelMicroBladeComponent
{

  public LabelMicroBladeNode()
  {
    addMouseListener(new MouseAdapter()
    {
      public void mouseEntered(MouseEvent e)
      {
        // Hover and release do nothing for an absent slot, but exit has no such check, so leaving
        // the label always clears the cursor and border.
        if (!LabelMicroBladeNode.this.isExist)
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
        if (!LabelMicroBladeNode.this.isExist)
        {
          return;
        }
        // isSelected is set only after this call, so this label ends up selected whatever the call
        // resets.
        setGroupUnSellect();
        isSelected = true;
        // The card key is "N" followed by the raw slot index, for example "N5" for index 5;
        // switches use "S" and supplies "P", so keys of different kinds cannot clash.
        nodestatusPanel.flipcards("N" + number);
        repaint();
      }

      public void mouseClicked(MouseEvent e)
      {
      }
    });
    setIcon(new ImageIcon(getClass().getResource("/images/labelBlade-Microblade.jpg")));
  }

  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    // For an absent slot, painting disables the label and draws no overlay; the overlay flags are
    // kept, so a node that appears later gets its number and power icon back.
    setEnabled(this.isExist);
    setOpaque(false);
    if (!this.isExist)
    {
      return;
    }
    if (this.uidVisible)
    {
      // Icon positions are worked out on the first paint, once the size is known, and then kept;
      // both coordinates at zero means not yet set. With a 60-pixel-wide label and a 16-pixel
      // icon, x is (60 - 16) / 2 + 3 = 25.
      if ((this.uidIconX == 0) && (this.uidIconY == 0))
      {
        this.uidIconX = ((getWidth() - this.uidIcon.getIconWidth()) / 2 + 3);
        this.uidIconY = ((getHeight() - this.uidIcon.getIconHeight()) / 2 + 10);
      }
      g.drawImage(this.uidIcon.getImage(), this.uidIconX, this.uidIconY, this.uidIcon.getIconWidth(), this.uidIcon.getIconHeight(), null);
    }
    if (this.showAlertVisisble)
    {
      if ((this.alertIconX == 0) && (this.alertIconY == 0))
      {
        this.alertIconX = ((getWidth() - this.alertIcon.getIconWidth()) / 2 + 3);
        this.alertIconY = ((getHeight() - this.alertIcon.getIconHeight()) / 2 - 5);
      }
      g.drawImage(this.alertIcon.getImage(), this.alertIconX, this.alertIconY, this.alertIcon.getIconWidth(), this.alertIcon.getIconHeight(), null);
    }

    // The outlines share one rectangle and are drawn red, then hover border, then magenta
    // selection, so a later one covers an earlier one.
    if (showRedrectangular)
    {
      Color backupColor = g.getColor();
      g.setColor(Color.RED);
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
      g.setColor(backupColor);
    }
    if (this.numberVisible)
    {
      Color backupColor = g.getColor();
      g.setColor(Color.black);
      // number % 4 + 1 gives the position within a group of four, so index 6 shows 3. The black
      // copy, one pixel down and right, is a shadow under the white text.
      g.drawString(number % 4 + 1 + "", this.numberX + 1, this.numberY + 1);
      g.setColor(Color.white);
      g.drawString(number % 4 + 1 + "", this.numberX, this.numberY);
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
        this.powerIconX = ((getWidth() - this.alertIcon.getIconWidth()) / 2 + 3);
        this.powerIconY = ((getHeight() - this.alertIcon.getIconHeight()) / 2 + 25);
      }
      ImageIcon icon = null;
      // Only statuses 0, 1 and 2 map to an icon: off, on and failure.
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
    // The entity is stored at once on the caller's thread and read later on the event thread, so
    // several quick updates repaint from the latest one. A NullPointerException in helpUpdate is
    // dropped, and the label keeps its previous state.
    this.microbladeEntity = ((MicroBladeEntity)o);
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        try
        {
          LabelMicroBladeNode.this.helpUpdate();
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
    // number indexes the node sensor array directly, so it must be below that array's length.
    NodeSensorInfo nodesensorInfo = this.microbladeEntity.getNodeSensorInfos()[this.number];

    setPowerStatus(nodesensorInfo.getPowerStatus());
    // A UID value of 2 shows the UID icon and any other value hides it; any nonzero error shows
    // the alert icon.
    if (nodesensorInfo.getUid() == 2)
    {
      setUidVisible(true);
    }
    else
    {
      setUidVisible(false);
    }
    if (nodesensorInfo.error() == 0)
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
