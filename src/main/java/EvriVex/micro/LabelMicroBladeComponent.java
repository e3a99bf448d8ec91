/*
 * Holds the display state for one module label: border, index number, flashing alert, UID, power
 * status, presence and selection. Each setter stores its value, and most also call repaint. Alerts
 * flash through a java.util.Timer that flips showAlertVisisble every 500 ms until the alert is
 * turned off. Labels in one group share a LinkedList, so any member can clear selection across all
 * of them; setComponentGroup must be called before setGroupUnSellect.
 */
package EvriVex.micro;

import com.velvera.ipmi.microblade.MicroBladeEntity;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class LabelMicroBladeComponent extends JLabel
{
	boolean isSelected;
	boolean isExist = true;
	boolean isUpperPart;
	
	LinkedList<LabelMicroBladeComponent> componentGroup;
	NodeStatusPanel nodestatusPanel;
	
	boolean borderVisible = false;
	Color borderColor = Color.white;
	
	boolean numberVisible = true;
	int number;
	
	/**
	 * Blink phase toggled by the timer task. alertVisible says whether flashing is on, while this
	 * says which half of the blink cycle is current.
	 */
	boolean showAlertVisisble = true;
	boolean alertVisible = false;
	ImageIcon alertIcon = new ImageIcon( this.getClass().getResource( "/images/labelBladeComponentAlert.gif" ) );
	Timer alertFlashTimer;
	
	boolean showRedrectangular = false;
	
	boolean uidVisible = true;
	ImageIcon uidIcon = new ImageIcon( this.getClass().getResource( "/images/labelBladeComponentUID.gif" ) );
	
	/**
	 * Power status codes. setPowerStatus stores any int without checking it against these.
	 */
	public static final int POWER_OFF_STATUS = 0x0;
	public static final int POWER_ON_STATUS = 0x1;
	public static final int POWER_FAILURE_STATUS = 0x2;
	boolean powerVisible = true;
	int powerStatus = POWER_OFF_STATUS;
	ImageIcon powerOnIcon = new ImageIcon( this.getClass().getResource( "/images/labelBladeComponentPowerOn.gif" ) );
	ImageIcon powerOffIcon = new ImageIcon( this.getClass().getResource( "/images/labelBladeComponentPowerOff.gif" ) );
	ImageIcon powerFailureIcon = new ImageIcon( this.getClass().getResource( "/images/labelBladeComponentPowerFailure.gif" ) );
	
	int alertIconX = 0;
	int alertIconY = 0;
	int uidIconX = 0;
	int uidIconY = 0;
	int powerIconX = 0;
	int powerIconY = 0;
	int numberX = 4;
	int numberY = 10;
	
	MicroBladeEntity microbladeEntity = null;
	
	
	public Color getBorderColor() {
		return borderColor;
	}

	public boolean isBorderVisible() {
		return borderVisible;
	}
	
	public int getNumber() {
		return number;
	}

	public boolean isNumberVisible() {
		return numberVisible;
	}

	public boolean isAlertVisible() {
		return alertVisible;
	}

	public boolean isUidVisible() {
		return uidVisible;
	}

	public int getPowerStatus() {
		return powerStatus;
	}	
	public boolean isPowerVisible() {
		return powerVisible;
	}

	public boolean isUpperPart() {
		return isUpperPart;
	}
	
	public void setUpperPart(boolean isUpperPart) {
		this.isUpperPart = isUpperPart;
	}

	/**
	 * Unlike most setters here, setBorderColor and setNumber do not repaint, so a new color or
	 * number appears only on the next repaint.
	 */
	public void setBorderColor(Color borderColor)
	{
		this.borderColor = borderColor;
	};
	
	public void setBorderVisible( boolean borderVisible )
	{
		this.borderVisible = borderVisible;
		repaint();
	};
	
	public void setNumber(int number) {
		this.number = number;
	}

	public void setNumberVisible(boolean numberVisible) {
		this.numberVisible = numberVisible;
		repaint();
	}
	
	/**
	 * Turning the alert on when it is already on returns early, so a second timer is never
	 * started. Turning it on runs the task at once and then every 500 ms, so one on-off blink
	 * lasts 1 s. Turning it off cancels the timer, forces the blink phase off and repaints.
	 */
	public void setAlertVisible( boolean alertVisible )
	{
		if ( this.alertVisible && alertVisible )
		{
			return;
		}
		
		this.alertVisible = alertVisible;
		if ( alertVisible )
		{			
			TimerTask task = new TimerTask()
			{
				public void run()
				{
					if ( showAlertVisisble )
					{
						showAlertVisisble = false;
					}//End of if ( showAlertVisisble ) {
					else
					{
						showAlertVisisble = true;
					}//End of else {
					
					repaint();
				}//End of public void run() {
			};//End of TimerTask task = new TimerTask() {
			
			alertFlashTimer = new Timer();
			alertFlashTimer.schedule( task,  0L, 500L );
		}//End of if alertVisible {
		else
		{
			if ( alertFlashTimer != null )
			{
				alertFlashTimer.cancel();
				alertFlashTimer = null;
			}
			
			showAlertVisisble = false;			
			this.alertVisible = alertVisible;
			repaint();
		}
	};//End of public void setAlertVisible( boolean alertVisible ) {
	
	public void setUidVisible( boolean uidVisible )
	{		
		this.uidVisible = uidVisible;
		repaint();
	};//End of public void setUidVisible( boolean uidVisible ) {
	
	/**
	 * Repaints only while the power indicator is visible. A hidden indicator still keeps the new
	 * status, which shows once setPowerVisible repaints.
	 */
	public void setPowerStatus( int powerStatus )
	{
		this.powerStatus = powerStatus;	
		if ( powerVisible )
		{
			repaint();
		}
	};//End of public void setPowerStatus( int powerStatus ) {
			
	public void setPowerVisible(boolean powerVisible) {
		this.powerVisible = powerVisible;
		repaint();
	}
	
	public boolean isExist()
	{
		return isExist;
	}

	public void setExist(boolean isExist)
	{
		this.isExist = isExist;
		repaint();
	}

	public LinkedList<LabelMicroBladeComponent> getComponentGroup()
	{
		return componentGroup;
	}

	public void setComponentGroup(LinkedList<LabelMicroBladeComponent> componentGroup)
	{
		this.componentGroup = componentGroup;
	}
	
	public NodeStatusPanel getNodestatusPanel()
	{
		return nodestatusPanel;
	}

	public void setNodestatusPanel(NodeStatusPanel nodestatusPanel)
	{
		this.nodestatusPanel = nodestatusPanel;
	}

	/**
	 * Walks the shared group and clears selection only on members that have it, repainting just
	 * those. Throws NullPointerException if no group was set.
	 */
	public void setGroupUnSellect()
	{
		Iterator<LabelMicroBladeComponent> labelMicroBladeComponentIterator = componentGroup.iterator();
		while( labelMicroBladeComponentIterator.hasNext() )
		{
			LabelMicroBladeComponent labelMicroBladeComponent = 
				labelMicroBladeComponentIterator.next();
			
			if ( labelMicroBladeComponent.isSelected )
			{
				labelMicroBladeComponent.isSelected = false;
				labelMicroBladeComponent.repaint();				
			}// End of if ( labelMicroBladeComponent.isSelected ) {
		}// End of while( labelMicroBladeComponentIterator.hasNext() ) {
	}//End of public void setGroupUnSellect() {
	
}//End of public class LabelMicroBladeComponent extends JLabel{
