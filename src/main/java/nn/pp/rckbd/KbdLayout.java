package nn.pp.rckbd;

/**
 * A named physical keyboard layout (pc101, pc104): the keys and where they sit.
 */
public class KbdLayout
{
    private String name;
    private KeyDef[] keydefs;

    public KbdLayout(String name, KeyDef[] keydefs)
    {
        this.name = name;
        // Keeps the caller's array; getKeyDefs returns that same array, not a copy.
        this.keydefs = keydefs;
    }

    public String getName()
    {
        return name;
    }

    public KeyDef[] getKeyDefs()
    {
        return keydefs;
    }
}
