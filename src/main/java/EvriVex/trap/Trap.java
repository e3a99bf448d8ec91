/*
 * Holds one received trap: sender address, community, enterprise, OID, description, timestamp,
 * sensor, event codes and a copy of the raw data. It is Serializable, but the two ui object
 * references are transient and come back null after deserialization. TrapCollector numbers each
 * trap and groups it by ip, community and sensor. Readers of the description get it through
 * getDescription, which adds the assertion state.
 */
package EvriVex.trap;

public class Trap implements java.io.Serializable
{
    private byte[] dataBuff;
    private String community;
    private String enterprise;
    private String ip;
    private String description;
    private String oid;
    private String time;
    private int messageLength;
    private String messageVersion;
    private int dataLength;
    private boolean read;
    private int num;
    /**
     * An empty string means no sensor; TrapCollector files such traps under "None".
     */
    private String sensor = "";
    /**
     * Transient, so these links to display objects are not written when the trap is serialized.
     */
    transient Object uiObject1;
    transient Object uiObject2;
    private int assertionType;
    private byte eventSensorType;
    private byte eventType;
    private byte eventOffset;

    public Trap()
    {
    } 
    
    /**
     * Returns the internal array itself, so changes the caller makes to it reach this trap.
     */
    public byte[] getDataBuff()
    {
        return dataBuff;
    }

    /**
     * Stores a private copy, so later changes to the caller's array do not affect the trap. A null
     * argument throws NullPointerException when its length is read.
     */
    public void copyDataBuff(byte[] dataBuff)
    {
        this.dataBuff = new byte[dataBuff.length];
        System.arraycopy(dataBuff, 0, this.dataBuff, 0, dataBuff.length);
    }

    public String getCommunity()
    {
        return community;
    } 
    
    public void setCommunity(String community)
    {
        this.community = community;
    }

    public String getEnterprise()
    {
        return enterprise;
    }

    public void setEnterprise(String enterprise)
    {
        this.enterprise = enterprise;
    }
    
    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public String getDescription()
    {
    	// Only 0 counts as an assertion. Any other value, such as 1, puts "De-assertion:" before
    	// the stored text, giving for example "De-assertion:Fan failure".
    	String assertionStr = (assertionType == 0) ? "Assertion" : "De-assertion";
        return assertionStr + ":" + description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public String getOid() 
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }
    
  public boolean isRead()
   {
        return read;
    }
    
  public void setRead(boolean read)
  {
        this.read = read;
    }
    
    public int getMessageLength()
    {
        return messageLength;
    }

    public void setMessageLength(int messageLength)
    {
        this.messageLength = messageLength;
    }

    public String getMessageVersion()
    {
        return messageVersion;
    }

    public void setMessageVersion(String messageVersion)
    {
        this.messageVersion = messageVersion;
    }

    public int getDataLength()
    {
        return dataLength;
    }

    public void setDataLength(int dataLength)
    {
        this.dataLength = dataLength;
    }
    
    public String getSensor() {
		return sensor;
	}
    
    public void setSensor(String sensor) {
		this.sensor = sensor;
	}

    public Object getUiObject1() {
		return uiObject1;
	}  
    
    public Object getUiObject2() {
		return uiObject2;
	} 
    
    public void setUiObject1(Object uiObject1) {
		this.uiObject1 = uiObject1;
	}
    
    public void setUiObject2(Object uiObject2) {
		this.uiObject2 = uiObject2;
	}

    /**
     * Set by TrapCollector.put to the trap's 1-based position in arrival order.
     */
    public int getNum() {
    	return num;
    }
    
    public int getAssertionType() {
		return assertionType;
	}

	public byte getEventSensorType() {
		return eventSensorType;
	}

	public byte getEventType() {
		return eventType;
	}

	public byte getEventOffset() {
		return eventOffset;
	}
    
    
    public void setNum(int num) {
		this.num = num;
	}
    
    public void setAssertionType(int assertionType) {
		this.assertionType = assertionType;
	}
    
    public void setEventSensorType(byte eventSensorType) {
		this.eventSensorType = eventSensorType;
	}

	public void setEventType(byte eventType) {
		this.eventType = eventType;
	}

	public void setEventOffset(byte eventOffset) {
		this.eventOffset = eventOffset;
	}
	
 

	/**
	 * Each field starts on a new line, so the result begins with a line break. The description
	 * includes the assertion prefix from getDescription, and the sensor prints as empty when
	 * unset.
	 */
	public String toString()
    {
       StringBuffer sb = new StringBuffer();
        
        sb.append("\nSender      = " + getIp());
        sb.append("\nCommunity   = " + getCommunity());
        sb.append("\nSensor      = " + getSensor());
        sb.append("\nLocal Time Stamp = " + getTime());
        
        sb.append("\nDescription : \n" + getDescription());
        
        return sb.toString();
    }  
}
