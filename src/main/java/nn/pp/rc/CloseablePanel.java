package nn.pp.rc;

import java.awt.Frame;
import java.awt.Panel;

/**
 * A pane that is opened inside a frame (or in place) and closed with the console.
 */
public abstract class CloseablePanel extends Panel
{
    /**
     * open(Frame) shows the pane inside the given frame; open() shows it in place.
     */
    public abstract void open(Frame frame);

    public abstract void open();

    public abstract void close();
}
