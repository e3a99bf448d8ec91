package nn.pp.rckbd;

import java.awt.Component;
import java.awt.Panel;
import java.awt.Window;
import java.util.Locale;

/**
 * The on-screen keyboard as the key event handler and the console see it
 * (implemented by nn.pp.rcsoftkbd.SoftKbdImpl).
 */
public interface SoftKbd
{
    public void init(KeyEventHandler evthandler, Locale loc, String boardname, boolean interactive);

    public void setLayout(KbdLayout layout);

    public void setLayout(String layout);

    public void setMapping(Locale locale);

    public String getKeyString(Short skeynr, Short modifiers);

    public Window getAsWindow(Component parentframe);

    public Panel getAsPanel();

    /**
     * mod is a modifier key number, or KeyDef.SHORTNOP for none.
     */
    public void changeModifier(Short mod);

    /**
     * KeyEventHandler calls this only for modifiers, true on press and false on release.
     */
    public void setClicked(Short skeynr, boolean clicked);

    public boolean hasMapping(Short skeynr);
}
