package EvriVex.blade;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A temperature gauge: a horizontal bar (tempMeter). Values are degrees C as unsigned bytes; the bar
 * spans 0..FULL_SCALE C and is drawn red at or above the high limit (0 = none). setNA() empties the
 * bar.
 */
public class JTempPanel extends MeterPanel {
	public static final int FULL_SCALE = 100;
	public JComponent tempMeter = meter;

	public JTempPanel() {
		super("C");
	}

	void paintMeter(Graphics g, int width, int height) {
		int w = width - 4;
		int h = Math.min(height - 4, 20);
		int x = 2;
		int y = (height - h) / 2;
		g.setColor(Color.WHITE);
		g.fillRect(x, y, w, h);
		if (!na) {
			// Readings above FULL_SCALE fill the whole bar, e.g. 120 C draws like 100 C, though
			// the colour still follows the real value.
			int v = Math.min(value, FULL_SCALE);
			boolean high = limit > 0 && value >= limit;
			g.setColor(high ? new Color(0xd0, 0x30, 0x30) : new Color(0x30, 0xa0, 0x30));
			g.fillRect(x, y, w * v / FULL_SCALE, h);
		}
		// The limit mark is drawn even while N/A, but only when it falls on the scale.
		if (limit > 0 && limit <= FULL_SCALE) {
			int lx = x + w * limit / FULL_SCALE;
			g.setColor(Color.RED);
			g.drawLine(lx, y - 2, lx, y + h + 1);
		}
		g.setColor(Color.GRAY);
		g.drawRect(x, y, w - 1, h - 1);
	}
}
