package com.sylatix.terminalsdk.exception;

/**
 * A library failure that is not declared, with its code.
 */
public class LibraryUncheckedException extends RuntimeException {

    private final ExceptionCode code;

    public LibraryUncheckedException(ExceptionCode code) {
        super(code.name());
        this.code = code;
    }

    public ExceptionCode getCode() {
        return code;
    }
}
