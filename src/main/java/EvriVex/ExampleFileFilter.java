package EvriVex;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter by file name extension (case ignored); folders always pass so the user can
 * move between them.
 */
public class ExampleFileFilter extends FileFilter {
	ArrayList extensions = new ArrayList();
	String description = "";

	/** An extension without the dot, e.g. "bin". */
	public void addExtension(String extension) {
		// Stored in lower case, so accept matches any case of the name.
		extensions.add(extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0: a name that starts with its only dot, such as ".bin", has no extension and
		// fails; "a.BIN" passes.
		return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
	}

	/** The description followed by the extensions, e.g. "Firmware file (*.bin)". */
	public String getDescription() {
		StringBuffer sb = new StringBuffer(description + " (");
		for (int i = 0; i < extensions.size(); i++) {
			sb.append(i > 0 ? ", " : "").append("*.").append(extensions.get(i));
		}
		return sb.append(")").toString();
	}
}
