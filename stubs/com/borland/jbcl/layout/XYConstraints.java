// Stand-in for the constraints of a GUI-builder library's absolute layout (not served on Maven Central): x, y, width, height; -1 means the preferred size.
package com.borland.jbcl.layout;

/**
 * Position and size of one child in an XYLayout; a width or height of -1 takes the preferred size.
 */
public class XYConstraints {
	public int x, y, width, height;

	public XYConstraints() {
		this(0, 0, -1, -1);
	}

	public XYConstraints(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
