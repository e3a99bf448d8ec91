/*
 * Repaint callback the manager calls after messages are added or removed.
 */
package smc.ext;

public interface OSDView {
	public void repaintOSD();
}
