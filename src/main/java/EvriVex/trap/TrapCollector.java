/*
 * Stores every received trap in arrival order and also groups the traps into three sorted maps of
 * lists, keyed by sender address, community and sensor name. Observers are notified of each new
 * trap. The same Trap object sits in the main list and in one list of each map, and the getters
 * return these live collections.
 */
package EvriVex.trap;

import EvriVex.Logger;

import java.util.ArrayList;
import java.util.Observable;
import java.util.SortedMap;
import java.util.TreeMap;

public class TrapCollector extends Observable
{
    ArrayList traps = new ArrayList();
    SortedMap sender = new TreeMap();
    SortedMap community = new TreeMap();
    SortedMap sensor = new TreeMap();

    public void put(Trap trap)
    {
    	// Numbers are 1-based and follow arrival order; after clear they start again at 1.
    	trap.setNum(traps.size() + 1);
        traps.add(trap);    
        classification(trap);
        // setChanged is required, or notifyObservers does nothing. Observers receive the new trap
        // as the argument.
        setChanged();   
        notifyObservers(trap);  
        Logger.writeLog("trapSize =" + traps.size() + ",community =" + community.size() + ",sender="+ sender.size() + ",sensor=" + sensor.size()); 
    }

    public ArrayList getTraps() {return traps;}
    
    public void classification(Trap trap) {
         classifySender(trap);
         classifyCommunity(trap);
         classifySensor(trap);
    }
    
    public void classifySender(Trap trap) {
    	// The first trap from an address creates its list, and later ones append to it. A TreeMap
    	// with natural ordering throws NullPointerException for a null key, so the ip here and the
    	// community below must be non-null.
    	if(sender.get(trap.getIp()) == null) {
    		ArrayList list = new ArrayList();
    		list.add(trap);
    		sender.put(trap.getIp(), list);
    	} else {
    		ArrayList list = (ArrayList)sender.get(trap.getIp());
    		list.add(trap);
    	}
    }
    
    public void classifyCommunity(Trap trap) {
    	if(community.get(trap.getCommunity()) == null) {
    		ArrayList list = new ArrayList();
    		list.add(trap);
    		community.put(trap.getCommunity(), list);    		
    	} else {
    		ArrayList list = (ArrayList)community.get(trap.getCommunity());
    		list.add(trap);
    	}
    }
   
    public void classifySensor(Trap trap) {
    	// traps without a sensor are grouped under "None"
    	String sensorStr = trap.getSensor();
    	// Example: a trap whose sensor is "" is listed under the key "None".
    	if(sensorStr == "" || sensorStr.length() == 0) {
    		sensorStr = "None";
    	}
    	if(sensor.get(sensorStr) == null) {
    		ArrayList list = new ArrayList();
    		list.add(trap);
    		sensor.put(sensorStr, list);
    	} else {
    		ArrayList list = (ArrayList)sensor.get(sensorStr);
    		list.add(trap);
    	}
    }

    public void save(String filename) {

    }

    public void load(String filename) {

    }
    
 
    public SortedMap getCommunity() {
		return community;
	}

    public SortedMap getSender() {
		return sender;
	}
    public SortedMap getSensorType() {
		return sensor;
	}
    
    /**
     * Observers are not notified of the clear.
     */
    public void clear() {
    	this.traps.clear();
    	this.sender.clear();
    	this.community.clear();
    	this.sensor.clear();
    }
}
