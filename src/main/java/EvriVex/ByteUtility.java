package EvriVex;

/**
 * The same conversions as com.velvera.ipmi.ByteUtility, for the classes of this package.
 */
public class ByteUtility extends com.velvera.ipmi.ByteUtility {
}
