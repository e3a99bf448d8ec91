/*
 * Holds one on-screen text with its font, colour, position and display time, and measures and
 * draws itself with a black shadow. countDown starts a timer that asks the owning manager to
 * remove the message after timeout seconds.
 */
package smc.ext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Timer;
import java.util.TimerTask;

public class OSDMessage {
	OSDMessageManager osdManager;
	public Font font;
	public Color color;
	public String message;
	public int timeout;
	
	public int x;
	public int y;
	Timer osdMessageOnTimer;
	
	
	public OSDMessage() {
		this("default");
	}
	
	public OSDMessage(String message) {
		// Defaults are a bold 40-point font, green, a 5-second timeout and position (25, 20).
		this(new Font("Arial", Font.BOLD, 40), Color.green, 5, 25, 20, message);
	}
	
	public OSDMessage(String message, int fontSize) {
		this(message);
		font = new Font("Arial", Font.BOLD, fontSize);
	}
	
	public OSDMessage(String message, int x, int y, int fontSize) {
		this(message, fontSize);
		this.x = x;
		this.y = y;
	}
	public OSDMessage(String message, int x, int y) {
		this(message);
		this.x = x;
		this.y = y;
	}
	public OSDMessage(String message, int x, int y, Color color) {
		this(message);
		this.x = x;
		this.y = y;
		this.color = color;
	}
	
	public OSDMessage(Font font, Color color, int timeout, int x, int y, String message) {
		this.font = font;
		this.color = color;
		this.timeout = timeout;
		this.x = x;
		this.y = y;
		this.message = message;
	}
	
	public void setOsdManager(OSDMessageManager osdManager) {
		this.osdManager = osdManager;
	}
	
	/**
	 * Adds a third to the font height to leave room below the baseline, so a height of 30 gives
	 * 40.
	 */
	public Dimension getDrawDimension(Graphics g) {
		FontMetrics fm = g.getFontMetrics(font);
		int width = fm.stringWidth(message);
		int height = fm.getHeight();
		height += height/3;
		Dimension d = new Dimension(width, height);
		return d;
	}
	
	public void drawOSD(Graphics g, int offsetX, int offsetY) {
		Dimension d = getDrawDimension(g);
		Graphics2D g2 = (Graphics2D)g;
		g2.setFont(font);
		g2.setColor(Color.BLACK);
		// The baseline is the height minus a third: for 40, 40 - 13 = 27. Black is drawn one pixel
		// left first as a shadow.
		g2.drawString(message, -1 + offsetX, d.height - d.height/3 + offsetY);
		g2.setColor(color);
		g2.drawString(message, 0 + offsetX, d.height - d.height/3 + offsetY);
	}
	
	public void drawOSD(Graphics g) {
		drawOSD(g, 0, 0);
	}
	
	/**
	 * Cancels any earlier timer so a re-added message gets a fresh timeout; a timeout of 5
	 * schedules removal after 5000 ms.
	 */
	public void countDown() {
		if (osdMessageOnTimer != null) {
			osdMessageOnTimer.cancel();
			osdMessageOnTimer = null;
		}
		
		osdMessageOnTimer = new Timer();
		osdMessageOnTimer.schedule(new RemoveMeTimerTask(this), timeout * 1000);
	}
	
	public void clearTimer() {
		if (osdMessageOnTimer != null) {
			osdMessageOnTimer.cancel();
			osdMessageOnTimer = null;
		}
	}
	
	class RemoveMeTimerTask extends TimerTask {
		OSDMessage osdMessage;
		public RemoveMeTimerTask(OSDMessage osdMessage) {
			this.osdMessage = osdMessage;
		}

		/**
		 * Runs on the timer thread and relies on osdManager, which addOSDMessage sets before
		 * starting the countdown.
		 */
		public void run() {
			osdMessage.osdManager.removeOSDMessage(osdMessage);
		}
	}
	

}
