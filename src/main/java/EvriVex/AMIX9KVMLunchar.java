package EvriVex;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

class AMIX9KVMLunchar {
	public static String INSTALL_SHIELD_BOUNDLED_JVM_TAG = "1.6.0_03-b05";

	/**
	 *  Launch KVM (JViewer) depending on the running JVM.
	 *  On the InstallShield bundled JVM => launch the bundled JViewerX9 executable
	 *  Otherwise => launch JViewerX9.jar with a java command
	 */
	public static void launchKVM(String ip, String id, String pw) {
		// The bundled JVM is recognised only by an exact match of java.vm.version with the tag, so
		// any other VM, even a newer one, takes the jar path.
		String vm = System.getProperty("java.vm.version");
		if (INSTALL_SHIELD_BOUNDLED_JVM_TAG.equals(vm)) {
			lunchKVMFromBoundledJRE(ip, id, pw);
		} else {
			lunchKVMFromJRE(ip, id, pw);
		}
	}

	// uses a local "jre" directory when present, otherwise java from the path
	private static void lunchKVMFromJRE(String ip, String id, String pw) {
		// "jre" and JViewerX9.jar are resolved against the working directory, so these relative
		// paths assume the program runs from its install folder.
		File dir = new File("jre");
		String[] execString;
		if (dir.isDirectory()) {
			if (System.getProperty("os.name").indexOf("Windows") >= 0){
				execString = new String[] { ".\\jre\\bin\\java", "-Djava.library.path=.", "-jar", "JViewerX9.jar",
						ip, id, pw };
			}else{
				execString = new String[] { "./jre/bin/java", "-Djava.library.path=.", "-jar", "JViewerX9.jar",
						ip, id, pw };
			}
		} else {
			execString = new String[] { "java", "-Djava.library.path=.", "-jar", "JViewerX9.jar",
					ip, id, pw };
		}

		try {
			String cmd = "java" + " -Djava.library.path=." + " -jar JViewerX9.jar " + ip + " "
					+ id + " " + pw;
			// exec does not wait for the viewer; only a failure to start the process is reported,
			// as a dialog.
			Runtime.getRuntime().exec(execString);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null,ex.getMessage());
		}

	}

	// runs the bundled JViewerX9 executable
	private static void lunchKVMFromBoundledJRE(String ip, String id, String pw) {
        try {
	        String[] cmd = { "JViewerX9", ip, id, pw };
            if (BrowserControl.isWindowsPlatform()){
            	cmd = new String[] { "JViewerX9", ip, id, pw };
            } else {
            	cmd = new String[] { "./JViewerX9.bin", ip, id, pw };
            }
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage());
        }
	}
}
