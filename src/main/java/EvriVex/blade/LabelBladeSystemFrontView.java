/*
 * Lays out a chassis front view: a background image chosen by slot count, with one LabelBlade
 * placed over each slot at absolute positions. resetBladeSize detaches the old blades from their
 * groups, picks the image and slot spacing, then rebuilds the children through jbInit; both
 * constructors go through it. The setAll methods, addMouseAdaptorForAllModule and update pass
 * settings, listeners and notifications on to every entry of labelBlades.
 */
package EvriVex.blade;

import EvriVex.CMMDebug;
import EvriVex.Logger;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class LabelBladeSystemFrontView extends JPanel implements Observer
{
  public static final int BLADE_10 = 10;
  public static final int BLADE_14 = 14;
  public static final int BLADE_20 = 20;

  /**
   * Slot number i+1 is stored at index i. The array is null after clearReference.
   */
  public LabelBlade[] labelBlades;


  ImageIcon iconBladeSystemFrontView10b = new ImageIcon(getClass().getResource("/images/labelBladeSystemFrontView.png"));
  ImageIcon iconBladeSystemFrontView14b = new ImageIcon(getClass().getResource("/images/labelBladeSystemFrontView14b.png"));
  ImageIcon iconBladeSystemFrontView20b = new ImageIcon(getClass().getResource("/images/labelBladeSystemFrontView20b.png"));
  //horizontal distance between two neighbouring blades
  int pixWidth_10b = 22;
  int pixWidth_14b = 16;
  int pixWidth_20b = 22;

  /**
   * This is the slot count from the last resetBladeSize, and jbInit uses it to choose the layout.
   */
  int bladeSize;
  int pixWidthRef;
  ImageIcon iconBladeSystemFrontViewRef = null;

  public LabelBladeSystemFrontView(int bladeSize)
  {
    try
    {
      resetBladeSize(bladeSize);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public LabelBladeSystemFrontView()
  {
    this(BLADE_10);
  }


  /**
   * Old blades leave their group before the array is replaced, so the group's list does not keep
   * them. Sizes other than 10, 14 or 20 fall back to the 10-slot image and spacing, and jbInit
   * places no blades for them.
   */
  public void resetBladeSize(int bladeSize)
  {
    if (this.labelBlades != null)
    {
      for (int i = 0; i < this.labelBlades.length; i++)
      {
        if (this.labelBlades[i] != null)
        {
          this.labelBlades[i].labelBladeGroup.removeLabelBladeComponent(this.labelBlades[i]);
          this.labelBlades[i] = null;
        }
      }
    }

    this.bladeSize = bladeSize;
    this.labelBlades = new LabelBlade[bladeSize];

    switch (bladeSize)
    {
      case BLADE_10:
      {
        this.iconBladeSystemFrontViewRef = iconBladeSystemFrontView10b;
        this.pixWidthRef = pixWidth_10b;
        break;
      }
      case BLADE_14:
      {
        this.iconBladeSystemFrontViewRef = iconBladeSystemFrontView14b;
        this.pixWidthRef = pixWidth_14b;
        break;
      }
      case BLADE_20:
      {
        this.iconBladeSystemFrontViewRef = iconBladeSystemFrontView20b;
        this.pixWidthRef = pixWidth_20b;
        break;
      }
      default:
      {
        this.iconBladeSystemFrontViewRef = iconBladeSystemFrontView10b;
        this.pixWidthRef = pixWidth_10b;
        break;
      }
    }
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * After this, labelBlades is null, so resetBladeSize must run before any method that loops over
   * it.
   */
  public void clearReference()
  {
    this.removeAll();
    for(int i=0;i<labelBlades.length;i++)
    {
      labelBlades[i] = null;
    }
    labelBlades = null;
  }

  /**
   * Each blade's bounds keep the width and height the new blade already reports; only the position
   * is set here.
   */
  private void jbInit() throws Exception {
    this.removeAll();

    this.setLayout(null);

    if(this.bladeSize==BLADE_10 || this.bladeSize==BLADE_14)
    {
      for(int i=0;i<this.bladeSize;i++)
      {
        this.labelBlades[i] = new LabelBlade();
        this.labelBlades[i].setNumber(i+1);
        // Example for 14 slots with spacing 16: slot 13 (i = 12) starts at x = 1 + 16*12 = 193.
        this.labelBlades[i].setBounds(new Rectangle(1+this.pixWidthRef*i,1,this.labelBlades[i].getWidth(),this.labelBlades[i].getHeight()));
        this.add(this.labelBlades[i]);
      }
    }
    else if(this.bladeSize==BLADE_20)
    {
      for(int i=0;i<this.bladeSize;i++)
      {
        this.labelBlades[i] = new LabelBlade();
        this.labelBlades[i].setNumber(i+1);
        int x = 1+this.pixWidthRef*i;
        int y = 1;
        // Slots 11 to 20 form a second row that starts at half a blade's height, and x restarts
        // from the left. For example, i = 15 gives x = 1 + 22*5 = 111.
        if(i>=10)
        {
          y = this.labelBlades[i].getHeight()/2+1;
          x = 1+this.pixWidthRef*(i-10);
        }
        this.labelBlades[i].setBounds(new Rectangle(x,y,this.labelBlades[i].getWidth(),this.labelBlades[i].getHeight()));
        this.add(this.labelBlades[i]);
      }
    }
    // The panel asks for exactly the background image's size.
    this.setPreferredSize(new Dimension(this.iconBladeSystemFrontViewRef.getIconWidth(),this.iconBladeSystemFrontViewRef.getIconHeight()));
  }

  /**
   * The background image is drawn first. Turning opacity off before super.paintComponent stops the
   * panel from filling its background over the image.
   */
  public void paintComponent(Graphics g)
  {
    g.drawImage(this.iconBladeSystemFrontViewRef.getImage(),0,0,null);
    this.setOpaque(false);
    super.paintComponent(g);
  }

  public void setAllModuleNumberVisible(boolean visible)
  {
    for(int i=0;i<this.labelBlades.length;i++)
    {
      this.labelBlades[i].setNumberVisible(visible);
    }
  }

  public void setAllModulePictureVisible(boolean visible)
  {
    for(int i=0;i<this.labelBlades.length;i++)
    {
      this.labelBlades[i].setShowPicture(visible);
    }
  }

  public void setAllModuleShowStatus(boolean visible)
  {
    for(int i=0;i<this.labelBlades.length;i++)
    {
      this.labelBlades[i].setShowStatus(visible);
    }
  }

  public void addMouseAdaptorForAllModule(MouseAdapter m)
  {
    for(int i=0;i<this.labelBlades.length;i++)
    {
      this.labelBlades[i].addMouseListener(m);
    }
  }


  /**
   * Forwards an observer notification to every blade, and logs it when CMMDebug.notifyDebug is
   * set.
   */
  public void update(Observable o, Object obj)
  {
    if(CMMDebug.notifyDebug) Logger.printLog("[LabelBladeSystegmFrontView] [Notify]");
    for(int i=0;i<this.labelBlades.length;i++)
    {
      this.labelBlades[i].update(o,obj);
    }
  }

  public LabelBlade[] getLabelBlades(){return this.labelBlades;}
}
