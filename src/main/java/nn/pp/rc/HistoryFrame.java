/*
 * Window showing a read-only, vertically scrolling log text that callers extend with append.
 */
package nn.pp.rc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

  class HistoryFrame extends JFrame
  {
    private TextArea myta;

    public HistoryFrame(String text)
    {
      super("Remote Console Log");

      addWindowListener(new WindowAdapter()
      {
	// Closing the window only hides it, so the text survives and the frame can be shown again.
	public void windowClosing(WindowEvent e)
	{
	  hide(); // hide the Frame
	}
      });

      myta = new TextArea(text, 25, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
      myta.setEditable(false);
      myta.setBackground(Color.white);

      setLayout(new BorderLayout());

      add(myta, BorderLayout.CENTER);
      setSize(300, 300);
    }

    public void append(String s)
    {
      myta.append(s);
    }

    /**
     * Empties the text and then disposes the frame.
     */
    public void close()
    {
      myta.setText("");
      dispose();
    }

  }
