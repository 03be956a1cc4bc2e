package com.sylatix.terminalsdk.exception;

/**
 * The library's configuration is missing a part or could not be read.
 */
public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }
}
