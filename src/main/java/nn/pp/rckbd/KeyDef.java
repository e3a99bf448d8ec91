package nn.pp.rckbd;

/**
 * One key of a keyboard layout: its key number and its place on a grid (a normal key is 2x2).
 * keynr -2 is the page key, -3 a key that is only pressed.
 */
public class KeyDef
{
    /**
     * Key number 0, standing for no modifier in KbdMapping and SoftKbd.changeModifier.
     */
    public static final Short SHORTNOP = new Short((short) 0);

    /**
     * Stored as short; the constructor narrows the int it gets.
     */
    public short keynr;
    /**
     * 0 unless changed; KbdFactory sets 1 for the keypad and for the second-page copies.
     */
    public byte page;
    public int pos_x;
    public int pos_y;
    public int size_x;
    public int size_y;

    public KeyDef(int keynr, int pos_x, int pos_y, int size_x, int size_y)
    {
        this.keynr = (short) keynr;
        this.page = 0;
        this.pos_x = pos_x;
        this.pos_y = pos_y;
        this.size_x = size_x;
        this.size_y = size_y;
    }
}
