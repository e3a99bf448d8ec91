/*
 * Holds a user's privilege bits and a KVM-enabled flag; the access checks test the KVM and
 * virtual-media bits alone or together.
 */
package com.fennolio.kvm.jviewer.gui;

public class JViewerParams {
	public static final int privKVM = 0x20;
	public static final int privVMedia = 0x40;
	
	public int m_userPriv = 0;
	private boolean m_KVMEnabled = false;
	
	public void SetUserPriv(int userPriv)
	{
		m_userPriv = userPriv;
	}

	/**
	 * Only 1 sets the flag; any other value leaves it unchanged, so it never returns to false.
	 */
	public void SetKVMEnabled(int enabled)
	{
		if (enabled == 1)
			m_KVMEnabled = true;
	}

	public boolean isKVMEnabled()
	{
		return m_KVMEnabled;
	}
	
	public int GetUserPriv()
	{
		return m_userPriv;
	}
	
	public boolean isVMediaUser()
	{
		if ((m_userPriv & privVMedia) != 0)
			return true;
		
		return false;
	}
	public boolean isKVMUser()
	{
		if ((m_userPriv & privKVM) != 0)
			return true;
		
		return false;
	}
	
	public boolean isVMediaOnlyUser()
	{
		if (isVMediaUser() && !isKVMUser())
			return true;
		else
			return false;		
	}
	
	public boolean isKVMOnlyUser()
	{
		if (!isVMediaUser() && isKVMUser())
			return true;
		else
			return false;		
	}
	
	/**
	 * Example: 0x60 sets both bits, giving a super user; 0x20 alone is KVM-only.
	 */
	public boolean isSuperUser()
	{
		if (isVMediaUser() && isKVMUser())
			return true;
		else
			return false;			
	}
}
