/*
 * Reads and sets NVMe drive slot data on add-on cards through a vendor-specific IPMI request sent
 * over the interface held by the superclass. Two builders send a get or set form of the same
 * request, and three wrappers turn a null reply or a nonzero completion code into an
 * IPMIException. getAll walks every card and slot index, parsing card bytes into NVMEAOCInfo and
 * per-slot bytes into VPD objects that share the card's locate and presence bitmasks. A card's
 * toString renders a table for present slots only, and main opens a session, prints every card and
 * closes it.
 */
package com.velvera.ipmi;

import java.util.ArrayList;

public class IPMINVMECommand extends IPMICommand {
	public IPMINVMECommand(IPMIInterface pIPMIInterface) {
		super(pIPMIInterface);
	}

	/**
	 * Loop bounds for getAll: card indexes 0 to 2 and slot indexes 0 to 4 on each card.
	 */
	int aocSize = 3;
	int slotSize = 5;

	/**
	 * @return get NVME slot information by using OEM command 112.<br>
	 *         <br>
	 */
	public IPMIMessage getPCIeSSDParameterCommand(byte aoc, byte slot, byte action) {
		IPMIMessage ipmiMessage = new IPMIMessage();
		// The get form carries seven bytes: two fixed leading bytes, card, slot, action, then two
		// more fixed bytes; the set form below stops after action, with 1 instead of 0 in byte 1.
		byte[] data = new byte[0 + 7];
		data[0] = 0x6C;
		data[1] = 0;
		data[2] = aoc;
		data[3] = slot;
		data[4] = action;
		data[5] = 0;
		data[6] = 0x72;
		ipmiMessage.setCommandAndData(
				(byte) 0xC0, (byte) 0x70, data);

		IPMIMessage resMessage = this.ipmiInterface.send(ipmiMessage);

		return resMessage;
	}

	/**
	 * @return set NVME slot information by using OEM command 112.<br>
	 *         <br>
	 */
	public IPMIMessage setPCIeSSDParameterCommand(byte aoc, byte slot, byte action) {
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[0 + 5];
		data[0] = 0x6C;
		data[1] = 1;
		data[2] = aoc;
		data[3] = slot;
		data[4] = action;
		ipmiMessage.setCommandAndData(
				(byte) 0xC0, (byte) 0x70, data);

		IPMIMessage resMessage = this.ipmiInterface.send(ipmiMessage);

		return resMessage;
	}

	public byte[] getNVMEAOCMetaData(byte aoc) throws IPMIException {
		// Slot 0 with action 0 asks for the card header rather than a drive's data.
		IPMIMessage resMessage = this.getPCIeSSDParameterCommand(aoc, (byte) 0, (byte) 0);
		if (resMessage != null) {
			if (resMessage.completionCode == 0) {
				return resMessage.data;
			} else
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
		} else
			throw new IPMIException("Call getPCIeSSDParameterCommand failed (NVME)");
	}

	public byte[] getNVMERaw(byte aoc, byte slot) throws IPMIException {
		// Action 1 asks for one drive slot's parameter block, which VPD.fromRaw parses.
		IPMIMessage resMessage = this.getPCIeSSDParameterCommand(aoc, slot, (byte) 1);
		if (resMessage != null) {
			if (resMessage.completionCode == 0) {
				return resMessage.data;
			} else
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
		} else
			throw new IPMIException("Call getPCIeSSDParameterCommand failed (NVME)");
	}

	public byte[] setLocate(byte aoc, byte slot, byte action) throws IPMIException {
		IPMIMessage resMessage = this.setPCIeSSDParameterCommand(aoc, slot, action);
		if (resMessage != null) {
			if (resMessage.completionCode == 0) {
				return resMessage.data;
			} else
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
		} else
			throw new IPMIException("Call setPCIeSSDParameterCommand failed (NVME)");
	}

	public ArrayList<NVMEAOCInfo> getAll() throws IPMIException {
		ArrayList<NVMEAOCInfo> nvmeAOCInfos = new ArrayList<NVMEAOCInfo>();

		// A failure on card 0 makes getAll return null rather than an empty list; failures on
		// later calls propagate as IPMIException.
		try {
			getNVMEAOCMetaData((byte) 0);
		} catch (Exception e) {
			return null;
		}

		for (int i = 0; i < this.aocSize; i++) {
			byte[] raw = getNVMEAOCMetaData((byte) i);
			// Only cards whose header reports presence get their five slots queried; every slot is
			// fetched whether or not a drive sits in it.
			if (checkIfCardPresentedFromRawData(raw)) {
				NVMEAOCInfo nvmeAOCInfo = new NVMEAOCInfo();
				nvmeAOCInfo.fromRaw((byte) i, raw);
				for (int j = 0; j < slotSize; j++) {
					byte[] vdpRaw = getNVMERaw((byte) i, (byte) j);
					nvmeAOCInfo.addVDP((byte) j, vdpRaw);
				}
				nvmeAOCInfos.add(nvmeAOCInfo);
			}
		}
		return nvmeAOCInfos;
	}

	private boolean checkIfCardPresentedFromRawData(byte[] raw) {

		// Byte 1 of the card header must be exactly 1; other nonzero values count as absent here,
		// although NVMEAOCInfo.isCardPresented accepts any positive value.
		if (raw[1] == 1) {
			return true;
		}
		return false;

	}

	public class NVMEAOCInfo {
		public byte aoc;
		public byte i2c;
		public byte isCardPresented;
		public int locateStatus;
		public int ssdPresentStatus;
		public byte[] firmwareInfo = new byte[11];

		public ArrayList<VPD> vpds = new ArrayList<VPD>();

		public boolean isCardPresented() {
			if (this.isCardPresented > 0)
				return true;
			else
				return false;
		}

		public NVMEAOCInfo() {

		}

		public void fromRaw(byte aoc, byte[] raw) {
			this.aoc = aoc;
			this.i2c = raw[0];
			this.isCardPresented = raw[1];
			// Two-byte bitmasks at offsets 2 and 4, one bit per slot, handed to each VPD so it can
			// test its own bit.
			this.locateStatus = ByteUtility.twoBytesToIntLSB(raw, 2);
			this.ssdPresentStatus = ByteUtility.twoBytesToIntLSB(raw, 4);
			// Copies everything after offset 6, so the header must be 6 to 17 bytes long; a longer
			// one overflows the 11-byte buffer and arraycopy throws.
			System.arraycopy(raw, 6, this.firmwareInfo, 0, raw.length - 6);
		}

		public void addVDP(byte slot, byte[] raw) {
			VPD vpd = new VPD();
			vpd.fromRaw(slot, this.locateStatus, this.ssdPresentStatus, raw);
			vpds.add(vpd);
		}

		@Override
		public String toString() {
			String str = "";
			str += "[AOC Number:" + this.aoc + "] ";
			// Shows only the first two firmware bytes.
			str += "[Firmware Info:" + ByteUtility.byteToHex(firmwareInfo[0]) + " "
					+ ByteUtility.byteToHex(firmwareInfo[1]) + "]";
			for (int i = 0; i < vpds.size(); i++) {
				// Slots whose presence bit is clear are left out, so a card with no drives prints
				// just its number and firmware bytes.
				if (vpds.get(i).isPresented() == true) {
					str += "\n";
					str += vpds.get(i).toFormatedHeader();
					str += vpds.get(i).toFormatedString();
				}

			}
			return str;
		}
	}

	public class VPD {
		byte slot;
		int locateStatus;
		int ssdPresentStatus;
		byte totalDataLength;
		byte[] classCode = new byte[3];
		byte[] id = new byte[2];
		byte[] serialNumber = new byte[20];
		byte[] modelNumber = new byte[40];
		byte pciePort0MaxLinkSpeed;
		byte pciePort0MaxLinkWidth;
		byte pciePort1MaxLinkSpeed;
		byte pciePort1MaxLinkWidth;
		byte iniPower;
		byte maxPower;
		byte data2;
		byte[] capListPointer = new byte[2];
		byte ssdTemp;

		public boolean isPresented() {
			// Example: slot 2 with presence mask 0x0005 gives 0x0005 & 0x0004 = 4, so the drive
			// counts as present; with mask 0x0003 the result is 0.
			if ((this.ssdPresentStatus & (1 << this.slot)) >= 1)
				return true;
			return false;
		}

		public boolean isLocated() {
			// The mask bit is cast to byte, which is harmless for slots 0 to 4 since 1 << 4 is 16.
			if ((this.locateStatus & (byte) (1 << this.slot)) >= 1)
				return true;
			return false;
		}

		/**
		 * Maps codes 1 to 3 to the PCIe generation speeds; any other code, including 0, gives
		 * "N/A".
		 */
		public String indexLinkSpeed(byte index) {
			if (index == 0x01)
				return "2.5 GT/s";
			else if (index == 0x02)
				return "5.0 GT/s";
			else if (index == 0x03)
				return "8.0 GT/s";
			else
				return "N/A";
		}

		public String indexLinkSpeed_old(byte index) {
			byte temp = 0;
			for (int i = 7; i >= 0; i--) {
				if ((index & (byte) (1 << i)) > 0) {
					temp = (byte) (1 << i);
					break;
				}
			}

			if (temp == 0x01)
				return "2.5 GT/s";
			else if (temp == 0x02)
				return "5.0 GT/s";
			else if (temp == 0x04)
				return "8.0 GT/s";
			else
				return "Unknown";
		}

		public String indexLinkWidth(byte index) {
			if (index == 0x01)
				return "x1";
			else if (index == 0x02)
				return "x2";
			else if (index == 0x04)
				return "x4";
			else if (index == 0x08)
				return "x8";
			else
				return "Unknown";
		}

		/**
		 * Layout by offset: 0 length, 1 to 3 class code, 4 to 5 ID, 6 to 25 serial, 26 to 65
		 * model, 66 to 69 port speed and width pairs, 70 initial power, 73 max power, 76 to 77
		 * capability pointer; raw must therefore hold at least 104 bytes to reach the temperature
		 * byte.
		 */
		public void fromRaw(byte slot, int locateStatus, int ssdPresentStatus, byte[] raw) {
			int index = 0;

			this.slot = slot;
			this.locateStatus = locateStatus;
			this.ssdPresentStatus = ssdPresentStatus;

			this.totalDataLength = raw[index++];

			System.arraycopy(raw, index, this.classCode, 0, this.classCode.length);
			index += this.classCode.length;

			System.arraycopy(raw, index, this.id, 0, this.id.length);
			index += this.id.length;

			System.arraycopy(raw, index, this.serialNumber, 0, this.serialNumber.length);
			index += this.serialNumber.length;

			System.arraycopy(raw, index, this.modelNumber, 0, this.modelNumber.length);
			index += this.modelNumber.length;

			this.pciePort0MaxLinkSpeed = raw[index++];
			this.pciePort0MaxLinkWidth = raw[index++];
			this.pciePort1MaxLinkSpeed = raw[index++];
			this.pciePort1MaxLinkWidth = raw[index++];

			this.iniPower = raw[index++];
			// Two bytes after each power value are skipped without being stored.
			index += 2;
			this.maxPower = raw[index++];
			index += 2;

			System.arraycopy(raw, index, this.capListPointer, 0, this.capListPointer.length);
			index += this.capListPointer.length;
			// the temperature is read from a fixed offset
			index = 0x67;
			this.ssdTemp = raw[index];

			// the ID bytes arrive in reversed order
			byte temp = id[0];
			id[0] = id[1];
			id[1] = temp;
		}

		/**
		 * The header repeats above every present slot, because toString calls it once per slot.
		 */
		public String toFormatedHeader() {
			String formatTemplate = " %-30s | %25s \n";
			StringBuffer header = new StringBuffer();
			header.append(String.format(formatTemplate, "Item", "Value"));
			header.append(String.format(formatTemplate, "----", "-----"));

			return header.toString();
		}

		public String toFormatedString() {
			String f = " %-30s | %25s \n";
			StringBuffer fStr = new StringBuffer();
			fStr.append(String.format(f, "Slot", slot));
			fStr.append(String.format(f, "Located", isLocated() ? "Yes" : "No"));
			fStr.append(String.format(f, "Temperature", this.ssdTemp + " C"));
			fStr.append(String.format(f, "Class Code", ByteUtility.bytesToHex(classCode).trim()));
			fStr.append(String.format(f, "ID", ByteUtility.bytesToHex(id).trim()));
			// Serial and model bytes become text with the platform default charset, and trim drops
			// the padding.
			fStr.append(String.format(f, "Serial Number", new String(serialNumber).trim()));
			fStr.append(String.format(f, "Model Number", new String(modelNumber).trim()));
			fStr.append(String.format(f, "Port0 Max Link Speed", this.indexLinkSpeed(this.pciePort0MaxLinkSpeed)));
			fStr.append(String.format(f, "Port0 Max Link Width", this.indexLinkWidth(this.pciePort0MaxLinkWidth)));
			fStr.append(String.format(f, "Port1 Max Link Speed", this.indexLinkSpeed(this.pciePort1MaxLinkSpeed)));
			fStr.append(String.format(f, "Port1 Max Link Width", this.indexLinkWidth(this.pciePort1MaxLinkWidth)));
			fStr.append(String.format(f, "Init Power Requirement", this.iniPower + " Watts"));
			fStr.append(String.format(f, "Max  Power Requirement", this.maxPower + " Watts"));
			return fStr.toString();
		}
	}

	public static void main(String[] args) {
		IPMIInterfaceConfig ipmiInterfaceConfig = new IPMIInterfaceConfig();
		ipmiInterfaceConfig.setIp("172.31.32.46");
		ipmiInterfaceConfig.setUserName("ADMIN");
		ipmiInterfaceConfig.setPassword("PASSWORD");
		ipmiInterfaceConfig.setPrivilege((byte) 0x4);

		// The command is built without an interface and passed to the session factory; a null
		// controller ends main before any request is sent.
		IPMINVMECommand ipmiINVMECommand = new IPMINVMECommand(null);
		ISessionController sessionController = SessionControllerFactory.createSessionController(ipmiInterfaceConfig,
				ipmiINVMECommand);
		if (sessionController == null)
			return;

		try {

			ArrayList<NVMEAOCInfo> nvmeAOCInfos = ipmiINVMECommand.getAll();
			for (int i = 0; i < nvmeAOCInfos.size(); i++) {
				System.out.println(nvmeAOCInfos.get(i).toString());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Runs after both success and a caught exception, so the session is closed either way.
		sessionController.closeSession();
	}
}
