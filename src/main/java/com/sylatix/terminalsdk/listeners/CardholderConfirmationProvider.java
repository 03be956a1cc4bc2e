package com.sylatix.terminalsdk.listeners;

/**
 * Asks the cardholder to confirm the application; the library keeps it for its kernel.
 */
public interface CardholderConfirmationProvider {
}
