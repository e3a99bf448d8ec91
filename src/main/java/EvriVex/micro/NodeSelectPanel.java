/*
 * Lays out a front view of the 28 blades as a 14-column MigLayout grid of node labels. Blades 0–13
 * fill rows 2–5 under an A1–A14 header, and blades 14–27 fill rows 8–11 under a B header that runs
 * right to left. The constructor first builds one LabelMicroBladeNode per node from the entity's
 * sensor and status arrays and registers each in the owning NodeStatusPanel's shared
 * componentGroup, then places the labels blade by blade. Node index is always blade*4 + slot, the
 * same index NodeStatusPanel uses for its node cards. update() re-derives existence from blade
 * presence and lets each label refresh itself from the entity.
 */
package EvriVex.micro;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.MicroBladeEntity;
import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.NodeStatusInfo;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class NodeSelectPanel extends JPanel implements Observer
{
	/**
	 * Indexed blade*4 + slot; the constructor fills all 112 entries, including slots that a
	 * present blade does not use.
	 */
	LabelMicroBladeNode[] node = new LabelMicroBladeNode[112];
	/**
	 * Running index shared by the build loop and both placement loops; it is reset to 0 between
	 * them so each pass walks the nodes in the same order.
	 */
	int count = 0;
	MicroBladeEntity microbladeEntity = null;
	
	public NodeSelectPanel(MicroBladeEntity m, NodeStatusPanel nodestatusPanel){
		microbladeEntity = m;
		setLayout (new MigLayout("","",""));
		// SET UP Blade and Node Number Title
		 JSeparator jsA = new JSeparator();
		 JSeparator jsB = new JSeparator();
		 JLabel[] lbl_A = new JLabel[14];
		 JLabel[] lbl_B = new JLabel[14];
		for(int i=0;i<14;i++){
			lbl_A[i]=new JLabel("A"+(i+1));
			String coordinate="cell "+i+" 0, align center";
			this.add(lbl_A[i],coordinate);
		}
		
		for(int i=0;i<14;i++){
			// Bottom labels count down, so column 0 reads B14 and column 13 reads B1, matching the
			// mirrored placement of blades 14–27 below.
			lbl_B[i]=new JLabel("B"+(14-i));
			String coordinate="cell "+i+" 6, align center";
			this.add(lbl_B[i],coordinate);
		}
		
		add(jsA,"cell 0 1, span 14, growx");
		add(jsB,"cell 0 7, span 14, growx");
		
		// Create all 112 nodes, 4 per blade for 28 blades
		for(int i=0;i<28;i++){
			for(int j=0;j<4;j++){
				node[count]= new LabelMicroBladeNode();
				node[count].setNumber(count);
				if(i<14) node[count].setUpperPart(true); // node is in Upper part.
				else node[count].setUpperPart(false);
				// Both arrays are read at index blade*4+slot, so the entity must supply at least
				// 112 entries in each.
				NodeSensorInfo nodesensorInfo=microbladeEntity.getNodeSensorInfos()[count];
				NodeStatusInfo nodestatusInfo=microbladeEntity.getNodeStatusInfos()[count];
				node[count].setPowerStatus(nodesensorInfo.getPowerStatus());
				node[count].setExist(nodestatusInfo.initialized());
				nodestatusPanel.componentGroup.add(node[count]);
				node[count].setComponentGroup(nodestatusPanel.componentGroup);
				node[count].setNodestatusPanel(nodestatusPanel);
				// The UID indicator turns on only for a value of exactly 2.
				if(nodesensorInfo.getUid()==2){
					node[count].setUidVisible(true);
				}else{
					node[count].setUidVisible(false);
				}
				if(nodesensorInfo.error()==0){
					node[count].setAlertVisible(false);					
				}else{
					node[count].setAlertVisible(true);
				}
				count++;
			}
		}
		count = 0;
		for(int i=0;i<14;i++){				
				BladeRemoteInfo bladeRemoteInfo = microbladeEntity.getBladeRemoteInfos()[i];
				for(int j=0;j<4;j++){					
					String coordinate;
					// An absent blade still shows all four slots, forced to not-exist, so its
					// column keeps its shape; a present blade shows only its first nodeCount
					// slots, and the rest stay in componentGroup but off the panel.
					if(bladeRemoteInfo.isPresent() == false){
				         coordinate="cell "+i+" "+(j+2);
				         node[count].setExist(false);
				         this.add(node[count],coordinate);
					}else{
						if(j<bladeRemoteInfo.nodeCount){
				        	coordinate="cell "+i+" "+(j+2);
				        	this.add(node[count],coordinate);
				        } 
					}
					// Incremented for every slot, placed or not, so the next blade always starts
					// at index blade*4.
					count++;
					}
		  }
		
		for(int i=14;i<28;i++){
			  BladeRemoteInfo bladeRemoteInfo = microbladeEntity.getBladeRemoteInfos()[i];
		      for(int j=0;j<4;j++){
		      String coordinate;
		      if(bladeRemoteInfo.isPresent() == false){
			         // Mirrored columns: blade 14 goes to column 13 under label B1 and blade 27 to
			         // column 0 under B14; rows 8–11 sit below the second separator.
			         coordinate="cell "+(27-i)+" "+(j+8);
			         node[count].setExist(false);
			         this.add(node[count],coordinate);
		      }else{
		        if(j<bladeRemoteInfo.nodeCount){
				        	 coordinate="cell "+(27-i)+" "+(j+8);	
				        	 this.add(node[count],coordinate);
		        }
		      }
		      count++;
		      } 
		}
		
	}
	 public MicroBladeEntity getMicrobladeEntity(){
		  return microbladeEntity;
	  }
	@Override
	public void update(Observable o, Object obj) {
		for(int i=0;i<112;i++){
			// i/4 gives the blade, e.g. node 57 reads blade 14; an absent blade overrides the
			// node's own initialized flag.
			BladeRemoteInfo bladeRemoteInfo = microbladeEntity.getBladeRemoteInfos()[i/4];
			if(bladeRemoteInfo.isPresent() == false) node[i].setExist(false);
			else node[i].setExist(microbladeEntity.getNodeStatusInfos()[i].initialized());
			node[i].update(microbladeEntity);
		}
				
	}
}
