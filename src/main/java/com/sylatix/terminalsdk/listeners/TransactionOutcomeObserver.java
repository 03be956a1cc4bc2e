package com.sylatix.terminalsdk.listeners;

import com.sylatix.terminalsdk.objects.ReaderOutcome;

/**
 * Gets the outcome of each transaction.
 */
public interface TransactionOutcomeObserver {

    void transactionOutcome(ReaderOutcome outcome);
}
