package EvriVex.blade;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A fan gauge: a round dial (fanMeter). Values are ratios of the full speed as unsigned bytes
 * (0..255 = 0..100 %); the arc below the limit is drawn red, since a fan at or below its limit is
 * abnormal. setNA() hides the needle.
 */
public class JFanPanel extends MeterPanel {
	public JComponent fanMeter = meter;

	public JFanPanel() {
		super("rpm");
	}

	/** 270 degree dial from lower left (0) to lower right (255) */
	void paintMeter(Graphics g, int width, int height) {
		// Works on a copy of the Graphics so the antialiasing and strokes set here stay local; the
		// copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int size = Math.min(width, height) - 8;
		int x = (width - size) / 2;
		int y = (height - size) / 2;
		g2.setColor(Color.WHITE);
		g2.fillOval(x, y, size, size);
		g2.setStroke(new BasicStroke(4));
		// The red arc's extent from the 0 end, e.g. limit 51 gives 51 * 270 / 255 = 54 degrees.
		int limitAngle = limit * 270 / 255;
		g2.setColor(new Color(0xd0, 0x30, 0x30));
		// Arcs run counter-clockwise from 3 o'clock, so red spans from 225 - limitAngle up to 225
		// (value 0), and green fills the rest down to -45 (value 255).
		g2.drawArc(x + 4, y + 4, size - 8, size - 8, 225 - limitAngle, limitAngle);
		g2.setColor(new Color(0x30, 0xa0, 0x30));
		g2.drawArc(x + 4, y + 4, size - 8, size - 8, -45, 270 - limitAngle);
		g2.setStroke(new BasicStroke(1));
		g2.setColor(Color.GRAY);
		g2.drawOval(x, y, size, size);
		if (!na) {
			// Value 0 points at 225 degrees and 255 at -45; y is subtracted because screen y grows
			// downward.
			double a = Math.toRadians(225 - value * 270.0 / 255);
			int cx = x + size / 2;
			int cy = y + size / 2;
			int r = size / 2 - 8;
			g2.setStroke(new BasicStroke(2));
			g2.setColor(Color.BLACK);
			g2.drawLine(cx, cy, cx + (int) (r * Math.cos(a)), cy - (int) (r * Math.sin(a)));
			g2.fillOval(cx - 3, cy - 3, 6, 6);
		}
		g2.dispose();
	}
}
