/*
 * Stand-in for the maker's thin-client kernel library (com.pelvinex.vac.tc), which no registry
 * serves: only the members that the project calls, written from its callers.
 */
package com.pelvinex.vac.tc.emvconverter;

import android.app.Activity;

/**
 * The card reader that a transaction talks to the card through; the integrator implements it.
 */
public abstract class EmvReader {

    /**
     * Sends a command APDU and returns the card's answer, status word included.
     */
    public abstract byte[] sendAndReceive(byte[] command) throws Exception;

    public abstract boolean start();

    public abstract void stop();

    public abstract boolean isCardPresent();

    public abstract int getActiveInterface();

    public abstract void updateActivity(Activity activity);

    public abstract void sendCancel();

    public abstract int getInterfaceType();
}
