package com.pelvinex.app.ttpkernel;

/**
 * Cardholder verification asked for by the kernel, with the byte put in DF03 (the CVM values of
 * EMV Book A; 0xFF for a declined verification).
 */
public enum TtpCVMKernelOutcome {
    CVM_NOT_REQUIRED((byte) 0x00),
    SIGNATURE((byte) 0x10),
    ONLINE_PIN((byte) 0x20),
    CVM_DECLINED((byte) 0xFF);

    private final byte value;

    TtpCVMKernelOutcome(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
