package com.sylatix.sampleapp.mpos;

/**
 * Card networks told apart by the RID of the card's application.
 */
public enum PaymentNetwork {
    VISA_INT_1,
    MASTERCARD,
    MASTERCARD_QPBOC,
    UNKNOWN
}
