package com.sylatix.terminalsdk.exception;

/**
 * The reader is in a transaction and takes no other request.
 */
public class ReaderBusyException extends Exception {

    public ReaderBusyException(String message) {
        super(message);
    }
}
