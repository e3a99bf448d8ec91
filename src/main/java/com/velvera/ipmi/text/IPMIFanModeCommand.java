/*
 * Parses an optional fan mode digit, then reads the current fan speed mode and a capability
 * bitmask over IPMI. It either sets the requested mode or, when no mode was given, prints the
 * current mode and the modes the mask marks. preValidate resets fanMode and fanModeCapability to
 * -1 each time it runs, so a call with no parameters takes the report branch in runCommand. A
 * failure while reading the current mode, or while setting a mode, sets statusCode to 153.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMCommand;

public class IPMIFanModeCommand extends SuperBladeCommand {

	public static final byte STANDARD = 0x00;
	public static final byte FULL = 0x01;
	public static final byte OPTIMAL = 0x02;
	public static final byte PUE2_OPTIMAL = 0x03;
	public static final byte HEAVYIO = 0x04;
	public static final byte PUE3_OPTIMAL = 0x05;

	/**
	 * -1 means no mode was requested; it matches no case in runCommand's switch, so the default
	 * branch reports instead of setting.
	 */
	public byte fanMode = -1;
	public byte currentFanMode;
	/**
	 * -1 is 0xFF, so each mask test in printLANType passes and all six modes are listed under the
	 * "Fan Modes:" heading when the capability could not be read.
	 */
	public byte fanModeCapability = -1;

	public boolean preValidate()
	{
		fanMode = -1;
		fanModeCapability = -1;

		if (parameters != null)
		{
			// Only parameters[0] is read; any further parameters are ignored.
			if (parameters[0].equalsIgnoreCase("0"))
			{
				fanMode = STANDARD;
			}
			else if (parameters[0].equalsIgnoreCase("1"))
			{
				fanMode = FULL;
			}
			else if (parameters[0].equalsIgnoreCase("2"))
			{
				fanMode = OPTIMAL;
			}
			else if (parameters[0].equalsIgnoreCase("3"))
			{
				fanMode = PUE2_OPTIMAL;
			}
			else if (parameters[0].equalsIgnoreCase("4"))
			{
				fanMode = HEAVYIO;
			}
			else if (parameters[0].equalsIgnoreCase("5"))
			{
				fanMode = PUE3_OPTIMAL;
			}
			else
			{
				MOut.G(this).println("Invalid mode");
				return false;
			}
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception
	{
		IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
		// checking device
		try
		{
			// Reading the current mode doubles as the device check. Any exception here ends the
			// command before a capability read or a set is tried.
			currentFanMode = ipmiOEMCommand.getFANSpeedMode();
		}
		catch(Exception ex)
		{
			MOut.G(this).println("Not a supported device");
			statusCode = 153;
			return;
		}

		try
		{
			// A failed capability read is ignored, so fanModeCapability keeps the value it held,
			// which is -1 after preValidate.
			fanModeCapability = ipmiOEMCommand.getFANSpeedModeCapability();
		}
		catch(Exception ex)
		{

		}

		// The requested mode is sent whether or not its bit is set in the capability mask.
		switch (fanMode)
		{
			case STANDARD:
				try {
					ipmiOEMCommand.setFANSpeedMode(STANDARD);
					MOut.G(this).println("done");
				}
				catch(Exception ex)
				{
					// A rejected set is reported and sets the status to 153.
					MOut.G(this).println("This system cannot accept Standard mode");
					statusCode = 153;
				}
				break;
			case FULL:
				try
				{
					ipmiOEMCommand.setFANSpeedMode(FULL);
					MOut.G(this).println("done");
				}
				catch(Exception ex)
				{
					MOut.G(this).println("This system cannot accept Full mode");
					statusCode = 153;
				}
				break;

			case OPTIMAL:
				try
				{
					ipmiOEMCommand.setFANSpeedMode(OPTIMAL);
					MOut.G(this).println("done");
				}
				catch(Exception ex)
				{
					MOut.G(this).println("This system cannot accept Optimal mode");
					statusCode = 153;
				}
				break;

			case PUE2_OPTIMAL:
				try
				{
					ipmiOEMCommand.setFANSpeedMode(PUE2_OPTIMAL);
					MOut.G(this).println("done");
				}
				catch(Exception ex)
				{
					MOut.G(this).println("This system cannot accept PUE2 Optimal mode");
					statusCode = 153;
				}
				break;

			case HEAVYIO:
				try
				{
					ipmiOEMCommand.setFANSpeedMode(HEAVYIO);
					MOut.G(this).println("done");
				}
				catch(Exception ex)
				{
					MOut.G(this).println("This system cannot accept Heavy IO mode");
					statusCode = 153;
				}
				break;

			case PUE3_OPTIMAL:
				try
				{
					ipmiOEMCommand.setFANSpeedMode(PUE3_OPTIMAL);
					MOut.G(this).println("done");
				}
				catch(Exception ex)
				{
					MOut.G(this).println("This system cannot accept PUE3 Optimal mode");
					statusCode = 153;
				}
				break;

			default:
				// Reached when fanMode is still -1, that is, when no parameter was given.
				printLANType(currentFanMode);

		}
	}

	/**
	 * Prints the current mode by name; a byte matching none of the six constants prints no
	 * current-mode line, but the mode list still follows.
	 */
	private void printLANType(byte type)
	{

		switch (type)
		{
			case FULL:
				MOut.G(this).println("Current Fan Speed Mode is [ Full Speed ]");
				break;
			case OPTIMAL:
				MOut.G(this).println("Current Fan Speed Mode is [ Optimal Speed ]");
				break;
			case PUE2_OPTIMAL:
				MOut.G(this).println("Current Fan Speed Mode is [ PUE2 Optimal Speed ]");
				break;
			case HEAVYIO:
				MOut.G(this).println("Current Fan Speed Mode is [ Heavy IO Speed ]");
				break;
			case PUE3_OPTIMAL:
				MOut.G(this).println("Current Fan Speed Mode is [ PUE3 Optimal Speed ]");
				break;
			case STANDARD:
				MOut.G(this).println("Current Fan Speed Mode is [ Standard Speed ]");
				break;
		}

		if(fanModeCapability != -1)
		{
			MOut.G(this).println("\nSupported Fan modes:");
		}
		else
		{
			MOut.G(this).println("\nFan Modes:");
		}

		// Bit n of the mask stands for mode value n. For example, mask 0x05 has bits 0 and 2 set,
		// so it lists "0: Standard Speed" and "2: Optimal Speed".
		if((byte) (fanModeCapability & 0x01) == 0x01)
			MOut.G(this).println("0: Standard Speed");

		if((byte) (fanModeCapability & 0x02) == 0x02)
			MOut.G(this).println("1: Full Speed");

		if((byte) (fanModeCapability & 0x04) == 0x04)
			MOut.G(this).println("2: Optimal Speed");

		if((byte) (fanModeCapability & 0x08) == 0x08)
			MOut.G(this).println("3: PUE2 Optimal Speed");

		if((byte) (fanModeCapability & 0x10) == 0x10)
			MOut.G(this).println("4: Heavy IO Speed");

		if((byte) (fanModeCapability & 0x20) == 0x20)
			MOut.G(this).println("5: PUE3 Optimal Speed");
	}

}
