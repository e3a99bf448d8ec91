package nn.pp.rcsoftkbd;

/**
 * What one soft-keyboard key shows under one modifier: its key number and either a text label
 * (imgidx -1) or the slice imgidx of the mapping's key-image strip.
 */
public class MapDef
{
	public short keynr;
	public String keychar;
	public int imgidx;

	public MapDef(int keynr, String keychar)
	{
		this(keynr, keychar, -1);
	}

	public MapDef(int keynr, String keychar, int imgidx)
	{
		// The key number is narrowed to 16 bits, so a value above 32767 wraps to a negative short.
		this.keynr = (short) keynr;
		this.keychar = keychar;
		this.imgidx = imgidx;
	}
}
