/*
 * Draws one module slot as a Swing label: either the label's own picture or a plain blue fill,
 * with status marks drawn over it. Each setter stores a flag, and most of them then request a
 * repaint. paintComponent reads every flag on each paint and draws in a fixed order, so later
 * marks cover earlier ones. Selection goes through the component's LabelBladeGroup: a mouse
 * release asks the group to clear all marks first, then marks this component and records it as the
 * group's selected one. A java.util.Timer drives the alert flash by flipping a private flag every
 * 500 ms.
 */
package EvriVex.blade;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class LabelBladeComponent extends JLabel implements Observer
{
  
  /**
   * Every new component starts with this shared group, until setLabelBladeGroup or a group's
   * addLabelBladeComponent replaces it.
   */
  static public LabelBladeGroup globalLabelBladeGroup = new LabelBladeGroup();
  /**
   * The constructor only points this field at the shared group. A component joins the list that
   * setIndicatorUnique walks only through addLabelBladeComponent.
   */
  public LabelBladeGroup labelBladeGroup = null;


  /**
   * The mouse adapter shows this name, followed by a space and the number.
   */
  String moduleName = "";

  /**
   * When false, paintComponent skips the UID, power and extra icons, but still draws the alert,
   * the outlines and the number.
   */
  boolean showStatus = true;
  /**
   * When false, the label's own painting is replaced by a solid blue fill.
   */
  boolean showPicture = true;

  boolean indicatorVisible = false;
  ImageIcon indicatorIcon2 = new ImageIcon(getClass().getResource("/images/labelBladeComponentIndicator2.gif"));
  ImageIcon indicatorLUIcon = new ImageIcon(getClass().getResource("/images/labelBladeComponentIndicatorLU.gif"));
  ImageIcon indicatorLDIcon = new ImageIcon(getClass().getResource("/images/labelBladeComponentIndicatorLD.gif"));
  ImageIcon indicatorRUIcon = new ImageIcon(getClass().getResource("/images/labelBladeComponentIndicatorRU.gif"));
  ImageIcon indicatorRDIcon = new ImageIcon(getClass().getResource("/images/labelBladeComponentIndicatorRD.gif"));

  boolean borderVisible = false;
  Color borderColor = Color.WHITE;

  boolean numberVisible = true;
  int number;
  /**
   * This is the current phase of the flash, flipped by the alert timer, and it alone decides
   * whether the alert icon is drawn. alertVisible only records the requested state.
   */
  private boolean showAlertVisisble = false; //toggle by timer;
  boolean alertVisible = false;
  ImageIcon alertIcon = new ImageIcon(getClass().getResource("/images/labelBladeComponentAlert.gif"));
  /**
   * This is non-null only while the alert flashes, and it is cancelled and cleared when the alert
   * is turned off.
   */
  Timer alertFlashTimer;

  /**
   * LabelBladeGroup.setIndicatorUnique clears this together with the selection. Its setter does
   * not repaint.
   */
  boolean showRedrectangular = false;

  boolean uidVisible = false;
  ImageIcon uidIcon = new ImageIcon(getClass().getResource("/images/labelBladeComponentUID.gif"));

  /**
   * These values select which of the three power icons paintComponent draws.
   */
  public static final int POWER_ON_STATUS = 0;
  public static final int POWER_OFF_STATUS = 1;
  public static final int POWER_FAILURE_STATUS=2;

  boolean powerVisible = false;
  int powerStatus = POWER_OFF_STATUS;
  ImageIcon powerOnIcon = new ImageIcon(getClass().getResource("/images/labelBladeComponentPowerOn.gif"));
  ImageIcon powerOffIcon = new ImageIcon(getClass().getResource("/images/labelBladeComponentPowerOff.gif"));
  ImageIcon powerFailureIcon = new ImageIcon(getClass().getResource("/images/labelBladeComponentPowerFailure.gif"));



  /**
   * An icon position left at (0,0) is given a centred default on the next paint that draws the
   * icon. That position is then kept, so later resizes do not move it.
   */
  int alertIconX = 0;
  int alertIconY = 0;
  int uidIconX = 0;
  int uidIconY = 0;
  int powerIconX = 0;
  int powerIconY = 0;
  /**
   * This is the baseline point of the slot number as drawn.
   */
  int numberX=4;
  int numberY=10;

  //extra icons drawn on top when status is shown
  ImageIcon[] icons;
  /**
   * These arrays are parallel to icons: entries at the same index give that icon's position and
   * whether it is drawn. Each must be at least as long as icons.
   */
  int[] iconsX;
  int[] iconsY;
  boolean[] iconsVisible;

  /**
   * Hovering shows the hover border and a hand cursor, and leaving the component removes both.
   */
  public LabelBladeComponent()
  {
    labelBladeGroup = globalLabelBladeGroup;
    addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        LabelBladeComponent.this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        LabelBladeComponent.this.setBorderVisible(true);
      }

      public void mouseExited(MouseEvent e) {
        LabelBladeComponent.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        LabelBladeComponent.this.setBorderVisible(false);
      }

      // A release that is not a popup trigger selects this component. The group first clears all
      // selections and red outlines, and only then is this one marked, so the new mark is not
      // cleared. Focus is requested on every release.
      public void mouseReleased(MouseEvent e) {
          if(!e.isPopupTrigger())
          {
            LabelBladeComponent.this.labelBladeGroup.setIndicatorUnique(true);
            LabelBladeComponent.this.setIndicatorVisible(true);
          }
          myRequestFocus();
      }

      public void mouseClicked(MouseEvent e) {

      }
    });
  }

  public void myRequestFocus()
  {
    this.requestFocusInWindow();
  }

  /**
   * Marks are drawn in a fixed order, so later ones overlap earlier ones.
   */
  public void paintComponent(Graphics g)
  {
    if(showPicture)
    {
      super.paintComponent(g);
    }
    else
    {
      Color backupColor = g.getColor();
      g.setColor(new Color(30, 110, 255));
      g.fillRect(0,0,getWidth(),getHeight());
      g.setColor(backupColor);
    }

    // Keeping the label non-opaque stops its UI from filling the background, so the parent shows
    // through wherever nothing is drawn.
    this.setOpaque(false);

    if(showStatus)
    {
      //draw uid status
      if(uidVisible)
      {
        // Example: a 20x30 label and a 10x10 icon give x = (20-10)/2+3 = 8 and y = (30-10)/2 = 10,
        // which is three pixels right of centre.
        if(uidIconX==0 && uidIconY==0)
        {
          uidIconX = (getWidth()-uidIcon.getIconWidth())/2 + 3;
          uidIconY = (getHeight()-uidIcon.getIconHeight())/2;
        }
        g.drawImage(uidIcon.getImage(),uidIconX, uidIconY,uidIcon.getIconWidth(),uidIcon.getIconHeight(),null);
      }
    }

    // The alert is drawn regardless of showStatus. It appears only in the timer's on phase, so it
    // blinks.
    if(showAlertVisisble)
    {
      if(alertIconX==0 && alertIconY==0)
      {
        alertIconX = (getWidth()-alertIcon.getIconWidth())/2 + 3;
        alertIconY = (getHeight()-alertIcon.getIconHeight())/2;
      }
      g.drawImage(alertIcon.getImage(),alertIconX, alertIconY,alertIcon.getIconWidth(),alertIcon.getIconHeight(),null);
    }

    if(this.showRedrectangular)
    {
      //draw a red rectangle around the module
      {
        Color backupColor = g.getColor();
        g.setColor(Color.RED);
        g.drawRect(0,0,getWidth()-1,getHeight()-1);
        g.setColor(backupColor);
      }
    }

    // Corner images are aligned to the four corners of the label, then a yellow one-pixel outline
    // is drawn around the edge.
    if(indicatorVisible)
    {
      //draw an yellow rectangular indicate the lablebladecompnent is selected.
      g.drawImage(indicatorLUIcon.getImage(),0,0,indicatorLUIcon.getIconWidth(),indicatorLUIcon.getIconHeight(),null);
      g.drawImage(indicatorRUIcon.getImage(),getWidth()-indicatorRUIcon.getIconWidth(),0,indicatorRUIcon.getIconWidth(),indicatorRUIcon.getIconHeight(),null);
      g.drawImage(indicatorLDIcon.getImage(),0,getHeight()-indicatorLDIcon.getIconHeight(),indicatorLDIcon.getIconWidth(),indicatorLDIcon.getIconHeight(),null);
      g.drawImage(indicatorRDIcon.getImage(),getWidth()-indicatorRUIcon.getIconWidth(),getHeight()-indicatorRUIcon.getIconHeight(),indicatorRDIcon.getIconWidth(),indicatorRDIcon.getIconHeight(),null);

      {
        Color backupColor = g.getColor();
        g.setColor(Color.YELLOW);
        g.drawRect(0,0,getWidth()-1,getHeight()-1);
        g.setColor(backupColor);
      }
    }

    // Drawing the number in black one pixel down and right, then in white, gives it a drop shadow.
    if(numberVisible)
    {
      {
        Color backupColor = g.getColor();
        g.setColor(Color.black);
        g.drawString(""+number,numberX+1,numberY+1);
        g.setColor(Color.white);
        g.drawString(""+number,numberX,numberY);
        g.setColor(backupColor);
      }
    }

    // The hover border uses the same pixels as the red and yellow outlines and is drawn after
    // them, so a hovered component shows borderColor.
    if(this.borderVisible)
    {
      //draw the hover border in borderColor
      Color backupColor = g.getColor();
      g.setColor(borderColor);
      g.drawRect(0,0,getWidth()-1,getHeight()-1);
      g.setColor(backupColor);
    }

    if(showStatus)
    {
      if(powerVisible)
      {
        // The default spot is computed from the alert icon's size, the same way as the alert
        // position.
        if(powerIconX==0 && powerIconY==0)
        {
          powerIconX = (getWidth()-alertIcon.getIconWidth())/2+3;
          powerIconY = (getHeight()-alertIcon.getIconHeight())/2;
        }

        ImageIcon icon = null;
        switch(powerStatus)
        {
          case POWER_ON_STATUS: icon = powerOnIcon;break;
          case POWER_OFF_STATUS: icon = powerOffIcon;break;
          case POWER_FAILURE_STATUS: icon = powerFailureIcon;break;
        }
        g.drawImage(icon.getImage(),powerIconX,powerIconY,icon.getIconWidth(),icon.getIconHeight(),null);
      }
    }

    // Extra icons are drawn last, over everything else, and only when showStatus is set.
    if(showStatus && icons!=null)
    {
      for(int i=0;i<icons.length;i++)
      {
        if(iconsVisible[i]==true)
        {
        g.drawImage(icons[i].getImage(),iconsX[i],iconsY[i],icons[i].getIconWidth(),icons[i].getIconHeight(),null);
        }
      }
    }
  }


  /**
   * This method is empty, so notifications reaching this class change nothing it draws.
   */
  public void update(Observable o, Object arg)
  {

  }

  

  public boolean isIndicatorVisible(){return this.indicatorVisible;}
  public Color getBorderColor(){return this.borderColor;}
  public boolean isBorderVisible(){return this.borderVisible;}
  public int getNumber(){return this.number;}
  public boolean isNumberVisible(){return this.numberVisible;}
  public boolean isAlertVisible(){return this.alertVisible;}
  public boolean isUidVisible(){return this.uidVisible;}
  public int getPowerStatus(){return this.powerStatus;}
  public boolean isPowerVisible(){return this.powerVisible;}
  public boolean isShowStatus(){return this.showStatus;}

  public boolean isShowPicture(){return this.showPicture;}
  public String getModuleName(){return this.moduleName;}
  public LabelBladeGroup getLabelBladeGroup(){return this.labelBladeGroup;}
  public boolean isShowRedrectangular(){return this.showRedrectangular;}



  /**
   * The component is recorded as the group's selected one whether the indicator is being shown or
   * hidden. setIndicatorUnique uses that record to hide it even when it is not in the group's
   * list.
   */
  public void setIndicatorVisible(boolean indicatorVisible)
  {
    this.indicatorVisible = indicatorVisible;
    this.repaint();
    this.labelBladeGroup.labelBladeComponentIndicatorOn = this;
  }

  public void setBorderColor(Color borderColor){this.borderColor = borderColor;}

  public void setBorderVisible(boolean borderVisible)
  {
    this.borderVisible = borderVisible;
    repaint();
  }

  /**
   * No repaint is requested here; the new number appears on the next paint.
   */
  public void setNumber(int number){this.number = number;}

  public void setNumberVisible(boolean numberVisible)
  {
    this.numberVisible = numberVisible;
    repaint();
  }

  /**
   * Turning the alert on starts a timer that flips showAlertVisisble and repaints every 500 ms,
   * with the first run at once. A repeated on-request returns early, so no second timer starts.
   * Turning it off cancels the timer, clears the flash phase so the icon disappears, and repaints.
   */
  public void setAlertVisible(boolean alertVisible)
  {
    if(this.alertVisible == true && alertVisible == true)
      return;

    this.alertVisible = alertVisible;

    if(alertVisible)
    {
      TimerTask tt = new TimerTask()
      {
        public void run()
        {
          if(showAlertVisisble)
            showAlertVisisble = false;
          else
            showAlertVisisble = true;
          repaint();
        }
      };
      alertFlashTimer = new Timer();
      // The task runs on the Timer's own thread, not on the Swing event thread.
      alertFlashTimer.schedule(tt,0,500);
    }
    else
    {
      if(alertFlashTimer!=null){alertFlashTimer.cancel();alertFlashTimer=null;}
      showAlertVisisble = false;
      this.alertVisible = alertVisible;
      repaint();
    }
  }

  public void setUidVisible(boolean uidVisible)
  {
    this.uidVisible = uidVisible;
    repaint();
  }

  /**
   * The repaint happens only while the power icon is shown, because otherwise nothing on screen
   * depends on the status.
   */
  public void setPowerStatus(int powerStatus)
  {
    this.powerStatus = powerStatus;
    if(this.powerVisible)
      repaint();
  }

  public void setPowerVisible(boolean powerVisible)
  {
    this.powerVisible = powerVisible;
    repaint();
  }

  public void setShowStatus(boolean showStatus)
  {
    this.showStatus = showStatus;
    repaint();
  }

  public void setShowPicture(boolean showPicture)
  {
    this.showPicture = showPicture;
    repaint();
  }

  public void setModuleName(String moduleName){this.moduleName = moduleName;}
  public void setLabelBladeGroup(LabelBladeGroup labelBladeGroup){this.labelBladeGroup = labelBladeGroup;}
  /**
   * Unlike most setters, this one does not repaint; the outline changes on the next paint.
   */
  public void setShowRedrectangular(boolean showRedrectangular){this.showRedrectangular = showRedrectangular;}
}
