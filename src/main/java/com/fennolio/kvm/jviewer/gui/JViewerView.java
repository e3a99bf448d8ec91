/*
 * Shows the remote console's framebuffer image and forwards local keyboard and mouse input to the
 * remote host as USB reports through the application's KVMClient. setRCView sizes the component
 * and has prepareBufImage build a BufferedImage whose pixel type follows the color mode;
 * imageMemory and imageMemory_ByteArray expose its live pixel array. The key listener, attached by
 * addKMListeners, turns presses and releases into keyboard reports, while the mouse listener is
 * attached only while USBsyncCursor(true) redirection runs. The listeners share lastX/lastY,
 * m_bMouseWasOut and the Ctrl/Alt flags, which the focus listener uses to release modifiers when
 * focus is lost.
 */
package com.fennolio.kvm.jviewer.gui;

import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.hid.KMEncode;
import com.fennolio.kvm.jviewer.hid.KVMClient;
import com.fennolio.kvm.jviewer.kvmpkts.USBKeyboardRep;
import com.fennolio.kvm.jviewer.kvmpkts.USBMouseRep;
import com.fennolio.kvm.jviewer.video.ColorTable;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/** 
 Class JViewerView is the Remote Console View Component
 This class defines the Remote Console - UI Display area alone.
 */


public class JViewerView extends JComponent {

    /**
     * Owning application, used for the KVMClient, the menu and error dialogs; only prepareBufImage
     * checks it for null, and every listener dereferences it directly.
     */
    JViewerApp app;

    public static final int DEFAULT_VIEW_WIDTH = 1024;
    public static final int DEFAULT_VIEW_HEIGHT = 768;
    
    private static final int REL_MOUSE_MIN_WND_WIDTH = 200;
    private static final int REL_MOUSE_MIN_WND_HEIGHT = 200;

    /**
     * Used by send_linux_mouse_mode_report: moves with |dx|+|dy| under ACCEL_THRESHOLD are sent
     * unchanged, and larger ones are divided by MOUSE_ACCELERATION.
     */
    private static final int  MOUSE_ACCELERATION = 2;
    private static final int  ACCEL_THRESHOLD = 4;

    /**
     * Full view and image size in pixels; these are also passed with every mouse report.
     */
    private int m_width;
    private int m_height;
    /**
     * Area that accepts mouse input; it equals the view size except that a height of 608 becomes
     * 600.
     */
    private int m_act_width;
    private int m_act_height;

    /**
     * Framebuffer that paint copies from; null until the constructor's setRCView, and replaced
     * whenever prepareBufImage is given a supported mode.
     */
    private BufferedImage m_image = null;

    private int m_mousePrevX = 0;
    private int m_mousePrevY = 0;
    
    private KMEncode m_keyCoder;

    /**
     * Created once in the constructor but attached only while redirection runs; the double-click
     * listener stays attached throughout.
     */
    RCMouseListener m_mouseListener;
    RCKeyListener m_keyListener;
    public  static final boolean   m_isG4 = true;
    
    /**
     * One report object of each kind is refilled by set() before every send, so a report's
     * contents last only until the next set().
     */
    private USBKeyboardRep m_USBKeyRep ;
    private USBMouseRep    m_USBMouseRep;
    /**
     * Starts as INVALID_MOUSE_MODE, so USBsyncCursor refuses to start redirection until
     * SetUSBMouseMode supplies another mode.
     */
    private byte           m_USBMouseMode = USBMouseRep.INVALID_MOUSE_MODE;
    /**
     * Last pointer position in component coordinates, the base for relative deltas in RELATIVE and
     * OTHER modes; -1 until the first resync or seeding.
     */
    private int lastX=-1,lastY=-1;
    
    /**
     * 8 selects a 16-bit 5-5-5 RGB image; 9, 10, 3 and 2 select byte-indexed images; see
     * prepareBufImage.
     */
    public  byte m_current_color_mode = 8;
    
    /**
     * Record which side's Ctrl or Alt was seen held, so focusLost can send matching releases; the
     * Ctrl flags are cleared by keyReleased and focusLost, the Alt flags only by focusLost.
     */
    private boolean m_bLeftCtrlDown   = false;
    private boolean m_bRightCtrlDown  = false;
    private boolean m_bLeftAltDown    = false;
    private boolean m_bRightAltDown   = false;
    /**
     * m_bMouseRedirRunning is true while m_mouseListener is attached; m_bMouseWasOut makes the
     * next relative-mode move resync instead of sending a delta.
     */
    private boolean m_bMouseRedirRunning = false;
    private boolean m_bMouseWasOut = true;
    
    /**
     * setRCView runs before the listeners exist and builds the first image. Disabling focus
     * traversal keys lets Tab reach keyPressed and go to the remote host instead of moving focus.
     * The key listener is created here but not attached until addKMListeners is called.
     */
    public JViewerView (int width, int height, JViewerApp V) {

        app = V;
        setRCView(width,height, m_current_color_mode);
        m_USBKeyRep  = new USBKeyboardRep();
        m_USBMouseRep = new USBMouseRep();
        m_mouseListener = new RCMouseListener();
        m_keyListener = new RCKeyListener();
        this.setFocusable(true);
        this.setFocusTraversalKeysEnabled(false);
        this.addFocusListener( new RCFocusListener());
        this.addMouseListener(new RCDoubleClickListener());
    }

    /**
     * Attaches keyboard forwarding only; mouse forwarding is attached by USBsyncCursor. Pair each
     * call with removeKMListeners.
     */
    public void addKMListeners ()
    {
        addKeyListener(m_keyListener);
    }

    public void removeKMListeners ()
    {
        removeKeyListener(m_keyListener);
    }
    
    /**
     * While disabled, both listeners stay attached but consume events without sending. The
     * double-click listener has its own flag that is not set here, so a double click can still
     * start redirection.
     */
    public void  DisableKMListeners ( boolean bDisable) 
    {
        m_mouseListener.DisableEvents(bDisable);
        m_keyListener.DisableEvents(bDisable);
    }
    
    /**
     * Get the internal Screen image Pixel array.
     */
    public short[] imageMemory ()
    {
        // Returns the live short array only when the image is the 5-5-5 RGB type (mode 8); writes
        // to it change the displayed image directly. Indexed modes return null.
        DataBuffer data = m_image.getRaster().getDataBuffer();

        if (data instanceof DataBufferUShort)
            return ((DataBufferUShort)data).getData();
        return null;
    }

    /**
     * Get the internal Screen Image Pixel array.
     */
    public byte[] imageMemory_ByteArray ()
    {
        // Byte counterpart of imageMemory: it returns the live array for the indexed modes 9, 10,
        // 3 and 2, and null for mode 8.
        DataBuffer data = m_image.getRaster().getDataBuffer();

        if ( data instanceof DataBufferByte ) 
            return ((DataBufferByte)data).getData();

        return null;
    }

    /**
     * Retreive the Current view width.
     */
    public int viewWidth () {
        return m_width;
    }
    /**
     * Retreive the Current view height.
     */
    public int viewHeight () {
        return m_height;
    }

    /**
     * Sets the view resolution and color mode and rebuilds the image buffer.
     * Setting the resolution in this component doesn't change the resolution of the 
     * Remote Server Video.
     */
    public void setRCView(int width,int height, byte color_mode) {
        // Every call creates a new image, so arrays obtained earlier from imageMemory belong to
        // the discarded image. Example: 800x608 gives an 800x608 image, but clicks and moves at y
        // of 600 or more are ignored.
        m_width = width;
        m_act_width = width;
        m_height = height;
        m_act_height = height;
        if (m_act_height == 608)
        {
       	  m_act_height = 600;
        }

        m_current_color_mode = color_mode;
        Debug.out.println ("View - width: " + m_width + " height: " + m_height);
        // Setting the preferred and maximum sizes as well keeps layout managers from sizing the
        // component away from the remote resolution.
        setSize(width,height);
        setPreferredSize(new Dimension(width, height));
        setMaximumSize(new Dimension(width, height));
        prepareBufImage();
    }

    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Local Paint of the View component.
     * This calls the image copy to display with proper width and height
     */
    public void paint(Graphics g) {
        try {
            // Only the part of the view inside the clip is copied, and getSubimage shares the
            // raster instead of copying pixels. A null clip, a null image or an empty intersection
            // throws inside the try, and nothing is drawn.
            Rectangle dest = new Rectangle(0,0,m_width,m_height);
            dest = dest.intersection (g.getClipBounds());
            g.drawImage (m_image.getSubimage(dest.x, dest.y, dest.width, dest.height),
                    dest.x, dest.y, null);
        }
        catch (Exception e) {}
    }
    
    /**
     * A null cursor makes the component use its parent's cursor. Hiding installs a fully
     * transparent 32x32 image, because AWT has no built-in invisible cursor.
     */
    public void ShowCursor(boolean bShowCursor)
    {
        if ( bShowCursor)
            setCursor(null);
        else {
          //Transparent 32 x 32 pixel cursor image.
          BufferedImage cursorImg = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB_PRE);

          // Create a new blank cursor.
          Cursor blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(
            cursorImg, new Point(0, 0), "Invisible Cursor");

          // Set the blank cursor to this view.
          setCursor(blankCursor);
        }
    }
    
    public void SetUSBMouseMode (byte mouse_mode)
    {
        m_USBMouseMode = mouse_mode;
    }
    
    public byte GetUSBMouseMode ()
    {
        return m_USBMouseMode;
    }

   /**
    * Sends a move of (-width, -height) to push the remote pointer into its top-left corner, then
    * the local pointer's offset from the view origin, so both pointers line up. Example, 1024x768:
    * x splits into eight 126-unit chunks and 16, y into six chunks and 12, so the loop sends nine
    * chunks, the last two with y 0.
    */
   private void mouse_resync_linux_mode ( int mxpos, int mypos )
   {
       m_mouseListener.splitandsend( -m_width,-m_height, true );
       java.awt.PointerInfo mInfo = java.awt.MouseInfo.getPointerInfo();
       Point location = mInfo.getLocation();
       SwingUtilities.convertPointFromScreen(location, this);
       lastX= (int)location.getX();
       lastY = (int)location.getY();
       m_mouseListener.splitandsend( lastX, lastY, true );

   }

    /**
     * Starting is a no-op if redirection already runs, and fails with an error dialog while the
     * mode is invalid. Relative mode sets the resync flag, other mode seeds lastX/lastY, and
     * absolute mode needs no preparation. Stopping detaches the listener and sets m_bMouseWasOut,
     * so a later relative start resyncs.
     */
    public boolean USBsyncCursor (boolean bSyncCursor)
    {
        if (bSyncCursor)
        {
            if ( m_bMouseRedirRunning)
                return true;
            
            if ( m_USBMouseMode == USBMouseRep.INVALID_MOUSE_MODE)
            {
                app.generalErrorMessage(LocaleStrings.GetString("E_2_JVIEW"));              
                return false;
            }                
            else if (m_USBMouseMode == USBMouseRep.RELATIVE_MOUSE_MODE)
            {
                m_bMouseWasOut = true;
            }
            else if (m_USBMouseMode == USBMouseRep.OTHER_MOUSE_MODE)
            {
               // Other mode sends raw deltas from lastX/lastY with no resync, so seeding them with
               // the current pointer keeps the first delta from covering the pointer's whole
               // offset in the view.
               java.awt.PointerInfo mInfo = java.awt.MouseInfo.getPointerInfo();
               Point locScreen = mInfo.getLocation();
               SwingUtilities.convertPointFromScreen(locScreen, this);
               lastX = (int)locScreen.getX();
               lastY = (int)locScreen.getY();
            }  
            addMouseListener(m_mouseListener);
            addMouseMotionListener(m_mouseListener);
            m_bMouseRedirRunning = true;
        }
        else
        {
            removeMouseListener(m_mouseListener);
            removeMouseMotionListener(m_mouseListener);
            m_bMouseRedirRunning = false;
            m_bMouseWasOut = true;
        }
        return true;
    }

    // get the image data (Screen grab)
    public BufferedImage GetRedirImage()
    {   
        // Returns the live buffer, not a copy; a later setRCView or clearBuffer replaces it, so a
        // holder keeps the old image.
        return m_image;
    }
    
    private void prepareBufImage ()
    {
        // For any mode other than 8, 9, 10, 3 or 2, an error dialog is shown and m_image keeps its
        // previous object. The menu is told the mode in every case.
        if (m_current_color_mode == 8)
        {
            m_image = new BufferedImage(m_width,m_height, BufferedImage.TYPE_USHORT_555_RGB);
        }
        else if (m_current_color_mode == 9) 
        {
            m_image = new BufferedImage(m_width,m_height, BufferedImage.TYPE_BYTE_INDEXED, ColorTable.get7BitDirectIndexColorModel());
        }
        else if (m_current_color_mode == 10)
        {
            m_image = new BufferedImage(m_width,m_height, BufferedImage.TYPE_BYTE_INDEXED, ColorTable.get4BitPaletteIndexColorModel());
        }
        else if (m_current_color_mode == 3)
        {
            m_image = new BufferedImage(m_width,m_height, BufferedImage.TYPE_BYTE_INDEXED, ColorTable.get4BitGreyIndexColorModel());
        }
        else if (m_current_color_mode == 2)
        {
            m_image = new BufferedImage(m_width,m_height, BufferedImage.TYPE_BYTE_INDEXED, ColorTable.get3BitGreyIndexColorModel());
        }
        else 
        {
            JOptionPane.showMessageDialog(this, LocaleStrings.GetString("E_8_JVIEW"), LocaleStrings.GetString("A_1_GLOBAL"), JOptionPane.ERROR_MESSAGE);
        }
        if (app != null)
        {
            app.getJVMenu().notifyColorMode(m_current_color_mode);
        }
    }
   
    /**
     * Sends the DVO Command  
     */
    public void sendDVO()
    {
        // Char literals are used as key codes: 'D' equals VK_D and '\n' equals VK_ENTER, each sent
        // as a press at location 1 (KEY_LOCATION_STANDARD).
        KVMClient kvm = app.getKVMClient();
        m_USBKeyRep.set( 'D', 1, true );
        kvm.sendKMMessage(m_USBKeyRep);
        m_USBKeyRep.set( 'V', 1, true );
        kvm.sendKMMessage(m_USBKeyRep);
        m_USBKeyRep.set( 'O', 1, true );
        kvm.sendKMMessage(m_USBKeyRep);
        m_USBKeyRep.set( '\n', 1, true );
        kvm.sendKMMessage(m_USBKeyRep);
    }

    private void wait100ms()
    {
        try {
            Thread.sleep( 100);
        } catch (InterruptedException e) {
        }        
    }

    /**
     * Rebuilds the image at the current size and mode, so every pixel starts at zero. The null
     * check skips this before the first image exists.
     */
    public void clearBuffer()
    {
        if (m_image != null)
        {
            prepareBufImage();
        }
    }
    
    /**
     * A press is checked in this order: disabled, Windows key dropped, lock keys turned into an
     * LED sync, Alt shortcuts handled locally, Ctrl/Alt side recorded, then the key report is
     * sent.
     */
    class RCKeyListener extends KeyAdapter {
        private boolean m_bDisable = false;
        public void DisableEvents ( boolean bDisable)
        {
            m_bDisable = bDisable;
        }
        public void keyPressed (KeyEvent e) {

            
            if (m_bDisable)
            {
                e.consume();
                return;
            }

            KVMClient kvm = app.getKVMClient();
            
            if ( e.getKeyCode() == KeyEvent.VK_WINDOWS)
            {
                e.consume();
                return;
            }


            // Lock keys are never sent as key presses; instead an LED sync packet is sent, built
            // from the keyboard report's current modifiers.
            if ( e.getKeyCode() == KeyEvent.VK_NUM_LOCK || e.getKeyCode() == KeyEvent.VK_CAPS_LOCK ||
                 e.getKeyCode() == KeyEvent.VK_SCROLL_LOCK)
            {
               kvm.send_keybd_led_sync_pkt( m_USBKeyRep.getModifiers() );
               e.consume();
               return;
            }            
            // Unless full keyboard mode is on, any press with Alt held stays local. In full
            // screen, Alt+F leaves full screen, Alt+M toggles mouse redirection and Alt+C toggles
            // the cursor, and the event is consumed. Outside full screen, the event returns
            // unconsumed for other listeners.
            if (app.m_FullKeyboard == false && (e.getModifiersEx()&KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK)
            {
               if (app.isFullScreenMode())
               {
                  if ( e.getKeyCode() == KeyEvent.VK_F )
                  {
                    app.OnVideoFullScreen(false);
                  }
                  else if ( e.getKeyCode() == KeyEvent.VK_M )
                  {
                    // The toggle is decided from this view's own redirection flag, not the
                    // application's.
                    if ( m_bMouseRedirRunning)
                        app.OnUSBMouseSyncCursor(false);
                    else
                        app.OnUSBMouseSyncCursor(true);
                   }
                   else if ( e.getKeyCode() == KeyEvent.VK_C )
                   {
                        // The menu is notified with the opposite of the value passed to
                        // OnShowCursor.
                        if ( app.showCursor == true )
                        {
                          app.OnShowCursor (false);
                          app.getJVMenu().notifyShowCursor(true);
                        }
                        else
                        {
                          app.OnShowCursor (true);  
                          app.getJVMenu().notifyShowCursor(false);
                        }
                   }
                   e.consume();
                 }
                 return;
             }

            // The side is taken from the current key's location while the modifier mask is set.
            // Left Ctrl sets the left flag, but pressing A with Ctrl held has location STANDARD,
            // so it sets the right flag.
            if ((e.getModifiersEx()& KeyEvent.CTRL_DOWN_MASK)== KeyEvent.CTRL_DOWN_MASK)
            {
                if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_LEFT)
                    m_bLeftCtrlDown = true;
                else
                    m_bRightCtrlDown = true;
            }
            if ((e.getModifiersEx()& KeyEvent.ALT_DOWN_MASK)== KeyEvent.ALT_DOWN_MASK)
            {
                if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_LEFT)
                    m_bLeftAltDown = true;
                else
                    m_bRightAltDown = true;
            }
            if (e.getKeyCode() == KeyEvent.VK_F1 )
            {
            }
            // The key code and location are encoded inside USBKeyboardRep; true marks a press.
            m_USBKeyRep.set( e.getKeyCode (), e.getKeyLocation(), true );
            
            kvm.sendKMMessage(m_USBKeyRep);
            e.consume();

        }

        public void keyReleased (KeyEvent e) {

            if (m_bDisable)
            {
                e.consume();
                return;
            }

            KVMClient kvm = app.getKVMClient();

            // Alt-held releases are dropped under the same condition as presses. Windows and
            // lock-key releases are not filtered here and are forwarded.
            if (app.m_FullKeyboard == false && ( e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK ) == KeyEvent.ALT_DOWN_MASK )
            {
                return;
            }
            
            if (( e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK ) == KeyEvent.CTRL_DOWN_MASK )
            {
                if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_LEFT)
                    m_bLeftCtrlDown = false;
                else
                    m_bRightCtrlDown = false;
            }
            
            m_USBKeyRep.set( e.getKeyCode (), e.getKeyLocation(), false);
            kvm.sendKMMessage(m_USBKeyRep);
            e.consume();
        }
    }

    
    /**
     * A double click anywhere on the view starts mouse redirection through the application when it
     * is not already running.
     */
    class RCDoubleClickListener extends MouseInputAdapter
    {
        private boolean m_bDisable = false;
        public void DisableEvents ( boolean bDisable)
        {
            m_bDisable = bDisable;
        }
        public void StartMouseRedirectionOnDblClick()
        {
        }

        public void mouseClicked (MouseEvent e) {
            if (m_bDisable)
            {
                e.consume();
                return;
            }
            
            if(e.getClickCount()==2)
            {
                if(!m_bMouseRedirRunning)
                {
                    Debug.out.println("Double click");
                    app.OnUSBMouseSyncCursor(true);
                }
            }
        }
    }
    
    /**
     * Releases that happen after focus moves away never reach keyReleased, for example the Alt of
     * an Alt+Tab. So each side of Ctrl and Alt recorded as down gets a release report here, and
     * its flag is cleared.
     */
    class RCFocusListener extends FocusAdapter
    {
        public void focusGained(FocusEvent e) {
        }
        @Override
        public void focusLost(FocusEvent e) {
            if(m_bLeftCtrlDown)
            {
                KVMClient kvm = app.getKVMClient();
                m_USBKeyRep.set( KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, false);
                kvm.sendKMMessage(m_USBKeyRep);
                m_bLeftCtrlDown=false;
            }
            if(m_bRightCtrlDown)
            {
                KVMClient kvm = app.getKVMClient();
                m_USBKeyRep.set( KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_RIGHT, false);
                kvm.sendKMMessage(m_USBKeyRep);
                m_bRightCtrlDown=false;
            }
            if(m_bLeftAltDown)
            {
                KVMClient kvm = app.getKVMClient();
                m_USBKeyRep.set( KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false);
                kvm.sendKMMessage(m_USBKeyRep);
                m_bLeftAltDown=false;
            }
            if(m_bRightAltDown)
            {
                KVMClient kvm = app.getKVMClient();
                m_USBKeyRep.set( KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_RIGHT, false);
                kvm.sendKMMessage(m_USBKeyRep);
                m_bRightAltDown=false;
            }
        }
        
    }
    /**
     * Keeps the held buttons as a bit mask and turns pointer events into reports according to the
     * outer view's mouse mode.
     */
    class RCMouseListener extends MouseInputAdapter  {

        public static final byte MOUSE_MOVE = 0x00;
        public static final byte LBUTTON_DOWN = 0x01;
        public static final byte RBUTTON_DOWN = 0x02;
        public static final byte MBUTTON_DOWN = 0x04;
        /**
         * Persists across events: pressing left then right gives 0x03, and releasing left gives
         * 0x02.
         */
        private byte  m_btnStatus = MOUSE_MOVE;
        private boolean m_bDisable = false;
        public void DisableEvents ( boolean bDisable)
        {
            m_bDisable = bDisable;
        }
        
        public void mousePressed (MouseEvent e) {
            
            // Focus is requested before the disable check, so a click gives the view keyboard
            // focus even while input is disabled.
            e.getComponent().requestFocusInWindow();
            int mx = e.getX();
            int my = e.getY();
            
            // The coordinates are only used for the active-area check; button reports carry no
            // position.
            if (mx < 0)
                mx = 0;
            if (my < 0)
                my = 0;
            
            if (m_bDisable)
            {
                e.consume();
                return;
            }
            
            // Buttons other than the three standard ones return without changing the mask or
            // sending anything.
            switch (e.getButton()) {

 		case MouseEvent.BUTTON1:
                    m_btnStatus = (byte)(m_btnStatus | LBUTTON_DOWN);
                    break;
 		case MouseEvent.BUTTON2:
                    m_btnStatus = (byte)(m_btnStatus | MBUTTON_DOWN);
                    break;
 		case MouseEvent.BUTTON3:
                    m_btnStatus = (byte)(m_btnStatus | RBUTTON_DOWN);
                    break;
 		default:
                    return;
            }

            // A press outside the active area still updates the mask but sends no report, for
            // example at y 604 in an 800x608 view.
            if (mx >= m_act_width || my >= m_act_height)
                return;
            
            KVMClient kvm = app.getKVMClient();
            // Button reports carry zero movement; in absolute mode the position comes from move
            // reports.
            m_USBMouseRep.set( m_btnStatus,0,0, m_USBMouseMode,m_width,m_height);
            kvm.sendKMMessage(m_USBMouseRep);

        }

        public void mouseReleased (MouseEvent e) {

            int mx = e.getX();
            int my = e.getY();
            
            if (mx < 0)
                mx = 0;
            if (my < 0)
                my = 0;
            
            if (m_bDisable)
            {
                e.consume();
                return;
            }
            switch (e.getButton()) {

 		case MouseEvent.BUTTON1:
                    // The compound &= clears one bit and casts back to byte implicitly.
                    m_btnStatus &= ~LBUTTON_DOWN;
                    break;
 		case MouseEvent.BUTTON2:
                    m_btnStatus &= ~MBUTTON_DOWN;
                    break;
 		case MouseEvent.BUTTON3:
                    m_btnStatus &= ~RBUTTON_DOWN;
                    break;
 		default:
                    return;
            }
            
            if (mx >= m_act_width || my >= m_act_height)
                return;
            
            KVMClient kvm = app.getKVMClient();
            m_USBMouseRep.set( m_btnStatus, 0, 0, m_USBMouseMode,m_width,m_height);
            kvm.sendKMMessage(m_USBMouseRep);

        }

        private Point calculateCenter()
        {
            Dimension appcompSize = getTopLevelAncestor().getSize();
            return new Point( (int) (appcompSize.width / 2), (int) (appcompSize.height / 2));
        }
        
        /**
         * Absolute mode sends the clamped position when it lies inside the active area. Relative
         * mode marks the pointer as out when it leaves the area, and the first move back triggers
         * a resync because lastX/lastY are stale. Other mode sends plain deltas with no
         * acceleration.
         */
        public void mouseMoved (MouseEvent e) {
            if (m_bDisable)
            {
                e.consume();
                return;
            }

            int mx = (int) e.getX();
            int my = (int) e.getY();

            
            if (mx < 0)
                mx = 0;
            if (my < 0)
                my = 0;
            
            if (m_USBMouseMode == USBMouseRep.ABSOLUTE_MOUSE_MODE)
            {
                if (mx < m_act_width && my < m_act_height)
                {
                    KVMClient kvm = app.getKVMClient();
                    m_USBMouseRep.set( MOUSE_MOVE, mx, my, m_USBMouseMode,m_width,m_height);
                    kvm.sendKMMessage(m_USBMouseRep);
                }
            }
            else if (m_USBMouseMode == USBMouseRep.RELATIVE_MOUSE_MODE)
            {
            	if (mx >= m_act_width || my >= m_act_height)
                {
                   m_bMouseWasOut = true;
                   return;
                }
                if (m_bMouseWasOut)
                {
                    mouse_resync_linux_mode(mx, my);
                    m_bMouseWasOut = false;
                    return;
                }    
                // Example: lastX 100 and mx 105 give (5,0); send_linux_mouse_mode_report sends
                // (2,0) twice and then (1,0).
                splitandsend(mx-lastX,my-lastY, true);
            	lastX = mx; lastY = my;

            }
            else // (m_USBMouseMode == USBMouseRep.OTHER_MOUSE_MODE)
            {
            	if (mx >= m_act_width || my >= m_act_height)
            		return;
            	
                splitandsend(mx-lastX,my-lastY, false);
            	lastX = mx; lastY = my;

            }
        }

        public void mouseDragged (MouseEvent e) {
            if (m_bDisable)
            {
                e.consume();
                return;
            }
            // The left bit is set again from the event's modifiers, so a drag whose press this
            // listener never saw still reports the button held.
            if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK)
                m_btnStatus = (byte)(m_btnStatus | LBUTTON_DOWN);

            int mx = (int) e.getX();
            int my = (int) e.getY();

            if (mx < 0)
                mx = 0;
            if (my < 0)
                my = 0;

            if (m_USBMouseMode == USBMouseRep.ABSOLUTE_MOUSE_MODE)
            {
                if (mx < m_act_width && my < m_act_height)
                {
                    KVMClient kvm = app.getKVMClient();
                    // Unlike mouseMoved, drag reports in absolute mode carry the current button
                    // mask with the position.
                    m_USBMouseRep.set( m_btnStatus, (int) mx, (int)my, m_USBMouseMode, m_width, m_height);
                    kvm.sendKMMessage(m_USBMouseRep);
                }
            }
            else if (m_USBMouseMode == USBMouseRep.RELATIVE_MOUSE_MODE)
            {
            	if (mx >= m_act_width || my >= m_act_height)
                {
                   m_bMouseWasOut = true;
                   return;
                }
                if (m_bMouseWasOut)
                {
                    mouse_resync_linux_mode(mx, my);
                    m_bMouseWasOut = false;
                    return;
                }    
                splitandsend(mx-lastX,my-lastY, true);
            	lastX = mx; lastY = my;
            }
            else // (m_USBMouseMode == USBMouseRep.OTHER_MOUSE_MODE)
            {
            	if (mx >= m_act_width || my >= m_act_height)
            		return;
            	
                splitandsend(mx-lastX,my-lastY, false);
            	lastX = mx; lastY = my;
            }
        }

        /**
         * Pointing at the view gives it keyboard focus, so typing goes to the remote host without
         * a click.
         */
        public void mouseEntered (MouseEvent e) {
            e.getComponent().requestFocusInWindow();
        }

        /**
         * Setting the flag makes the next relative-mode move resync instead of sending a delta
         * across the gap.
         */
        public void mouseExited (MouseEvent e) {

            m_bMouseWasOut = true;
        }

        // Splits a movement into reports of at most 126 units per axis.
        public void splitandsend(int deviationX,int deviationY, boolean linuxmode)
        {
            int signx,signy, sx, sy;
            signx = deviationX >= 0 ? 1:-1; 
            signy = deviationY >= 0 ? 1:-1; 
            sx = Math.abs(deviationX);
            sy = Math.abs(deviationY);
            do
            {
                int tx = sx > 126 ? 126 : sx ;
                int ty = sy > 126 ? 126 : sy ;

                sx -= tx;
                sy -= ty;

                if (linuxmode)
                {
                    send_linux_mouse_mode_report(tx*signx, ty*signy);
                }
                else
                {
                    KVMClient kvm = app.getKVMClient();
                    m_USBMouseRep.set( m_btnStatus, tx*signx, ty*signy, m_USBMouseMode,m_width,m_height);
                    kvm.sendKMMessage(m_USBMouseRep);
                }
            } while (sx > 0 || sy > 0);
        }
        
        /**
         * Absolute-value helpers; the float overload serves the interpolation loop in
         * send_linux_mouse_mode_report.
         */
        private int ABS ( int val)
	{
		return ((val<0)?-val:val);
	}

	private float ABS( float val)
	{
		return ((val<0)?-val:val);
	}
        
        /**
         * Sends one relative report with the current button mask.
         */
        private void sendto_linux_target(int delta_x,int delta_y)
        {
            KVMClient kvm = app.getKVMClient();
            m_USBMouseRep.set( m_btnStatus, delta_x, delta_y, m_USBMouseMode,m_width,m_height);
            kvm.sendKMMessage(m_USBMouseRep);
        }

	/**
	 * Moves under the threshold are sent unchanged. Otherwise the quotient by MOUSE_ACCELERATION
	 * is sent MOUSE_ACCELERATION times if small, or once if not, and the remainder follows.
	 * Example (20,0): quotient (10,0) has sum 10, so only (10,0) is sent.
	 */
	private int send_linux_mouse_mode_report(int x,int y)
	{
		int delta_x = x;
		int delta_y = y;
		
		if ((ABS(delta_x) + ABS(delta_y)) < ACCEL_THRESHOLD)
		{
		  sendto_linux_target(delta_x,delta_y);
		  return (0);
		}
		
		int div_x,div_y;
		// Integer division truncates toward zero: -5 gives -2 with remainder -1, so quotient and
		// remainder keep the sign of the move.
		div_x = delta_x / MOUSE_ACCELERATION;
		div_y = delta_y / MOUSE_ACCELERATION;
		
		if ( div_x != 0 || div_y != 0)
		{
			if ((ABS(div_x) + ABS(div_y)) < ACCEL_THRESHOLD)
		    {	
				int i;
				for ( i =0 ; i < MOUSE_ACCELERATION; i++ )
			          sendto_linux_target(div_x,div_y);
		    }
			else		
		    	sendto_linux_target(div_x,div_y);
		}
		
		int rem_x, rem_y;

		// With MOUSE_ACCELERATION of 2, each remainder is -1, 0 or 1, so their sum stays under
		// ACCEL_THRESHOLD and they are sent directly.
		rem_x = delta_x % MOUSE_ACCELERATION;
		rem_y = delta_y % MOUSE_ACCELERATION;

		if ( rem_x != 0 || rem_y != 0)
		{
	            if ((ABS(rem_x) + ABS(rem_y)) < ACCEL_THRESHOLD)
		        sendto_linux_target(rem_x,rem_y);
	            else
	            {
	            	float  inc_x,inc_y;
			// The interpolation walks toward the remainder in steps whose |x|+|y| is
			// MOUSE_ACCELERATION + 1. Each step sends the whole units gained since the last
			// truncated total.
			float divisor = (ABS(rem_x) + ABS(rem_y)) / (float) (MOUSE_ACCELERATION + 1);
			inc_x = rem_x/ divisor;
			inc_y =  rem_y / divisor;
			
	               float pos_x =0 ,pos_y = 0;
		       int total_x =0 , total_y =0;
		       int delta_pos_x =0 , delta_pos_y =0;
		       while ( ABS(pos_x) < ABS(rem_x) || ABS(pos_y) < ABS(rem_y))
		       {
			   pos_x += inc_x;
			   pos_y += inc_y;
			   delta_pos_x =(int) (pos_x - total_x);
			   delta_pos_y = (int)(pos_y - total_y);

			   sendto_linux_target(delta_pos_x,delta_pos_y);
				
				total_x = (int) pos_x;
				total_y = (int) pos_y;
		      }
	            }
			
		}
		return 0 ;

	}
    }
    

}
