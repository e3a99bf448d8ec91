/*
 * Captures a node's remote screen by running the external sc.jar tool in a child JVM. It follows
 * the same steps as the keyboard command: a GUID family check, closing any earlier session, a
 * product key check, a new session, then a command line of IP, user name, password, user
 * parameters and a daily token. Standard output is echoed except for lines matching two filter
 * words. Standard error is then scanned for an X display failure, which ends the command early
 * with a setup hint. Otherwise the child's exit code becomes statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.lic.SWKeyExpiredException;
import com.velvera.ipmi.lic.SWLicenseAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class RemoteScreenCaptureIKVMCommand extends SuperBladeCommand {

    @Override
    public void runCommand() throws Exception {

        // An unsupported or unreadable GUID stops here, before any session is touched.
        if (this.isATENKVMSupported() == false) {
            printUnavailableMessage();
            return;
        }

        closeSessionIfExist();

        boolean isPassSWKey = false;

        // An expired key returns 155 before createSession. A passing FRU-based check skips the
        // activation check below.
        try {
            if (SWLicenseAdapter.isSWFRUSupported(config) && SWLicenseAdapter.check_SFT_SUM_LIC_ProductKey(config)) {
                isPassSWKey = true;
            }
        } catch (SWKeyExpiredException e) {
            MOut.G(this).println("Node product key is expired");
            statusCode = 155;
            return;
        }

        this.createSession();

        // Check if product key activate
        if (isPassSWKey == false) {
            // The activation check runs only after the new session exists. A key that is not
            // activated ends with 153.
            if (checkIfSWProductKeyNotActivated()) {
                MOut.G(this).println("The Node product key needs to be activated for this device");
                statusCode = 153;
                return;
            }
        }

        // Check if jar file exist and execute
        String jarDir = getJarPath(this.getClass()) + File.separator;
        // sc.jar must sit beside the jar holding this class. That directory is also passed as
        // java.library.path for the child's native libraries.
        File f = new File(jarDir + "sc.jar");

        if (f.exists()) {
            String javaExec = "";
            List<String> execArgs = new ArrayList<String>();

			// The token is the flag glued directly to getT's hex string with no separator, and it
			// is appended after all user parameters.
			String token = "--token" + RemoteScreenCaptureIKVMCommand.getT(config.getIp());
            // jre is resolved against the working directory. Without it, java from the PATH is
            // launched.
            File jre = new File("jre");
            if (jre.isDirectory()) {
                if (System.getProperty("os.name").indexOf("Windows") >= 0) {
                    javaExec = ".\\jre\\bin\\java";
                } else {
                    javaExec = "./jre/bin/java";
                }
            } else {
                javaExec = "java";
            }

            execArgs.add(javaExec);
            execArgs.add("-Djava.library.path=" + jarDir);
            execArgs.add("-jar");
            execArgs.add(jarDir + "sc.jar");
            execArgs.add(config.getIp());
            execArgs.add(config.getUserName());
            execArgs.add(config.getPassword());
            if (getParameters() != null) {
                for (int i = 0; i < getParameters().length; i++) {
                    execArgs.add(getParameters()[i]);
                }
            }
            execArgs.add(token);
            
            try {
                // Standard output is read to its end before standard error is read at all.
                Process p = Runtime.getRuntime().exec(execArgs.toArray(new String[0]));
                InputStream stdin = p.getInputStream();
                InputStreamReader isr = new InputStreamReader(stdin);
                BufferedReader br = new BufferedReader(isr);
                InputStream stderr = p.getErrorStream();
                InputStreamReader isrerr = new InputStreamReader(stderr);
                BufferedReader brerr = new BufferedReader(isrerr);
                String line = null;

                while ((line = br.readLine()) != null) {
                    // Lines containing "Buf" or "singal" are dropped. Every other line of the
                    // child's output is echoed unchanged.
                    if ((line.indexOf("Buf") == -1) && (line.indexOf("singal") == -1)) {
                        MOut.G(this).println(line);
                    }
                }
                do {
                    line = brerr.readLine();
                    if (line == null) {
                        break;
                    }
                    // The first stderr line containing XOpenDisplay prints how to set DISPLAY and
                    // returns 149 at once. In that case waitFor is never called and the child's
                    // exit code is not used.
                    if (line.indexOf("XOpenDisplay") != -1) {
                        MOut.G(this).println("If you are running rsc command via ssh, please have following setting");
                        MOut.G(this).println("export DISPLAY=:0.0");
                        statusCode = 149;
                        return;
                    }
                } while (line != null);

                // Reached when stderr ends without that message. The child's exit code then
                // becomes this command's status, as in the keyboard command.
                p.waitFor();
                statusCode = p.exitValue();

            } catch (IOException ex) {
                // A failure to start or read the child gives 149, the same as a missing sc.jar.
                MOut.G(this).println(" Failed");
                statusCode = 149;
            }
        } else {
            MOut.G(this).println("Cannot find sc.jar");
            statusCode = 149;
        }
    }

    public RemoteScreenCaptureIKVMCommand() {
        isSupportBackgroundModeForTaskRunCommand = false;
    }

    public void printUnavailableMessage()
    {
        MOut.G(this).println("This function is unavailable for this device.");
    }

    // check if support  ATEN KVM
    public boolean isATENKVMSupported() {
        // True only when a non-null GUID matches one of the ATEN, ATEN Aspeed, MicroBlade node or
        // SuperBlade checks.
        boolean result = false;

        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if (guid == null) {
            result = false;
        } else if (IPMIMessagingCommand.isATENGUID(guid) || IPMIMessagingCommand.isATENAspeedGUID(guid) || IPMIMessagingCommand.isMicroBladeNodeGUID(guid)
                || IPMIMessagingCommand.isATENSuperBladeGUID(guid)) {
            result = true;
        }

        return result;
    }

    /**
     * HMAC-MD5 of the IP's default-charset bytes, keyed with the local date as yyyyMMdd and
     * returned as unseparated hex. The value changes daily at local midnight.
     */
    public static String getT(String ip) {

        byte[] key;
        byte[] plainText;
        byte[] result = null;

        Date date = Calendar.getInstance().getTime();

        // Format the date as year, month, day
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        String dateShortString = f.format(date);

        // Create  key
        key = dateShortString.getBytes();

        // Create plain text message
        plainText = ip.getBytes();
        try {
            // Get a MAC instance
            Mac hmacMD5 = Mac.getInstance("HmacMD5");
            // Create a secret  using the plain text key
            SecretKey sks = new SecretKeySpec(key, "HmacMD5");
            // Prepare the MAC object to use the secret key
            hmacMD5.init(sks);
            // generate the auth code as a byte array
            result = hmacMD5.doFinal(plainText);

        } catch (IllegalStateException ex) {
        } catch (InvalidKeyException ex) {
        } catch (NoSuchAlgorithmException ex) {
        }
        return ByteUtility.bytesToHexNoSpace(result);
    }
}
