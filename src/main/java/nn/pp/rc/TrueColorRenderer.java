/*
 * Paints the inherited screen image vimg onto the console component, unscaled or scaled to the
 * canvas, and turns image and repaint notifications into repaints of that component.
 */
package nn.pp.rc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.io.IOException;

/**
 * The console's renderer: decodes 16-bit true colour rectangles (TrueColorRFBRenderer) and paints
 * the screen image 1:1 or scaled, smoothly when interpolation is on.
 */
public class TrueColorRenderer extends TrueColorRFBRenderer
{
    private boolean interpol = false;

    public TrueColorRenderer(Component comp)
    {
        super(comp);
    }

    public void setInterpol(boolean interpolate)
    {
        interpol = interpolate;
    }

    public void paint(Graphics g, boolean withInterpol, Dimension canvasdim)
    {
        if (vimg == null)
            return;
        // When the canvas is the same size as the image, it is drawn unscaled and no rendering
        // hint is set.
        if (canvasdim.width == vimg.getWidth() && canvasdim.height == vimg.getHeight())
        {
            g.drawImage(vimg, 0, 0, null);
            return;
        }
        // Bilinear smoothing needs both the caller's flag and setInterpol(true); otherwise the
        // scaled draw uses whatever hint g already has.
        if (withInterpol && interpol && g instanceof Graphics2D)
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(vimg, 0, 0, canvasdim.width, canvasdim.height, null);
    }

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
    {
        comp.repaint();
        // Returning false once ALLBITS or ABORT is set tells AWT that no further updates of this
        // image are needed.
        return (infoflags & (ALLBITS | ABORT)) == 0;
    }

    public void repaint()
    {
        comp.repaint();
    }

    public void sendUpdateMsg() throws IOException
    {
        // Requests the whole mysize area starting at 0,0.
        rfb.writeFramebufferUpdateRequest(0, 0, mysize.width, mysize.height, true);
    }
}
