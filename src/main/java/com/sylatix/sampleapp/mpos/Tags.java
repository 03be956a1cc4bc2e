package com.sylatix.sampleapp.mpos;

/**
 * EMV tags that a receipt is made from.
 */
public enum Tags {
    AMOUNT_AUTHORIZED_NUMERIC(0x9F02),
    TRANSACTION_CURRENCY_CODE(0x5F2A),
    TRANSACTION_DATE(0x9A),
    TRANSACTION_TYPE(0x9C),
    APPLICATION_PAN(0x5A),
    APPLICATION_EXPIRATION_DATE(0x5F24),
    APPLICATION_IDENTIFIER_TERMINAL(0x9F06);

    private final int tag;

    Tags(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    /**
     * The tag as upper-case hex text without leading zeros, such as "9F02" or "9A".
     */
    public String getTagValueString() {
        return Integer.toHexString(tag).toUpperCase();
    }
}
