/*
 * Runs a tray client that connects over TCP to a local port, reads serialized packages in a loop
 * and routes each one to the tray singleton by its numeric code. main sends both standard streams
 * to an appended log, waits a configurable number of seconds, then builds the object. The
 * constructor blocks in the read loop until reading fails, and then main exits the process. Codes
 * 100 to 103 carry a trap, service properties, a script path or a receiver on/off state.
 */
package EvriVex.trap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;

public class TrapReceiverSocket {
	
	private boolean readLoop = true;
	private Socket socket;
	private static Date newDate;
	
	public static void main(String[] args) {
		try {
			// Out and err share one print stream appended to the log, so stack traces and status
			// lines interleave in the same file.
			TrapReceiverPrintStream trapReceiverPrintStream = new TrapReceiverPrintStream(new FileOutputStream("TrapReceiver.log", true));
			System.setErr(trapReceiverPrintStream);
			System.setOut(trapReceiverPrintStream);
			
			// The delay is in seconds: ten by default, otherwise the first argument, so "5" sleeps
			// 5000 ms; a non-numeric argument throws NumberFormatException, which neither catch
			// here handles.
			if (args == null || args.length < 1) {
				Thread.sleep(10 * 1000);
			} else {
				Thread.sleep(Integer.parseInt(args[0]) * 1000);
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace(System.err);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace(System.err);
		}
		
		// The hook prints newDate, which holds the start time set below rather than the time of
		// shutdown.
		Runtime.getRuntime().addShutdownHook(new Thread("Shutdown hook ......") {
			public void run() {
				System.out.println(newDate + ": TrapReceiverSocket closed");
			}
		});
		
		newDate = new Date();
		new TrapReceiverSocket();
		// Reached only after the constructor returns, either because no tray is available or
		// because the read loop ended with an exception; exit then runs the shutdown hook.
		System.exit(0);
	}
	
	public TrapReceiverSocket() {
		System.out.println(newDate + ": TrapReceiverSocket starting ...");
		TrapReceiverTray trapReceiverTray = TrapReceiverTray.getInstance();
		// Null means the system tray is not supported, so no connection is attempted.
		if (trapReceiverTray == null) {
			return;
		}
		
		trapReceiverTray.startReceiver();
		
		try {
			socket = new Socket(InetAddress.getByName("127.0.0.1"), 51000);
			socket.setTcpNoDelay(true);
			
			ObjectInputStream objectInputStream = new ObjectInputStream(socket.getInputStream());

			// Each readObject blocks until a whole object arrives; end of stream or a broken
			// socket raises an IOException that leaves the loop.
			while (readLoop) {
				System.out.println("TrapReceiverSocket reading ...");
				// breaks on exceptions
				TrapDaemonPackage trapDaemonPackage = (TrapDaemonPackage) objectInputStream.readObject();
				
				// Codes other than 100 to 103 are ignored, and the next package is read.
				switch (trapDaemonPackage.getCode()) {
				case 100:
					Trap trap = (Trap) trapDaemonPackage.getObject();
					trapReceiverTray.trapView.frame.trapViewController.receiver.getTrapCollector().put(trap);
					System.out.println(trap);
					break;
				case 101:
					System.out.println("Received Properties Package");
					Properties properties = (Properties) trapDaemonPackage.getObject();
					// The tray needs these properties for the service state refresh and the auto
					// start commands, so this package has to arrive before either is used.
					trapReceiverTray.setProperties(properties);
					trapReceiverTray.refreshServiceState();
					break;
				case 102:
					String script = (String) trapDaemonPackage.getObject();
					trapReceiverTray.setScript(script);
					System.out.println("Received Script Package : " + script);
					break;
				case 103:
					Boolean state = (Boolean) trapDaemonPackage.getObject();
					trapReceiverTray.setTrapReceiverState(state);
					// Once the new state is stored, the start button handler is invoked so the
					// receiver and tray icon are re-evaluated against it.
					trapReceiverTray.trapView.frame.jStartButton_actionPerformed(null);
					System.out.println("Received Trap Receiver State Package : " + state);
					break;
				}
				
			}
			objectInputStream.close();
		} catch (UnknownHostException ex) {
			ex.printStackTrace(System.err);
		} catch (IOException ex) {
			ex.printStackTrace(System.err);
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace(System.err);
		}
	}

	public void close() {
		// Stops further iterations; closing the socket makes a blocked read throw, which ends the
		// loop.
		readLoop = false;
		
		try {
			socket.close();
		} catch (IOException ex) {
			ex.printStackTrace(System.err);
		}
	}
}
