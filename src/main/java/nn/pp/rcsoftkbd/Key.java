package nn.pp.rcsoftkbd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import nn.pp.rckbd.KeyDef;

/**
 * One key drawn by SoftKbdImpl: its layout entry, its current label (MapDef), its place and size
 * in pixels, and its state (pointer over it, held down) which picks the background colour. A
 * state change queues the key for repainting.
 */
public class Key
{
	static final Color NORMAL = new Color(220, 220, 220);
	static final Color OVER = new Color(240, 240, 200);
	static final Color CLICKED = new Color(150, 170, 200);

	SoftKbdImpl kbd;
	KeyDef keydef;
	MapDef mapdef;
	Dimension size;
	Point pos;
	Short shortnumber;
	Color backgroundcolor = NORMAL;

	private boolean over = false;
	private boolean clicked = false;

	public Key(SoftKbdImpl kbd, KeyDef keydef, MapDef mapdef, Dimension size, Point pos)
	{
		this.kbd = kbd;
		this.keydef = keydef;
		this.mapdef = mapdef;
		this.size = size;
		this.pos = pos;
		this.shortnumber = new Short(keydef.keynr);
	}

	public boolean contains(Point p)
	{
		// The bounds are half-open, so a point on the right or bottom edge belongs to the next
		// key. With pos.x 10 and width 30, the key covers x 10 to 39.
		return p.x >= pos.x && p.x < pos.x + size.width && p.y >= pos.y && p.y < pos.y + size.height;
	}

	public boolean isOver()
	{
		return over;
	}

	public void setOver(boolean over)
	{
		this.over = over;
		changed();
	}

	public boolean isClicked()
	{
		return clicked;
	}

	public void setClicked(boolean clicked)
	{
		this.clicked = clicked;
		changed();
	}

	/** A new label, e.g. the shifted one; a null MapDef keeps the old one. */
	public void changeMapDef(MapDef mapdef)
	{
		if (mapdef != null)
			this.mapdef = mapdef;
	}

	private void changed()
	{
		// Held down wins over pointer-over, so a pressed key keeps the clicked colour while the
		// pointer is on it.
		backgroundcolor = clicked ? CLICKED : (over ? OVER : NORMAL);
		// Every state change queues a repaint, even when the flag is set to the value it already
		// had.
		kbd.repaint(this);
	}
}
