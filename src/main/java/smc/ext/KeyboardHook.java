/*
 * Turns Ctrl-key releases into blade switching and on-screen notices. keyboardHook maps each
 * recognised key to a direct blade switch, a step left or right, or showing or clearing the blade
 * status panel. Each switch runs on its own thread, one at a time, guarded by isSwitchingBladeKVM.
 * Results appear through the shared osdMessage, which showBladeNumberOSD refreshes with the blade
 * the switch reports as current. initBladeKVMSwitch and setOsdManager must be called before keys
 * arrive, as kvmType, bladeKVMSwitch and osdManager are used without null checks.
 */
package smc.ext;

import com.velvera.ipmi.blade.BladeSystemEntity;

import java.awt.event.KeyEvent;

public class KeyboardHook {
	OSDMessage osdMessage;
	/**
	 * One status panel is reused for every Ctrl+Up, and showBladeStatusInfo resets its position
	 * each time.
	 */
	OSDBladeKVMStatusMessage bladeKVMStatusMessage = new OSDBladeKVMStatusMessage();
	OSDMessageManager osdManager;
	BladeKVMSwitch bladeKVMSwitch;
	KVMType kvmType;
	/**
	 * Passes the chosen index from switchBladeKVM to the worker thread, which reads this field.
	 */
	int tempSelectedKVMIndex;
	/**
	 * Set before a worker starts and cleared when it ends; switch keys arriving meanwhile are
	 * dropped, not queued.
	 */
	boolean isSwitchingBladeKVM = false;
	long lastLeftKey = 0;
	long lastRightKey = 0;
	
	
	public KeyboardHook() {
		osdMessage = new OSDMessage("", 25, 40);
	}
	
	public BladeKVMSwitch getBladeKVMSwitch() {
		return bladeKVMSwitch;
	}
	
	public void initBladeKVMSwitch(String ip, String id, String password) {
		bladeKVMSwitch = new BladeKVMSwitch();
		kvmType = new KVMType();
		bladeKVMSwitch.init(ip, id, password);
		kvmType.init(ip, id, password);
	}
	
	/**
	 * Acts only on KEY_RELEASED with Ctrl held and neither Alt nor Shift. F1–F12 select blades
	 * 1–12, and the 3 and 4 digit keys select 13 and 14; releasing Ctrl+F5, for example, calls
	 * switchBladeKVM(5). Returns true when the event is consumed and false otherwise, including
	 * for the key-pressed event of the same keys.
	 */
	public boolean keyboardHook(KeyEvent k) {
		if (k.getID() == KeyEvent.KEY_RELEASED) {
			if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_F1){ 
				switchBladeKVM(1);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_F2){
				switchBladeKVM(2);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_F3){
				switchBladeKVM(3);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_F4){
				switchBladeKVM(4);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_F5){
				switchBladeKVM(5);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_F6){
				switchBladeKVM(6);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_F7){
				switchBladeKVM(7);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_F8){
				switchBladeKVM(8);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_F9){
				switchBladeKVM(9);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_F10){
				switchBladeKVM(10);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_F11){
				switchBladeKVM(11);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_F12){
				switchBladeKVM(12);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_3){
				switchBladeKVM(13);
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_4){
				switchBladeKVM(14);
				return true;
			}else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_LEFT){
				switchKVMToLeftBlade();
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_RIGHT){
				switchKVMToRightBlade();
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_UP){
				showBladeStatusInfo();
				return true;
			} else if(k.isControlDown() && !k.isAltDown() && !k.isShiftDown()
				    && k.getKeyCode() == KeyEvent.VK_DOWN){
				closeBladeStatusInfo();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Does nothing unless the target is KVM_PEPPERCON_BLADE. showBladeNumberOSD runs first because
	 * it clears every message; adding the panel afterwards keeps both on screen. Without a blade
	 * system entity only the number is shown.
	 */
	private void showBladeStatusInfo() {
		if (kvmType.getKVMType() != KVMType.KVM_PEPPERCON_BLADE) {
			return;
		}
		showBladeNumberOSD();
		bladeKVMStatusMessage.x = 20;
		bladeKVMStatusMessage.y = 120;
		
		BladeSystemEntity bladeSystemEntity = bladeKVMSwitch.getBladeSystemEntity();
		if (bladeSystemEntity != null) {
			bladeKVMStatusMessage.setBladeSystemEntity(bladeSystemEntity);
			bladeKVMStatusMessage.setCmmIP(bladeKVMSwitch.config.getIp());
			osdManager.addOSDMessage(bladeKVMStatusMessage);
		}
	}
	
	private void closeBladeStatusInfo() {
		osdManager.removeAllOSD();
	}
	
	/**
	 * Same guard and thread pattern as switchBladeKVM; the first type check may probe the
	 * controller on the calling thread.
	 */
	private void switchKVMToRightBlade() {
		if (isSwitchingBladeKVM) {
			return;
		}
		
		if (kvmType.getKVMType() != KVMType.KVM_PEPPERCON_BLADE) {
			return;
		}
		
		isSwitchingBladeKVM = true;
		Thread thread = new Thread() {
			public void run() {
				helpSwitchRightBlade();
				isSwitchingBladeKVM = false;
			}
		};
		thread.start();
	}
	
	/**
	 * A failed switch is dropped and nothing is shown; otherwise the neighbour index is set, then
	 * replaced by the current blade if showBladeNumberOSD can query it.
	 */
	private void helpSwitchRightBlade() {
		int nextIndex = 0;
		try {
			nextIndex = bladeKVMSwitch.switchToRight();
		}catch (Exception ex) {
			return;
		}
		osdMessage.message = "Blade " + nextIndex;
		showBladeNumberOSD();
	}

	private void switchKVMToLeftBlade() {
		
		if (isSwitchingBladeKVM) {
			return;
		}
		
		if (kvmType.getKVMType() != KVMType.KVM_PEPPERCON_BLADE) {
			return;
		}
		
		isSwitchingBladeKVM = true;
		Thread thread = new Thread() {
			public void run() {
				helpSwitchLeftBlade();
				isSwitchingBladeKVM = false;
			}
		};
		thread.start();
	}
	
	/**
	 * As on the right, except a failed switch prints its stack trace.
	 */
	private void helpSwitchLeftBlade() {
		int nextIndex = 0;
		try {
			nextIndex = bladeKVMSwitch.switchToLeft();
		}catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		osdMessage.message = "Blade " + nextIndex;
		showBladeNumberOSD();
	}
	
	/**
	 * The flag and index are both set before the thread starts, so the worker sees the chosen
	 * index and other keys are held off.
	 */
	private void switchBladeKVM(int index) {
		if (isSwitchingBladeKVM) {
			return;
		}
		
		if (kvmType.getKVMType() != KVMType.KVM_PEPPERCON_BLADE) {
			return;
		}
		
		isSwitchingBladeKVM = true;
		tempSelectedKVMIndex = index;
		Thread thread = new Thread() {
			public void run() {
				helpSwitchBladeKVM();
				isSwitchingBladeKVM = false;
			}
		};
		thread.start();
	}
	
	/**
	 * An absent blade shows N/A alone and skips the request. Exceptions from the presence check or
	 * the request are ignored and fall through to the blade-number display.
	 */
	private void helpSwitchBladeKVM() {
		try {
			boolean isPresent = bladeKVMSwitch.isBladePresent(tempSelectedKVMIndex);
			if (!isPresent) {
				osdMessage.message = "N/A";
				osdManager.removeAllOSD();
				osdManager.addOSDMessage(osdMessage);
				return;
			}
			bladeKVMSwitch.requestKVM(tempSelectedKVMIndex);
		} catch (Exception ex) {
		}
		
		osdMessage.message = "Blade " + tempSelectedKVMIndex;
		showBladeNumberOSD();
	}
	
	/**
	 * Shows only the blade the switch reports as current and clears all other messages; if the
	 * query throws, the screen and text stay as they were.
	 */
	private void showBladeNumberOSD() {
		try {
			BladeKVMSwitch.CurrentAndNextKVM currentAndNextKVM = bladeKVMSwitch.getCurrentAndNextKVM();
			osdMessage.message = "Blade " + currentAndNextKVM.current;
		} catch (Exception ex) {
			return; //keep old kvm
		}
		osdManager.removeAllOSD();
		osdManager.addOSDMessage(osdMessage);
	}
	
	public void setOsdManager(OSDMessageManager osdManager) {
		this.osdManager = osdManager;
	}
	public OSDMessageManager getOsdManager() {
		return osdManager;
	}
}
