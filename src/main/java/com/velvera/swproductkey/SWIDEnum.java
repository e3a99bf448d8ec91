/*
 * Lists the software products a key can name, each pairing a display name with the one-byte id
 * written into the key.
 */
package com.velvera.swproductkey;

public enum SWIDEnum {
    SWID_Reserved("Reserved", (byte) 0),
    SWID_SSMServer("SSM",(byte)1),
    SWID_SD5("SD5",(byte)2),
    SWID_SUM("SUM",(byte)3),
    SWID_SPM("SPM",(byte)4),
    SWID_SCM("SCM",(byte)5),
    SWID_ALL("ALL",(byte)6),
    SWID_SITE("SITE",(byte)7),
    ;

    SWIDEnum(String displayName, byte id) {
        this.displayName = displayName;
        this.id = id;
    }

    private final String displayName;

    /**
     * ProductKey.parseByteArray matches both this id and the name.
     */
    private final byte id;

    public final String getDisplayName() {
        return this.displayName;
    }

    public final byte getID() {
        return this.id;
    }
}
