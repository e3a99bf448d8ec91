package EvriVex.blade;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A gauge: a title, a meter and the reading in text with its unit; the limit shows in the meter's
 * tooltip. Values are unsigned bytes. setNA() shows "N/A" and the meter drops the reading. Subclasses
 * paint the meter from value, limit and na.
 */
public abstract class MeterPanel extends JPanel {
	/**
	 * Painting is handed to the subclass's paintMeter at the meter's current size.
	 */
	public final JComponent meter = new JComponent() {
		protected void paintComponent(Graphics g) {
			paintMeter(g, getWidth(), getHeight());
		}
	};
	JLabel jTitleLabel = new JLabel("", SwingConstants.CENTER);
	JLabel jValueLabel = new JLabel("", SwingConstants.CENTER);
	int value;
	int limit;
	/**
	 * Stays N/A until the first init or updateValue.
	 */
	boolean na = true;
	String limitText = "";
	private final String unit;

	MeterPanel(String unit) {
		this.unit = unit;
		setLayout(new BorderLayout());
		add(jTitleLabel, BorderLayout.NORTH);
		add(meter, BorderLayout.CENTER);
		add(jValueLabel, BorderLayout.SOUTH);
	}

	abstract void paintMeter(Graphics g, int width, int height);

	/**
	 * @param title shown above the meter
	 * @param val the reading, unsigned
	 * @param lim the limit on the same scale, unsigned
	 * @param valText the reading shown below the meter
	 * @param limText the limit shown in the tooltip
	 */
	public void init(String title, byte val, byte lim, String valText, String limText) {
		jTitleLabel.setText(title);
		// Read as unsigned, so the byte -56 becomes 200.
		limit = lim & 0xFF;
		limitText = limText;
		updateValue(val, valText);
	}

	public void updateValue(byte val, String valText) {
		value = val & 0xFF;
		na = false;
		// An empty text shows nothing, without the unit.
		jValueLabel.setText("".equals(valText) ? "" : valText + " " + unit);
		// The tooltip is rebuilt with each reading from the limitText that init saved; an empty
		// limitText removes it.
		meter.setToolTipText("".equals(limitText) ? null : "Limit: " + limitText + " " + unit);
		meter.repaint();
	}

	public void setNA() {
		// value and limit are kept; only na decides whether the meter draws the reading.
		na = true;
		jValueLabel.setText("N/A");
		meter.repaint();
	}
}
