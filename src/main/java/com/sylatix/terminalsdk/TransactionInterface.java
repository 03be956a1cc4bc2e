/*
 * Declares what a started library can do: begin or continue a payment, abort it, send commands,
 * read card data, and resume or clean up processing. Most methods may throw ReaderBusyException.
 */
package com.sylatix.terminalsdk;

import com.sylatix.terminalsdk.emv.Tag;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.exception.ReaderBusyException;
import com.sylatix.terminalsdk.objects.PaymentData;

import java.util.ArrayList;

/**
 * Runs the library's transactions; initializeLibrary gives it.
 */
public interface TransactionInterface {

    /**
     * Starts a payment from the tag values in the given PaymentData.
     */
    void initiatePayment(PaymentData paymentData) throws ReaderBusyException, LibraryCheckedException;

    /**
     * Goes on with a card whose PPSE answer the caller already holds.
     */
    void proceedWithMastercardTransaction(PaymentData paymentData, byte[] ppseResponse)
            throws ReaderBusyException, LibraryCheckedException;

    /**
     * The only method with no declared exception.
     */
    void abortTransaction();

    Object executeCommand(Object command) throws ReaderBusyException;

    void readCard(ArrayList<Tag> tagSet) throws ReaderBusyException;

    void prepareForTransaction() throws ReaderBusyException;

    /**
     * Takes the raw answer bytes to continue from.
     */
    void resumeTransactionProcessing(byte[] transactionProcessingKernelResponse)
            throws ReaderBusyException, LibraryCheckedException;

    void changePin() throws ReaderBusyException;

    void clean() throws ReaderBusyException, LibraryCheckedException;
}
