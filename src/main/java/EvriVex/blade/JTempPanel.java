package EvriVex.blade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A temperature gauge: a title, a horizontal bar (tempMeter) and the reading in text. Values are
 * degrees C as unsigned bytes; the bar spans 0..FULL_SCALE C and is drawn red at or above the
 * high limit. setNA() shows "N/A" and empties the bar.
 */
public class JTempPanel extends JPanel {
	public static final int FULL_SCALE = 100;
	public JComponent tempMeter = new Bar();
	JLabel jTitleLabel = new JLabel("", SwingConstants.CENTER);
	JLabel jValueLabel = new JLabel("", SwingConstants.CENTER);
	int value;
	int limit;
	boolean na = true;
	String limitText = "";

	public JTempPanel() {
		setLayout(new BorderLayout());
		tempMeter.setPreferredSize(new Dimension(135, 31));
		add(jTitleLabel, BorderLayout.NORTH);
		add(tempMeter, BorderLayout.CENTER);
		add(jValueLabel, BorderLayout.SOUTH);
	}

	/**
	 * @param title shown above the bar
	 * @param val degrees C, unsigned
	 * @param lim high limit in degrees C, unsigned (0 = none)
	 * @param valText the reading shown below the bar
	 * @param limText the limit shown in the tooltip
	 */
	public void init(String title, byte val, byte lim, String valText, String limText) {
		jTitleLabel.setText(title);
		limit = lim & 0xFF;
		limitText = limText;
		updateValue(val, valText);
	}

	public void updateValue(byte val, String valText) {
		value = val & 0xFF;
		na = false;
		jValueLabel.setText("".equals(valText) ? "" : valText + " C");
		tempMeter.setToolTipText("".equals(limitText) ? null : "Limit: " + limitText + " C");
		tempMeter.repaint();
	}

	public void setNA() {
		na = true;
		jValueLabel.setText("N/A");
		tempMeter.repaint();
	}

	class Bar extends JComponent {
		protected void paintComponent(Graphics g) {
			int w = getWidth() - 4;
			int h = Math.min(getHeight() - 4, 20);
			int x = 2;
			int y = (getHeight() - h) / 2;
			g.setColor(Color.WHITE);
			g.fillRect(x, y, w, h);
			if (!na) {
				int v = Math.min(value, FULL_SCALE);
				boolean high = limit > 0 && value >= limit;
				g.setColor(high ? new Color(0xd0, 0x30, 0x30) : new Color(0x30, 0xa0, 0x30));
				g.fillRect(x, y, w * v / FULL_SCALE, h);
			}
			if (limit > 0 && limit <= FULL_SCALE) {
				int lx = x + w * limit / FULL_SCALE;
				g.setColor(Color.RED);
				g.drawLine(lx, y - 2, lx, y + h + 1);
			}
			g.setColor(Color.GRAY);
			g.drawRect(x, y, w - 1, h - 1);
		}
	}
}
