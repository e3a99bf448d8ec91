/*
 * Lays out the chassis's eight power-supply labels and four switch labels in a small MigLayout
 * grid and keeps them in step with the entity. The constructor reads each supply and switch record
 * and registers the label in NodeStatusPanel's shared componentGroup. It then sets the label's
 * initial power, presence, UID and alert state and places it. update() refreshes only presence and
 * leaves the rest to each label's own update with the entity.
 */
package EvriVex.micro;

import com.velvera.ipmi.microblade.MicroBladeEntity;
import com.velvera.ipmi.microblade.PowerSupplyInfo;
import com.velvera.ipmi.microblade.SwitchInfo;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PowerSupplySelectPanel extends JPanel implements Observer
{
	/**
	 * Index i matches getPowerSupplyInfos()[i] and the "P"+i card in NodeStatusPanel.
	 */
	LabelMicroPowerSupply[] ps = new LabelMicroPowerSupply[8];
	LabelMicroBladeSwitch[] swi = new LabelMicroBladeSwitch[4];
	MicroBladeEntity microbladeEntity = null;
	
	public PowerSupplySelectPanel(MicroBladeEntity m, NodeStatusPanel nodestatusPanel){
		microbladeEntity = m;
		setLayout (new MigLayout("","",""));
		
		// create 4 LabelMicroPowerSupply in row 0 (upper part)
		// and 4 LabelMicroPowerSupply in row 3 (bottom part, reversed columns)
		for(int i=0;i<8;i++){
			PowerSupplyInfo powersupplyinfo = microbladeEntity.getPowerSupplyInfos()[i];
			
			if(i<4)	ps[i]=new LabelMicroPowerSupply(true); // upper part
			else	ps[i]=new LabelMicroPowerSupply(false); // bottom part
			nodestatusPanel.componentGroup.add(ps[i]);
			ps[i].setComponentGroup(nodestatusPanel.componentGroup);
			ps[i].setNodestatusPanel(nodestatusPanel);
			ps[i].setNumber(i);
			ps[i].setPowerStatus(powersupplyinfo.powerStatus);
			ps[i].setExist(powersupplyinfo.isPresent());
			// Any nonzero error code shows the alert.
			if(powersupplyinfo.error == 0){
				ps[i].setAlertVisible(false);
			}else{
				ps[i].setAlertVisible(true);
			}

			String coordinate;
			// Supplies 0–3 fill row 0 left to right, and supplies 4–7 fill row 3 right to left;
			// e.g. i = 4 lands in column 3 and i = 7 in column 0.
			if(i<4) coordinate = "cell "+i+" 0 ";
			else coordinate = "cell "+(3-(i-4))+" 3 ";

			add(ps[i],coordinate);
		}


		// create 4 LabelMicroBladeSwitch in rows 1~2
		for(int i=0;i<4;i++){			
			SwitchInfo switchinfo=microbladeEntity.getSwitchInfos()[i];			
			String coordinate;
			
			// Switches 0 and 1 sit in row 1 as upper-part labels, and 2 and 3 in row 2 as
			// lower-part labels; each spans two columns, with alignment setting its side within
			// the span.
			switch(i) { 
			case 0:
				swi[i] = new LabelMicroBladeSwitch(true);
				coordinate = "cell 0 1, span 2";
				break;
				
			case 1:
				swi[i] = new LabelMicroBladeSwitch(true);
				coordinate = "cell 1 1, span 2, align right";
				break;
				
			case 2:
				swi[i]= new LabelMicroBladeSwitch(false);
				coordinate = "cell 2 2, span 2 , align right";
				break;
				
			case 3:
				swi[i]= new LabelMicroBladeSwitch(false);
				coordinate = "cell 1 2, span 2, align left";
				break;
				
			default:
				coordinate = "";
			}

			nodestatusPanel.componentGroup.add(swi[i]);
			swi[i].setComponentGroup(nodestatusPanel.componentGroup);
			swi[i].setNodestatusPanel(nodestatusPanel);
			swi[i].setNumber(i);
			swi[i].setPowerStatus(switchinfo.getPowerStatus());
			swi[i].setExist(switchinfo.isPresent());
			// Switch UID is a boolean here, unlike the check for a value of 2 used for nodes.
			if(switchinfo.getUid()){
				swi[i].setUidVisible(true);
			}else{
				swi[i].setUidVisible(false);
			}
			
			if(switchinfo.error == 0){
				swi[i].setAlertVisible(false);
			}
			else{
				swi[i].setAlertVisible(true);
			}

			add(swi[i],coordinate);
		}
	}

	@Override
	public void update(Observable o, Object obj) {			
		for(int i=0;i<8;i++) {
			PowerSupplyInfo powersupplyinfo = microbladeEntity.getPowerSupplyInfos()[i];
			// Only presence is set here; everything else is left to the label's update with the
			// whole entity.
			ps[i].setExist(powersupplyinfo.isPresent());			
			ps[i].update(microbladeEntity);
		}
		
		for(int i=0;i<4;i++) {
			SwitchInfo switchinfo=microbladeEntity.getSwitchInfos()[i];
			swi[i].setExist(switchinfo.isPresent());
			swi[i].update(microbladeEntity);
		}
	}

}
