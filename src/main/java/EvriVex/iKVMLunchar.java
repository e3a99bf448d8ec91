/*
 * Starts an external iKVM process with the given connection details. It picks a bundled native
 * launcher or a java -jar launch by comparing the running JVM's version with a fixed tag. Exec
 * failures appear in a dialog and are not thrown.
 */
package EvriVex;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

class iKVMLunchar {

	
	public static String INSTALL_SHIELD_BOUNDLED_JVM_TAG = "1.6.0_03-b05";

	public static void launchKVM(String ip, String id, String pw, int port, int vmType){
		
		String vm = System.getProperty("java.vm.version");
		// running on the installer's bundled JVM: use the bundled iKVM launcher
		
		if( INSTALL_SHIELD_BOUNDLED_JVM_TAG.equals( vm ) ){
			lunchKVMFromBoundledJRE(ip, id, pw, port, vmType);
		}else{
			lunchKVMFromJRE(ip, id, pw, port, vmType);
		}
	}
	
	private static void lunchKVMFromJRE(String ip, String id, String pw, int port, int vmType){
		File jre = new File("jre");
		String javaExec ;
		
		if(jre.isDirectory()){
			// A local jre directory takes precedence over java from the PATH, with backslash paths
			// on Windows.
			if(System.getProperty("os.name").indexOf("Windows") >= 0 )
				javaExec = ".\\jre\\bin\\java";
			else
				javaExec = "./jre/bin/java";
		}else
			javaExec = "java";
		
		try{
			// Arguments are positional: address, id, password, the literal null, port, fixed 623,
			// vmType and a trailing 0.
			String[] execArgs = {javaExec, "-Djava.library.path=.", "-jar", "iKVM.jar", ip, id, pw, "null", String.valueOf(port), "623", String.valueOf(vmType), "0"};
			Runtime.getRuntime().exec(execArgs);
		}catch(IOException ex){
			JOptionPane.showMessageDialog(null,ex.getMessage());
		}
	}
	
	private static void lunchKVMFromBoundledJRE(String ip, String id, String pw, int port, int vmType){
		
		try{
			String exe = "iKVM";
			if(BrowserControl.isWindowsPlatform() ){
				exe = "iKVM";
			}else{
				exe = "./iKVM.bin";
			}
			// Same positional arguments as the jar launch, without the java and -jar prefix.
			String[] cmd = {exe, ip, id, pw, "null", String.valueOf(port), "623", String.valueOf(vmType), "0"};
			Runtime.getRuntime().exec(cmd);
		}catch(IOException ex){
			JOptionPane.showMessageDialog(null,ex.getMessage());
		}
	}
	
}
