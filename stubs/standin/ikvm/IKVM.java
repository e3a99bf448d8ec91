// Stand-in for iKVM.jar and iKVMMicroBlade.jar, the other vendor's KVM viewers that KVMATENPanel and MicroBladeKVMPanel start (not part of this tree).
package standin.ikvm;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Shows the arguments it was started with (iKVM.jar: ip, user, password, "null", KVM port, IPMI
 * port, vm type, "0"; iKVMMicroBlade.jar: ip, user, password, "null", KVM port), on standard output
 * and in a small window.
 */
public class IKVM {
	public static void main(String[] args) {
		StringBuilder text = new StringBuilder("iKVM stand-in started with " + args.length + " arguments:\n");
		for (int i = 0; i < args.length; i++)
			text.append(i).append(": ").append(args[i]).append('\n');
		System.out.print(text);
		if (GraphicsEnvironment.isHeadless())
			return;
		JFrame frame = new JFrame("iKVM (stand-in)");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.add(new JScrollPane(new JTextArea(text.toString(), 12, 40)));
		frame.pack();
		frame.setVisible(true);
	}
}
