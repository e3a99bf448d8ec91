package EvriVex.trap;

import java.io.Serializable;

/**
 * One message from the trap daemon to its tray clients over TCP 51000: a code and an object.
 * Codes: 0x64 a Trap, 0x65 the wrapper Properties, 0x66 the service script path (String),
 * 0x67 the receiver state (Boolean).
 */
public class TrapDaemonPackage implements Serializable {
	/**
	 * The daemon and its tray clients read each other's serialized packages, so both must use this
	 * same value.
	 */
	private static final long serialVersionUID = 1L;

	private byte code;
	private Object object;

	public byte getCode() {
		return code;
	}

	public void setCode(byte code) {
		this.code = code;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
