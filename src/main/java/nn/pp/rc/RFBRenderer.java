package nn.pp.rc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base of the framebuffer renderers: holds the connection, the component to repaint and the
 * screen image (vimg) that decoded rectangles are drawn into through gvimg. Bytes are read straight
 * from the stream, without a private read-ahead, so decoders may mix both ways of reading.
 */
public abstract class RFBRenderer
{
    protected RFBProto rfb;
    protected Component comp;
    protected Graphics gvimg;
    protected MemoryImageSource jimgsrc;
    protected BufferedImage vimg;

    public RFBRenderer(Component comp)
    {
        this.comp = comp;
    }

    public void setRenderSize(Dimension d)
    {
        // Releases the Graphics of the old image. vimg and gvimg are always replaced together, so
        // decoders never draw into a stale image.
        if (gvimg != null)
            gvimg.dispose();
        // Each side is at least 1 because BufferedImage rejects zero or negative sizes, so a 0x0
        // screen still gets a 1x1 image.
        vimg = new BufferedImage(Math.max(1, d.width), Math.max(1, d.height), BufferedImage.TYPE_INT_RGB);
        gvimg = vimg.getGraphics();
    }

    protected int readBufferedByte(DataInputStream is) throws IOException
    {
        return is.readUnsignedByte();
    }

    protected void finishBufferedReading(DataInputStream is) throws IOException
    {
        // nothing is buffered here
    }
}
