package com.sylatix.terminalsdk.utility;

import java.util.Arrays;

/**
 * A byte array with value equality, so that it can be looked up in collections.
 */
public final class ByteArrayWrapper implements Cloneable {

    private byte[] bytes;

    public ByteArrayWrapper(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /**
     * The bytes that the hex text stands for; null or "" gives no bytes.
     */
    public ByteArrayWrapper(String hex) {
        this(hex == null ? new byte[0] : ByteUtility.hexStringToByteArray(hex));
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public int length() {
        return bytes.length;
    }

    public void append(byte[] tail) {
        byte[] joined = Arrays.copyOf(bytes, bytes.length + tail.length);
        System.arraycopy(tail, 0, joined, bytes.length, tail.length);
        bytes = joined;
    }

    public String toHexString() {
        return ByteUtility.byteArrayToHexString(bytes);
    }

    @Override
    public ByteArrayWrapper clone() {
        return new ByteArrayWrapper(bytes);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteArrayWrapper && Arrays.equals(bytes, ((ByteArrayWrapper) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
