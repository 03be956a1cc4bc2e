package com.sylatix.terminalsdk.listeners;

import com.sylatix.terminalsdk.exception.L1RSPException;

/**
 * The integrator's link to the card: the library sends its commands through it.
 */
public interface CardCommunicationProvider {

    /**
     * The kinds of card interface.
     */
    enum InterfaceType {
        CONTACT, CONTACTLESS, MAGSTRIPE
    }

    /**
     * The name under which the library keeps this provider.
     */
    String getDescription();

    InterfaceType getInterfaceType();

    /**
     * Opens the link to the card that is present; throws when there is none.
     */
    void connectCard() throws L1RSPException;

    /**
     * Sends a command to the card and returns its whole answer, status word included.
     */
    byte[] sendReceive(byte[] command) throws L1RSPException;
}
