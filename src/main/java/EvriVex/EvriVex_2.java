package EvriVex;

/**
 * The main window's second name: EvriVex_2.getInstance() and the brand flags are EvriVex's own,
 * so both names reach the one window.
 */
public class EvriVex_2 extends EvriVex {
	/**
	 * Private, and never called: the one window is always built as EvriVex.
	 */
	private EvriVex_2() {
	}
}
