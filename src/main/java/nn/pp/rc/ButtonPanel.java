/*
 * Builds a row of buttons from parallel arrays of hotkey labels and code strings, and sends key
 * sequences to the remote console through the shared KeyEventHandler. A code string starting with
 * "kvm" becomes a port-switch button, any other non-empty one is parsed as hex key codes into a
 * hotkey button, and a clipboard-typing button is always appended last. Pressed codes are kept on
 * a stack and released in reverse order, while three codes above the normal range split, hold or
 * pause the sequence. The monimode flag, set at construction or by setMonitorMode, stops the
 * hotkey and clipboard buttons from sending anything.
 */
package nn.pp.rc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;

import nn.pp.rckbd.KeyEventHandler;
import nn.pp.rckbd.KeyTranslator;

/**
 * Display and send hotkey sequences
 * <p>
 * A button panel contains multiple hotkeys.<br>
 * Each hotkey is send by pressing the appropriate button on the panel.<p>
 * A hotkey is defined by sending a sequence (several) of key codes after the button is activated
 */

public class ButtonPanel extends Panel
{
	public static final boolean	debug = false;

	ServerConsolePanelBase		frame;
	KeyEventHandler				keh;

	PrintStream                 logger;

	/**
	 * While true, hotkey and clipboard buttons only pass focus to the frame and send no keys; KVM
	 * port buttons ignore it.
	 */
	boolean						monimode;
	/**
	 * Milliseconds slept for each pause code in a sequence.
	 */
	int     					keypause;

	/**
	 * Every button added to the panel, in order, so setEnabled can switch them all.
	 */
	Vector buttons =  new Vector();

	private int  preferred_width = 500;
	/**
	 * Set once any row overflows in getPreferredSize and never cleared, so later layouts keep the
	 * fixed width.
	 */
	private boolean use_preferred_width = false;
	
	public ButtonPanel(ServerConsolePanelBase frame, KeyEventHandler keh, String[] hotkeys, String[] hotkeycodes,String[] hotkeynames , PrintStream logger, boolean monimode, int keypause)
	{
		this.frame =  frame;
		this.logger = logger;
		this.monimode = monimode;
		this.keh = keh;
		this.keypause = keypause;

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		int l = hotkeys.length;

		// Labels without codes, or codes without labels, are dropped: with 5 labels and 3 codes
		// only the first 3 pairs are used.
		if(l != hotkeycodes.length)
		{
			logger.println(T.__("Console: WARNING: hotkey definition mismatch, some buttons will be ignored"));
				l = Math.min(hotkeys.length, hotkeycodes.length);
		}
		for(int i=0; i < l; i++)
		{
			try
			{
			    // Null or empty code strings leave no button; hotkeynames may be shorter than the
			    // other arrays, as the index check below allows.
			    if(hotkeycodes[i] != null && hotkeycodes[i].length() != 0)
			    {
					JButton b;
					if(hotkeycodes[i].startsWith("kvm"))
					{
			            b = new KvmPortButton(hotkeys[i], hotkeycodes[i]);
					}
					else
					{
			            // a hotkey without a name gets none
			            b = new HotKeyButton(hotkeys[i], hotkeycodes[i],(i < hotkeynames.length ? hotkeynames[i] : null));
					}
					add(b);
					buttons.addElement(b);
				}
			}
			catch(ParseException e)
			{
				// A malformed definition costs only its own button, and the loop goes on with the
				// next one.
				logger.println(T.__("Console: hotkey error:") + " " + e);
			}
		}
		// after the hotkeys: types the clipboard's text
		JButton cb = new ClipBoardButton(T.__("Type Clipboard"), "", null);
		add(cb);
		buttons.addElement(cb);
	}
	/**
	 * Simulates flow wrapping at preferred_width to report a size. Example with width 500 and
	 * buttons 200, 200 and 200 wide: the running total goes 200, then 400, then 600 exceeds 500,
	 * so a second row starts at 200 and the result is 500 by 2*(bh+1). Every row is assumed as
	 * tall as the first button.
	 */
	public Dimension getPreferredSize()
	{
		Component[] comp = getComponents();
		if(comp.length == 0)
			return new Dimension(0,0);
		int bh = comp[0].getPreferredSize().height;
		int h = 1;
		int w = 0;
		for(int i=0; i<comp.length; i++)
		{
			int bw = comp[i].getPreferredSize().width;
			if((w += bw) > preferred_width)
			{
				use_preferred_width = true;
				w = bw;
				h++;
			}
		}
		int cw = use_preferred_width ? preferred_width : w;

		return new Dimension(cw,h*(bh+1));
	}
	
	public void setPreferredWidth(int w)
	{
		preferred_width = w;
		// Resizes at once only when wrapping has already been seen; otherwise the new width takes
		// effect at the next size calculation.
		if(use_preferred_width)
		{
			setSize(w, getSize().height);
		}
	}
	
	/**
	 * Toggles each button in the list, including the clipboard button.
	 */
	public void setEnabled(boolean switchOn)
	{
		Enumeration e = buttons.elements();
		while(e.hasMoreElements())
		{
			JButton b = (JButton)e.nextElement();
			b.setEnabled(switchOn);
		}
	}
	public void setMonitorMode(boolean moni)
	{
		monimode = moni;
	}

	//
	// key sequence codes, outside the normal keycode area
	//

	static final int KEYDELI_ADD =			0xF0; // keep the pressed keys down
	static final int KEYDELI_SEPERATE =		0xF1; // release the keys pressed so far
	static final int KEYDELI_PAUSE =		0xF2; // pause before the next code


	///////////////////////////////////////////////////////////////////////
	//
	// HOTKEY BUTTON 
	//
	///////////////////////////////////////////////////////////////////////

	class HotKeyButton extends JButton implements ActionListener
	{
		private static final String CONFIRM = "confirm";
		private boolean confirm;
		private Vector codes;

		public HotKeyButton(String hotkey, String codes,String name) throws ParseException
		{
			setButtonKey(hotkey, codes,name);
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent ev)
		{
			// Focus goes back to the frame even when nothing is sent.
			frame.handleFocus((Component)ev.getSource());
			if(monimode)
				return;
			if(confirm)
			{
				// The dialog is centred on the screen and its ok flag is read after show returns;
				// any answer but ok cancels the whole sequence.
				ConfirmDialog d = new ConfirmDialog(MessageFormat.format(T.__("Do you really want to send \"{0}\"?"),
						new Object[] { getLabel() }),
					T.__("Confirmation"), 1, true);

				int x = (Toolkit.getDefaultToolkit().getScreenSize().width - d.getWidth()) / 2;
				int y = (Toolkit.getDefaultToolkit().getScreenSize().height - d.getHeight()) / 2;
				Point p = new Point(x, y);
				d.setLocation(p);
				d.show();
				boolean ok = d.ok; 
				d.dispose();
				d = null;
				if(!ok)
					return;
			}

			// Example for codes "1D 38 F2 53": 1D and 38 are pressed, the thread sleeps keypause
			// ms, 53 is pressed, and the final release sends 53, 38, 1D. With F1 in place of F2,
			// 1D and 38 are released before 53 is pressed.
			Stack relkeys = new Stack();

			for(int i=0; i < codes.size(); i++)
			{
				Short keynr = (Short) codes.elementAt(i);

				switch(keynr.shortValue())
				{
					// release normal
				case KEYDELI_ADD:				
					break;
					// release the stack
				case KEYDELI_SEPERATE:				
					releaseStackKeys(relkeys);
					break;
					// generate pause
				case KEYDELI_PAUSE:
					try {Thread.sleep(keypause); } catch (Exception e) { }
					break;
				default:
					relkeys.push(keynr);
					keh.internalPressed(keynr.shortValue(), KeyEventHandler.KEYBOARD);
					break;
				}
			}
			releaseStackKeys(relkeys);
		}

		/**
		 * Pops and releases until the stack is empty, signalled by EmptyStackException, which
		 * leaves it ready for the next group.
		 */
		private void releaseStackKeys(Stack keys)
		{
			try
			{
				while(true)
				{
					Short keynr = (Short) keys.pop();
					keh.released(keynr.shortValue(), KeyEventHandler.KEYBOARD);
				}
			}
			catch(EmptyStackException finish)
			{
			}
		}

		/**
		 * A leading "confirm" word turns on the confirmation prompt and is cut from the label, so
		 * "confirm Reset" shows "Reset"; a non-empty name overrides the label. Each
		 * whitespace-separated token is read as hex, so "1d" gives 29, and one bad token or an
		 * empty text rejects the whole definition with ParseException.
		 */
		private void setButtonKey(String text,String kcodes,String name) throws ParseException
		{
			if(text == null || text.length() == 0)
				throw new ParseException(text, 0);

			String keyText = text.trim();
			confirm = false;

			if(keyText.startsWith(CONFIRM))
			{
				confirm = true;
				keyText = keyText.substring(CONFIRM.length());
				keyText = keyText.trim();
			}

			if(name != null && name.length() > 0)
				setLabel(name);
			else
				setLabel(keyText);


			codes = new Vector();

			StringTokenizer st = new StringTokenizer(kcodes);

			while(st.hasMoreTokens())
			{
				try
				{
					int c = Integer.parseInt(st.nextToken(), 16);
					codes.addElement(new Short((short) c));
				}
				catch(NumberFormatException e)
				{
					throw new ParseException(kcodes, 0);
				}
			}
		}
	}
	///////////////////////////////////////////////////////////////////////
	//
	// ClibBoard Button 
	//
	///////////////////////////////////////////////////////////////////////

	class ClipBoardButton extends JButton implements ActionListener
	{
		private static final String CONFIRM = "confirm";
		private boolean confirm;
		private Vector codes;

		public ClipBoardButton(String hotkey, String codes,String name)
		{
			setButtonKey(hotkey, codes,name);
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent ev)
		{
			frame.handleFocus((Component)ev.getSource());
			if(monimode)
				return;

			// Codes are rebuilt from the clipboard on each click. Unlike the hotkey button, each
			// plain code is pressed and released at once, so characters are typed one by one.
			Stack relkeys = new Stack();
			codes = getStringFromClibBoard();
			for(int i=0; i < codes.size(); i++)
			{
				Short keynr = (Short) codes.elementAt(i);

				switch(keynr.shortValue())
				{
					// release normal
				case KEYDELI_ADD:				
					break;
					// release the stack
				case KEYDELI_SEPERATE:				
					releaseStackKeys(relkeys);
					break;
					// generate pause
				case KEYDELI_PAUSE:
					try {Thread.sleep(keypause); } catch (Exception e) { }
					break;
				default:
					relkeys.push(keynr);
					keh.internalPressed(keynr.shortValue(), KeyEventHandler.KEYBOARD);
					releaseStackKeys(relkeys);
					break;
				}
			}
			releaseStackKeys(relkeys);
		}

		private void releaseStackKeys(Stack keys)
		{
			try
			{
				while(true)
				{
					Short keynr = (Short) keys.pop();
					keh.released(keynr.shortValue(), KeyEventHandler.KEYBOARD);
				}
			}
			catch(EmptyStackException finish)
			{
			}
		}

		private void setButtonKey(String text,String kcodes,String name) 
		{
			String keyText = text.trim();
			confirm = false;

			if(keyText.startsWith(CONFIRM))
			{
				confirm = true;
				keyText = keyText.substring(CONFIRM.length());
				keyText = keyText.trim();
			}

			if(name != null && name.length() > 0)
				setLabel(name);
			else
				setLabel(keyText);


		}

		/**
		 * Turns each byte of the clipboard text, in the platform default encoding, into a key
		 * code: the first codetable row whose first column equals the byte gives its second
		 * column, and a byte matching no row is sent as its own value, negative for bytes above
		 * 0x7F. Any failure to read text gives an empty vector, so the click sends nothing.
		 */
		public Vector getStringFromClibBoard() 
		{
			String s = null;
			Vector v = new Vector();
			Clipboard cb =Toolkit.getDefaultToolkit().getSystemClipboard();; 

			Transferable content =cb.getContents(null);
			try
			{
				s = (String) content.getTransferData(DataFlavor.stringFlavor);
				System.out.println(s);
			} 
			catch (Throwable exc) 
			{
			}
			// no text on the clipboard
			if(s == null)
				return v;
			byte[] ss = s.getBytes();
			for(int i = 0 ; i< ss.length; i++)
			{
				int j =0;
				while(j<KeyTranslator.codetable.length)
				{
					if(KeyTranslator.codetable[j][0] == ss[i])
					{
						v.add(new Short((short)KeyTranslator.codetable[j][1]));
						break;
					}
					j++;
				}
				// not in the code table: send the raw byte
				if(j == KeyTranslator.codetable.length)
					v.add(new Short((short)ss[i]));
			}	
			return v;
		}

	}


	// handler for kvm port switch 
	//
	///////////////////////////////////////////////////////////////////////
	//
	// KVM BUTTON 
	//
	///////////////////////////////////////////////////////////////////////

	class KvmPortButton extends JButton implements ActionListener
	{
		short portno;

		/**
		 * The code string must hold a type token followed by a decimal port, as in "kvm 3" giving
		 * port 3; a missing or non-decimal port throws ParseException and the panel skips the
		 * button.
		 */
		public KvmPortButton(String hotkey, String code) throws ParseException
		{
			super(hotkey);
			StringTokenizer st = new StringTokenizer(code);
			try {
				st.nextToken(); // skip the type
				portno = Short.parseShort(st.nextToken(), 10);
			}
			catch(Exception e)
			{
				throw new ParseException(code, 0);
			}
			addActionListener(this);
		}

		/**
		 * Switches the KVM port through the frame's console without checking monitor mode.
		 */
		public void actionPerformed(ActionEvent ev)
		{
			frame.handleFocus((Component)ev.getSource());
			frame.console.switchKvmPort(portno);
		}
	}
	
	/**
	 * Prints the clipboard's text to standard output; read failures are ignored.
	 */
	public static void main(String[] args) {
		Clipboard cb =Toolkit.getDefaultToolkit().getSystemClipboard(); 
		
		Transferable content =cb.getContents(null);
		try
		{
			String s = (String) content.getTransferData(DataFlavor.stringFlavor);
			System.out.println(s);
		} 
		catch (Throwable exc) 
		{
		}
	}
}
