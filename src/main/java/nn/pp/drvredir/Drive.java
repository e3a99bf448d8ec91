package nn.pp.drvredir;

/**
 * A local drive offered for redirection: its name ("D:") and the description the native library
 * gives for it.
 */
class Drive {
	private String name;
	private String description;

	Drive(String name, String description) {
		this.name = name;
		this.description = description;
	}

	String getName() {
		return name;
	}

	/**
	 * A null or empty description gives only the name, e.g. "D:"; otherwise the result is "D:
	 * (description)".
	 */
	String getNameAndDescription() {
		if (description == null || description.length() == 0)
			return name;
		return name + " (" + description + ")";
	}
}
