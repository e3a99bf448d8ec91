package nn.pp.drvredir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;

import nn.pp.rc.T;

/**
 * Finds the native drive access library (Windows only; "drvredir" in the platform's naming, e.g.
 * drvredir.dll): copied from the applet's code base to a temporary file, or found in the working
 * folder, beside the program's jar or on java.library.path.
 */
class LibraryDownloader {
	/**
	 * mapLibraryName gives "drvredir.dll" on Windows.
	 */
	static final String LIBRARY = System.mapLibraryName("drvredir");

	File downloadFromWeb(String codeBase) throws IOException {
		URL url = new URL(new URL(codeBase), LIBRARY);
		// Keeps the extension so the temporary file ends in ".dll". Without a dot, createTempFile
		// uses ".tmp".
		int dot = LIBRARY.lastIndexOf('.');
		File file = File.createTempFile("drvredir", dot < 0 ? null : LIBRARY.substring(dot));
		// The copy is removed when the JVM exits.
		file.deleteOnExit();
		InputStream in = url.openStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				// read returns -1 at end of stream, which ends the loop.
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return file;
	}

	File downloadFromLocalFile() throws IOException {
		// Search order is the working folder, then java.library.path, then the jar's folder; the
		// first match wins.
		String path = "." + File.pathSeparator + System.getProperty("java.library.path", "");
		try {
			File jar = new File(LibraryDownloader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			path = path + File.pathSeparator + jar.getParent();
		} catch (Exception ignore) {
		}
		String[] dirs = path.split(File.pathSeparator);
		for (int i = 0; i < dirs.length; i++) {
			// Empty entries, e.g. from an unset java.library.path, are skipped.
			if (dirs[i].length() == 0)
				continue;
			File file = new File(dirs[i], LIBRARY);
			if (file.isFile())
				return file;
		}
		throw new IOException(MessageFormat.format(T.__("Drive Redirection library {0} not found"), LIBRARY));
	}
}
