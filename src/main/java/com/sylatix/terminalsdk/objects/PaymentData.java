package com.sylatix.terminalsdk.objects;

import java.util.Map;

/**
 * The data of a payment that the terminal gives the kernel.
 */
public interface PaymentData {

    /**
     * The value of each tag as hex text, keyed by the tag's number (0x9F02 for the amount).
     */
    Map<Integer, String> getTagValues();
}
