/*
 * Hosts the chassis view: a top strip with the node grid and the power-supply/switch panel, and
 * below it a CardLayout that shows a detail card for one component at a time. The constructor only
 * sets the layout; preset() must run next, since it builds both selector panels, all cards and the
 * shared componentGroup list that every selector label joins. Cards are keyed "first" for the
 * summary, "N"+node, "P"+supply and "S"+switch, and flipcards() shows a card by key. As an
 * Observer, update() forwards each notification to both selectors and the detail panels, then
 * recounts present nodes, supplies and switches for the summary card.
 */
package EvriVex.micro;

import EvriVex.CMMSessionPanel;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.MicroBladeEntity;
import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.NodeStatusInfo;
import com.velvera.ipmi.microblade.PowerSupplyInfo;
import com.velvera.ipmi.microblade.SwitchInfo;
import com.velvera.ipmi.microblade.SystemMiscInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class NodeStatusPanel extends JPanel implements ActionListener, Observer
{		
	JPanel summaryPanel = new JPanel();
	JPanel individualPanel = new JPanel();
	NodeSelectPanel nodeselectPanel = null;
	PowerSupplySelectPanel powersupplyselectPanel = null;
	CardLayout cardlayout = new CardLayout();
	JPanel cards = null;
	/**
	 * These values are public and not final, but the arrays below are sized from them when the
	 * panel is created, so changing them later resizes nothing.
	 */
	public static int numberOfNodes = 112; // 14 blades on each side (A and B), 4 nodes per blade
	public static int numberOfPS = 8; // 4 on upper part + 4 on bottom part
	public static int numberOfSwitch = 4;
	JPanel[] nodeTitle  = new JPanel[numberOfNodes];
	JPanel[] psTitle  = new JPanel[numberOfPS];
	JPanel[] switchTitle = new JPanel[numberOfSwitch];
	JTabbedPane[] tabbedPane = new JTabbedPane[numberOfNodes];
	NodeSensorListPanel[] nodesensorlistPanel = new NodeSensorListPanel[numberOfNodes];
	NodeConfigureListPanel[]  nodeconfigurelistPanel = new NodeConfigureListPanel[numberOfNodes];
	NodeControlPanel[] nodecontrolPanel = new NodeControlPanel[numberOfNodes];
	PowerSupplyStatusPanel[] powersupplystatusPanel = new PowerSupplyStatusPanel[numberOfPS];
	SwitchConfigureListPanel[] switchconfigurelistPanel = new SwitchConfigureListPanel[numberOfSwitch];
	JPanel[] cardPanel_node =new JPanel[numberOfNodes];
	JPanel[] cardPanel_PS =new JPanel[numberOfPS];
	JPanel[] cardPanel_Switch =new JPanel[numberOfSwitch];
	GlobalSummaryPanel cardPanel_first=null;
	/**
	 * Filled by the selector panels' constructors with every node, supply and switch label; each
	 * label is also handed this same list.
	 */
	LinkedList<LabelMicroBladeComponent> componentGroup = new LinkedList<LabelMicroBladeComponent>();
	JScrollPane scroll_nodeSelect = new JScrollPane();
	JScrollPane scroll_powerSelect = new JScrollPane();
	CMMSessionPanel cmm;
	JButton btn_summary=new JButton();
	JButton btn_front=new JButton("Front View");
	ImageIcon serverSummaryIcon=new ImageIcon(getClass().getResource("/images/server.png"));
	/**
	 * Counts of present components shown on the summary card; update() recomputes them from zero.
	 */
	int curNodes=0, curPower = 0, curSwitch = 0;
	
	public NodeStatusPanel(){
		setLayout (new java.awt.BorderLayout());
	}	
	
	/**
	 * Must be called once before the panel is notified or a button is pressed, because update()
	 * and actionPerformed() use the fields set here.
	 */
	public void preset(CMMSessionPanel cmmSessionPanel){
		cmm = cmmSessionPanel;
	    nodeselectPanel = new NodeSelectPanel(cmmSessionPanel.microbladeEntity,this);
	    powersupplyselectPanel = new PowerSupplySelectPanel(cmmSessionPanel.microbladeEntity,this);
	    // Added to cards first, so CardLayout.first() in actionPerformed brings this summary back.
	    cardPanel_first =new GlobalSummaryPanel(cmm.ipmiInterfaceConfig);
	    btn_summary.setIcon(serverSummaryIcon);
	    btn_summary.setToolTipText("Show System Summary");
	    btn_summary.setText("Summmary");
	    btn_summary.setMargin(new Insets(0,0,0,0));
	    btn_summary.addActionListener(this);
	    btn_front.setMargin(new Insets(0,0,0,0));
	    btn_front.addActionListener(this);
	    cards = new JPanel(cardlayout);
	    cards.add(cardPanel_first, "first");
	    for(int i=0;i<numberOfNodes;i++){
	    	nodeTitle[i]=new JPanel();
	    	    	
	    	String s;
	    	// Nodes 0–55 belong to side A and 56–111 to side B; e.g. i = 61 gives (61-56)/4+1 = 2
	    	// and 61%4+1 = 2, so the title is "Blade B2 Node 2".
	    	if(i<56){
	    		s = "Blade A" + ((i/4)+1) + " Node " + ((i%4)+1);
	    	}else{
	    		s = "Blade B" + (((i-56)/4)+1) + " Node " + ((i%4)+1);
	    	}
	    	JLabel titleText = new JLabel(s);  
	    	nodeTitle[i].setBackground(new Color(0x41,0x69,0xe1)); 
	    	titleText.setForeground(Color.WHITE); 
	    	nodeTitle[i].add(titleText);
	        titleText.setFont(new Font("Sans_Serif", Font.BOLD, 13));
		   		    
		    NodeSensorInfo nodesensorInfo = cmmSessionPanel.microbladeEntity.getNodeSensorInfos()[i];
		    NodeStatusInfo nodestatusInfo = cmmSessionPanel.microbladeEntity.getNodeStatusInfos()[i];
		    
		    BladeRemoteInfo bladeRemoteInfo = cmmSessionPanel.microbladeEntity.getBladeRemoteInfos()[i/4];
		    
		    nodesensorlistPanel[i] = new NodeSensorListPanel(nodesensorInfo);
		    nodeconfigurelistPanel[i] = new NodeConfigureListPanel(nodesensorInfo);
		    // A node counts only when its blade is present and its status is initialized, the same
		    // rule NodeSelectPanel uses for existence.
		    if(bladeRemoteInfo.isPresent() && nodestatusInfo.initialized()) curNodes++;
		    nodecontrolPanel[i] = new NodeControlPanel(nodesensorInfo, cmm);
		    tabbedPane[i] = new JTabbedPane();
		    tabbedPane[i].addTab("Sensors", nodesensorlistPanel[i]);
		    tabbedPane[i].addTab("Configuration", nodeconfigurelistPanel[i]);
		    cardPanel_node[i] = new JPanel(new BorderLayout());
		    cardPanel_node[i].add(nodeTitle[i],BorderLayout.NORTH);
		    cardPanel_node[i].add(tabbedPane[i], BorderLayout.EAST);
		    cardPanel_node[i].add(nodecontrolPanel[i],BorderLayout.CENTER);
		    // Every node gets a card whether present or not, so "N"+i is a valid key for each i
		    // below numberOfNodes.
		    cards.add(cardPanel_node[i],"N"+i);	

	    }
	    
	    for(int i=0;i<numberOfPS;i++){
	    	psTitle[i]=new JPanel();
	        JLabel titleText = new JLabel("Power Supply " + (i+1));    
	        psTitle[i].setBackground(new Color(0x41,0x69,0xe1)); 
	        titleText.setForeground(Color.WHITE);
	        psTitle[i].add(titleText);
	        titleText.setFont(new Font("Sans_Serif", Font.BOLD, 13));;
	        PowerSupplyInfo powersupplyInfo = cmmSessionPanel.microbladeEntity.getPowerSupplyInfos()[i];
		    powersupplystatusPanel[i] = new PowerSupplyStatusPanel(cmmSessionPanel,i);
		    // Cards are built for all eight supply slots; only the count depends on presence.
		    if(powersupplyInfo.isPresent()) curPower++;
		    cardPanel_PS[i] = new JPanel(new BorderLayout());
		    cardPanel_PS[i].add(psTitle[i],BorderLayout.NORTH);
		    cardPanel_PS[i].add(powersupplystatusPanel[i],BorderLayout.CENTER);
		    cards.add(cardPanel_PS[i],"P"+i);	    	
	    }
	    
	    for(int i=0;i<numberOfSwitch;i++){
	    	switchTitle[i]=new JPanel();    	
	        JLabel titleText = new JLabel("Switch " + (i+1));  
	        switchTitle[i].setBackground(new Color(0x41,0x69,0xe1)); 
	        titleText.setForeground(Color.WHITE);
	        switchTitle[i].add(titleText);
	        titleText.setFont(new Font("Sans_Serif", Font.BOLD, 13));
		    SwitchInfo switchinfo=cmmSessionPanel.microbladeEntity.getSwitchInfos()[i];
		    // Panels and cards are built only for switches present now; an absent switch leaves
		    // null entries and no "S"+i card, and CardLayout.show on a missing key does nothing.
		    if(switchinfo.isPresent()){
		    	curSwitch++;
		    	switchconfigurelistPanel[i] = new SwitchConfigureListPanel(switchinfo, cmmSessionPanel);	    	    	
			    cardPanel_Switch[i] = new JPanel(new BorderLayout());
			    cardPanel_Switch[i].add(switchTitle[i],BorderLayout.NORTH);
			    cardPanel_Switch[i].add(switchconfigurelistPanel[i],BorderLayout.CENTER);
			    cards.add(cardPanel_Switch[i],"S"+i);	    	 
		    }
	    }
	    // Seeds the summary card with the counts gathered in the three loops above.
	    cardPanel_first.update(curNodes, curPower, curSwitch);
	    scroll_nodeSelect.setViewportView(nodeselectPanel);
	    scroll_nodeSelect.setPreferredSize(new Dimension(360, 320));
	    scroll_powerSelect.setViewportView(powersupplyselectPanel);
	    scroll_powerSelect.setPreferredSize(new Dimension(280,200));
	    summaryPanel.setPreferredSize(new Dimension(660,220));
	    summaryPanel.setLayout(new MigLayout("","","[][]"));
	    // The node grid takes column 1 across both rows; the power panel and the two buttons share
	    // column 2, with the buttons flowing side by side in row 1.
	    summaryPanel.add(scroll_nodeSelect, "cell 1 0, spany 2");
	    summaryPanel.add(powersupplyselectPanel, "cell 2 0, spanx 3");
	    summaryPanel.add(btn_front, "cell 2 1, gapleft 5, w 80!, h 20!");
	    summaryPanel.add(btn_summary, "cell 2 1, w 90!, h 20!");
	    add(summaryPanel,"North");
	    individualPanel.setLayout(new BorderLayout());
	    individualPanel.add(cards,BorderLayout.CENTER);
		add(individualPanel,BorderLayout.CENTER);
		
	}

	/**
	 * Accepts any key added in preset(); an unknown key leaves the current card shown.
	 */
	public void flipcards(String tag){
		 cardlayout.show(cards,tag);
	}
	
	public void actionPerformed(ActionEvent e) {
		  // Built on every button press before the source is checked, and its constructor appends
		  // another set of node labels to componentGroup each time.
		  NodeSelectPanel popup_nodeSelectPanel = new NodeSelectPanel(cmm.microbladeEntity, this);
		  if(e.getSource() == btn_front) {
			  Object[] options = {"OK"};
			  
			  // Message type -1 is JOptionPane.PLAIN_MESSAGE; with a single option the result is 0
			  // for OK, or CLOSED_OPTION when the dialog is dismissed.
			  int n = JOptionPane.showOptionDialog(null, 
					 popup_nodeSelectPanel, "Front View", 
					 JOptionPane.YES_NO_OPTION, 
					 -1, null, options,
					 options[0]);
				
			  // The dialog's panel replaces the embedded grid only on OK; later update() calls
			  // then go to this new instance.
			  if(n == 0){
				  nodeselectPanel = popup_nodeSelectPanel;
			      scroll_nodeSelect.setViewportView(nodeselectPanel);			    
			  }
		  }
		  if(e.getSource() == btn_summary){
			  // Shows the summary card, the first one added to cards.
			  cardlayout.first(cards);
		  }
		}

	@Override
	public void update(Observable o, Object obj) {
		// Reset because the loops below recount from scratch on every notification.
		curNodes=0;
		curPower = 0;
		curSwitch = 0;
		// Forwarded with the same arguments; both selectors read the entity they were built with,
		// not o or obj.
		nodeselectPanel.update(o, obj);
		powersupplyselectPanel.update(o, obj);
		MicroBladeEntity microbladeEntity = cmm.microbladeEntity;
		SystemMiscInfo systemmiscinfo=microbladeEntity.getSystemMiscInfo();
		for(int i=0;i<numberOfNodes;i++){
			NodeSensorInfo nodesensorInfo=microbladeEntity.getNodeSensorInfos()[i];
		    BladeRemoteInfo bladeRemoteInfo = microbladeEntity.getBladeRemoteInfos()[i/4];
			nodecontrolPanel[i].update(nodesensorInfo);
			nodesensorlistPanel[i].update(nodesensorInfo);
			// Same presence rule as preset(), so this count matches the one first shown on the
			// summary card.
			if(bladeRemoteInfo.isPresent() && microbladeEntity.getNodeStatusInfos()[i].initialized()) curNodes++;
		}
		for(int i=0;i<numberOfPS;i++){
			PowerSupplyInfo powersupplyInfo=microbladeEntity.getPowerSupplyInfos()[i];
			// Each supply panel also receives the system-wide misc info read once above.
			powersupplystatusPanel[i].update(powersupplyInfo,systemmiscinfo);
			if(powersupplyInfo.isPresent()) curPower++;
		}
		for(int i=0;i<numberOfSwitch;i++){
			SwitchInfo switchInfo=microbladeEntity.getSwitchInfos()[i];
			if(switchInfo.isPresent()) {
				curSwitch++;
				// panels exist only for switches present when preset() ran
				if(switchconfigurelistPanel[i] != null) switchconfigurelistPanel[i].update(switchInfo);
			}
		}
		
		// Pushes the new counts to the summary card after all detail panels are refreshed.
		cardPanel_first.update(curNodes, curPower, curSwitch);
	}

}
