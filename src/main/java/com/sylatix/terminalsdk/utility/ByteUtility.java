package com.sylatix.terminalsdk.utility;

import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;

import java.lang.reflect.Array;

/**
 * Conversions between bytes, hex text and numbers.
 */
public final class ByteUtility {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtility() {
    }

    /**
     * "9F02" gives 9F 02; an odd length or a character that is not hex throws X6F42.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new LibraryUncheckedException(ExceptionCode.X6F42);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new LibraryUncheckedException(ExceptionCode.X6F42);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Upper-case hex, two characters a byte.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * The number in big-endian order in exactly the given count of bytes: (1, 4) gives 00 00 00 01.
     */
    public static byte[] numberToHexFixed(int number, int length) {
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            bytes[i] = (byte) number;
            number >>>= 8;
        }
        return bytes;
    }

    /**
     * Big-endian value of up to four bytes: 9F 02 gives 0x9F02.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * Each name as a constant of the enum; an unknown name throws IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public static <E extends Enum<E>> E[] stringArrayToEnums(String[] names, Class<E> type) {
        E[] values = (E[]) Array.newInstance(type, names.length);
        for (int i = 0; i < names.length; i++) {
            values[i] = Enum.valueOf(type, names[i]);
        }
        return values;
    }
}
