/*
 * Draws a push button on an AWT canvas that shows a text label, one frame cut from a horizontal
 * strip of equally sized images, or both, and follows the pointer to switch among normal,
 * highlighted and pressed looks. Every constructor registers the button as its own mouse listener.
 * The mouse handlers set the state byte and call repaint. update renders paint into an offscreen
 * image sized to the component, and paint picks bevel colors from the state. A release inside the
 * enabled button notifies the action listeners; while disabled, the frame is drawn through a
 * darkening filter unless the button was built as always inactive.
 */
package nn.pp.rc;

public
class ImageButton extends java.awt.Canvas implements java.awt.event.MouseListener, java.awt.image.ImageObserver {
    /**
     * Preferred and minimum size, worked out once in setDefaultValues from the label text and
     * frame size; stays null when neither a label nor an image is given.
     */
    private java.awt.Dimension dimSize;
    /**
     * Size the offscreen buffer was last made for, compared with the component size in update to
     * decide when to rebuild it.
     */
    private java.awt.Dimension dimRealSize;
    /**
     * Size of one frame of the strip, not of the whole image; frame n starts at x = n times this
     * width.
     */
    private java.awt.Dimension imageSize;
    private java.awt.Image image = null;
    private java.awt.Image grayImage = null;
    private java.lang.String label = null;
    /**
     * Frame of the strip to draw; with 16-pixel-wide frames, index 2 takes source columns 32 to
     * 47.
     */
    private int imageIndex;
    private byte state;
    private byte oldstate;
    private java.awt.Color colHlNorm;
    private java.awt.Color colHlHl;
    private java.awt.Color colShd;
    private java.awt.Color colHlShd;
    private java.awt.Color colFg;
    private java.awt.Color colBg;
    private java.awt.Font fontLabel;
    private java.awt.FontMetrics fontMetrics;
    private java.awt.Image offscreenImage = null;
    /**
     * Cleared by setEnabled(false); the mouse handlers then ignore the pointer, and paint uses the
     * shadow color and the grayed image.
     */
    private boolean active = true;
    private transient java.util.Vector alisteners = null;
    private transient java.util.Vector mlisteners = null;
    /**
     * When true, the disabled look (shadow text color, gray image) is never used even while active
     * is false; mouse handling still stops.
     */
    private boolean alwaysInactive = false;

    public ImageButton( java.lang.String label) {
        this.label = label;
        this.state = StateNormal;
        // Must run after label and image are stored, because it sizes the button from them; the
        // other constructors leave state at its default 0, which is StateNormal.
        setDefaultValues();
        addMouseListener( this);
        this.dimRealSize = new java.awt.Dimension( 0, 0);
    }

    public ImageButton( java.awt.Image image, java.awt.Dimension imageSize, int imageIndex) {
        this.image = image;
        this.imageSize = imageSize;
        this.imageIndex = imageIndex;
        setDefaultValues();
        addMouseListener( this);
        this.dimRealSize = new java.awt.Dimension( 0, 0);
    }

    public ImageButton( java.awt.Image image, java.awt.Dimension imageSize, int imageIndex, boolean alwaysInactive) {
        this.image = image;
        this.imageSize = imageSize;
        this.imageIndex = imageIndex;
        this.alwaysInactive = alwaysInactive;
        setDefaultValues();
        addMouseListener( this);
        this.dimRealSize = new java.awt.Dimension( 0, 0);
    }

    public ImageButton( java.lang.String label, java.awt.Image image, java.awt.Dimension imageSize, int imageIndex) {
        this.label = label;
        this.image = image;
        this.imageSize = imageSize;
        this.imageIndex = imageIndex;
        setDefaultValues();
        addMouseListener( this);
        this.dimRealSize = new java.awt.Dimension( 0, 0);
    }

    /**
     * Mask handed to GrayFilter; each pixel is ANDed with it.
     */
    private int darkness = 0xffafafaf;

    /**
     * Builds the filtered image once and caches it in grayImage, so later calls return that first
     * result whatever image is passed.
     */
    private java.awt.Image getGrayImage( java.awt.Image image) {
        if ( this.grayImage == null) {
            java.awt.image.ImageFilter filter = new GrayFilter( darkness);
            java.awt.image.ImageProducer producer = new java.awt.image.FilteredImageSource( image.getSource(), filter);
            this.grayImage = createImage( producer);
        }
        return this.grayImage;
    }

    class GrayFilter extends java.awt.image.RGBImageFilter {
      private int darkness = 0xffafafaf;
  
      public GrayFilter() {
        // filterRGB looks only at the color, not at x or y, so an indexed image can be filtered by
        // rewriting its palette instead of every pixel.
        canFilterIndexColorModel = true;
      }
      
      public GrayFilter( int darkness) {
          this();
          this.darkness = darkness;
      }
  
      public int filterRGB( int x, int y, int rgb) {
        // ANDing can only clear bits, so no channel ever grows brighter.
        return rgb & this.darkness;
      }
    }

    public void addActionListener( java.awt.event.ActionListener l) {
        // The list is made lazily on the first add; removing while it is still null does nothing.
        if ( alisteners == null) {
            alisteners = new java.util.Vector();
        }
        alisteners.addElement( l);
    }

    public void removeActionListener( java.awt.event.ActionListener l) {
        if ( alisteners == null) {
            return;
        }
        alisteners.removeElement( l);
    }

    /**
     * Only the drawn frame changes; the size stays put because every frame shares imageSize.
     */
    public void setImageIndex( int imageIndex) {
        this.imageIndex = imageIndex;
        repaint();
    }

    public void setDefaultValues() {
        colBg = java.awt.SystemColor.control;
        colFg = java.awt.SystemColor.controlText;
        colHlHl = java.awt.SystemColor.controlLtHighlight;
        colHlNorm = java.awt.SystemColor.controlHighlight;
        colShd = java.awt.SystemColor.controlShadow;
        colHlShd = java.awt.SystemColor.controlDkShadow;
        fontLabel = new java.awt.Font( "SansSerif", java.awt.Font.PLAIN, 12);
        fontMetrics = getFontMetrics( fontLabel);
        if (image != null && label != null) {
            // Width is text width plus one ascent of padding plus the frame width, and height is
            // the taller of a text line and the frame: text 40, ascent 12, frame 16 by 16, line
            // height 15 with leading 0 gives 68 by 16.
            int itemWidth = fontMetrics.stringWidth( label) + fontMetrics.getAscent() + imageSize.width;
            int itemHeight = fontMetrics.getHeight() + fontMetrics.getLeading();
            if ( itemHeight < imageSize.height) {
                itemHeight = imageSize.height;
            }
            dimSize = new java.awt.Dimension( itemWidth, itemHeight);
        } else if ( image != null) {
            dimSize = new java.awt.Dimension( imageSize.width, imageSize.height);
        } else if ( label != null) {
            dimSize = new java.awt.Dimension( fontMetrics.stringWidth( label) + fontMetrics.getAscent(), fontMetrics.getHeight() + fontMetrics.getLeading());
        }
    }

    /**
     * Only records the flag and repaints, without calling super, so AWT's own enabled state is
     * left as it was.
     */
    public void setEnabled( boolean state) {
        active = state;
        repaint();
    }

    public void addNotify() {
        super.addNotify();
    }

    /**
     * Both size queries return the same Dimension computed at construction, which is null for a
     * button with neither label nor image.
     */
    public java.awt.Dimension getPreferredSize() {
        return dimSize;
    }

    public java.awt.Dimension getMinimumSize() {
        return dimSize;
    }

    public void update( java.awt.Graphics g) {
        // Reallocates the buffer only when the component size changed; painting off screen and
        // copying with one drawImage avoids the clear-then-draw flicker of the default update.
        if ( ( dimRealSize.width != getSize().width) || ( dimRealSize.height != getSize().height)) {
            offscreenImage = createImage( getSize().width, getSize().height);
            dimRealSize.setSize( getSize().width, getSize().height);
        }
        java.awt.Graphics offscreenGraphics = offscreenImage.getGraphics();
        paint( offscreenGraphics);
        g.drawImage( offscreenImage, 0, 0, null);
    }

    public void paint( java.awt.Graphics g) {
        int textX = 0;
        int textY = 0;
        int picX = 0;
        int picY = 0;

        g.setFont( fontLabel);
        g.setColor( colBg);
        // The fill stops one pixel short; the bevel lines below then cover the last row and
        // column.
        g.fillRect( 0, 0, getSize().width - 1, getSize().height - 1);

        // Top and left edges are light when normal or highlighted and dark when pressed, so a
        // pressed face looks sunk in.
        switch( state) {
            case StateNormal :
                g.setColor( colHlNorm);
                break;
            case StateHighlight :
                g.setColor( colHlHl);
                break;
            case StatePressed :
                g.setColor( colHlShd);
                break;
        }
        g.drawLine( 0, 0, getSize().width - 1, 0);
        g.drawLine( 0, 0, 0, getSize().height - 1);

        // Bottom and right edges take the opposite tone to the top and left, completing the bevel.
        switch( state) {
            case StateNormal :
                g.setColor( colShd);
                break;
            case StateHighlight :
                g.setColor( colHlShd);
                break;
            case StatePressed :
                g.setColor( colHlHl);
                break;
        }
        g.drawLine( getSize().width - 1, 0, getSize().width - 1, getSize().height - 1);
        g.drawLine( 0, getSize().height - 1, getSize().width - 1, getSize().height - 1);

        g.setColor( ( active == false) && ( alwaysInactive == false) ? colShd : colFg);

        if ( ( label != null) && ( image != null)) {
            int itemWidth = fontMetrics.stringWidth( label) + imageSize.width;
            int itemHeight = fontMetrics.getHeight() + fontMetrics.getAscent() + fontMetrics.getLeading();
            if ( fontMetrics.getHeight() < imageSize.height) {
                itemHeight = imageSize.height;
            }
            // Frame and text are centered as one block, with the text starting right after the
            // frame: width 80, text 40, frame 16 gives picX 12 and textX 28.
            picX = ( ( getSize().width - itemWidth) / 2);
            picY = ( ( getSize().height - itemHeight) / 2 + 1);
            textX = ( ( getSize().width - itemWidth) / 2) + imageSize.width;
            // Baseline is the top of a vertically centered text line plus ascent and leading,
            // raised by one pixel.
            textY = ( ( getSize().height - fontMetrics.getHeight()) / 2) + fontMetrics.getAscent() + fontMetrics.getLeading() - 1;
            // The ten-argument drawImage copies only the current frame's columns from the strip at
            // one to one scale, and passes this as observer so imageUpdate repaints once loading
            // finishes.
            g.drawImage( ( ( active == false) && ( alwaysInactive == false) ) ? getGrayImage( image) : image, picX, picY, picX + imageSize.width - 1, picY + imageSize.height - 1, imageIndex * imageSize.width, 0, ( imageIndex + 1) * imageSize.width - 1, imageSize.height - 1, this);
            g.drawString( label, textX, textY);
        } else {
            if ( label != null) {
                textX = ( ( getSize().width - fontMetrics.stringWidth( label)) / 2);
                textY = ( ( getSize().height - fontMetrics.getHeight()) / 2) + fontMetrics.getAscent() + fontMetrics.getLeading() - 1;
                g.drawString( label, textX, textY);
            } else if ( image != null) {
                picX = ( ( getSize().width - imageSize.width) / 2);
                picY = ( ( getSize().height - imageSize.height) / 2);
                g.drawImage( ( ( active == false) && ( alwaysInactive == false) ) ? getGrayImage( image) : image, picX, picY, picX + imageSize.width - 1, picY + imageSize.height - 1, imageIndex * imageSize.width, 0, ( imageIndex + 1) * imageSize.width - 1, imageSize.height - 1, this);
            }
        }
    }

    public boolean imageUpdate( java.awt.Image img, int infoflags, int x, int y, int width, int height) {
        // Returning false once ALLBITS arrives tells AWT no more updates are wanted; until then
        // true keeps notifications coming.
        if ( ( infoflags & java.awt.image.ImageObserver.ALLBITS) != 0) {
            repaint();
            return false;
        }
        return true;
    }

    /**
     * Ignored while disabled, so a disabled button never fires an action event, and when the
     * pointer was let go outside the button, which cancels the click.
     */
    public void mouseReleased( java.awt.event.MouseEvent evt) {
        if ( ( active == false) || ( contains( evt.getX(), evt.getY()) == false) ) {
            return;
        }
        // Back to highlight, not normal, since the pointer is still over the button.
        this.state = StateHighlight;
        repaint();
        if ( ( alisteners != null) && ( alisteners.isEmpty() == false)) {
            // One event, with id 0 and a null command, is shared by all listeners.
            final java.awt.event.ActionEvent event = new java.awt.event.ActionEvent( this, 0, null);
            java.awt.event.ActionListener l;
            // Holding the Vector's lock makes add and remove calls from other threads wait until
            // dispatch ends.
            synchronized ( alisteners) {
                java.util.Enumeration e = alisteners.elements();
                while ( e.hasMoreElements()) {
                    l = (java.awt.event.ActionListener) e.nextElement();
                    l.actionPerformed( event);
                }
            }
        }
    }

    public void mousePressed( java.awt.event.MouseEvent evt) {
        if ( active == false) {
            return;
        }
        this.state = StatePressed;
        repaint();
    }

    public void mouseEntered( java.awt.event.MouseEvent evt) {
        if ( active == false) {
            return;
        }
        this.state = StateHighlight;
        repaint();
    }

    public void mouseExited( java.awt.event.MouseEvent evt) {
        if ( active == false) {
            return;
        }
        this.state = StateNormal;
        repaint();
    }

    public void mouseMoved( java.awt.event.MouseEvent evt) {
    }

    public void mouseDragged( java.awt.event.MouseEvent evt) {
    }

    /**
     * Unlike the other handlers this ignores active, passing each click on to every registered
     * mouse listener.
     */
    public void mouseClicked( java.awt.event.MouseEvent evt) {
        if ( (mlisteners != null) && (mlisteners.isEmpty() == false) ) {
            java.awt.event.MouseListener l;
            synchronized ( mlisteners) {
                java.util.Enumeration e = mlisteners.elements();
                while ( e.hasMoreElements() ) {
                    l = (java.awt.event.MouseListener) e.nextElement();
                    l.mouseClicked( evt);
                }
            }
        }
    }

    /**
     * Values of state; paint selects the bevel colors by them.
     */
    static final byte StateNormal = 0;
    static final byte StateHighlight = 1;
    static final byte StatePressed = 2;

}
