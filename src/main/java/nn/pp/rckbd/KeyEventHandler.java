package nn.pp.rckbd;

import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Sends key presses and releases (key numbers) to the device and keeps the modifier state. Keys
 * from the local keyboard pass straight through; Shift, Ctrl and Alt clicked on the soft keyboard
 * stay down until the next other key is released. The owner supplies sendKey.
 */
public abstract class KeyEventHandler
{
    public static final int KEYBOARD = 0;
    public static final int SOFTKEYBOARD = 1;

    private KbdLayout layout;
    private SoftKbd softkbd;
    // keys held down, as Short
    private Vector held = new Vector();
    // modifiers latched from the soft keyboard, as Short
    private Vector latched = new Vector();

    public KeyEventHandler(KbdLayout layout)
    {
        this.layout = layout;
    }

    /**
     * Delivers one key event to the device.
     */
    protected abstract void sendKey(short keynr, boolean pressed);

    public KbdLayout getActualLayout()
    {
        return layout;
    }

    public void addSoftKbdSupport(SoftKbd kbd)
    {
        softkbd = kbd;
    }

    public void init(KbdLayout newLayout)
    {
        // Releases everything under the old layout before switching, so no key stays down on the
        // device.
        resetAllModifiers();
        layout = newLayout;
        if (softkbd != null)
            softkbd.setLayout(newLayout);
    }

    static boolean isModifier(short keynr)
    {
        // Shift 42/53, Ctrl 54/58, Alt 55/57; the Win keys do not count as modifiers.
        return keynr == 42 || keynr == 53 || keynr == 54 || keynr == 58 || keynr == 55 || keynr == 57;
    }

    public synchronized void internalPressed(short keynr, int source)
    {
        Short k = new Short(keynr);
        // A repeated press, such as auto-repeat, is sent again but kept in held only once.
        if (!held.contains(k))
            held.addElement(k);
        sendKey(keynr, true);
        if (isModifier(keynr))
            showModifier(k, true);
    }

    public synchronized void pressed(short keynr, int source)
    {
        Short k = new Short(keynr);
        if (source == SOFTKEYBOARD && isModifier(keynr))
        {
            // A second click on a latched modifier releases it. released gets KEYBOARD so its
            // soft-keyboard early return does not skip the release.
            if (latched.contains(k))
            {
                latched.removeElement(k);
                released(keynr, KEYBOARD);
            }
            else
            {
                latched.addElement(k);
                internalPressed(keynr, source);
            }
            return;
        }
        internalPressed(keynr, source);
    }

    public synchronized void released(short keynr, int source)
    {
        Short k = new Short(keynr);
        // Releases of soft-keyboard modifiers are ignored, which keeps the modifier down.
        if (source == SOFTKEYBOARD && isModifier(keynr))
            return; // latched until the next key
        held.removeElement(k);
        sendKey(keynr, false);
        if (isModifier(keynr))
            showModifier(k, false);
        // Any other soft key's release also releases every held and latched key, local keyboard
        // modifiers included.
        if (source == SOFTKEYBOARD)
            resetAllModifiers();
    }

    public void handleHardKbdEvent(Short keynr, int eventId)
    {
        // Other event ids, KEY_TYPED among them, are ignored; keynr must not be null.
        if (eventId == KeyEvent.KEY_PRESSED)
            internalPressed(keynr.shortValue(), KEYBOARD);
        else if (eventId == KeyEvent.KEY_RELEASED)
            released(keynr.shortValue(), KEYBOARD);
    }

    /**
     * Releases every key still held, modifiers included.
     */
    public synchronized void resetAllModifiers()
    {
        latched.removeAllElements();
        // Releases in reverse press order, last pressed first.
        while (!held.isEmpty())
        {
            Short k = (Short) held.lastElement();
            held.removeElement(k);
            sendKey(k.shortValue(), false);
            if (isModifier(k.shortValue()))
                showModifier(k, false);
        }
    }

    private void showModifier(Short k, boolean down)
    {
        if (softkbd == null)
            return;
        softkbd.setClicked(k, down);
        // The soft keyboard shows the labels of the latest modifier still held, or SHORTNOP when
        // none is.
        Short mod = KeyDef.SHORTNOP;
        for (int i = held.size() - 1; i >= 0; i--)
            if (isModifier(((Short) held.elementAt(i)).shortValue()))
            {
                mod = (Short) held.elementAt(i);
                break;
            }
        softkbd.changeModifier(mod);
    }
}
