package com.sylatix.terminalsdk.exception;

/**
 * A level 1 failure of the card link: no card, a lost card or a broken exchange.
 */
public class L1RSPException extends Exception {

    public L1RSPException(String message) {
        super(message);
    }
}
