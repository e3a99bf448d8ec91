/*
 * Shows a small 400x80 window centred on the screen, with a warning icon and three text lines. It
 * hides either when the user clicks it, which also shows the parent frame, or when its WatchDog
 * thread has counted enough one-second ticks. The constructor starts the watchdog with a limit of
 * ten before showing the window, so by default the window stays up for about ten seconds.
 * setWatchDogTime restarts that count with a new limit.
 */
package EvriVex.trap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class SplashWindow extends Window
{
	/**
	 * Loaded as a resource from the same package as TrapViewFrame.
	 */
	ImageIcon splashIm = new ImageIcon(TrapViewFrame.class.getResource("Warn.gif"));

	String msg1;

	String msg2;

	String msg3;

	int width = 400;

	int height = 80;

	WatchDog watchDog;

	public SplashWindow(Frame parent, String msg1, String msg2, String msg3)
	{
		super(parent);
		// The size must be set before getBounds below, because the centring uses the bounds width
		// and height.
		this.setSize(width, height);
		this.msg1 = msg1;
		this.msg2 = msg2;
		this.msg3 = msg3;
		watchDog = new WatchDog(this, 10);
		watchDog.start();
		// center the window on the screen
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle winDim = this.getBounds();
		// Example: on a 1920x1080 screen the 400x80 window is placed at (760, 500).
		this.setLocation((screenDim.width - winDim.width) / 2,
				(screenDim.height - winDim.height) / 2);		
		this.setVisible(true);
		
		this.addMouseListener(new MouseAdapter()
				{
					public void mouseClicked(MouseEvent e)
					{
						// hide is Window's older form of setVisible(false).
						SplashWindow.this.hide();
						SplashWindow.this.showParent();
					}
				});
	}
	
	///////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	///////////////////////////////////////////////////////////////////////////	
	public void showParent()
	{
		this.getParent().setVisible(true);
	}

	public void setMessage(String msg1, String msg2, String msg3)
	{
		this.msg1 = msg1;
		this.msg2 = msg2;
		this.msg3 = msg3;
	}

	/**
	 * The count is reset first because the watchdog fires only when the count exactly equals the
	 * limit. Without the reset, a count already past the new limit would never match.
	 */
	public void setWatchDogTime(int time)
	{
		watchDog.reset();
		watchDog.setcountLimit(time);
	}

	///////////////////////////////////////////////////////////////////////////
	// PAINT METHODS
	///////////////////////////////////////////////////////////////////////////	
	
	public void paint(Graphics g)
	{
		if (splashIm != null)
		{
			g.setColor(new Color(204, 204, 255));
			g.fillRect(0, 0, width, height);
			// draw the bevel
			g.setColor(Color.lightGray);
			g.drawLine(0, 0, width - 1, 0);
			g.drawLine(0, 0, 0, height - 1);
			g.setColor(Color.GRAY);
			g.drawLine(width - 1, height - 1, width - 1, 0);
			g.drawLine(width - 1, height - 1, 0, height - 1);
			
			// The icon sits at (20,20), so the text column starts at x=70.
			g.drawImage(splashIm.getImage(), 20, 20, this);		
			
			g.setFont(Font.getFont("Arrial"));
			g.setColor(Color.black);
			// The three baselines at 20, 40 and 60 all fall inside the 80-pixel height.
			g.drawString(msg1, 70, 20);
			g.drawString(msg2, 70, 40);			
			g.drawString(msg3, 70, 60);
		}
	}	
	
	// hides the window once the count reaches its limit (one count per second)
	class WatchDog extends Thread
	{
		SplashWindow splash;

		/**
		 * Seconds elapsed since the thread started or since the last reset.
		 */
		int count = 0;

		int countLimit = 0;

		public WatchDog(SplashWindow splash, int countLimit)
		{
			this.splash = splash;
			this.countLimit = countLimit;
		}

		public void setcountLimit(int countLimit)
		{
			this.countLimit = countLimit;
		}

		public void reset()
		{
			count = 0;
		}

		public void timeUp()
		{
			splash.hide();
		}

		public void run()
		{
			// The loop never exits. After timeUp the count keeps rising past the limit, so the
			// window is hidden only once per reset.
			while (true)
			{
				try
				{
					Thread.sleep(1000);
				} catch (InterruptedException ex)
				{
				}
				count++;
				if (count == countLimit)
				{
					timeUp();
				}
			}
		}
	}	
}
