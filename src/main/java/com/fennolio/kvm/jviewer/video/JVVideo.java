/*
 * Takes each incoming frame buffer, rejects out-of-range resolutions, pads the height to a
 * multiple of 16, reconfigures the view when size or color mode changes, decompresses into the
 * view's image memory through VSCDecoder and repaints the rectangles it reports. A timer task runs
 * once a second on its own thread, publishing the frame count as an fps label and rechecking
 * whether the fullscreen menu item applies after a client screen change. The two threads share
 * m_frameRate, m_frameHdr and the power and POST flags. reset cancels the timer.
 */
package com.fennolio.kvm.jviewer.video;

import com.fennolio.kvm.jviewer.Debug;
import com.fennolio.kvm.jviewer.gui.JViewerApp;
import com.fennolio.kvm.jviewer.gui.JViewerView;
import com.fennolio.kvm.jviewer.kvmpkts.FrameHdr;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class JVVideo
{
	JViewerApp app;
	public static final int MAX_X_RESOLUTION = 1500;
	public static final int MAX_Y_RESOLUTION = 1500;
	public static final int STATUS_BLANK_SCREEN_NORMAL = 0;
	public static final int STATUS_BLANK_SCREEN_POWER_OFF = 1;
	public static final int STATUS_BLANK_SCREEN_IN_POST = 2;

	/**
	 * Fires FrameRateTask immediately and then every 1000 ms until reset cancels it.
	 */
	private Timer m_frTmr;
	/**
	 * Frames counted since the last timer tick; onNewFrame increments it and the task zeros it.
	 */
	private int m_frameRate;
	private JViewerView m_view;
	/**
	 * The view's own pixel memory, refetched after every setRCView because the view may replace
	 * it.
	 */
	private short[] m_ImageBuff_USHORT;
	private byte[] m_ImageBuff_BYTE;
	private FrameHdr m_frameHdr;
	private ByteBuffer m_qcompByteBuf;
	static int frame_count = 0;
	/**
	 * Dirty rectangles that UnCompress fills for the current frame.
	 */
	Vector<Rectangle> m_RegionVector;

	public short[] m_LRLEBuff_USHORT;
	public byte[] m_LRLEBuff_BYTE;
	public boolean m_IsHostPoweredOff = false;
	public boolean m_IsPostEntered = false;

	/**
	 * Limits the initial fullscreen check to the first accepted frame.
	 */
	public boolean firsttime = true;

	public JVVideo(JViewerApp app)
	{
		this.app = app;
		m_view = app.getRCView();
		m_ImageBuff_USHORT = m_view.imageMemory();
		m_ImageBuff_BYTE = m_view.imageMemory_ByteArray();
		if (m_ImageBuff_USHORT != null)
			Arrays.fill(m_ImageBuff_USHORT, (short) 0);
		if (m_ImageBuff_BYTE != null)
			Arrays.fill(m_ImageBuff_BYTE, (byte) 0);

		// 2 * 1500 * 1500 = 4,500,000 bytes, two bytes per pixel at the largest accepted
		// resolution.
		m_qcompByteBuf = ByteBuffer.wrap(new byte[2 * MAX_X_RESOLUTION * MAX_Y_RESOLUTION]);
		m_frameRate = 0;
		m_frTmr = new Timer();
		m_frTmr.schedule(new FrameRateTask(), 0, 1000);
		// 2,250,000 is 1500 * 1500, one entry per pixel at the maximum size.
		m_LRLEBuff_USHORT = new short[2250000];
		m_LRLEBuff_BYTE = new byte[2250000];
		m_RegionVector = new Vector<Rectangle>();
	}

	public void onNewFrame(ByteBuffer frameBuf)
	{
		// Counted before validation, so rejected frames still raise the fps figure.
		m_frameRate++;

		FrameHdr frameHdr = FrameHdr.set(frameBuf);
		// Accepts only widths and heights from 1 to 1500.
		if (frameHdr == null || frameHdr.resX <= 0 || frameHdr.resX > MAX_X_RESOLUTION || frameHdr.resY <= 0
				|| frameHdr.resY > MAX_Y_RESOLUTION)
		{
			Debug.out.println("Ignoring frame with unsupported resolution");
			return;
		}
		m_frameHdr = frameHdr;
		setM_frameHdr(m_frameHdr);

		// For example, resY 600 leaves 600 % 16 = 8, so 8 rows are added and resY becomes 608;
		// resY 768 adds none.
		int padRows = m_frameHdr.resY % 16; // to be padded for multiple of 16
		if (padRows != 0)
			padRows = 16 - padRows;
		// The header itself is changed, so the view and the decoder both work with the padded
		// height.
		m_frameHdr.resY += padRows;
		if (firsttime)
		{
			Dimension Client_System = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
			short Server_SystemY = m_frameHdr.resY;
			short Server_SystemX = m_frameHdr.resX;

			// Maps a padded 600-row frame back to 600 so it can match a 600-row client screen.
			if (Server_SystemY == 608)
				Server_SystemY = 600;

			// Fullscreen is offered only when the client screen exactly equals the host size;
			// otherwise an active fullscreen is left and the item is disabled.
			if (((Client_System.height == Server_SystemY && Client_System.width == Server_SystemX)))
			{
				app.getJVMenu().getMenuItem("VideoFullScreen").setEnabled(true);
			} else
			{

				if (app.getJVMenu().getMenuItem("VideoFullScreen").isSelected())
				{
					app.OnVideoFullScreen(false);
				}
				app.getJVMenu().getMenuItem("VideoFullScreen").setEnabled(false);
			}
			firsttime = false;
		}

		// Compares against the padded height; a color mode change alone also triggers
		// reconfiguration.
		if ((m_view.viewWidth() != m_frameHdr.resX) || (m_view.viewHeight() != m_frameHdr.resY)
				|| (m_view.m_current_color_mode != m_frameHdr.color_mode))
		{
			onResolutionChange();
		}

		// Emptied so rectangles from the previous frame are not repainted again.
		m_RegionVector.clear();

		VSCDecoder.UnCompress(m_ImageBuff_USHORT, m_ImageBuff_BYTE, m_LRLEBuff_USHORT, m_LRLEBuff_BYTE, frameBuf,
				m_frameHdr, m_RegionVector);

		/*
		 * to show extra padded lines due to block mismatched lines
		 */
		if (padRows != 0)
		{
			for (int i = 0; i < m_RegionVector.size(); i++)
			{
				Rectangle rect = m_RegionVector.get(i);
				if (rect != null)
				{
					// The rectangle reaches into the padded rows below the real image.
					if ((rect.y + rect.height) > (m_frameHdr.resY - padRows))
					{
						/*
						 * clear extra padded lines that are mismatched
						 */
						if (m_frameHdr.color_mode == 8)
						{
							// For 800 x 608 with 8 padded rows the zeroing starts at index 800 *
							// 600 = 480000.
							Arrays.fill(m_ImageBuff_USHORT, m_frameHdr.resX * (m_frameHdr.resY - padRows),
									(m_frameHdr.resX * m_frameHdr.resY) - 1, (short) 0);

						} else
						{
							Arrays.fill(m_ImageBuff_BYTE, m_frameHdr.resX * (m_frameHdr.resY - padRows),
									(m_frameHdr.resX * m_frameHdr.resY) - 1, (byte) 0);
						}
						rect.height = padRows + 4;
					}
				}
				m_view.repaint(rect);
			}
		} else
		{
			for (int i = 0; i < m_RegionVector.size(); i++)
			{
				Rectangle rect = m_RegionVector.get(i);
				m_view.repaint(rect);
			}
		}

		m_RegionVector.clear();
	}

	/**
	 * Resizes the view, rechecks the fullscreen rule with the new host size, then picks up the
	 * view's possibly new image arrays; m_frameHdr must already hold the new header.
	 */
	public void onResolutionChange()
	{
		Debug.out.println("Resolution change " + m_frameHdr.resX + ":" + m_frameHdr.resY);

		m_view.setRCView(m_frameHdr.resX, m_frameHdr.resY, m_frameHdr.color_mode);

		Dimension Client_System = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		short Server_SystemY = m_frameHdr.resY;
		short Server_SystemX = m_frameHdr.resX;

		if (Server_SystemY == 608)
			Server_SystemY = 600;

		if (((Client_System.height == Server_SystemY && Client_System.width == Server_SystemX)))
		{
			app.getJVMenu().getMenuItem("VideoFullScreen").setEnabled(true);
		} else
		{

			if (app.getJVMenu().getMenuItem("VideoFullScreen").isSelected())
			{
				app.OnVideoFullScreen(false);
			}
			app.getJVMenu().getMenuItem("VideoFullScreen").setEnabled(false);
		}

		if (((Client_System.height <= m_frameHdr.resY) && (Client_System.width <= m_frameHdr.resX)))
		{
		}

		else if (((Client_System.height > m_frameHdr.resY) && (Client_System.width <= m_frameHdr.resX)))
		{

		} else
		{
		}

		// Must follow setRCView, or decoding would write into the arrays of the old size.
		m_ImageBuff_USHORT = m_view.imageMemory();
		m_ImageBuff_BYTE = m_view.imageMemory_ByteArray();

		if (m_ImageBuff_BYTE != null)
		{
			Debug.out.println("image array byte length " + m_ImageBuff_BYTE.length);
		}

		// Requests collection of the image arrays the view may have dropped.
		System.gc();
	}

	/**
	 * Clears and repaints the image, then records the host state: the POST status sets
	 * m_IsPostEntered, the power-off status sets m_IsHostPoweredOff, and any other value clears
	 * both.
	 */
	public void onBlankScreen(short temp)
	{
		if (m_ImageBuff_USHORT != null)
			Arrays.fill(m_ImageBuff_USHORT, (short) 0);
		if (m_ImageBuff_BYTE != null)
			Arrays.fill(m_ImageBuff_BYTE, (byte) 0);
		m_view.repaint();
		if (temp == STATUS_BLANK_SCREEN_IN_POST)
		{

			m_IsPostEntered = true;

		} else if (temp == STATUS_BLANK_SCREEN_POWER_OFF)
		{

			m_IsHostPoweredOff = true;
		} else
		{
			m_IsHostPoweredOff = false;
			m_IsPostEntered = false;
		}
	}

	public void reset()
	{
		if (m_ImageBuff_USHORT != null)
			Arrays.fill(m_ImageBuff_USHORT, (short) 0);
		if (m_ImageBuff_BYTE != null)
			Arrays.fill(m_ImageBuff_BYTE, (byte) 0);
		m_view.repaint();
		// A cancelled Timer accepts no new tasks, so fps updates stop after this.
		m_frTmr.cancel();
		app.setAppWndLabel("0 fps");
	}

	public FrameHdr getM_frameHdr()
	{
		return m_frameHdr;
	}

	public void setM_frameHdr(FrameHdr m_frameHdr)
	{
		this.m_frameHdr = m_frameHdr;
	}

	// cleans up the resources
	public void clearBuffer()
	{
		// Dropping these references leaves onNewFrame unusable afterwards.
		m_ImageBuff_USHORT = null;
		m_ImageBuff_BYTE = null;

		m_LRLEBuff_USHORT = null;
		m_LRLEBuff_BYTE = null;

		if (m_qcompByteBuf != null)
		{
			// clear resets position and limit only, not the contents.
			m_qcompByteBuf.clear();
			m_qcompByteBuf = null;
		}
	}

	/**
	 * Updates frame rate label every second.
	 */
	class FrameRateTask extends TimerTask
	{
		/**
		 * Screen size seen on the previous tick; seeded on the first run, so that run never
		 * reports a change.
		 */
		Dimension Client_System_prev;

		public FrameRateTask()
		{

		}

		@Override
		public void run()
		{

			Dimension Client_System = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
			if (Client_System_prev == null)
			{
				Client_System_prev = Client_System;
			}

			// Either dimension changing counts as a client resolution change.
			if ((Client_System.width != Client_System_prev.width || Client_System.height != Client_System_prev.height))
			{
				Debug.out.println("Resolution change in client");
				Dimension Client_System_Current = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
				// Reads the header set by onNewFrame from the timer thread.
				short Server_SystemY = m_frameHdr.resY;
				short Server_SystemX = m_frameHdr.resX;

				if (Server_SystemY == 608)
					Server_SystemY = 600;

				if (((Client_System_Current.height == Server_SystemY && Client_System_Current.width == Server_SystemX)))
				{
					app.getJVMenu().getMenuItem("VideoFullScreen").setEnabled(true);
				} else
				{

					if (app.getJVMenu().getMenuItem("VideoFullScreen").isSelected())
					{
						app.OnVideoFullScreen(false);
					}
					app.getJVMenu().getMenuItem("VideoFullScreen").setEnabled(false);
				}

				if (((Client_System.height <= m_frameHdr.resY) && (Client_System.width <= m_frameHdr.resX)))
				{
				}

				else if (((Client_System.height > m_frameHdr.resY) && (Client_System.width <= m_frameHdr.resX)))
				{

				} else
				{
				}
			}
			// Stored on every tick, so each change is reported once.
			Client_System_prev = Client_System;

			// With no frames this second the label keeps its last value.
			if (m_frameRate == 0)
			{
				if ((m_IsPostEntered) || (!m_IsHostPoweredOff))
				{

				}
			} else
			{
				// Any frame received means the host is sending video, so both the power-off and
				// POST flags are cleared.
				app.setAppWndLabel(m_frameRate + " fps");
				m_IsHostPoweredOff = false;
				m_IsPostEntered = false;
			}
			// Starts the next one-second count.
			m_frameRate = 0;
		}
	}

}
