/*
 * Keeps a Swing sensor table in step with a motherboard sensor entity, turning each reading into
 * one five-column row of status icon, name, value, low limit and high limit. Rows are found by the
 * name in column 1. addRaw inserts a row the first time a name appears and overwrites the icon,
 * value and limit cells on later calls. All model access goes through the TableSorter's model,
 * cast to DefaultTableModel. createTable builds the MB_B7DBE layout and is what subclasses
 * override; updateTable reruns it, and removeAllRaw empties the model.
 */
package EvriVex.blade;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.MB_B7DBE_SensorEntity;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class MB_B7DBE_SensorTableUIHelper extends AbstractMBSensorTableUIHelper {	
	
	Icon xRedIcon;
	Icon okGreenIcon;
	Icon nullIcon;
	TableSorter ts;
	JTable jTable;	
	boolean isFirstLoad = true;
	
	/**
	 * Loads the two status icons from the classpath. It then installs Sensor_CellColorRenderer,
	 * given this helper, on view column 2, which holds the value.
	 */
	public MB_B7DBE_SensorTableUIHelper(JTable jTable, TableSorter ts){
		this.xRedIcon = new ImageIcon(getClass().getResource("/images/x_red.gif"));
		this.okGreenIcon = new ImageIcon(getClass().getResource("/images/ok_green.gif"));
		this.nullIcon = new ImageIcon();
		this.jTable = jTable;
		this.ts = ts;		
		
		this.jTable.getColumnModel().getColumn(2).setCellRenderer(
	              new Sensor_CellColorRenderer(this));
	}
	
	/**
	 * Always removes row 0, because each removal shifts the remaining rows up; the row count is
	 * read once, before the loop starts.
	 */
	public void removeAllRaw(){
		int row = ((DefaultTableModel)this.ts.getTableModel()).getRowCount();
		for(int i=0; i<row; i++){
			((DefaultTableModel)this.ts.getTableModel()).removeRow(0);
		}
	}	
	
	public void updateTable(AbstractMBSensorEntity sensor){
		this.createTable(sensor);
	}
	
	/**
	 * Upsert keyed by name: an existing row keeps its name cell and has columns 0, 2, 3 and 4
	 * rewritten. Otherwise a new row is appended in the order icon, name, value, low, high. No row
	 * is ever dropped here, so a name that is no longer written keeps its last values.
	 */
	public void addRaw(Object obj, String name, String value, String areHigh, String youAreHigh){		
		int existRowIndex = this.findRow(name);
		ArrayList raw = null;
		if(existRowIndex != -1){
			((DefaultTableModel)this.ts.getTableModel()).setValueAt(obj, existRowIndex, 0);
			((DefaultTableModel)this.ts.getTableModel()).setValueAt(value, existRowIndex, 2);
			((DefaultTableModel)this.ts.getTableModel()).setValueAt(areHigh, existRowIndex, 3);
			((DefaultTableModel)this.ts.getTableModel()).setValueAt(youAreHigh, existRowIndex, 4);
		}else{
			raw = new ArrayList();
			raw.add(obj);
			raw.add(name);
			raw.add(value);		
			raw.add(areHigh);
			raw.add(youAreHigh);		
			((DefaultTableModel)this.ts.getTableModel()).addRow(raw.toArray());
		}		
	}
	
	/**
	 * Linear scan of column 1 that returns the first matching index, or -1 when no row has that
	 * name. A null name cell makes equals throw NullPointerException.
	 */
	public int findRow(String name){
		int rowCount = ((DefaultTableModel)this.ts.getTableModel()).getRowCount();
		int rowIndex = -1;
		for(int i=0; i<rowCount; i++){
			if( ((DefaultTableModel)this.ts.getTableModel()).getValueAt(i, 1).equals(name) ){
				rowIndex = i;
				break;
			}
		}
		return rowIndex;
	}
	
	public void createTable(AbstractMBSensorEntity sensor){
		MB_B7DBE_SensorEntity tmp = (MB_B7DBE_SensorEntity)sensor;		
									
		// With isPECI above zero there is one temperature row per CPU; otherwise four per-core
		// rows are written. The two layouts use different row names, so switching mode leaves the
		// other layout's rows in the table.
		if(tmp.getIsPECI() > 0){
			this.addRaw(this.toIcon(tmp.checkRemoteCPU1Temp()), "CPU1 Temp", this.showCandF(tmp.getRemoteCPU1Temp()), "N/A", ""+this.showCandF(tmp.getRemoteCPU1TempHighLimit()));
			this.addRaw(this.toIcon(tmp.checkRemoteCPU2Temp()), "CPU2 Temp", this.showCandF(tmp.getRemoteCPU2Temp()), "N/A", ""+this.showCandF(tmp.getRemoteCPU2TempHighLimit()));
		}else{
			this.addRaw(this.toIcon(tmp.checkRemoteCPU1Temp()), "CPU1 Core A Temp", this.showCandF(tmp.getRemoteCPU1Temp()), "N/A", this.showCandF(tmp.getRemoteCPU1TempHighLimit()));
			this.addRaw(this.toIcon(tmp.checkRemoteCPU2Temp()), "CPU1 Core B Temp", this.showCandF(tmp.getRemoteCPU2Temp()), "N/A", this.showCandF(tmp.getRemoteCPU2TempHighLimit()));
			this.addRaw(this.toIcon(tmp.checkRemoteCPU3Temp()), "CPU2 Core A Temp", this.showCandF(tmp.getRemoteCPU3Temp()), "N/A", this.showCandF(tmp.getRemoteCPU3TempHighLimit()));
			this.addRaw(this.toIcon(tmp.checkRemoteCPU4Temp()), "CPU2 Core B Temp", this.showCandF(tmp.getRemoteCPU4Temp()), "N/A", this.showCandF(tmp.getRemoteCPU4TempHighLimit()));
		}
		this.addRaw(this.toIcon(tmp.checkSystemTemp()), "System Temp", this.showCandF(tmp.getSystemTemp()), "N/A", this.showCandF(tmp.getSystemTempHighLimit()));
		
		// When the matching CPU temperature holds 0x81, the value showCandF shows as N/A, that
		// CPU's core voltage is zeroed on the entity before the voltage rows read it. In the
		// per-core layout, CPU2 is judged by the third reading.
		if(tmp.getIsPECI() > 0){
			if(tmp.getRemoteCPU1Temp() == (byte)0x81){
				tmp.setCpu1CoreVoltage((byte)0);
			}
			if(tmp.getRemoteCPU2Temp() == (byte)0x81){
				tmp.setCpu2CoreVoltage((byte)0);
			}
		}else{
			if(tmp.getRemoteCPU1Temp() == (byte)0x81){
				tmp.setCpu1CoreVoltage((byte)0);
			}
			if(tmp.getRemoteCPU3Temp() == (byte)0x81){
				tmp.setCpu2CoreVoltage((byte)0);
			}
		}
		
		this.addRaw(this.toIcon(tmp.checkCpu1CoreVoltage()), "CPU1 Vcore", this.d2StrV(tmp.getCpu1CoreVoltageFormula()), this.d2StrV(tmp.getCpu1CoreVoltageLowLimit()), this.d2StrV(tmp.getCpu1CoreVoltageHighLimit()));
		this.addRaw(this.toIcon(tmp.checkCpu2CoreVoltage()), "CPU2 Vcore", this.d2StrV(tmp.getCpu2CoreVoltageFormula()), this.d2StrV(tmp.getCpu2CoreVoltageLowLimit()), this.d2StrV(tmp.getCpu2CoreVoltageHighLimit()));
		this.addRaw(this.toIcon(tmp.checkCPUVTT()), "CPU VTT", this.d2StrV(tmp.getV1p2Formula()), this.d2StrV(tmp.getCPUVTTLowLimit()), this.d2StrV(tmp.getCPUVTTHighLimit()));
		this.addRaw(this.toIcon(tmp.checkV1p5()), "1.5V", this.d2StrV(tmp.getV1p5Formula()), this.d2StrV(tmp.getV1p5LowLimit()), this.d2StrV(tmp.getV1p5HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV1p8()), "Memory Voltage", this.d2StrV(tmp.getV1p8Formula()), this.d2StrV(tmp.getV1p8LowLimit()), this.d2StrV(tmp.getV1p8HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV3p3()), "3.3V", this.d2StrV(tmp.getV3p3Formula()), this.d2StrV(tmp.getV3p3LowLimit()), this.d2StrV(tmp.getV3p3HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV12()), "12V", this.d2StrV(tmp.getV12Formula()), this.d2StrV(tmp.getV12LowLimit()), this.d2StrV(tmp.getV12HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV5()), "5V", this.d2StrV(tmp.getV5Formula()), this.d2StrV(tmp.getV5LowLimit()), this.d2StrV(tmp.getV5HighLimit()));
		this.addRaw(this.toIcon(tmp.checkV5sb()), "5VSB", this.d2StrV(tmp.getV5sbFormula()), this.d2StrV(tmp.getV5sbLowLimit()), this.d2StrV(tmp.getV5sbHighLimit()));
		this.addRaw(this.toIcon(tmp.checkBatteryVoltage()), "VBAT", this.d2StrV(tmp.getBatteryVoltageFormula()), this.d2StrV(tmp.getBatteryVoltageLowLimit()), this.d2StrV(tmp.getBatteryVoltageHighLimit()));
	}
	
	/**
	 * byte c will be interpreted as unsigned character
	 */
	public String showCandF(byte c){		
		String ret = "N/A";			
		if(c == (byte)0x81){
			ret = "N/A";
		}else{
			// Masking with 0xff reads the byte as 0 to 255. For example, 40 gives 40 * 1.8 + 32 =
			// 104, shown as 40C / 104F.
			long f =  Math.round(((c&0xff)*1.8+32));			
			ret = (c&0xff) + "C / " + f + "F";
		}		
		return ret;
	}
	
	/**
	 * Same conversion as showCandF, except that the N/A marker is zero instead of 0x81.
	 */
	public String showCandFForDIMM(byte c){
		String ret = "N/A";
		if(c == (byte)0x00){
			ret = "N/A";
		}else{
			long f =  Math.round(((c&0xff)*1.8+32));			
			ret = (c&0xff) + "C / " + f + "F";
		}		
		return ret;
	}
		
	public String d2StrV(double value){
		if(value == 0){
			return "N/A";
		}else{			
			// Truncates toward zero to two decimals: 1.239 becomes 123.9, then 123, then 1.23,
			// shown as 1.23 V.
			int temp = (int)(value*100.0);
			double d = (double)temp/100.0;
			return d+" V";
		}
	}

	/**
	 * Maps 0 to the green icon, 1 to the red icon, and 2 or any other value to the empty icon.
	 */
	public Icon toIcon(int status){		
		switch(status){
			case 0:
				return this.okGreenIcon;
			case 1:
				return this.xRedIcon;
			case 2:
				return this.nullIcon;
			default:
				return this.nullIcon;
		}
	}
	

	
}
