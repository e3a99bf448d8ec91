/*
 * Lays out an icon on the west, the message in the center and a right-aligned help-and-link strip
 * on the east, and leaves every text, icon and action empty until the setters fill them. The strip
 * starts hidden; a caller reveals it with setOnlyMessage(false), usually after setting help
 * content, link text and a ProblemSolve, which the two click listeners read at click time.
 */
package EvriVex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Yellow bar at the bottom of a CMM session: an icon, a message, and (unless setOnlyMessage(true))
 * a help mark that shows the help text and a link that runs the registered ProblemSolve.
 */
public class CMMSessionMessageBarPanel extends JPanel {
	/** a problem the bar's link can solve */
	public interface ProblemSolve {
		void solve();
	}

	CMMSessionPanel cmmSessionPanel;
	JLabel xMessage;
	ProblemSolve problemSolve;
	String helpContent = "";
	/**
	 * Starts true and the constructor applies it, so the help mark and the link stay hidden until
	 * setOnlyMessage(false) is called.
	 */
	boolean onlyMessage = true;

	/**
	 * Both icons load from the classpath when the bar is built; the icon label itself stays blank
	 * until setIcon is called.
	 */
	Icon infoIcon = new ImageIcon(this.getClass().getResource("/images/excla_dim.gif"));
	Icon alertIcon = new ImageIcon(this.getClass().getResource("/images/Trap-ani.gif"));

	JLabel jIconLabel = new JLabel();
	JLabel jMessageLabel = new JLabel();
	JLabel jHelpLabel = new JLabel("<html><u>?</u></html>");
	JLabel jLinkLabel = new JLabel();
	JPanel jEastPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));

	public CMMSessionMessageBarPanel() {
		setLayout(new BorderLayout(6, 0));
		setBackground(Color.yellow);
		setBorder(BorderFactory.createEtchedBorder());
		// Not opaque, so the bar's yellow shows behind the help mark and the link.
		jEastPanel.setOpaque(false);
		jHelpLabel.setForeground(Color.blue);
		jHelpLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jLinkLabel.setForeground(Color.blue);
		jLinkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Reads helpContent at click time, so the dialog shows the latest setHelpContent
				// value, or an empty message if it was never called.
				JOptionPane.showMessageDialog(CMMSessionMessageBarPanel.this, helpContent);
			}
		});
		jLinkLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// With no ProblemSolve registered, the click does nothing.
				if (problemSolve != null)
					problemSolve.solve();
			}
		});
		add(jIconLabel, BorderLayout.WEST);
		add(jMessageLabel, BorderLayout.CENTER);
		jEastPanel.add(jHelpLabel);
		jEastPanel.add(jLinkLabel);
		add(jEastPanel, BorderLayout.EAST);
		setOnlyMessage(true);
	}

	public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage) {
		this.cmmSessionPanel = cmmSessionPanel;
		this.xMessage = xMessage;
	}

	/** true hides the help mark and the link */
	public void setOnlyMessage(boolean onlyMessage) {
		this.onlyMessage = onlyMessage;
		jEastPanel.setVisible(!onlyMessage);
	}

	/** 1 = alert icon, any other value the information icon */
	public void setIcon(int type) {
		jIconLabel.setIcon(type == 1 ? alertIcon : infoIcon);
	}

	public void setMessage(String message) {
		jMessageLabel.setText(message);
	}

	public void setHelpContent(String helpContent) {
		this.helpContent = helpContent;
		jHelpLabel.setToolTipText(helpContent);
	}

	public void setLinkText(String text) {
		// The text goes inside HTML underline tags, so any markup in it is rendered as HTML.
		jLinkLabel.setText("<html><u>" + text + "</u></html>");
	}

	public void setProblemSolve(ProblemSolve problemSolve) {
		this.problemSolve = problemSolve;
	}
}
