package com.sylatix.terminalsdk.objects;

import com.sylatix.terminalsdk.iso8825.BerTlv;

import java.util.ArrayList;

/**
 * The integrator's answer to a data exchange (see ScriptProvider).
 */
public interface ApplicationInput {

    /**
     * Whether the kernel goes on with the transaction.
     */
    boolean continueWithTransaction();

    /**
     * Data objects sent to the kernel beside the ones it asked for.
     */
    ArrayList<BerTlv> additionalTlvs();

    ArrayList<BerTlv> tlvsToWriteBeforeGenAC();

    ArrayList<BerTlv> tlvsToWriteAfterGenAC();

    /**
     * The tags, one after another, that the kernel is to read from the card.
     */
    byte[] tagsToRead();
}
