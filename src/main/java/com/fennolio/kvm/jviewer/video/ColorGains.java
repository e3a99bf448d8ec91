/*
 * Holds current and default red, green and blue gains, read as unsigned values from absolute
 * buffer indexes 0 to 2 and 3 to 5.
 */
package com.fennolio.kvm.jviewer.video;

import java.nio.ByteBuffer;

public class ColorGains
{

    public static final int DEFAULT_COLOR_GAIN = 0x55;

    public int redDefault, greenDefault, blueDefault, redCurrent, greenCurrent, blueCurrent;

    public ColorGains(ByteBuffer btBuffer)
    {
        redCurrent = intOf (btBuffer.get (0));
        greenCurrent = intOf (btBuffer.get (1));
        blueCurrent = intOf (btBuffer.get (2));
        redDefault = intOf (btBuffer.get (3));
        greenDefault = intOf (btBuffer.get (4));
        blueDefault = intOf (btBuffer.get (5));

    }

    private int intOf(byte btVal)
    {
        // Unsigned byte conversion: byte -1 gives 0x80 + 0x7F = 255.
        return (btVal & 0x80) != 0 ? 0x80 + (btVal & 0x7F) : (btVal & 0x7F);
    }
}
