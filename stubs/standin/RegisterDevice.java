// Stand-in for an I2C register file such as the node-chassis MCU (slaves 0x80/0x82 on bus 7) or a plain EEPROM.
package standin;

import java.util.Map;

/**
 * A 256-byte register file with a one-byte register pointer. The first write byte sets the pointer;
 * further write bytes are stored from there on, the pointer moving past each; then the read returns
 * readCount bytes from the pointer on. Addresses wrap at 0x100 (the node MCU at 0x82 keeps four
 * 0x40-byte node blocks, so node 4 wraps onto block 0).
 * <p>
 * Seed section "i2c BUS SLAVE": {@code fill = XX} the erased value (default 00); {@code OFFSET =
 * bytes} (hex offset, value in {@link Bytes#parse} notation) seeds registers; {@code commit = yes}
 * makes a two-byte write whose value equals its register (the MCU's "write again to commit" frame,
 * e.g. 28 28 after writing 0x29) an acknowledgement that stores nothing.
 */
public class RegisterDevice implements I2CDevice {
	private final byte[] memory = new byte[256];
	private final boolean commitWrites;
	private int pointer;

	public RegisterDevice(BMCState state, String section) {
		int fill = state.getInt(section, "fill", 0);
		for (int i = 0; i < memory.length; i++) {
			memory[i] = (byte) fill;
		}
		commitWrites = "yes".equalsIgnoreCase(state.get(section, "commit", "no"));
		for (Map.Entry<String, String> e : state.section(section).entrySet()) {
			if (e.getKey().matches("(0[xX])?[0-9A-Fa-f]{1,2}")) {
				int offset = Integer.parseInt(e.getKey().replaceFirst("^0[xX]", ""), 16);
				byte[] b = Bytes.parse(e.getValue());
				for (int i = 0; i < b.length; i++) {
					memory[(offset + i) & 0xFF] = b[i];
				}
			}
		}
	}

	public synchronized byte[] writeRead(byte[] write, int readCount) {
		if (write.length > 0) {
			pointer = write[0] & 0xFF;
			boolean commit = commitWrites && write.length == 2 && write[1] == write[0];
			for (int i = 1; i < write.length && !commit; i++) {
				memory[pointer] = write[i];
				pointer = (pointer + 1) & 0xFF;
			}
		}
		byte[] out = new byte[readCount];
		for (int i = 0; i < readCount; i++) {
			out[i] = memory[pointer];
			pointer = (pointer + 1) & 0xFF;
		}
		return out;
	}

	/** The registers themselves (for tests). */
	public byte[] memory() {
		return memory;
	}
}
