/*
 * Wraps one label in an etched-border panel so callers can show, read back and restore a status
 * message. resetStatus puts back the same localized text the label starts with, and getStatusBar
 * returns the panel for placement.
 */
package com.fennolio.kvm.jviewer.gui;

import java.awt.BorderLayout;

public class JVStatusBar 
{
	private javax.swing.JPanel m_statusBar; 
	private javax.swing.JLabel     m_statusMsg = new javax.swing.JLabel(LocaleStrings.GetString("F_78_JVM"));
   
    public JVStatusBar() 
    {
    	m_statusBar = new javax.swing.JPanel();
    	m_statusBar.setLayout(new java.awt.BorderLayout());
    	m_statusBar.add(m_statusMsg, BorderLayout.LINE_START);
    	m_statusBar.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    }
    
    public javax.swing.JPanel getStatusBar() { return m_statusBar; }
    
    public void setStatus(String msg) { m_statusMsg.setText(msg); }
    
    public String getStatusString() { return m_statusMsg.getText(); }
    
    public void resetStatus() { m_statusMsg.setText(LocaleStrings.GetString("F_78_JVM")); }
}
