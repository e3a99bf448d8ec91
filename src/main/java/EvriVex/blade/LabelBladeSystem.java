package EvriVex.blade;

import EvriVex.L;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The blade system picture: the chassis front view (blades) above the rear view (CMMs, switch
 * bays, power supplies), and below them the name and side of the module the mouse is on or last
 * clicked. It owns the label group every module label joins (the selection marks are unique in
 * it) and adds the mouse adapters to every label; after the front view is resized,
 * addBladeToLabelBladeGroup() does both again for the new blades.
 */
public class LabelBladeSystem extends JPanel {
	public JLabel jSelectedModuleNameLabel = new JLabel("None");
	public JLabel jSelectedModuleSideLabel = new JLabel(" ");

	LabelBladeGroup labelBladeGroup = new LabelBladeGroup();
	LabelBladeSystemFrontView bladeSystemFront;
	LabelBladeSystemRearView bladeSystemRear;
	LabelBladeSystemMouseAdapter labelBladeSystemMouseAdapter = new LabelBladeSystemMouseAdapter(this);
	List<MouseListener> moduleMouseListeners = new ArrayList<MouseListener>();

	public LabelBladeSystem() {
		// New module labels join the global group when made, so this system's group is made the
		// global one first (a logout clears it).
		LabelBladeComponent.globalLabelBladeGroup = labelBladeGroup;
		// Both views are made after the global group is set, so their labels join this system's
		// group.
		bladeSystemFront = new LabelBladeSystemFrontView();
		bladeSystemRear = new LabelBladeSystemRearView();
		// The own adapter goes into the list first, so every label, including ones made later,
		// receives it.
		moduleMouseListeners.add(labelBladeSystemMouseAdapter);
		jbInit();
		// Front and rear labels join the group only after the views exist and the listener list
		// holds the adapter.
		addBladeToLabelBladeGroup();
		addGBToLabelBladeGroup();
	}

	private void jbInit() {
		setLayout(new BorderLayout());
		JPanel views = new JPanel();
		views.setLayout(new BoxLayout(views, BoxLayout.Y_AXIS));
		JPanel front = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		front.setBorder(BorderFactory.createTitledBorder(L.t("cmm.label.Side_Front")));
		front.add(bladeSystemFront);
		JPanel rear = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		rear.setBorder(BorderFactory.createTitledBorder(L.t("cmm.label.Side_Rear")));
		rear.add(bladeSystemRear);
		views.add(front);
		views.add(rear);
		JPanel selected = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jSelectedModuleNameLabel.setForeground(Color.BLUE);
		jSelectedModuleSideLabel.setForeground(Color.BLUE);
		selected.add(jSelectedModuleNameLabel);
		selected.add(jSelectedModuleSideLabel);
		add(views, BorderLayout.CENTER);
		add(selected, BorderLayout.SOUTH);
	}

	public LabelBladeSystemFrontView getBladeSystemFront() {
		return bladeSystemFront;
	}

	public LabelBladeSystemRearView getBladeSystemRear() {
		return bladeSystemRear;
	}

	public LabelBladeGroup getLabelBladeGroup() {
		return labelBladeGroup;
	}

	/** adds a mouse listener to every module label, now and after each resize */
	public void addModuleMouseListener(MouseListener m) {
		// Kept so that labels made later by a resize or setZTECustomization get it as well.
		moduleMouseListeners.add(m);
		for (LabelBlade b : bladeSystemFront.getLabelBlades())
			if (b != null)
				b.addMouseListener(m);
		// The rear view adds it to every module label, both labels of each switch bay included.
		bladeSystemRear.addMouseAdaptorForAllModule(m);
	}

	/** puts every front label in the group and gives it the mouse listeners (call after a resize) */
	public void addBladeToLabelBladeGroup() {
		LabelBlade[] blades = bladeSystemFront.getLabelBlades();
		for (int i = 0; i < blades.length; i++) {
			// Empty front slots have no label and are skipped.
			if (blades[i] == null)
				continue;
			labelBladeGroup.addLabelBladeComponent(blades[i]);
			for (MouseListener m : moduleMouseListeners)
				blades[i].addMouseListener(m);
		}
		// Labels made by a resize are laid out and drawn again here.
		bladeSystemFront.revalidate();
		bladeSystemFront.repaint();
	}

	/** puts every rear label in the group and gives it the mouse listeners (call after setZTECustomization) */
	public void addGBToLabelBladeGroup() {
		// Covers both the gigabit and the 10G label of each bay, visible or not, so either can
		// take part in selection once the poll shows it.
		for (LabelBladeComponent c : bladeSystemRear.getModules()) {
			labelBladeGroup.addLabelBladeComponent(c);
			for (MouseListener m : moduleMouseListeners)
				c.addMouseListener(m);
		}
	}
}
