/*
 * Turns Java key events into 8-byte USB HID keyboard reports. convertKeyCode picks a lookup table
 * by the event's key location, updates a modifier bitmask for modifier keys, and passes the key
 * bytes, the mask and the auto-keybreak flag to USBKeyboardRepPkt. The tables are filled in the
 * constructor, and toEnglishKeyboard and toJapanKeyboard overwrite six standardMap entries in
 * place, so the last one called sets the layout. The modifier mask is static and shared by all
 * instances, while the tables and the auto-keybreak switch belong to each instance.
 */
package com.fennolio.kvm.jviewer.kvmpkts;

import java.awt.event.KeyEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class USBKeyProcessor implements KeyProcessor{

	/**
	 * One map per key location value: standardMap for location 1, leftMap for 2, rightMap for 3
	 * and keypadMap for 4. The same Java keycode may appear in several maps with different USB
	 * codes.
	 */
	protected HashMap<Integer, Integer> standardMap;
	protected HashMap<Integer, Integer> keypadMap;
	protected HashMap<Integer, Integer> leftMap;
	protected HashMap<Integer, Integer> rightMap;
	
	/**
	 * Bitmask of the modifiers currently held: left Ctrl, Shift, Alt and Windows are 0x01, 0x02,
	 * 0x04 and 0x08, and the right-hand ones are 0x10 to 0x80. It changes only in convertKeyCode
	 * and persists between calls.
	 */
	private static byte modifiers = 0;
	/**
	 * When on, key presses set the report's flag byte, and releases of non-lock keys produce no
	 * report at all.
	 */
	private boolean autoKeybreakModeOn = false;
	
	/**
	 * One modifier byte, one flag byte and six key bytes.
	 */
	static final int USB_KEYBOARD_REPORT_SIZE = 8;
	
	/**
	 * Shared instance returned by getInstance. The public constructor still allows separate
	 * instances, which keep their own tables and switch but share modifiers.
	 */
	public static USBKeyProcessor instance = new USBKeyProcessor();
	
	@Override
	public void setAutoKeybreakMode(boolean autoKeybreakModeOn) {
		this.autoKeybreakModeOn = autoKeybreakModeOn;
	}
	
	@Override
	public boolean getAutoKeybreakMode() {
		return this.autoKeybreakModeOn;
	}
	
	/**
	 * Each entry is keyed by a Java keycode and valued by a USB code, and a later put with the
	 * same key replaces the earlier value, so the order of the puts decides the final table.
	 */
	public USBKeyProcessor(){
		//Key Code assigned by USB Device Class Definition for Human Interface Devices (HID)
		standardMap = new HashMap<Integer, Integer>();
		keypadMap = new HashMap<Integer, Integer>();
		leftMap = new HashMap<Integer, Integer>();
		rightMap = new HashMap<Integer, Integer>();
		/* Standard */
		standardMap.put(KeyEvent.VK_A, 0x04);
		standardMap.put(KeyEvent.VK_B, 0x05);
		standardMap.put(KeyEvent.VK_C, 0x06);
		standardMap.put(KeyEvent.VK_D, 0x07);
		standardMap.put(KeyEvent.VK_E, 0x08);
		standardMap.put(KeyEvent.VK_F, 0x09);
		standardMap.put(KeyEvent.VK_G, 0x0A);
		standardMap.put(KeyEvent.VK_H, 0x0B);
		standardMap.put(KeyEvent.VK_I, 0x0C);
		standardMap.put(KeyEvent.VK_J, 0x0D);

		standardMap.put(KeyEvent.VK_K, 0x0E);
		standardMap.put(KeyEvent.VK_L, 0x0F);
		standardMap.put(KeyEvent.VK_M, 0x10);
		standardMap.put(KeyEvent.VK_N, 0x11);
		standardMap.put(KeyEvent.VK_O, 0x12);
		standardMap.put(KeyEvent.VK_P, 0x13);
		standardMap.put(KeyEvent.VK_Q, 0x14);
		standardMap.put(KeyEvent.VK_R, 0x15);
		standardMap.put(KeyEvent.VK_S, 0x16);
		standardMap.put(KeyEvent.VK_T, 0x17);

		standardMap.put(KeyEvent.VK_U, 0x18);
		standardMap.put(KeyEvent.VK_V, 0x19);
		standardMap.put(KeyEvent.VK_W, 0x1A);
		standardMap.put(KeyEvent.VK_X, 0x1B);
		standardMap.put(KeyEvent.VK_Y, 0x1C);
		standardMap.put(KeyEvent.VK_Z, 0x1D);
		standardMap.put(KeyEvent.VK_1, 0x1E);
		standardMap.put(KeyEvent.VK_2, 0x1F);
		standardMap.put(KeyEvent.VK_3, 0x20);
		standardMap.put(KeyEvent.VK_4, 0x21);

		standardMap.put(KeyEvent.VK_5, 0x22);
		standardMap.put(KeyEvent.VK_6, 0x23);
		standardMap.put(KeyEvent.VK_7, 0x24);
		standardMap.put(KeyEvent.VK_8, 0x25);
		standardMap.put(KeyEvent.VK_9, 0x26);
		standardMap.put(KeyEvent.VK_0, 0x27);
		standardMap.put(KeyEvent.VK_ENTER, 0x28);//VK_RETURN
		standardMap.put(KeyEvent.VK_ESCAPE, 0x29);
		standardMap.put(KeyEvent.VK_BACK_SPACE, 0x2A);
		standardMap.put(KeyEvent.VK_TAB, 0x2B);

		standardMap.put(KeyEvent.VK_SPACE, 0x2C);
		standardMap.put(KeyEvent.VK_MINUS, 0x2D);
		standardMap.put(KeyEvent.VK_EQUALS, 0x2E);
		standardMap.put(KeyEvent.VK_OPEN_BRACKET, 0x2F);
		standardMap.put(KeyEvent.VK_CLOSE_BRACKET, 0x30);
		standardMap.put(KeyEvent.VK_BACK_SLASH, 0x31);
		standardMap.put(KeyEvent.VK_SEMICOLON, 0x33);
		standardMap.put(KeyEvent.VK_QUOTE, 0x34);
		standardMap.put(KeyEvent.VK_BACK_QUOTE, 0x35);
		standardMap.put(KeyEvent.VK_COMMA, 0x36);

		standardMap.put(KeyEvent.VK_PERIOD, 0x37);
		standardMap.put(KeyEvent.VK_SLASH, 0x38);
		standardMap.put(KeyEvent.VK_CAPS_LOCK, 0x39);
		standardMap.put(KeyEvent.VK_F1, 0x3A);
		standardMap.put(KeyEvent.VK_F2, 0x3B);
		standardMap.put(KeyEvent.VK_F3, 0x3C);
		standardMap.put(KeyEvent.VK_F4, 0x3D);
		standardMap.put(KeyEvent.VK_F5, 0x3E);
		standardMap.put(KeyEvent.VK_F6, 0x3F);
		standardMap.put(KeyEvent.VK_F7, 0x40);

		standardMap.put(KeyEvent.VK_F8, 0x41);
		standardMap.put(KeyEvent.VK_F9, 0x42);
		standardMap.put(KeyEvent.VK_F10, 0x43);
		standardMap.put(KeyEvent.VK_F11, 0x44);
		standardMap.put(KeyEvent.VK_F12, 0x45);
		standardMap.put(KeyEvent.VK_PRINTSCREEN, 0x46);
		standardMap.put(KeyEvent.VK_SCROLL_LOCK, 0x47);
		standardMap.put(KeyEvent.VK_PAUSE, 0x48);
		standardMap.put(KeyEvent.VK_INSERT, 0x49);
		standardMap.put(KeyEvent.VK_HOME, 0x4A);

		standardMap.put(KeyEvent.VK_PAGE_UP, 0x4B);
		standardMap.put(KeyEvent.VK_DELETE, 0x4C);
		standardMap.put(KeyEvent.VK_END, 0x4D);
		standardMap.put(KeyEvent.VK_PAGE_DOWN, 0x4E);
		standardMap.put(KeyEvent.VK_RIGHT, 0x4F);
		standardMap.put(KeyEvent.VK_LEFT, 0x50);
		standardMap.put(KeyEvent.VK_DOWN, 0x51);
		standardMap.put(KeyEvent.VK_UP, 0x52);
		//end of standard
		/* Keypad */
		keypadMap.put(KeyEvent.VK_NUM_LOCK, 0x53);
		keypadMap.put(KeyEvent.VK_DIVIDE, 0x54);
		keypadMap.put(KeyEvent.VK_MULTIPLY, 0x55);
		keypadMap.put(KeyEvent.VK_SUBTRACT, 0x56);
		keypadMap.put(KeyEvent.VK_ADD, 0x57);
		keypadMap.put(KeyEvent.VK_ENTER, 0x58);

		// Navigation keycodes reported at the keypad location map to keypad codes: for example,
		// VK_END gives 0x4D at location 1 but 0x59 at location 4.
		keypadMap.put(KeyEvent.VK_NUMPAD1, 0x59);
		keypadMap.put(KeyEvent.VK_END, 0x59);
		keypadMap.put(KeyEvent.VK_NUMPAD2, 0x5A);
		keypadMap.put(KeyEvent.VK_DOWN, 0x5A);
		keypadMap.put(KeyEvent.VK_NUMPAD3, 0x5B);
		keypadMap.put(KeyEvent.VK_PAGE_DOWN, 0x5B);
		keypadMap.put(KeyEvent.VK_NUMPAD4, 0x5C);
		keypadMap.put(KeyEvent.VK_LEFT, 0x5C);
		keypadMap.put(KeyEvent.VK_NUMPAD5, 0x5D);
		keypadMap.put(0xff58, 0x5D);
		keypadMap.put(KeyEvent.VK_NUMPAD6, 0x5E);
		keypadMap.put(KeyEvent.VK_RIGHT, 0x5E);
		keypadMap.put(KeyEvent.VK_NUMPAD7, 0x5F);
		keypadMap.put(KeyEvent.VK_HOME, 0x5F);
		keypadMap.put(KeyEvent.VK_NUMPAD8, 0x60);
		keypadMap.put(KeyEvent.VK_UP, 0x60);
		keypadMap.put(KeyEvent.VK_NUMPAD9, 0x61);
		keypadMap.put(KeyEvent.VK_PAGE_UP, 0x61);
		keypadMap.put(KeyEvent.VK_NUMPAD0, 0x62);
		keypadMap.put(KeyEvent.VK_INSERT, 0x62);
		keypadMap.put(KeyEvent.VK_DECIMAL, 0x63);
		keypadMap.put(KeyEvent.VK_DELETE, 0x63);

		keypadMap.put(KeyEvent.VK_EQUALS, 0x67);

		/* Function */
		standardMap.put(KeyEvent.VK_F13, 0x68);
		standardMap.put(KeyEvent.VK_F14, 0x69);
		standardMap.put(KeyEvent.VK_F15, 0x6A);
		standardMap.put(KeyEvent.VK_F16, 0x6B);
		standardMap.put(KeyEvent.VK_F17, 0x6C);
		standardMap.put(KeyEvent.VK_F18, 0x6D);
		standardMap.put(KeyEvent.VK_F19, 0x6E);
		standardMap.put(KeyEvent.VK_F20, 0x6F);
		standardMap.put(KeyEvent.VK_F21, 0x70);
		standardMap.put(KeyEvent.VK_F22, 0x71);

		standardMap.put(KeyEvent.VK_F23, 0x72);
		standardMap.put(KeyEvent.VK_F24, 0x73);
		standardMap.put(KeyEvent.VK_HELP, 0x75);
		
		//end of Function
		/* Multimedia */

		standardMap.put(KeyEvent.VK_STOP, 0x78);
		standardMap.put(KeyEvent.VK_AGAIN, 0x79);
		standardMap.put(KeyEvent.VK_UNDO, 0x7A);
		standardMap.put(KeyEvent.VK_CUT, 0x7B);
		standardMap.put(KeyEvent.VK_COPY, 0x7C);
		standardMap.put(KeyEvent.VK_PASTE, 0x7D);
		standardMap.put(KeyEvent.VK_FIND, 0x7E);
		//end of multimedia

		/* Input method */
		standardMap.put(261, 0x87);
		standardMap.put(241, 0x88);
		standardMap.put(242, 0x88);
		standardMap.put(259, 0x88);
		standardMap.put(260, 0x88);
		standardMap.put(262, 0x88);
		standardMap.put(256, 0x8A);
		standardMap.put(257, 0x8A);
		standardMap.put(243, 0x8D);
		//end of input method

		standardMap.put(1000, 0x89);
		standardMap.put(1001, 0x32);
		standardMap.put(1002, 0x64);
		standardMap.put(1003, 0x87);
		standardMap.put(514, 0x2E);		//	VK_CIRCUMFLEX
		standardMap.put(92, 0x89);
		standardMap.put(513, 0x34);		//	VK_COLON
		standardMap.put(91, 0x30);
		standardMap.put(93, 0x32);
		standardMap.put(512, 0x2F);		//	VK_AT
		standardMap.put(92, 0x89);
		
		/* CTRL Break  */ 
		standardMap.put(3, 0x9B);
		standardMap.put(12, 0x9C);
		standardMap.put(108, 0x9f);
		//end of CTRL Break 
		
		
		/* Modifiers */
		leftMap.put(KeyEvent.VK_CONTROL, 0xE0);
		leftMap.put(KeyEvent.VK_SHIFT, 0xE1);
		leftMap.put(KeyEvent.VK_ALT, 0xE2);
		leftMap.put(KeyEvent.VK_WINDOWS, 0xE3);
		rightMap.put(KeyEvent.VK_CONTROL, 0xE4);
		rightMap.put(KeyEvent.VK_SHIFT, 0xE5);
		rightMap.put(KeyEvent.VK_ALT, 0xE6);
		rightMap.put(KeyEvent.VK_WINDOWS, 0xE7);
	}
	
	public static USBKeyProcessor getInstance() {
		return instance;
	}
	
	/**
	 * Overwrites six standardMap entries in place, and the change lasts until toJapanKeyboard is
	 * called. Its entries differ from toJapanKeyboard only for backslash (0x31), open bracket
	 * (0x2F) and close bracket (0x30).
	 */
	public void toEnglishKeyboard() {
		standardMap.put(KeyEvent.VK_CIRCUMFLEX, 0x2E); // English
		standardMap.put(KeyEvent.VK_BACK_SLASH, 0x31); // English \
		standardMap.put(KeyEvent.VK_COLON, 0x34); // English
		standardMap.put(KeyEvent.VK_OPEN_BRACKET, 0x2F); // English
		standardMap.put(KeyEvent.VK_CLOSE_BRACKET, 0x30); // English
		standardMap.put(KeyEvent.VK_AT, 0x2F); // English
	}

	/**
	 * Counterpart of toEnglishKeyboard: with it, backslash gives 0x89 and the brackets move to
	 * 0x30 and 0x32.
	 */
	public void toJapanKeyboard() {
		standardMap.put(KeyEvent.VK_CIRCUMFLEX, 0x2E); // 日本 ^
		standardMap.put(KeyEvent.VK_BACK_SLASH, 0x89); //　日本　\
		standardMap.put(KeyEvent.VK_COLON, 0x34); // 日本 :
		standardMap.put(KeyEvent.VK_OPEN_BRACKET, 0x30); // 日本
		standardMap.put(KeyEvent.VK_CLOSE_BRACKET, 0x32); // 日本
		standardMap.put(KeyEvent.VK_AT, 0x2F); // 日本 @
	}
	
	/**
	 * Returns the shared static mask, so it reflects modifier events from any instance.
	 */
	public byte getModifiers() {
		return modifiers;
	}

	/**
	 * Convert Java KeyEvent values to USB HID Key Codes.
	 * 
	 * @param keycode Java KeyEvent Keycode
	 * @param location Java KeyEvent location value
	 * @param pressed true for a key press, false for a key release
	 * @return byte[] containing a USB HID key packet or null if the keyCode does not refer to a valid key
	 */
	@Override
	public byte[] convertKeyCode(int keycode, int location, boolean pressed) {
		
		Integer usbKeyCode = new Integer(0);
		byte[] keyCodes = new byte[6];
		boolean autokeyBreakFlag = false;

		// location follows KeyEvent's KEY_LOCATION constants: 0 unknown, 1 standard, 2 left, 3
		// right and 4 numpad. A keycode missing from the chosen map yields null.
		switch (location) {
		case 0:
			System.err.println("Key located in unknown position");
			break;
		case 1:
			usbKeyCode = standardMap.get(keycode);
			break;
		case 2:
			usbKeyCode = leftMap.get(keycode);
			break;
		case 3:
			usbKeyCode = rightMap.get(keycode);
			break;
		case 4:
			usbKeyCode = keypadMap.get(keycode);
			break;
		default:
			System.err.println("Unknown key position value");
		}

		// A non-null lookup is all a modifier key needs: its table value never goes into the
		// report, and only its bit in modifiers changes.
		if (usbKeyCode != null) {
			//processing a key press
			if (pressed) {
				// Modifier keys only set their bit and leave the key bytes zero, so the report
				// just carries the new mask. For example, left Shift then right Ctrl gives 0x02 |
				// 0x10 = 0x12.
				switch (keycode) {
					case KeyEvent.VK_CONTROL:
						if (location == 2) {
							modifiers |= 0x01;
						} else {
							modifiers |= 0x10;
						}
						break;
					case KeyEvent.VK_SHIFT:
						if(location == 2) {
							modifiers |= 0x02;
						} else {
							modifiers |= 0x20;
						}
						break;
					case KeyEvent.VK_ALT:
						if(location == 2) {
							modifiers |= 0x04;
						} else {
							modifiers |= 0x40;
						}
						break;
					case KeyEvent.VK_WINDOWS:
						if (location == 2) {
							modifiers |= 0x08;
						} else {
							modifiers |= 0x80;
						}
						break;
					default:
						// Any other key fills only the first key slot, so while two non-modifier
						// keys are held the report shows only the latest one.
						keyCodes[0] = usbKeyCode.byteValue();
						autokeyBreakFlag = this.autoKeybreakModeOn;
				}
			// key release
			} else {
				// A release clears only that side's bit, so releasing left Shift from 0x12 leaves
				// 0x10.
				switch (keycode) {
					case KeyEvent.VK_CONTROL:
						if (location == 2) {
							modifiers &= ~0x01;
						} else {
							modifiers &= ~0x10;
						}
						break;
					case KeyEvent.VK_SHIFT:
						if(location == 2) {
							modifiers &= ~0x02;
						} else {
							modifiers &= ~0x20;
						}
						break;
					case KeyEvent.VK_ALT:
						if(location == 2) {
							modifiers &= ~0x04;
						} else {
							modifiers &= ~0x40;
						}
						break;
					case KeyEvent.VK_WINDOWS:
						if (location == 2) {
							modifiers &= ~0x08;
						} else {
							modifiers &= ~0x80;
						}
						break;
					default:
						// in auto keybreak mode only the lock keys send a release
						if (autoKeybreakModeOn && (keycode != KeyEvent.VK_NUM_LOCK && keycode != KeyEvent.VK_CAPS_LOCK && keycode != KeyEvent.VK_SCROLL_LOCK))
							return null;
						// All-zero key bytes report that no non-modifier key is held, even if a
						// different key pressed earlier is still down.
						for (int i = 0; i < 6; i++)
							keyCodes[i] = 0;
				}
			}
		} else {
			//Key Code did not refer to a key
			System.err.println("Unknown keycode for key: "+KeyEvent.getKeyText(keycode));
			return null;
		}
		
		// Modifier events arrive here with all key bytes zero and the flag false; only a
		// non-modifier press can set the flag.
		return USBKeyboardRepPkt(keyCodes, this.modifiers, autokeyBreakFlag);
	}

	/**
	 * Bytes go out as the modifier, then the flag (1 when auto keybreak applies, otherwise 0),
	 * then the key array. key must hold at most six bytes or put overflows the 8-byte buffer, and
	 * fewer bytes leave the tail zero. The little-endian order has no effect because only single
	 * bytes are written.
	 */
	public byte[] USBKeyboardRepPkt(byte[] key, byte modifier, boolean autokeyBreak) {

		ByteBuffer buf = ByteBuffer.allocate(USB_KEYBOARD_REPORT_SIZE);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		// Modifier first then key
		buf.put(modifier);
		buf.put(autokeyBreak ? (byte)0x01 : (byte)0x00);
		buf.put(key);
		return buf.array();
		
	}
	
}
