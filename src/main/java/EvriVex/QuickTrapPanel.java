/*
 * Panel that lists trap records in a sortable six-column table. The constructor builds the layout
 * through jbInit. initialTable installs a DefaultTableModel wrapped in a TableSorter, and
 * addContent appends one row per Trap. initialTable must run before addContent, because addContent
 * reaches the model through the table and casts it to TableSorter; on JTable's default model that
 * cast fails with ClassCastException.
 */
package EvriVex;

import EvriVex.trap.TableSorter;
import EvriVex.trap.Trap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class QuickTrapPanel  extends JPanel{
	public QuickTrapPanel() {
		try {
			// Layout failures are printed and swallowed, so the panel is still constructed,
			// possibly half built.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	DefaultTableModel dtm=null;
	TableSorter ts=null;	
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jNorthPanel = new JPanel();
	JPanel jCenterPanel = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable jTable = new JTable();
	JButton jButton1 = new JButton();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jSouthPanel = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jButton1.setHorizontalAlignment(SwingConstants.LEFT);
		jButton1.setText("Open TrapReceiver");
		jButton1.addActionListener(new QuickTrapPanel_jButton1_actionAdapter(this));
		jNorthPanel.setLayout(borderLayout2);
		jCenterPanel.setLayout(borderLayout3);

		this.add(jCenterPanel, BorderLayout.CENTER);
		jNorthPanel.add(jButton1, BorderLayout.WEST);
		this.add(jNorthPanel, BorderLayout.NORTH);
		this.add(jSouthPanel, BorderLayout.SOUTH);
		jScrollPane1.getViewport().add(jTable);
		jCenterPanel.add(jScrollPane1, BorderLayout.CENTER);
		
		//This button is hidden for now
		jButton1.setVisible(false);
		this.setPreferredSize(new Dimension(500,325));
	}

	public void initialTable() {
		Object[] columns = {Localizer.translate("trap.control.Num"),
                                    Localizer.translate("trap.control.Sender"),
                                    Localizer.translate("trap.control.Community"),
                                    Localizer.translate("trap.control.Sensor"),
                                    Localizer.translate("trap.control.Description"),
                                    Localizer.translate("trap.control.LocalTimeStamp")};
		// Starts with zero rows; the column count comes from the header array, so each row added
		// later needs six cells in this order.
		dtm = new DefaultTableModel(columns, 0);
		ts = new TableSorter(dtm);
		jTable.setModel(ts);
		ts.setTableHeader(jTable.getTableHeader());
		// Preferred widths are relative: JTable's default auto-resize spreads the spare width, so
		// the number and sensor columns stay narrow next to the wider ones.
		jTable.getColumnModel().getColumn(0).setPreferredWidth(4);
		jTable.getColumnModel().getColumn(1).setPreferredWidth(50);
		jTable.getColumnModel().getColumn(2).setPreferredWidth(40);
		jTable.getColumnModel().getColumn(3).setPreferredWidth(12);
	}
	
	public void addContent(ArrayList traps) {
		Trap trap;  
		Iterator iter = traps.iterator();
		while (iter.hasNext()) {
			trap = (Trap) iter.next();
			String[] row=new String[6];
			// Concatenating with an empty string turns the number into text, so every cell in the
			// row is a String.
			row[0]="" + trap.getNum();
			row[1]=trap.getIp();
			row[2]=trap.getCommunity();
			row[3]=trap.getSensor();
			row[4]=trap.getDescription();
			row[5]=trap.getTime();
			TableSorter ts=(TableSorter) jTable.getModel();
			DefaultTableModel dtm=(DefaultTableModel) ts.getTableModel();
			// Each row is added to the underlying model, not to the sorter, so the sorter presents
			// it in the current sort order.
			dtm.addRow(row);
		}
	}

	/**
	 * Shows the trap receiver frame held by the application singleton; the button wired to this is
	 * hidden in jbInit.
	 */
	public void jButton1_actionPerformed(ActionEvent e) { 
		EvriVex_2.getInstance().trapView.frame.setVisible(true);
	} 


}
