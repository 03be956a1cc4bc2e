/*
 * One method per severity, from debug up to error, each given a single message.
 */
package com.sylatix.terminalsdk.listeners;

/**
 * Takes the transaction's log lines.
 */
public interface TransactionProcessLogger {

    void logDebug(String message);

    void logInfo(String message);

    void logWarning(String message);

    void logError(String message);
}
