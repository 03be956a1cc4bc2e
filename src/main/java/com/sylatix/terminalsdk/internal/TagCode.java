/*
 * Holds each tag's bytes, parsed once from hex when the enum loads, and gives them out either as a
 * copy or as a number.
 */
package com.sylatix.terminalsdk.internal;

import com.sylatix.terminalsdk.utility.ByteUtility;

/**
 * The EMV tags that the transaction engine sets and reads in the kernel.
 */
enum TagCode {
    TRANSACTION_TYPE("9C"),
    SEQUENCE_COUNTER("9F41"),
    FIXED_TAG("9A"),
    SECOND_FIXED_TAG("9F21"),
    LENGTH_CHECKED_TAG("9F1A"),
    PROCEED_FLAG("DF8110"),
    TAGS_TO_READ("DF8112"),
    DATA_NEEDED("DF8106"),
    TAGS_TO_WRITE_BEFORE_GEN_AC("FF8102"),
    TAGS_TO_WRITE_AFTER_GEN_AC("FF8103"),
    DATA_TO_SEND("FF8104");

    private final byte[] tag;

    TagCode(String hex) {
        tag = ByteUtility.hexStringToByteArray(hex);
    }

    byte[] getTag() {
        // A copy, so a caller cannot change the bytes that every user of the constant shares.
        return tag.clone();
    }

    /**
     * Big-endian: DF8110 gives 0xDF8110.
     */
    int getNTag() {
        return ByteUtility.byteArrayToInt(tag);
    }
}
