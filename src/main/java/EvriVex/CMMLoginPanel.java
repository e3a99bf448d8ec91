package EvriVex;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel with the login screen on it
 *
 */

public class CMMLoginPanel extends CMMUIPanel
{
	/**
	 * Login screen
	 */
	public CMMLoginUI cmmLoginUI = new CMMLoginUI();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	/**
	 * Constructor
	 */
	public CMMLoginPanel()
	{
		// A failure while building the layout is only printed, so the panel still exists but may
		// be partly built.
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Initialize component
	 * @throws Exception 
	 */
	private void jbInit()
		throws Exception
	{
		setLayout(borderLayout1);
		// A null layout on the centre panel means the login screen is placed only by the bounds
		// set below.
		jPanel2.setLayout(null);
		// Without these bounds the login screen would have zero size under the null layout and not
		// show.
		cmmLoginUI.setBounds(new Rectangle(100, 0, 420, 484));
		add(jPanel1, BorderLayout.NORTH);
		add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(cmmLoginUI);
	}

	/**
	 * Preset for the panel
	 * @param xCMMSessionPanel session panel, also passed to the login screen
	 * @param xMessage message label, also passed to the login screen
	 */
	public void preset(CMMSessionPanel xCMMSessionPanel, JLabel xMessage)
	{
		// The base class stores the session panel first, then the login screen gets the same
		// references.
		super.preset(xCMMSessionPanel, xMessage);
		cmmLoginUI.preset(xCMMSessionPanel, xMessage);
	}
	/**
	 * Present for the panel, forwarded to the login screen
	 */
	public void present()
	{
		cmmLoginUI.present();
	}
	/**
	 * Close the panel
	 */
	public void closePanel()
	{
		// Only the session reference is dropped; the login screen keeps whatever it was given in
		// preset.
		cmmSessionPanel = null;
	}
}
