package com.sylatix.terminalsdk.listeners;

/**
 * Carries out the cardholder verification method; the library keeps it for its kernel.
 */
public interface VerificationMethodProvider {
}
