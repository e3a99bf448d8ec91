/*
 * Sends scripted keystrokes to a node's remote console by running the external ko.jar tool in a
 * child JVM. runCommand first requires the node's GUID to match a supported KVM family, closes any
 * earlier session, checks the product key, opens a new session and only then builds the child's
 * command line. The command line carries the configured IP, user name and password, the user's
 * parameters, and a day-based token from getT. The child's output is echoed and its exit code
 * becomes statusCode. preValidate rejects a call with no parameters, since the tool needs a
 * keyboard operation file path.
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

public class RemoteKeyboardOperationIKVMCommand extends SuperBladeCommand {

    @Override
    public boolean preValidate() {

        // Only a null array is caught here: an empty parameter array still passes and reaches
        // ko.jar with no file path. The help text is printed and the status is 0x93 (147).
        if (parameters == null) {
            MOut.G(this).println("No keyboard operation file path"); // parameters missing
            MOut.G(this).println("");
            MOut.G(this).println(RemoteKeyboardOperationIKVMCommand.help().toString());

            statusCode = 0x93;
            return false;
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception {

        // A null GUID, or one matching none of the four families, stops the command before any
        // session, license or file work.
        if (this.isATENKVMSupported() == false) {
            printUnavailableMessage();
            return;
        }

        // Any earlier session is closed before the license check, and a new one is opened only
        // once an expired key has been ruled out.
        closeSessionIfExist();

        boolean isPassSWKey = false;

        try {
            // isPassSWKey becomes true only when the node supports the FRU-based license and the
            // key check returns true. An expired key aborts with 155 before createSession runs.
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
            // This is reached only when the FRU-based check did not pass. It runs after
            // createSession, and a key reported as not activated ends with 153.
            if (checkIfSWProductKeyNotActivated()) {
                MOut.G(this).println("The Node product key needs to be activated for this device");
                statusCode = 153;
                return;
            }
        }

        // Check if jar file exist and execute
        String jarDir = getJarPath(this.getClass()) + File.separator;
        // ko.jar is looked up in the directory of the jar this class came from. The same directory
        // becomes java.library.path for the child, so native libraries placed beside ko.jar can be
        // loaded.
        File f = new File(jarDir + "ko.jar");

        if (f.exists()) {
            String javaExec;
            List<String> execArgs = new ArrayList<String>();

            // The flag and the hex MAC are joined with no space or equals sign, so the child
            // receives a single argument "--token" followed directly by the hex digits.
            String token = "--token" + RemoteKeyboardOperationIKVMCommand.getT(config.getIp());
            // The bundled jre folder is resolved against the current working directory, not
            // jarDir. When it is absent, whatever java is found on the PATH is used.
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
            execArgs.add(jarDir + "ko.jar");
            // The child reads its arguments by position: IP, user name, password, then each user
            // parameter unchanged, with the token always last.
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
                // Only standard output is read. The loop ends when the child closes that stream,
                // and then waitFor collects the exit code, which is passed on as this command's
                // status.
                Process p = Runtime.getRuntime().exec(execArgs.toArray(new String[0]));
                InputStream stdin = p.getInputStream();
                InputStreamReader isr = new InputStreamReader(stdin);
                BufferedReader br = new BufferedReader(isr);

                String line = null;

                while ((line = br.readLine()) != null) {
                    MOut.G(this).println(line);
                }

                p.waitFor();
                statusCode = p.exitValue();

            } catch (IOException ex) {
                // exec throws IOException when the executable cannot be started, for example. This
                // reports Failed with 149, the same status used when ko.jar is missing.
                MOut.G(this).println(" Failed");
                statusCode = 149;
            }
        } else {
            MOut.G(this).println("Cannot find ko.jar");
            statusCode = 149;
        }

    }

    /**
     * Builds the usage text shown by preValidate. It lists plain and bracketed key names, macros
     * such as [Ctrl+Alt+Delete], the [Delay=...] syntax and a sample operation file.
     */
    private static StringBuffer help() {
        StringBuffer sb = new StringBuffer();

        sb.append(" ============================================================================\n");
        sb.append(" |                     Remote Keyboard Operation Help                       |\n");
        sb.append(" ============================================================================\n");
        sb.append(" Keyboard Operation Parameters List\n");
        sb.append(" ----------------------------------\n");
        sb.append(" Alphanumeric Keys : A-Z, a-z, 0-9, Symbols Keys (example: ,./!#%& ... etc)\n");
        sb.append(" Modifier Keys     : [Shift], [Ctrl], [Alt], [Win]\n");
        sb.append(" Navigation Keys   : [Up], [Down], [Left], [Right], [PageUp], [PageDown],\n");
        sb.append("                     [Home], [End]\n");
        sb.append(" Editing Keys      : [Enter], [Backspace], [Insert], [Delete], [Tab], [Space]\n");
        sb.append(" Miscellaneous Keys: [PrtSc], [Pause], [Esc], [F1]-[F12]\n");
        sb.append(" Macro Key example : [Ctrl+Alt+Delete], [Alt+F4], [Ctrl+v] ... etc\n");
        sb.append(" Delay Parameter   : [Delay=?h?m?s], [Delay=?m?s], [Delay=?s]\n");
        sb.append("\n");
        sb.append("\n");
        sb.append(" Keyboard Operation File Sample\n");
        sb.append(" ------------------------------\n");
        sb.append(" [Ctrl+Alt+Delete][Delay=5s]\n");
        sb.append(" password[Enter][Delay=10s]\n");
        sb.append(" cmd[Enter][Delay=1s]\n");
        sb.append(" ipconfig[Enter]\n");
        return sb;
    }

    public RemoteKeyboardOperationIKVMCommand() {
        isSupportBackgroundModeForTaskRunCommand = false;
    }

    public void printUnavailableMessage()
    {
        MOut.G(this).println("This function is unavailable for this device.");
    }

    // check if support  ATEN KVM
    public boolean isATENKVMSupported() {
        // Starts false, so a null GUID and an unmatched GUID both give false. Any one of the ATEN,
        // ATEN Aspeed, MicroBlade node or SuperBlade GUID checks is enough to return true.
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
     * Computes the token as an HMAC-MD5 over the IP string's bytes, keyed with today's date
     * formatted as yyyyMMdd. For a given IP the token therefore changes once per day, and the
     * child must derive it for the same date. The 16-byte MAC is returned as hex with no
     * separators.
     */
    public static String getT(String ip) {

        byte[] key;
        byte[] plainText;
        byte[] result = null;

        // Calendar.getInstance uses the default time zone, so the key is this machine's local date
        // and the token changes at local midnight.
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
        // Both the date key and the IP are turned into bytes with the platform default charset.
        return ByteUtility.bytesToHexNoSpace(result);
    }
}
