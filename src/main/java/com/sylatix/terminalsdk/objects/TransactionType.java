package com.sylatix.terminalsdk.objects;

/**
 * Transaction types with their EMV code (tag 9C).
 */
public enum TransactionType {
    TRANSACTION_TYPE_PURCHASE("00"),
    TRANSACTION_TYPE_REFUND("20"),
    TRANSACTION_TYPE_PINCHANGE("92");

    private final String code;

    TransactionType(String code) {
        this.code = code;
    }

    /**
     * The code as hex text.
     */
    public String getCode() {
        return code;
    }
}
