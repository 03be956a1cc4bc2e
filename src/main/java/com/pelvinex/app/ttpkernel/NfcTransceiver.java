package com.pelvinex.app.ttpkernel;

import java.io.IOException;

/**
 * The link to the contactless card that the kernel talks through.
 */
public interface NfcTransceiver {

    /**
     * Sends a command APDU and returns the card's whole answer, status word included; throws when
     * the card does not answer.
     */
    byte[] transceive(byte[] command) throws IOException;

    boolean isCardPresent();
}
