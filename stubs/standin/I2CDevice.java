// Stand-in for a device on a BMC's private I2C bus (EEPROM, node-chassis MCU, PMBus power supply...), reached with Master Write-Read.
package standin;

/**
 * One simulated I2C slave of the BMC stand-in. Master Write-Read first writes the write bytes, then
 * reads readCount bytes, in one transaction.
 */
public interface I2CDevice {
	/**
	 * @return the bytes read (readCount of them), or null when the device does not acknowledge (the
	 *         request then gets completion code 0x83, NAK on write)
	 */
	byte[] writeRead(byte[] write, int readCount);

	/** The device a seed section "i2c BUS SLAVE" describes, chosen by its key "kind". */
	static I2CDevice create(BMCState state, String section) {
		String kind = state.get(section, "kind", "registers");
		if (kind.equals("registers")) {
			return new RegisterDevice(state, section);
		}
		if (kind.equals("pmbus")) {
			return new PMBusDevice(state, section);
		}
		System.err.println("BMC stand-in: unknown I2C device kind '" + kind + "' in [" + section + "], ignored");
		return null;
	}
}
