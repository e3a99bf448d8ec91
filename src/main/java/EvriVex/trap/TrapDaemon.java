/*
 * Runs a trap daemon under the service wrapper: main hands an instance to WrapperManager, which
 * then calls start, controlEvent and stop. On Windows, start only gives the tray singleton the
 * wrapper properties and refreshes its state. On Linux, start creates a Receiver and registers an
 * inner server-socket thread as an observer of the receiver's trap collector. It then records the
 * result of startReceiver and starts that thread. The thread sends each local client the receiver
 * state, wrapper path, wrapper properties and stored traps, then keeps the client's stream in a
 * list that update uses to push each new trap.
 */
package EvriVex.trap;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;
import org.tanukisoftware.wrapper.event.WrapperControlEvent;
import org.tanukisoftware.wrapper.event.WrapperEvent;
import org.tanukisoftware.wrapper.event.WrapperEventListener;

public class TrapDaemon implements WrapperListener
{
	/**
	 * Set only on the Linux path; the server thread reads its trap collector for every client.
	 */
	private Receiver receiver;

	public static final String AUTO_START = "AUTO_START";
    public static final String DEMAND_START = "DEMAND_START";  
    public static final String AUTO = "auto";
    public static final String DEMAND = "demand";
    public static final String OS_WINDOWS = "Windows";    
    public static final String OS_LINUX = "Linux";
    public static final String LINUX_SERVICE_DIR = "/etc/init.d/";

	/**
	 * Set only on Windows.
	 */
	private TrapReceiverTray trapReceiverTray;
	/**
	 * Set only on Linux, so stop has to check it for null.
	 */
	private TrapDaemonServerSocket trapDaemonServerSocket;

	// WrapperListener implementation.

	/**
	 * Controller of the daemon
	 */
	public void controlEvent(int event)
	{
		System.out.println("TrapDaemon: " + "controlEvent(" + event + ")");

		// Log off is a special case which should be discarded if running as a service.
		if ((event == WrapperManager.WRAPPER_CTRL_LOGOFF_EVENT)
				&& (WrapperManager.isLaunchedAsService() || WrapperManager.isIgnoreUserLogoffs()))
		{
			System.out.println("TrapDaemon:   Ignoring logoff event");
		} else
		{
			// Any other event stops the application.
			WrapperManager.stop(0);
		}

		System.out.println("TrapDaemon controlEvent: " + new Date());
	}

	/**
	 * work start here
	 */
	public Integer start(String[] args)
	{
		Properties properties = WrapperManager.getProperties();
		java.lang.String osName = System.getProperty("os.name");
		// Windows is matched by prefix and Linux by substring; any other OS starts nothing but
		// still reports as started.
		if (osName.startsWith(OS_WINDOWS))
		{
			// Start TrapReceiverTray
			try
			{
				trapReceiverTray = TrapReceiverTray.getInstance();
				trapReceiverTray.setProperties(properties);
				trapReceiverTray.refreshServiceState();
			} catch (Exception ex)
			{
				// A tray failure is only printed, and start still returns normally.
				ex.printStackTrace(System.err);
			}
		} else if (osName.contains(OS_LINUX))
		{
			receiver = new Receiver();
			trapDaemonServerSocket = new TrapDaemonServerSocket("Trap Daemon Server Socket");
			// The observer is registered before the receiver starts, so it is already in place
			// when traps begin arriving.
			receiver.getTrapCollector().addObserver(trapDaemonServerSocket);
			
			// The state is stored before the thread starts, so every client sees it as the first
			// package.
			trapDaemonServerSocket.setTrapReceiverState(receiver.startReceiver());

			
			// Start TrapDaemonServerSocket
			trapDaemonServerSocket.start();
		} 

		System.out.println("TrapDaemon Started");
		
		// Calling equalsIgnoreCase on the literal avoids a null failure when the log level
		// property is absent.
		if ("debug".equalsIgnoreCase(properties.getProperty("wrapper.logfile.loglevel")))
		{
			System.err.println("Dump Wrapper Properties:");
			java.util.Enumeration names = properties.propertyNames();
			while (names.hasMoreElements())
			{
				String name = (String) names.nextElement();
				System.err.println("  " + name + "=" + properties.getProperty(name));
			}
			System.out.println();
		}
		
		// Returning null tells the wrapper that start succeeded and the application keeps running.
		return null;
	}

	/**
	 * clean trap daemon resource
	 */
	public int stop(int i)
	{
		// the server socket only exists when running on Linux
		if (trapDaemonServerSocket != null)
		{
			trapDaemonServerSocket.close();
		}

		System.out.println("TrapDaemon Stopped");
		// The wrapper uses this value as the exit code.
		return 0;
	}

	public static void main(String[] args)
	{
		System.out.println("TrapDaemon Starting ...");

		WrapperManager.start(new TrapDaemon(), args);
		
		WrapperManager.addWrapperEventListener(new WrapperEventListener()
		{
			public void fired(WrapperEvent event)
			{
				if (event instanceof WrapperControlEvent)
				{
				}
			}
		}, 3L);
	}

	// INNER CLASS
	private class TrapDaemonServerSocket extends Thread implements Observer
	{
		/**
		 * Holds the ObjectOutputStream of each connected client; run adds to it and update reads
		 * it.
		 */
		private ArrayList sockets;
		/**
		 * Cleared by close; the loop sees the change only when it next checks the flag.
		 */
		private boolean acceptLoop = true;
		private boolean trapReceiverState;

		public TrapDaemonServerSocket(String name)
		{
			super(name);
			sockets = new ArrayList();
		}

		public void run()
		{
			try
			{				
				// Loopback only: the tray clients run on this machine and connect to 127.0.0.1.
				java.net.ServerSocket serverSocket = new java.net.ServerSocket(51000, 50, java.net.InetAddress.getByName("127.0.0.1"));
				while (acceptLoop)
				{

					System.out.println("TrapDaemonServerSocket Listening ...");

					java.net.Socket clientSocket = serverSocket.accept();

					System.out.println("TrapDaemonServerSocket acceptted");

					try
					{
					java.io.ObjectOutputStream objectOutputStream = new java.io.ObjectOutputStream(clientSocket
							.getOutputStream());

					// A single package object is reused for every write. The reset after each
					// write makes the stream serialize its current contents again instead of a
					// back-reference to the object already sent.
					TrapDaemonPackage trapDaemonPackage = new TrapDaemonPackage();					
					ArrayList traps = receiver.getTrapCollector().getTraps();
					
					// send Trap Receiver State first
					trapDaemonPackage.setCode((byte) 0x67);
					trapDaemonPackage.setObject(new Boolean(trapReceiverState));
					objectOutputStream.writeObject(trapDaemonPackage);
					objectOutputStream.reset();
					
					// send wrapper name
					try
					{
						// For example, a canonical directory of /opt/trap, a separator of / and a
						// wrapper.name of trapd give /opt/trap/trapd.
						String currentDir = new java.io.File(".").getCanonicalPath();
						String wrapperName = currentDir + java.lang.System.getProperty("file.separator") + WrapperManager.getProperties().getProperty("wrapper.name");
						trapDaemonPackage.setCode((byte) 0x66);
						trapDaemonPackage.setObject(wrapperName);
						objectOutputStream.writeObject(trapDaemonPackage);
						objectOutputStream.reset();
					} catch(java.io.IOException ex) {
						ex.printStackTrace(System.err);
					}
					
					
					trapDaemonPackage.setCode((byte) 0x65);
					trapDaemonPackage.setObject(WrapperManager.getProperties());
					objectOutputStream.writeObject(trapDaemonPackage);
					objectOutputStream.reset();


					// send old trap first;
					if (traps.size() != 0)
					{
						// The code is set once for the whole backlog because only the object
						// changes per trap.
						trapDaemonPackage.setCode((byte) 0x64);
						
						for (int i = 0; i < traps.size(); ++i)
						{
							trapDaemonPackage.setObject(traps.get(i));
							objectOutputStream.writeObject(trapDaemonPackage);
							objectOutputStream.reset();
						}
					}

					// The stream is added only after the full backlog is written, so update only
					// writes to clients that got it.
					this.sockets.add(objectOutputStream);
					} catch (java.io.IOException ex)
					{
						// The failed client's socket is closed and never added to the list, and
						// accepting continues.
						ex.printStackTrace(System.err);
						try
						{
							clientSocket.close();
						} catch (java.io.IOException closeEx)
						{
						}
					}
				}

				// close streams and sockets
				{
					// Reached only after the accept loop ends.
					java.util.Iterator iter = sockets.iterator();
					while (iter.hasNext())
					{
						java.io.ObjectOutputStream objectOutputStream = (java.io.ObjectOutputStream) iter.next();
						objectOutputStream.close();
					}
					serverSocket.close();
				}
			} catch (java.io.IOException ex)
			{
				ex.printStackTrace(System.err);
			}
		}

		/**
		 * Called by the trap collector with the new trap as the argument. A write failure on one
		 * stream is printed, and the remaining clients still receive the trap.
		 */
		public void update(Observable o, Object trap)
		{
			TrapDaemonPackage trapDaemonPackage = new TrapDaemonPackage();
			trapDaemonPackage.setCode((byte) 0x64);
			trapDaemonPackage.setObject(trap);
			Iterator iter = sockets.iterator();
			while (iter.hasNext())
			{
				java.io.ObjectOutputStream objectOutputStream = (java.io.ObjectOutputStream) iter.next();

				try
				{
					objectOutputStream.writeObject(trapDaemonPackage);
					objectOutputStream.reset();
				} catch (java.io.IOException ex)
				{
					ex.printStackTrace(System.err);
				}
			}
		}

		public void close()
		{
			// Only clears the flag; the streams and the server socket are closed by run after its
			// loop ends.
			acceptLoop = false;
		}

		public void setTrapReceiverState(boolean trapReceiverState) {
			this.trapReceiverState = trapReceiverState;
		}
	}
}
