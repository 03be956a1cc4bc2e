/*
 * Stand-in for the maker's thin-client kernel library (com.pelvinex.vac.tc), which no registry
 * serves: only the members that the project calls, written from its callers.
 */
package com.pelvinex.vac.tc.emvconverter;

/**
 * Byte and hex conversions of the kernel's data.
 */
public final class Utils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private Utils() {
    }

    /**
     * Upper-case hex, two characters a byte.
     */
    public static String getHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Four hex digits: 0x9C gives "009C", 0xDF01 gives "DF01".
     */
    public static String shortToString(short value) {
        return getHexString(new byte[]{(byte) (value >> 8), (byte) value});
    }

    /**
     * Drops leading zero bytes of hex text, keeping the last one: "009C" gives "9C".
     */
    public static String trimLeadingZero(String hex) {
        while (hex.length() > 2 && hex.startsWith("00")) {
            hex = hex.substring(2);
        }
        return hex;
    }

    /**
     * The whole TLV of a tag given as hex text: tag, a one-byte length (81 form from 128 on) and
     * the value.
     */
    public static byte[] toTlv(String tag, byte[] value) {
        String trimmed = trimLeadingZero(tag);
        int tagLength = trimmed.length() / 2;
        int lengthBytes = value.length > 0x7F ? 2 : 1;
        byte[] tlv = new byte[tagLength + lengthBytes + value.length];
        for (int i = 0; i < tagLength; i++) {
            tlv[i] = (byte) Integer.parseInt(trimmed.substring(2 * i, 2 * i + 2), 16);
        }
        if (lengthBytes == 2) {
            tlv[tagLength] = (byte) 0x81;
        }
        tlv[tagLength + lengthBytes - 1] = (byte) value.length;
        System.arraycopy(value, 0, tlv, tagLength + lengthBytes, value.length);
        return tlv;
    }

    /**
     * Copies length bytes as System.arraycopy does.
     */
    public static void arrayCopy(byte[] source, short sourceOffset, byte[] destination, short destinationOffset, short length) {
        System.arraycopy(source, sourceOffset, destination, destinationOffset, length);
    }
}
