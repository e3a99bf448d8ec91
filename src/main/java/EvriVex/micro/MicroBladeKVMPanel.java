package EvriVex.micro;

import EvriVex.CMMSessionPanel;

import com.velvera.ipmi.IPMIInterfaceConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class MicroBladeKVMPanel extends JPanel
  implements ActionListener
{
  public static File theDir = new File("jre/bin");
  JPanel centerPanel;
  JButton btn_launch;
  JLabel lbl_message;
  public String command;

  public MicroBladeKVMPanel(String ip)
  {
    setLayout(new BorderLayout());
    this.lbl_message = new JLabel("Note: Launch microblade KVM console may take a while");
    // Runtime.exec(String) splits the command on whitespace, so ip must hold no spaces or it
    // becomes extra arguments.
    // The user, password, "null" and the KVM port 5900 are appended at launch, from the session
    // of the CMMSessionPanel that holds this panel.
    command ="java -Djava.library.path=. -jar iKVMMicroBlade.jar " +ip;
    // theDir is relative to the working directory. When a bundled jre/bin exists there, its java
    // is used instead of the one on the PATH.
    if(theDir.exists())
    {
      command ="jre/bin/java -Djava.library.path=. -jar iKVMMicroBlade.jar " +ip;
    }
    TitledBorder title = new TitledBorder("Console Redirection");
    this.centerPanel = new JPanel();
    // The outer columns and rows take 0 to 300 pixels each, keeping the content in column 1, rows
    // 1 to 3, centred.
    this.centerPanel.setLayout(new MigLayout("","[0:300][][0:300]","[0:300][][][][0:300]"));
    this.centerPanel.setBorder(title);
    this.btn_launch = new JButton("Launch KVM Console");
    this.btn_launch.addActionListener(this);
    JLabel lbl_launch = new JLabel();
    lbl_launch.setIcon(new ImageIcon(getClass().getResource("/images/device.gif")));
    lbl_launch.setText("Press the button to launch the redirection console and manage the server remotely");
    this.centerPanel.add(lbl_launch, "cell 1 1, alignx center, aligny center");
    this.centerPanel.add(this.btn_launch, "cell 1 2, alignx center, aligny center");
    this.centerPanel.add(this.lbl_message, "cell 1 3, alignx center, aligny center");
    this.lbl_message.setForeground(Color.blue);
    add(this.centerPanel, "Center");
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == this.btn_launch)
    {
      // The launch and waitFor run on their own thread so that waiting for the console does not
      // hold this handler.
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            Runtime rt = Runtime.getRuntime(); Process proc = rt.exec(MicroBladeKVMPanel.this.commandWithLogin());
            // Both output streams are read at the same time so the console process never stalls on
            // a full pipe.
            MicroBladeKVMPanel.StreamConsumer errorConsumer = new MicroBladeKVMPanel.StreamConsumer(proc.getErrorStream(), "error");
            MicroBladeKVMPanel.StreamConsumer outputConsumer = new MicroBladeKVMPanel.StreamConsumer(proc.getInputStream(), "output");
            errorConsumer.start();
            outputConsumer.start();

            proc.waitFor();
          }
          catch (Exception ex)
          {
            // A failed launch is only printed; the panel shows no message.
            ex.printStackTrace();
          }
        }
      }).start();
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      // The wait cursor is held for a fixed 10 seconds, whether or not the console has started; a
      // timer puts it back so the event thread is not blocked meanwhile.
      Timer cursorTimer = new Timer(10000, new ActionListener()
      {
        public void actionPerformed(ActionEvent ev)
        {
          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
      });
      cursorTimer.setRepeats(false);
      cursorTimer.start();
    }
  }

  /**
   * command split on whitespace, then the session's user name and password (each one argument, so
   * spaces in them stay), "null" and the KVM port.
   */
  String[] commandWithLogin()
  {
    CMMSessionPanel session = (CMMSessionPanel) SwingUtilities.getAncestorOfClass(CMMSessionPanel.class, this);
    IPMIInterfaceConfig config = session == null ? null : session.ipmiInterfaceConfig;
    List<String> args = new ArrayList<String>(Arrays.asList(this.command.trim().split("\\s+")));
    args.add(config == null || config.getUserName() == null ? "" : config.getUserName());
    args.add(config == null || config.getPassword() == null ? "" : config.getPassword());
    args.add("null");
    args.add("5900");
    return args.toArray(new String[args.size()]);
  }

  class StreamConsumer extends Thread
  {
    InputStream is;
    String type;

    StreamConsumer(InputStream is, String type)
    {
      this.is = is;
      this.type = type;
    }

    public void run()
    {
      InputStreamReader isr = new InputStreamReader(this.is);
      BufferedReader br = new BufferedReader(isr);
      // drain the stream so the child process cannot block on a full pipe
      try
      {
        while (br.readLine() != null)
        {
        }
      }
      catch (IOException ex)
      {
      }
    }
  }

  public static void main(String[] args)
  {
    JFrame frame = new JFrame();
    MicroBladeKVMPanel p = new MicroBladeKVMPanel("172.30.167.235");
    frame.setContentPane(p);
    frame.setSize(800, 550);
    // 3 is JFrame.EXIT_ON_CLOSE.
    frame.setDefaultCloseOperation(3);
    frame.setVisible(true);
  }
}
