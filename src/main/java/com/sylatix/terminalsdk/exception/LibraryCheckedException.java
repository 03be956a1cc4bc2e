package com.sylatix.terminalsdk.exception;

/**
 * A failure that the caller of the library is expected to handle, with its code.
 */
public class LibraryCheckedException extends Exception {

    private final ExceptionCode code;

    public LibraryCheckedException(ExceptionCode code) {
        super(code.name());
        this.code = code;
    }

    public ExceptionCode getCode() {
        return code;
    }
}
