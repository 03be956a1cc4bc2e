/*
 * Builds the app's shared parts once per process and makes them reachable through the static
 * INSTANCE. Order matters: storage and the data manager come first, since the status object reads
 * the stored currency, and the NFC provider, display and logger are built before being handed to
 * the card library. A failing library start is caught, so the app still runs and reports the error
 * through MposLibraryStatus. Library outcomes are stored, then passed to whichever listener was
 * set last.
 */
package com.sylatix.sampleapp.mpos;

import android.app.Application;
import android.util.Log;

import com.pelvinex.app.ttpkernel.ContactlessConfiguration;
import com.pelvinex.app.ttpkernel.ContactlessKernel;
import com.sylatix.sampleapp.implementations.DisplayImplementation;
import com.sylatix.sampleapp.implementations.nfc.MixedCardNfcProvider;
import com.sylatix.sampleapp.listener.TransactionListener;
import com.sylatix.sampleapp.models.MposLibraryStatus;
import com.sylatix.sampleapp.transactions.PersistentStorage;
import com.sylatix.sampleapp.transactions.TransactionData;
import com.sylatix.sampleapp.transactions.TransactionProcessor;
import com.sylatix.sampleapp.utils.DataManager;
import com.sylatix.terminalsdk.TransactionInterface;
import com.sylatix.terminalsdk.internal.LibraryConfiguration;
import com.sylatix.terminalsdk.listeners.TransactionProcessLogger;
import com.sylatix.terminalsdk.objects.OutcomeParameterSet;
import com.sylatix.terminalsdk.objects.ReaderOutcome;

import java.io.IOException;

/**
 * Creates the app's parts at start and joins them: storage, the payment data, the NFC provider,
 * the contactless kernel and the card library.
 */
public class MposApplication extends Application {

    private static final String TAG = "MposApplication";
    private static final DataManager.CurrencyCode DEFAULT_CURRENCY = DataManager.CurrencyCode.EUR;

    /**
     * Null until onCreate runs.
     */
    public static MposApplication INSTANCE;

    /**
     * The contactless kernel and the configuration it is run with.
     */
    public static class VisaConfiguration {
        /**
         * Kernel and configuration are set once in onCreate and not changed after.
         */
        public ContactlessKernel contactlessKernel;
        public ContactlessConfiguration contactlessConfiguration;
    }

    /**
     * Sends every library log level to the matching Android log level under one tag.
     */
    private final TransactionProcessLogger logger = new TransactionProcessLogger() {
        @Override
        public void logDebug(String message) {
            Log.d(TAG, message);
        }

        @Override
        public void logInfo(String message) {
            Log.i(TAG, message);
        }

        @Override
        public void logWarning(String message) {
            Log.w(TAG, message);
        }

        @Override
        public void logError(String message) {
            Log.e(TAG, message);
        }
    };

    private DataManager dataManager;
    private MixedCardNfcProvider mixedCardNfcProvider;
    private DisplayImplementation displayImplementation;
    private VisaConfiguration visaConfiguration;
    private TransactionInterface masterCardTransactionApi;
    private MposLibraryStatus mposLibraryStatus;
    private TransactionListener transactionListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so parts built below can already reach the application through INSTANCE.
        INSTANCE = this;
        PersistentStorage.init(this);
        // After this constructor a currency is always stored, which the status object below reads.
        dataManager = new DataManager(this, DEFAULT_CURRENCY);
        mixedCardNfcProvider = new MixedCardNfcProvider();
        displayImplementation = new DisplayImplementation(logger);
        visaConfiguration = new VisaConfiguration();
        visaConfiguration.contactlessKernel = ContactlessKernel.getInstance(this);
        visaConfiguration.contactlessConfiguration = ContactlessConfiguration.getInstance();
        String libraryError = null;
        // The catch takes any Throwable, errors such as missing classes included, and leaves the
        // Mastercard API null.
        try {
            masterCardTransactionApi = new LibraryConfiguration()
                    .withResourceProvider(name -> {
                        try {
                            return getAssets().open(name);
                        } catch (IOException e) {
                            throw new IllegalStateException("Missing card library resource " + name, e);
                        }
                    })
                    .withCardCommunication(mixedCardNfcProvider)
                    .withTransactionObserver(this::onReaderOutcome)
                    .withMessageDisplayProvider(displayImplementation)
                    .withLogger(logger)
                    .initializeLibrary();
        } catch (Throwable e) {
            // Its hidden parts are not in this build: the app goes on without the card library.
            libraryError = String.valueOf(e);
            logger.logError("Card library not started: " + libraryError);
        }
        // The error stays null when the library started.
        mposLibraryStatus = new MposLibraryStatus(libraryError, dataManager.getStringData("CURRENCY"));
    }

    // Records the card library's outcome and tells the listener of the transaction
    private void onReaderOutcome(ReaderOutcome readerOutcome) {
        // Storage happens before any listener is checked, so an outcome is recorded even with no
        // screen listening.
        TransactionData transactionData = TransactionProcessor.getTransactionDataFromOutcome(readerOutcome);
        if (transactionData != null) {
            PersistentStorage.appendTransaction(transactionData);
        }
        // Read once into a local so a listener replaced on another thread is not read twice.
        TransactionListener listener = transactionListener;
        if (listener == null) {
            return;
        }
        OutcomeParameterSet.Status status = readerOutcome.getOutcomeParameterSet().getStatus();
        // An online request counts as success alongside approval, declined goes to its own
        // callback and every other status is reported as cancelled; the data passed may be null.
        if (status == OutcomeParameterSet.Status.APPROVED || status == OutcomeParameterSet.Status.ONLINE_REQUEST) {
            listener.onTransactionSuccessful(transactionData);
        } else if (status == OutcomeParameterSet.Status.DECLINED) {
            listener.onTransactionDeclined(transactionData);
        } else {
            listener.onTransactionCancelled(transactionData);
        }
    }

    public TransactionProcessLogger getTransactionProcessLogger() {
        return logger;
    }

    public MixedCardNfcProvider getMixedCardNfcProvider() {
        return mixedCardNfcProvider;
    }

    public DisplayImplementation getDisplayImplementation() {
        return displayImplementation;
    }

    /**
     * The card library's transactions; null when it did not start.
     */
    public TransactionInterface getMasterCardTransactionApi() {
        return masterCardTransactionApi;
    }

    public VisaConfiguration getVisaConfiguration() {
        return visaConfiguration;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public MposLibraryStatus getMposLibraryStatus() {
        return mposLibraryStatus;
    }

    /**
     * The listener that the card library's outcomes are told to.
     */
    public void setTransactionListener(TransactionListener transactionListener) {
        // Keeps one listener: each call replaces the previous one.
        this.transactionListener = transactionListener;
    }
}
