// Stand-in for the absolute layout manager of a GUI-builder library (not served on Maven Central): places each child at the x, y (and width, height) of its XYConstraints.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Absolute layout: a child goes at its constraints' x, y; a width or height of -1 (or less) takes
 * the child's preferred size. The container's preferred size encloses every child.
 */
public class XYLayout implements LayoutManager2 {
	private final Map<Component, XYConstraints> constraints = new HashMap<Component, XYConstraints>();

	public XYLayout() {
	}

	public void addLayoutComponent(Component comp, Object c) {
		constraints.put(comp, c instanceof XYConstraints ? (XYConstraints) c : new XYConstraints());
	}

	public void addLayoutComponent(String name, Component comp) {
		constraints.put(comp, new XYConstraints());
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	private Dimension size(Component comp, XYConstraints c) {
		Dimension p = comp.getPreferredSize();
		return new Dimension(c.width < 0 ? p.width : c.width, c.height < 0 ? p.height : c.height);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		for (Component comp : parent.getComponents()) {
			XYConstraints c = constraints.get(comp);
			if (c == null) {
				c = new XYConstraints();
			}
			Dimension d = size(comp, c);
			comp.setBounds(in.left + c.x, in.top + c.y, d.width, d.height);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int w = 0, h = 0;
		for (Component comp : parent.getComponents()) {
			XYConstraints c = constraints.get(comp);
			if (c == null) {
				c = new XYConstraints();
			}
			Dimension d = size(comp, c);
			w = Math.max(w, c.x + d.width);
			h = Math.max(h, c.y + d.height);
		}
		return new Dimension(in.left + w + in.right, in.top + h + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container parent) {
	}
}
