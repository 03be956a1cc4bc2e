/*
 * Runs one contactless payment on a background thread. BrandIdentifier first reads the card and
 * picks the payment network. Mastercard variants go to the Mastercard transaction API, VISA_INT_1
 * goes to the Visa contactless kernel, and any other network aborts. For the Visa path, the kernel
 * result is logged, stored when it yields transaction data, and mapped to exactly one listener
 * callback. Any exception on the worker thread ends in onTransactionCancelled(null).
 */
package com.sylatix.sampleapp.api;

import androidx.fragment.app.FragmentActivity;

import com.sylatix.sampleapp.implementations.PosPaymentData;
import com.sylatix.sampleapp.implementations.nfc.MixedCardNfcProvider;
import com.sylatix.sampleapp.listener.TransactionListener;
import com.sylatix.sampleapp.mpos.BrandIdentifier;
import com.sylatix.sampleapp.mpos.MposApplication;
import com.sylatix.sampleapp.mpos.PaymentNetwork;
import com.sylatix.sampleapp.transactions.PersistentStorage;
import com.sylatix.sampleapp.transactions.TransactionData;
import com.sylatix.sampleapp.transactions.TransactionProcessor;
import com.sylatix.terminalsdk.exception.ReaderBusyException;
import com.sylatix.terminalsdk.listeners.TransactionProcessLogger;
import com.pelvinex.app.ttpkernel.ContactlessConfiguration;
import com.pelvinex.app.ttpkernel.ContactlessKernel;
import com.pelvinex.app.ttpkernel.ContactlessResult;
import com.pelvinex.app.ttpkernel.TtpOutcome;
import com.pelvinex.vac.tc.emvconverter.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the base api which will start the actual transaction
 * This will call the various steps in order if the transaction needs to be performed
 * It will make use of payment categorizer to identify the brand
 * and it will make use of appropriate provider and implementation from that point on
 *
 */
public class BaseApi {

    /**
     * Private so the class is used only through its static methods.
     */
    private BaseApi() {
    }

    /**
     * Starts the payment transaction,
     * it will make use of Payment categorizer and will call appropriate implementation Brand specific sample app
     */
    public static void performTransaction(TransactionListener transactionListener, FragmentActivity activity) {
        // The caller returns at once; all listener callbacks below run on this worker thread, not
        // on the caller's thread.
        Thread runner = new Thread(() -> {
            try {
                // The logger and NFC provider come from the shared MposApplication instance, so
                // the card read and both SDK paths work on the same reader.
                TransactionProcessLogger logger = MposApplication.INSTANCE.getTransactionProcessLogger();
                MixedCardNfcProvider provider = MposApplication.INSTANCE.getMixedCardNfcProvider();
                BrandIdentifier brandIdentifier = new BrandIdentifier(provider, logger);
                PaymentNetwork paymentNw = brandIdentifier.identifyPaymentNetwork();
                switch (paymentNw) {
                    case MASTERCARD:
                    case MASTERCARD_QPBOC:
                        logger.logInfo("Invoking Mastercard SDK");
                        // This path passes the PPSE response from brand identification and makes
                        // no listener call in this method.
                        MposApplication.INSTANCE.getMasterCardTransactionApi().proceedWithMastercardTransaction (PosPaymentData.getPosPaymentData(), brandIdentifier.getPpseResponse());
                        break;
                    case VISA_INT_1:
                        {
                            logger.logInfo("Invoking Visa SDK");
                            // Kernel and configuration come from the shared Visa configuration
                            // object; the terminal data is replaced per AID before
                            // performTransaction, so the kernel sees values for the card's
                            // selected AID.
                            ContactlessKernel visaKernel = MposApplication.INSTANCE.getVisaConfiguration().contactlessKernel;
                            ContactlessConfiguration visaConfiguration = MposApplication.INSTANCE.getVisaConfiguration().contactlessConfiguration;
                            // Set the specific datas for every AID.
                            visaConfiguration.setTerminalData(PosPaymentData.getVisaTerminalData(visaConfiguration.getTerminalData(), brandIdentifier.getAid()));
                            ContactlessResult visaResult = visaKernel.performTransaction(provider, visaConfiguration);

                            // Only the Visa path reports its outcome through processResult.
                            processResult(visaResult, transactionListener, logger);
                        }
                        break;
                    default:
                        logger.logWarning("Unsupported Payment Network: " + paymentNw);
                        // The listener is notified inside abortTransaction, so no callback is made
                        // here.
                        abortTransaction(transactionListener);
                }
            } catch (ReaderBusyException e) {
                // This catch must stay before the general Exception catch, otherwise it would be
                // unreachable.
                MposApplication.INSTANCE.getTransactionProcessLogger().logError("SDK is busy with another transaction, please wait");
                transactionListener.onTransactionCancelled(null);

            } catch (Exception er) {
                TransactionProcessLogger logger = MposApplication.INSTANCE.getTransactionProcessLogger();
                // Both catch paths cancel with null data, so the listener cannot tell the two
                // failures apart.
                logger.logError("run: +" + er);
                transactionListener.onTransactionCancelled(null);
            }
        });
        runner.start();
    }

    /**
     * Stores the transaction data and notifies the listener according to the final outcome
     */
    private static void processResult(final ContactlessResult result, final TransactionListener transactionListener, final TransactionProcessLogger logger) {
        // Logs the kernel data before the outcome is acted on, so the debug log holds the full
        // result even when a callback throws.
        TtpOutcome outcome = logOutcome(result, logger);
        TransactionData transactionData = TransactionProcessor.getTransactionDataFromOutcome(result);
        // A null result is not stored but is still passed to the listener, so callbacks must
        // accept null data.
        if (transactionData != null) {
            PersistentStorage.appendTransaction(transactionData);
        }

        switch (outcome) {
            case COMPLETED:
                transactionListener.onTransactionSuccessful(transactionData);
                break;
            case DECLINED:
                transactionListener.onTransactionDeclined(transactionData);
                break;
            case ABORTED:
                transactionListener.onTransactionCancelled(transactionData);
                break;
            // Written before TRYNEXT and SELECTAGAIN; a switch matches by value, not position, so
            // only outcomes not listed here fall through to no callback.
            default:
                break;
            case TRYNEXT:
            case SELECTAGAIN:
                transactionListener.onApplicationEnded(transactionData);
                break;

        }
    }

    /**
     * This will log the elements of the final result
     */
    private static TtpOutcome logOutcome(final ContactlessResult kernelResult, TransactionProcessLogger logger) {
        logger.logDebug("ContactlessResult getData(): ");
        // Entries with null values are skipped; each other value is logged as a hex string.
        HashMap<String, byte[]> data = kernelResult.getData();
        Iterator<Map.Entry<String, byte[]>> dataEntries = data.entrySet().iterator();
        while (dataEntries.hasNext()) {
            Map.Entry<String, byte[]> entry = dataEntries.next();
            String key = entry.getKey();
            if (entry.getValue() != null) {
                String value = Utils.getHexString(entry.getValue());
                logger.logDebug(key + ": " + value);
            }
        }

        logger.logDebug("ContactlessResult getInternalData(): ");
        // The same dump is repeated for the kernel's internal data map.
        data = kernelResult.getInternalData();
        dataEntries = data.entrySet().iterator();
        while (dataEntries.hasNext()) {
            Map.Entry<String, byte[]> entry = dataEntries.next();

            if (entry.getValue() != null) {
                String key = entry.getKey();
                String value = Utils.getHexString(entry.getValue());
                logger.logDebug(key + ": " + value);
            }
        }
        // The outcome is logged by enum name and returned so processResult can choose the
        // callback.
        TtpOutcome outcome = kernelResult.getFinalOutcome();
        logger.logDebug("status: " + outcome.name());
        return outcome;
    }

    /**
     * Aborts an ongoing transaction
     */
    public static void abortTransaction(TransactionListener transactionListener) {
        TransactionProcessLogger logger = MposApplication.INSTANCE.getTransactionProcessLogger();


        try {
            // The listener gets onTransactionCancelled(null) whether the Mastercard abort succeeds
            // or throws, and only the failure is logged.
            MposApplication.INSTANCE.getMasterCardTransactionApi().abortTransaction();
            transactionListener.onTransactionCancelled(null);
        } catch (Exception er) {
            logger.logDebug("run: " + er);
            transactionListener.onTransactionCancelled(null);
        }
    }

}
