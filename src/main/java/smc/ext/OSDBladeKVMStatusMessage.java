/*
 * Draws a blade system panel: for each blade a number, a rectangle filled when present, and a
 * circle filled when present with KVM enabled, then the CMM address below. setBladeSystemEntity
 * must be called before drawing. Each shape is drawn twice, first in black one pixel up and left
 * and then in the message colour, giving a shadow.
 */
package smc.ext;

import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class OSDBladeKVMStatusMessage extends OSDMessage {
	/**
	 * Rows chain downward: numbers at 15, presence boxes at 25, KVM circles at 25 + 95 + 10 = 130,
	 * CMM line at 130 + 22 + 30 = 182.
	 */
	int beginX = 2;
	int bladeNumberY = 15;
	int bladePresentY = bladeNumberY + 10;
	int bladePresentWidth = 22;
	int bladePresentHeight = 95;
	int bladeKVMSelectedY = bladePresentY + bladePresentHeight + 10;
	int bladeKVMSelectedWidth = 22;
	int bladeKVMSelectedHeight = 22;
	int cmmMessageY = bladeKVMSelectedY + bladeKVMSelectedHeight + 30;
	
	/**
	 * Column spacing: blade i starts at beginX + 30 * i, so the fourth blade starts at 2 + 90 =
	 * 92.
	 */
	int Interval = 30;
	BladeSystemEntity bladeSystemEntity;
	String cmmIP;
	
	public OSDBladeKVMStatusMessage() {
		// Font size 20, shown for 5 seconds.
		super("", 20);
		timeout = 5;
	}
	
	public void setBladeSystemEntity(BladeSystemEntity bladeSystemEntity) {
		this.bladeSystemEntity = bladeSystemEntity;
	}
	
	public void setCmmIP(String cmmIP) {
		this.cmmIP = cmmIP;
	}
	
	public Dimension getDrawDimension(Graphics g) {
		// Fixed at 14 columns wide and 10 below the CMM line: 420 × 192, whatever the blade count.
		Dimension d = new Dimension(Interval * 14, cmmMessageY + 10);
		return d;
	}
	
	public void drawOSD(Graphics g, int offsetX, int offsetY) {
		BladeEntity []blades = bladeSystemEntity.getBlades();
		g.setFont(font);
		
		for(int i = 0; i < blades.length; i++) {
			g.setColor(Color.BLACK);
			g.drawString("" + (i + 1), offsetX+beginX + Interval * i - 1, offsetY+bladeNumberY - 1);
			g.setColor(color);
			g.drawString("" + (i + 1), offsetX+beginX + Interval * i, offsetY+bladeNumberY);
			
			if (blades[i].getPresent() > 0) {
				g.setColor(Color.BLACK);
				g.fillRect(offsetX+beginX + Interval * i - 1, offsetY+bladePresentY - 1, bladePresentWidth,  bladePresentHeight);
				g.setColor(color);
				g.fillRect(offsetX+beginX + Interval * i , offsetY+bladePresentY, bladePresentWidth,  bladePresentHeight);

			} else {
				g.setColor(Color.BLACK);
				g.drawRect(offsetX+beginX + Interval * i - 1, offsetY+bladePresentY - 1, bladePresentWidth,  bladePresentHeight);
				g.setColor(color);
				g.drawRect(offsetX+beginX + Interval * i , offsetY+bladePresentY, bladePresentWidth,  bladePresentHeight);

			}
			
			if (blades[i].getPresent() > 0 && blades[i].getKvmEnable() == 1) {
				g.setColor(Color.BLACK);
				g.fillOval(offsetX+beginX + Interval * i - 1, offsetY+bladeKVMSelectedY - 1,  bladeKVMSelectedWidth,  bladeKVMSelectedHeight);
				g.setColor(color);
				g.fillOval(offsetX+beginX + Interval * i, offsetY+bladeKVMSelectedY,  bladeKVMSelectedWidth,  bladeKVMSelectedHeight);

			} else {
				g.setColor(Color.BLACK);
				g.drawOval(offsetX+beginX + Interval * i -1, offsetY+bladeKVMSelectedY - 1,  bladeKVMSelectedWidth,  bladeKVMSelectedHeight);
				g.setColor(color);
				g.drawOval(offsetX+beginX + Interval * i , offsetY+bladeKVMSelectedY,  bladeKVMSelectedWidth,  bladeKVMSelectedHeight);
			}
		}
		
		g.setColor(Color.BLACK);
		g.drawString("CMM IP: " + cmmIP, offsetX+beginX - 1, offsetY+cmmMessageY - 1);
		g.setColor(color);
		g.drawString("CMM IP: " + cmmIP, offsetX+beginX, offsetY+cmmMessageY);
	}
	
}
