/*
 * Loads a native library that ships as a classpath resource. loadLib copies the resource into the
 * Java temp directory and then passes the absolute path to System.load, because a library inside a
 * jar cannot be loaded directly.
 */
package com.fennolio.iusb;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SMCUtil {
    /**
     * Copies the platform-specific native library from the resources into the
     * temp directory and loads it from there.
     */
    public static synchronized void loadLib(String libName) throws IOException {
        String osName = System.getProperty("os.name");

        String libNameFull = null;

        // The file name is chosen by the os.name prefix: for "foo" this gives foo.dll on Windows,
        // libfoo.so on Linux and libfoo.jnilib on any other system.
        if (osName.startsWith("Windows")) {
            libNameFull = libName + ".dll";
        } else if (osName.startsWith("Linux")) {
            libNameFull = "lib" + libName + ".so";
        } else {
            libNameFull = "lib" + libName + ".jnilib";
        }
        // Written under the same name in java.io.tmpdir, replacing any earlier copy.
        File fileOut = new File(System.getProperty("java.io.tmpdir") + File.separator + libNameFull);

        InputStream in = null;
        BufferedInputStream reader = null;
        FileOutputStream writer = null;
        try {
            in = SMCUtil.class.getResourceAsStream("/res/" + libNameFull);
            if(in == null)
            {
            	in = SMCUtil.class.getResourceAsStream(libNameFull);
            }
            SMCUtil.class.getResource(libNameFull);
            reader = new BufferedInputStream(in);
            writer = new FileOutputStream(fileOut);

            byte[] buffer = new byte[1024];

            int read;
            // Copies in chunks of up to 1024 bytes; read returns -1 at end of stream, which ends
            // the loop.
            while ((read = reader.read(buffer)) > 0) {
                writer.write(buffer, 0, read);
                buffer = new byte[1024];
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
            if (writer != null) {
                writer.close();
            }

        }

        System.load(System.getProperty("java.io.tmpdir") + File.separator + libNameFull);
    }
}
