/*
 * Wraps the IsoDep of the card found in reader mode so that both kernels reach the same card.
 * Either path connects on demand before sending. IOException from the card becomes L1RSPException
 * for the card library, which keeps only the message text.
 */
package com.sylatix.sampleapp.implementations.nfc;

import android.nfc.tech.IsoDep;

import com.pelvinex.app.ttpkernel.NfcTransceiver;
import com.sylatix.terminalsdk.exception.L1RSPException;
import com.sylatix.terminalsdk.listeners.CardCommunicationProvider;

import java.io.IOException;

/**
 * The contactless card found in NFC reader mode, as both kernels talk to it: the contactless
 * kernel through NfcTransceiver, the card library through CardCommunicationProvider.
 */
public class MixedCardNfcProvider implements NfcTransceiver, CardCommunicationProvider {

    /**
     * Null until a card is set; it is replaced, not closed, when the next card comes.
     */
    private IsoDep isoDep;

    /**
     * The card that the next transaction talks to.
     */
    public void setIsoDep(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    @Override
    public byte[] transceive(byte[] command) throws IOException {
        // The first command connects the card, so no separate connect call is needed before
        // transceiving.
        connect();
        return isoDep.transceive(command);
    }

    private void connect() throws IOException {
        // Without a card every send fails with this IOException instead of a null dereference.
        if (isoDep == null) {
            throw new IOException("No card");
        }
        if (!isoDep.isConnected()) {
            isoDep.connect();
        }
    }

    @Override
    public boolean isCardPresent() {
        // False until the first command has connected the card, even when a card is set.
        return isoDep != null && isoDep.isConnected();
    }

    @Override
    public String getDescription() {
        return "NFC";
    }

    @Override
    public InterfaceType getInterfaceType() {
        return InterfaceType.CONTACTLESS;
    }

    @Override
    public void connectCard() throws L1RSPException {
        try {
            connect();
        } catch (IOException e) {
            // Only the message is carried over; the IOException cause is dropped.
            throw new L1RSPException(e.getMessage());
        }
    }

    @Override
    public byte[] sendReceive(byte[] command) throws L1RSPException {
        try {
            return transceive(command);
        } catch (IOException e) {
            throw new L1RSPException(e.getMessage());
        }
    }
}
