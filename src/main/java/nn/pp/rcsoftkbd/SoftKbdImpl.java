/*
 * Draws an on-screen keyboard on an AWT canvas and turns mouse presses and hardware key events
 * into calls on a KeyEventHandler. init registers the listeners, picks the mapping for the
 * handler's current layout and calls setLayout, which builds one Key per KeyDef on a 17-pixel
 * grid. Drawing is lazy: callers queue Keys in keystopaint, set changed and call repaint, and
 * update paints only the queued keys of the current page into an off-screen image before copying
 * that image to the screen. The sync object guards the queue and the image between the AWT thread
 * and callers such as changeModifier. The component can be shown inside a Dialog or a Panel, each
 * created once and reused.
 */
package nn.pp.rcsoftkbd;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import nn.pp.rckbd.KbdFactory;
import nn.pp.rckbd.KbdLayout;
import nn.pp.rckbd.KeyDef;
import nn.pp.rckbd.KeyEventHandler;
import nn.pp.rckbd.KeyTranslator;
import nn.pp.rckbd.SoftKbd;

/**
 * Canvas that is its own mouse listener and image observer; the mouse listeners are only
 * registered when init is called with interactive set.
 */
public class SoftKbdImpl
	extends Canvas 
	implements SoftKbd,
			   java.awt.image.ImageObserver,
	           java.awt.event.MouseListener,
	           java.awt.event.MouseMotionListener
	{
	public static final boolean debug = false;

	/**
	 * Grid cell size in pixels; setLayout multiplies KeyDef grid positions and sizes by these, so
	 * a key with size_x 2 is 34 pixels wide.
	 */
	public static final int MINIMUMTASTENBREITE = 17;
	public static final int MINIMUMTASTENHOEHE  = 17;
	/**
	 * Graphics of backgrd, recreated together with it in update.
	 */
	private Graphics backgraf;
	/**
	 * Image strip for the current modifier; paintkeys cuts single key pictures out of it using the
	 * mapping's x positions.
	 */
	private Image keyimage = null;
	/**
	 * Lock shared by update, repaintAll and changeModifier so the paint queue and the background
	 * image are not changed during a paint pass.
	 */
	private Object sync = new Object();

    /**
     *  Background.
     */
    private Image backgrd;

	private int gitterbreite;
	private int gitterhoehe;

	/***************************************************************/
	/***************************************************************/

	private Key lastkey;
	/**
	 * Key found under the pointer by the latest move or drag, or null when the pointer is over no
	 * key of the current page; presses and releases are ignored while it is null.
	 */
	private Key newkey;
    
	/**
	 *  Alle Tasten der Tastatur.
	 */	
	private Key[] tastenfeld;

	/**
	 * Highest page number in the layout; the page key cycles actualpage from 0 up to this value.
	 */
	private byte maxpage=0;
	private byte actualpage=0;

	/**
	 * Returned as both preferred and minimum size; stays 0 by 0 until setLayout runs.
	 */
	private java.awt.Dimension mysize;

	private KeyEventHandler evthandler;

	private KbdMapping actualmapping;

	/**
	 *  Ja, wir muessen uns neu zeichnen.
	 */
	private boolean changed = true;

	/**
	 * Set by setLayout so the next update builds a fresh background image of the new size.
	 */
	private boolean layoutHasChanged = false;

	/**
	 * Keys waiting to be drawn; paintkeys empties it after each pass, so a drawn key stays on the
	 * background image until queued again.
	 */
	private java.util.Vector keystopaint;



	private Color darklinecolor = new Color (130,130,130);
	private Font normalfont = new Font ("SansSerif", Font.PLAIN, 12);



	/**
	 *  Hier kommt dann das Layout rein. 
	 */
	private KeyDef[] kbd_layout;

	/***************************************************************/

	private KbdFactory kbd_factory;

	/**
	 * Turns hardware key events into key numbers; replaced for each layout in setLayout.
	 */
	private KeyTranslator keytrans;


	/***************************************************************/

	/**
	 *  Falls wir die SoftKbd als eigenes Fenster anzeigen, 
	 *  Ist das hier das Frame.
	 */
	private Dialog kbdframe = null;
	
	/**
	 *  Falls wir die SoftKbd als Panel einbauen, 
	 *  Ist das hier das Panel.
	 */
	private Panel kbdpanel = null;

	/**
	 *  Name des Boards fuer die Titelzeile.
	 */
	private String boardname;

	private boolean interactive;
	


	/***************************************************************/
	/**
	 *  Constructor, ohne Default-Komponenten aufzubauen;
	 *  das Layout wird erst in init() gesetzt.
	 */
	public SoftKbdImpl() {
		kbd_factory=KbdFactory.getInstance();
		keystopaint=new java.util.Vector();
		// Diese Laenge wird im setLayout() gesetzt.
		mysize=new java.awt.Dimension(0, 0);
	}



    /************************************************************************/

	/**
	 *  Die Parameter und die Komponenten werden hier 
	 *  gleich initialisiert.
	 */
	public void init(KeyEventHandler new_evthandler, java.util.Locale loc, String boardname, boolean interactive)
	{

		// Without interactive the canvas only displays and never reacts to mouse or keyboard.
		if (interactive) 
			{
			addMouseListener(this);
			addMouseMotionListener(this);
			enableEvents (AWTEvent.KEY_EVENT_MASK);
			}
		this.interactive=interactive;

		// Saven
		evthandler = new_evthandler;
		this.boardname=boardname;

		// Actual Mapping holen
		String layout = evthandler.getActualLayout ().getName();
		// The mapping is looked up by layout name and locale; it must be set before setLayout,
		// which reads its locale and map definitions.
		actualmapping = (KbdMapping) kbd_factory.getKbdMapping (layout, loc);

		evthandler.addSoftKbdSupport (this);
		setLayout (evthandler.getActualLayout());
	}



    /************************************************************************/

	public void setLayout (KbdLayout layout)
	{
		// The translator depends on the mapping's locale, so actualmapping must already be set, as
		// init ensures.
		keytrans = kbd_factory.getKeyTranslator (
						layout.getName(),
						actualmapping.getLocale());


		layoutHasChanged = true;

		// Das Layout kommt rein.
		kbd_layout = layout.getKeyDefs ();

		// Groesse der Tastatur rechnen.
		int maxx=0;
		int maxy=0;
		maxpage=0;
		// Computes the bounding box in grid cells; for example a key at pos_x 10 with size_x 2
		// makes maxx at least 12, giving a width of 12 * 17 = 204 pixels.
		for (int i=0; i < kbd_layout.length; i++)
			{
			if (kbd_layout[i].pos_x + kbd_layout[i].size_x > maxx)
				{
				maxx = kbd_layout[i].pos_x + kbd_layout[i].size_x;
				}
			if (kbd_layout[i].pos_y + kbd_layout[i].size_y > maxy)
				{
				maxy = kbd_layout[i].pos_y + kbd_layout[i].size_y;
				}

				if (kbd_layout[i].page > maxpage) 
					{
					maxpage = kbd_layout[i].page;
					}
			}

		// Tastaturgroesse merken.
		gitterbreite = MINIMUMTASTENBREITE;
		gitterhoehe = MINIMUMTASTENHOEHE;


        
		// Tastenfeld-Aufbau
		setSize(gitterbreite*maxx, gitterhoehe*maxy);

		// Kept separately from setSize so the size getters report the layout size even before the
		// component is laid out.
		mysize = new java.awt.Dimension (gitterbreite*maxx, gitterhoehe*maxy);

		tastenfeld = new Key [kbd_layout.length];
		KbdMapping kbdmap = actualmapping;

		boolean menubuttonok=false;
		for (int j=0; j < kbd_layout.length; j++)
			{
			// Each Key starts with its unmodified (SHORTNOP) map definition and gets its pixel
			// size and position from the grid cells.
			tastenfeld[j] = new Key(this, kbd_layout[j],
									kbdmap.getMapDef(new Short(kbd_layout[j].keynr), KeyDef.SHORTNOP),
									new java.awt.Dimension(kbd_layout[j].size_x*gitterbreite, kbd_layout[j].size_y*gitterhoehe),
									new java.awt.Point(kbd_layout[j].pos_x*gitterbreite, kbd_layout[j].pos_y*gitterhoehe));
			}
                    
		// lastkey starts at the first key so the mouse handlers can call contains on it at once;
		// the layout therefore needs at least one key.
		lastkey = tastenfeld[0];
		keyimage = actualmapping.getKeyImg(KeyDef.SHORTNOP);

		// Und nun fuer Repaint sorgen.
		repaintAll();
		// Repacks an existing dialog so its window matches the new keyboard size.
		resetFrame(true);
	}




	/************************************************************************/

	public void setLayout (String layout)
	{
		KbdLayout newkl = kbd_factory.getKbdLayout(layout);
		// The layout objects are compared by reference; when it differs the page is reset to 0 and
		// the handler is reinitialised with it.
		if (evthandler.getActualLayout() != newkl) {
			actualpage=0;
			evthandler.init (newkl);
		}
	}




    /************************************************************************/

	/**
	 *  Setzt ein neues Mapping und setzt die Modifier zurueck.
	 */
	public void setMapping (java.util.Locale locale) 
	{
		String layout = evthandler.getActualLayout ().getName();
		KbdMapping newkm = (KbdMapping) kbd_factory.getKbdMapping (layout, locale);
		// Only a different mapping resets modifiers; the title is refreshed in either case, but
		// the window is not repacked.
		if (actualmapping != newkm) {
			// Das Mapping kommt rein.
			actualmapping=newkm;

			// Modifier-Status reset!
			evthandler.resetAllModifiers();
			// Reassigns the unmodified map definitions and key image of the new mapping to all
			// keys.
			changeModifier(KeyDef.SHORTNOP);
			changed=true;
			repaint();
		}

		resetFrame(false);
	}






	/************************************************************************/

	/**
	 *  Das Zeichen als java.lang.String fuer einen Key.
	 */
	public String getKeyString (Short skeynr, Short modifiers) {
		// Falls back to the unmodified table when the mapping has none for these modifiers;
		// returns null if the key has no map definition there.
		if (!actualmapping.hasMapping (modifiers)) {
			modifiers = KeyDef.SHORTNOP;
		}

		MapDef map=actualmapping.getMapDef(skeynr, modifiers);
		if (map!=null) return map.keychar;
		return null;
	}



    /************************************************************************/

	/**
	 *  Default-Groesse.
	 *
	 *  @return			Groesse der Tastatur.
	 */
	public java.awt.Dimension getPreferredSize ()
	{
		// Returns the stored Dimension itself rather than a copy.
		return mysize;
	}




	/**********************************************************************/

	/**
	 *  Minimum-Groesse.
	 *
	 *  @return			Groesse der Tastatur.
	 */
	public java.awt.Dimension getMinimumSize ()
		{
		return mysize;
		}



	/**********************************************************************/

	/**
	 *  Anzeige als eigenes Fenster.
	 *  Sets the parent-frame too.
	 */
	public java.awt.Window getAsWindow(java.awt.Component parentframe) {
		if (null==kbdframe) {
			// The dialog is built once; later calls return it unchanged whatever parentframe is
			// passed. getFrameOf yields null when no ancestor is a Frame.
			kbdframe = new Dialog(getFrameOf(parentframe));
			kbdframe.setLayout (new BorderLayout());
			kbdframe.add(this);
			kbdframe.pack();
			kbdframe.setResizable (false);
			kbdframe.addWindowListener (
				new WindowAdapter () {
					public void windowClosing (WindowEvent e) {
						// Closing only hides the dialog, so the same window can be shown again
						// later.
						kbdframe.hide();
						}
					});
			resetFrame(true);
			}

		return kbdframe;
	}




	/**********************************************************************/

	/**
	 *  Anzeige als Panel.
	 */
	public Panel getAsPanel() {
		if (kbdpanel==null) {
			kbdpanel = new Panel(new BorderLayout());
			kbdpanel.add(this);
			}
		return kbdpanel;
	}



	/**********************************************************************/

	private Frame getFrameOf(java.awt.Component c) {
		// Walks up the parent chain until a Frame is found, returning null once the top is reached
		// without one.
		while (!(c instanceof Frame)) {
			if (null==(c=c.getParent())) return null;
		}
	return (Frame)c;
	}





    /************************************************************************/
    /************************************************************************/
    /************************************************************************/

	static int bla=0;
    
	/**
	 *  Zeichnet geaenderte Tasten ins Hintergrundbild und
	 *  bringt dieses auf den Schirm.
	 */
	public void update(Graphics g) {
		synchronized(sync) {
			if (changed) {
				// The background is rebuilt on the first paint or after a layout change and
				// cleared to the background colour; otherwise it is kept so keys not queued remain
				// visible.
				if ((backgrd == null) || layoutHasChanged) {
					backgrd = createImage (getSize().width, getSize().height);
					backgraf = backgrd.getGraphics();
					backgraf.setColor (getBackground());
					backgraf.fillRect (0, 0, getSize().width, getSize().height);
					layoutHasChanged = false;
				}
				paintkeys(backgraf);
			}

			//composite g to screen
			g.drawImage (backgrd, 0, 0, null);
			changed=false;
		}
	}



	/**
	 *  Komponente wird angezeigt.
	 */
	public void paint(Graphics g) {
		// Routes full repaints through update so they also use the off-screen image.
		update(g);
	}



	/**
	 * Each key is drawn raised: filled background, white top and left edges, grey bottom and right
	 * edges one pixel inside.
	 */
	public void paintkeys(Graphics graf) {
		int b=0;
		int i=0;

		graf.setFont(normalfont);

		final int fontsize = normalfont.getSize();
		final String fontname = normalfont.getName();
		final int fontstyle = normalfont.getStyle();

		for (int k=0; k<keystopaint.size(); k++) {
			Key taste = (Key)keystopaint.elementAt(k);
			// Queued keys of other pages are dropped without being drawn, since the queue is
			// cleared at the end.
			if (taste.keydef.page==actualpage) {

				b++;

				int x = taste.pos.x;
				int y = taste.pos.y;
				int breite = taste.size.width;
				int hoehe = taste.size.height;
				int endx = x+breite;
				int endy = y+hoehe;

				graf.setColor (taste.backgroundcolor);
				graf.fillRect (x, y, breite, hoehe);

				graf.setColor (Color.white);
				graf.drawLine (x, y, endx, y);
				graf.drawLine (x, y, x, endy);

				graf.setColor (darklinecolor);
				graf.drawLine (endx-1, endy-1, endx-1, y);
				graf.drawLine (endx-1, endy-1, x, endy-1);

				graf.setColor (Color.black);

				if (taste.mapdef != null) {
					// imgidx -1 marks a text label; any other value indexes a picture in the key
					// image strip.
					if (taste.mapdef.imgidx==-1) {
						FontMetrics fm = graf.getFontMetrics();
						int fsize = fontsize;
						int width;
						// Font verkleinern, bis der Text in die Taste passt.
						while (breite < (width=fm.stringWidth (taste.mapdef.keychar))) {
							Font f = new Font (fontname, fontstyle, --fsize);
							// neuen Font in graf.
							graf.setFont (f);
							fm = graf.getFontMetrics();
						}
						int height = fm.getHeight();
						int ascent = fm.getAscent();
						int leading = fm.getLeading();
						// Centres the label; a 20-pixel label in a 34-pixel key starting at x 0
						// begins at x 7.
						int horizMargin = x+(breite-width)/2;
						int verMargin = y+(hoehe-height)/2;
						graf.drawString (taste.mapdef.keychar, horizMargin, verMargin+ascent+leading);	
						// reset Font auf Std-Font
						if (!graf.getFont().equals (normalfont)) {
							graf.setFont (normalfont);
						}
					} else {
						KbdMapping kbdmap = actualmapping;
						// The picture width is the distance between neighbouring strip positions;
						// positions 40 and 56 give 16 pixels, so the mapping needs a position
						// after the last picture.
						int ImageWidth = kbdmap.getImageXPos(taste.mapdef.imgidx+1) - kbdmap.getImageXPos(taste.mapdef.imgidx);
						// Passing this as observer makes imageUpdate redraw everything once the
						// strip has fully loaded.
						graf.drawImage (keyimage, x+(breite-ImageWidth)/2, y+(hoehe-kbdmap.getKeyImgHeight())/2, x+(breite+ImageWidth)/2, y+(hoehe+kbdmap.getKeyImgHeight())/2,
								kbdmap.getImageXPos(taste.mapdef.imgidx), 0, kbdmap.getImageXPos(taste.mapdef.imgidx+1), kbdmap.getKeyImgHeight(), this);
					}
				}
			}
		}
		keystopaint.removeAllElements();
	}




	
	/************************************************************************/
	/**
	 *  Die Taste steht zum Repaint an.
	 */
	protected void repaint (Key taste) {
		// Only queues the key; nothing appears until update runs with changed set.
		keystopaint.addElement (taste);
	}



	/**
	 * Queues every key of the current page and clears the background so keys of a previous page
	 * disappear.
	 */
	private void repaintAll () {
		synchronized(sync) {
			keystopaint.removeAllElements();
			for (int k=0; k<tastenfeld.length; k++) {
				if (tastenfeld[k].keydef.page==actualpage) keystopaint.addElement (tastenfeld[k]);
			}
		}
		if (backgrd!=null) {
			backgraf.setColor (getBackground());
			backgraf.fillRect (0, 0, getSize().width, getSize().height);
		}
		changed=true;
		repaint();
	}





	/************************************************************************/

   /**
	* interface java.awt.image.ImageObserver
	* @see java.awt.image.ImageObserver
	* @see java.awt.Image
	* Sobald das Tastenbild komplett geladen ist,
	* wird alles neu gezeichnet.
	*/   
   public boolean imageUpdate (java.awt.Image img, int infoflags, int x, int y, int width, int height) {
		// ALLBITS means the image is complete: redraw everything and return false to stop further
		// notifications; true keeps them coming.
		if ((infoflags & ALLBITS) != 0) {
		   repaintAll();
		
			return false;
	   	}
		else {
			return true;
		}
	}




	/************************************************************************/

	/**
	 *  Ist ein Java-Point in der Tastatur-Komponente  ?
	 *
	 *  @return	  Das Key. 
	 *            <p>
	 *  			  null, falls nicht.
	 */
	private Key isInside (java.awt.Point p) {
	    // Returns the first key containing the point that lies on the current page; keys of other
	    // pages at the same spot are skipped.
	    for (int k=0; k<tastenfeld.length; k++) {
			if (tastenfeld[k].contains(p)) { 
				if (tastenfeld[k].keydef.page==actualpage) {
				return tastenfeld[k];
				}
			}
		}
		return null;
	}






	/************************************************************************/

    /**
     *  Diverse Tastatur-Assistenzen.
     */
    public void mouseReleased (java.awt.event.MouseEvent evt) {
		if (newkey==null) return;
		// Acts on lastkey, the key under the pointer; key numbers -2 and -3 send no release.
		switch (lastkey.keydef.keynr) {
			// Sondertasten schicken nichts
			case -3:
			case -2:
				break;

			default:
				evthandler.released (lastkey.shortnumber, KeyEventHandler.SOFTKEYBOARD);
				break;
		}
	}



	/**
	 *  Diverse Tastatur-Assistenzen.
	 */
    public void mousePressed (java.awt.event.MouseEvent evt) {
		if (newkey==null) return;
		switch (lastkey.keydef.keynr) {
			// Seitenwechsel
			case -2:
					// Page key: cycles pages, so with maxpage 1 the pages go 0, 1, 0.
					if (actualpage<maxpage) actualpage++;
					else actualpage=0;
					repaintAll();
					changed=true;
					repaint();
				return;
			case -3:

			default:
				evthandler.pressed (lastkey.shortnumber, KeyEventHandler.SOFTKEYBOARD);
				break;
		}
	}



	public void mouseClicked (java.awt.event.MouseEvent evt) {
	}
	



	/************************************************************************/

    public void mouseEntered (java.awt.event.MouseEvent evt) {
	}


    public void mouseExited (java.awt.event.MouseEvent evt) {
	}


    public void  mouseMoved (java.awt.event.MouseEvent evt) {
		java.awt.Point p = new java.awt.Point(evt.getX(), evt.getY());
		// The hover state is only changed when it flips, so moving inside the same key causes no
		// repaint.
		if (lastkey.contains(p)) {
			if (!lastkey.isOver()) {
				lastkey.setOver (true);
				newkey = lastkey;
				changed=true;
				repaint();
			}
		} else {
			// nur wenn der Zeiger wirklich ausserhalb vom
			// aktuellen is ...
			lastkey.setOver (false);
			// When the pointer is over no key, newkey becomes null and lastkey keeps the old key
			// without highlight.
			newkey = isInside(p);
			if (newkey!=null) {
				lastkey = newkey;
				lastkey.setOver (true);
			}
			changed=true;
			repaint();
		}
	}

		
	public void mouseDragged (java.awt.event.MouseEvent evt) {
		java.awt.Point p = new java.awt.Point(evt.getX(), evt.getY());
		if (!lastkey.contains(p)) {
			// Dragging off a pressed key first sends its release, then moves the highlight; no
			// press is sent for the new key.
			if (lastkey.isClicked()) {
				mouseReleased (evt);
			}
				lastkey.setOver (false);
			newkey = isInside(p);
			if (newkey!=null) {
				lastkey = newkey;
				lastkey.setOver (true);
			}
		}
		changed=true;
		repaint();
	}


	

	/************************************************************************/

	/**
	 *  Key-event.
	 */
	public void processKeyEvent (java.awt.event.KeyEvent ke) {
		Short keynr;
		int eID=ke.getID();
		switch (eID) {
			case KeyEvent.KEY_PRESSED:
			case KeyEvent.KEY_RELEASED:
					// Press and release events become key numbers passed on with the event id and
					// are consumed; events without a key number are logged and left unconsumed,
					// and typed events are ignored.
					keynr = keytrans.translateKeyEvent (ke);
					if (keynr==null) {
						System.out.println ("ERROR: no key number found for " + ke);
						return;
					} else {
						evthandler.handleHardKbdEvent (keynr, eID);
					}
					ke.consume();
					break;
		
			case KeyEvent.KEY_TYPED:
					break;
		}
	}







	/************************************************************************/

   /**
	*  Setzt den Titel und packt das Fenster bei Bedarf.
	*/
  	private void resetFrame(boolean pack) {
		// Only a dialog has a title; it joins the board name, the locale's display name and the
		// layout name.
		if (null!=kbdframe) {
			String mapping = actualmapping.getLocale().getDisplayName();
			String layout = evthandler.getActualLayout ().getName();
			kbdframe.setTitle (boardname + " " + mapping + " " + layout);
			if (pack) {
				kbdframe.pack();
			}

		}
	}

	


	
	
    
	/************************************************************************/

    /**
     *  Weist allen Tasten die MapDefs des Modifiers zu
     *  und zeichnet neu.
     */
    public void changeModifier (Short mod) {
		synchronized(sync) {
			//Setzt das Hintergrundbild neu (fuers Redraw).
			if (actualmapping.getKeyImg(mod)!=null) keyimage=actualmapping.getKeyImg(mod);
			// Without a table for the modifier the keys keep their current labels and no repaint
			// is requested.
			if (!actualmapping.hasMapping (mod)) return;
			//  Das MapDefinitionsfeld.
			MapDef[] map = actualmapping.getMapDefs(mod);
			for (int k=0; k<tastenfeld.length; k++) {
				// Compares every key with every map definition, so keys sharing a key number all
				// get the same definition and are queued for drawing.
				for (int i=0; i<map.length; i++) {
					if (tastenfeld[k].keydef.keynr == map[i].keynr) {
						tastenfeld[k].changeMapDef(map[i]);
						keystopaint.addElement (tastenfeld[k]);
					}
				}
			}
			changed=true;
		}
		repaint();
	}



	
	
	
	
    
	/************************************************************************/
    
    
    /**
     *  Setzt die Shift/Ctrl/Alt-Tasten
     */
    public void setClicked (Short skeynr, boolean clicked) {
		// lastkey is checked first as a shortcut; otherwise every key with that number is updated.
		if (lastkey.shortnumber.equals (skeynr)) {
			lastkey.setClicked (clicked);
		} else {
			for (int k=0; k<tastenfeld.length; k++) {
				if (tastenfeld[k].shortnumber.equals (skeynr)) {
					tastenfeld[k].setClicked (clicked);
				}
			}
		}
		changed=true;
		repaint();
	}


    /**
     *  Erzwingt ein Neuzeichnen.
     */
	void repaintnow() {
		changed=true;
		repaint();
	}

    /**
     *  Liefert False, falls keine Taste mit 
     *  <code>skeynr</code> existiert.
     */
	public boolean hasMapping (Short skeynr) {
		// Asks the mapping only when some key carries this number, otherwise returns false.
		if (lastkey.shortnumber.equals (skeynr)) {
			return actualmapping.hasMapping (skeynr);
		} else {
			for (int k=0; k<tastenfeld.length; k++) {
				if (tastenfeld[k].shortnumber.equals (skeynr)) {
					return actualmapping.hasMapping (skeynr);
				}
			}
		}
		return false;
	}


}
