package com.pelvinex.app.ttpkernel;

public class Version {
    /**
     * Two-byte kernel version; getVersion returns this same array.
     */
    private final static byte[] version = {(byte) 0x02, (byte) 0x00};


    /**
     * Returns the kernel version bytes.
     */
    public static byte[] getVersion() {
        return version;
    }
}
