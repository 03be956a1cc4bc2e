package com.sylatix.sampleapp.listener;

import com.sylatix.sampleapp.transactions.TransactionData;

/**
 * Told how a transaction ended; the data is null when nothing was recorded.
 */
public interface TransactionListener {

    void onTransactionSuccessful(TransactionData transactionData);

    void onTransactionDeclined(TransactionData transactionData);

    void onTransactionCancelled(TransactionData transactionData);

    void onApplicationEnded(TransactionData transactionData);
}
