/*
 * Keeps the list of active on-screen messages and composites them onto frames. Adds and removes
 * change the list under this object's lock, then ask the OSDView, if set, to repaint.
 * processOSDMessage stores each frame as the backed-up image and builds a replaced image with the
 * messages painted in. drawOSDMessageDirectlyByGraphics paints them straight onto a given Graphics
 * instead.
 */
package smc.ext;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class OSDMessageManager {
	ArrayList<OSDMessage> osdMessages;
	Image backupedImage;
	Image replacedImage;
	OSDView osdView;
	boolean osdOn = true;
	
	
	public OSDMessageManager() {
		osdMessages = new ArrayList<OSDMessage>();
	}
	
	public void addOSDMessage(OSDMessage osdMessage) {
		synchronized (this) {
			osdMessages.add(osdMessage);
			osdMessage.setOsdManager(this);
			// The manager is set before the countdown so the timer task can call back into it.
			osdMessage.countDown();
		}
		
		osdViewRepaint();
	}
	
	public synchronized boolean isContainOSDMessage(OSDMessage osdMessage) {
		return osdMessages.contains(osdMessage);
	}
	
	public void removeOSDMessage(OSDMessage osdMessage) {
		synchronized (this) {
			osdMessage.clearTimer();
			osdMessages.remove(osdMessage);
		}
		
		osdViewRepaint();
	}
	
	/**
	 * Timers keep running; a later removeOSDMessage finds nothing to remove, and re-adding
	 * restarts the timer via countDown.
	 */
	public void removeAllOSD() {
		synchronized (this) {
			osdMessages.clear();
		}
		
		osdViewRepaint();
	}
	
	private void osdViewRepaint() {
		if (osdView != null) {
			osdView.repaintOSD();
		}
	}
	
	/**
	 * Returns null for a zero-sized message, such as empty text of width 0, so it is skipped;
	 * otherwise the message is drawn over a copy of the region it covers.
	 */
	private BufferedImage generateOSDImage(Image img, OSDMessage osdMessage) {
		Graphics tempG = img.getGraphics();
		Dimension fontDimension = osdMessage.getDrawDimension(img.getGraphics());
		tempG.dispose();
		if (fontDimension.width <= 0 || fontDimension.height <= 0) {
			return null;
		}
		
		Rectangle r = new Rectangle(osdMessage.x, osdMessage.y, fontDimension.width, fontDimension.height);
		
		BufferedImage clippedImage = makeClippedImage(img, r);
		Graphics g = clippedImage.createGraphics();
		osdMessage.drawOSD(g);
		g.dispose();
		return clippedImage;
	}
	
	
	
	private BufferedImage makeClippedImage(Image orgImage, Rectangle r) {
		int w = r.width;
		int h = r.height;
		int type = BufferedImage.TYPE_INT_RGB;
		BufferedImage image = new BufferedImage(w, h, type);
		Graphics2D g2 = image.createGraphics();
		// The shift puts source pixel (r.x, r.y) at (0, 0); for r = (25, 20, 100, 40), columns
		// 25–124 and rows 20–59 are copied.
		g2.translate(-r.x, -r.y);

		g2.drawImage(orgImage, 0, 0, null);
		g2.dispose();
		
		return image;
	}
	
	public synchronized void processOSDMessage(Image orgImage) {
		// With no messages or OSD off, both images are the original frame and no copy is made.
		if (osdMessages.size() == 0 || !osdOn) {
			backupedImage = orgImage;
			replacedImage = orgImage;
			return;
		}
		backupedImage = orgImage;
		Rectangle r = new Rectangle(0, 0, orgImage.getWidth(null), orgImage.getHeight(null));
		BufferedImage copyImage = makeClippedImage(orgImage, r);
		Graphics g = copyImage.getGraphics();
		
		// Each region is cut from copyImage, which already holds earlier messages, so later ones
		// layer over them.
		for(int i = 0; i < osdMessages.size(); i++) {
			OSDMessage osdMessage = osdMessages.get(i);
			BufferedImage osdImage = generateOSDImage(copyImage, osdMessage);
			if (osdImage != null) {
				g.drawImage(osdImage, osdMessage.x, osdMessage.y, null);
			}
		}
		g.dispose();
		
		replacedImage = copyImage;
	}
	
	public synchronized void drawOSDMessageDirectlyByGraphics(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		
		for(int i = 0; i < osdMessages.size(); i++) {
			OSDMessage osdMessage = osdMessages.get(i);
			osdMessage.drawOSD(g2, osdMessage.x,  osdMessage.y);
		}
	}
	
	public Image getBackupedImage() {
		return backupedImage;
	}
	
	public Image getReplacedImage() {
		return replacedImage;
	}

	public boolean isOsdOn() {
		return osdOn;
	}

	public OSDView getOsdView() {
		return osdView;
	}

	public void setOsdOn(boolean osdOn) {
		this.osdOn = osdOn;
	}

	public void setOsdView(OSDView osdView) {
		this.osdView = osdView;
	}
	
	
	public void OSDTest() {
		Thread thread = new Thread() {
			public void run() {
				int count = 0;
				OSDMessage osdMessage = new OSDMessage("", 100, 100);
				osdMessage.timeout = 1;
				while (true) {
					osdMessage.message = "Velvera " + (count++);
					if (isContainOSDMessage(osdMessage)) {
						removeOSDMessage(osdMessage);
					} else {
						addOSDMessage(osdMessage);
					}
					
					
					try {
						Thread.sleep(2000);
					} catch (InterruptedException ex) {
						
					}
					
				}
			}
		};
		thread.start();
	}
}
