/*
 * Runs a contactless card transaction through VACThinClient, using a lazily created singleton that
 * initialises the thin client once with the application context. performTransaction reads terminal
 * data from the ContactlessConfiguration singleton and builds a Transaction whose reader is an
 * inner NfcEmvReader. It then copies the filled transaction into the shared ContactlessResult.
 * During the exchange, each command goes through NfcEmvReader.sendAndReceive to the stored
 * NfcTransceiver, which also records the last command and response in that same result.
 * getInstance(Context) must run first, because the no-argument getInstance otherwise returns null.
 */
package com.pelvinex.app.ttpkernel;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import com.pelvinex.vac.tc.VACThinClient;
import com.pelvinex.vac.tc.emvconverter.EmvReader;
import com.pelvinex.vac.tc.emvconverter.Transaction;
import com.pelvinex.vac.tc.emvconverter.Utils;

import java.util.HashMap;
import java.util.Map;

public class ContactlessKernel {

    private static final String LOG_TAG = ContactlessKernel.class.getSimpleName();
    /**
     * Set only by the constructor and later passed to startTransaction, so every transaction uses
     * the first context supplied.
     */
    private static Context context = null;
    private static ContactlessKernel contactlessKernel = null;
    /**
     * Static so that NfcEmvReader writes the last command and response into the same result object
     * that performTransaction is filling.
     */
    private static ContactlessResult result = null;
    /**
     * Turns the thin client's finalStatus string into a TtpOutcome; a status not listed here gives
     * a null final outcome.
     */
    private static HashMap<String, TtpOutcome> responseMap = new HashMap<String, TtpOutcome>() {
        {
            put("COMPLETED", TtpOutcome.COMPLETED);
            put("TERMINATED", TtpOutcome.ABORTED);
            put("DECLINED", TtpOutcome.DECLINED);
            put("TRYAGAIN", TtpOutcome.SELECTAGAIN);
            put("TRYNEXT", TtpOutcome.TRYNEXT);
        }
    };
    /**
     * Turns the thin client's cvm string into the byte stored under DF03; a cvm not listed here
     * makes the lookup return null, and the exception that follows ends the transaction as
     * ABORTED.
     */
    private static HashMap<String, TtpCVMKernelOutcome> cvmResultMap = new HashMap<String, TtpCVMKernelOutcome>() {
        {
            put("CVMNotRequired", TtpCVMKernelOutcome.CVM_NOT_REQUIRED);
            put("CVMSignature", TtpCVMKernelOutcome.SIGNATURE);
            put("CVMOnlinePIN", TtpCVMKernelOutcome.ONLINE_PIN);
            put("CVMDeclined", TtpCVMKernelOutcome.CVM_DECLINED);
        }
    };
    private NfcTransceiver nfcTransceiver;
    /**
     * Stays null if init throws, because the map is created only after init returns, so
     * getKernelData can return null.
     */
    private static HashMap<String, byte[]> kernelInfoData;

    /**
     * default Constructor of ContactlessKernel
     *
     * @param appContext application context
     */
    private ContactlessKernel(Context appContext) {
        // Assigned before init so the context is kept even when initialisation fails.
        context = appContext;
        try {
            VACThinClient.getInstance().init(context, "", "", null);
            kernelInfoData = new HashMap<String, byte[]>();
            kernelInfoData.put(Utils.shortToString((short) 0xDF02), Version.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the kernel instance, creating it on first use
     *
     * @param context ctx
     * @return ContactlessKernel object
     */
    public static ContactlessKernel getInstance(Context context) {
        // There is no synchronisation, and once an instance exists the context argument is
        // ignored.
        if (contactlessKernel == null) {
            contactlessKernel = new ContactlessKernel(context);
        }
        return contactlessKernel;
    }

    public static ContactlessKernel getInstance() {
        return contactlessKernel;
    }

    /**
     * Runs a contactless transaction over the given transceiver
     *
     * @param transceiver   transceiver used to talk to the card
     * @param configuration contactless configuration
     * @return ContactlessResult object
     */
    public ContactlessResult performTransaction(NfcTransceiver transceiver, ContactlessConfiguration configuration) {

        this.nfcTransceiver = transceiver;
        // Uses the singleton's own map rather than the configuration argument, so changes made
        // below stay in the configuration for later transactions.
        HashMap<String, byte[]> terminalData = ContactlessConfiguration.getInstance().getTerminalData();
        Transaction transaction;
        result = ContactlessResult.getInstance();
        // Cleared so that data from an earlier transaction is not returned with this one.
        result.clear();

        try {
            transaction = new Transaction();
            transaction.amount = Utils.getHexString(terminalData.get(Utils.shortToString((short) 0x9F02)));
            transaction.transactionType = getTransactionType(terminalData);
            transaction.emvReader = new NfcEmvReader();
            // The six 0x99 bytes are put into the configuration's map itself, and that default is
            // what is later copied into the result under DF01.
            if (null == terminalData.get(Utils.shortToString((short) 0xDF01))) {
                terminalData.put(Utils.shortToString((short) 0xDF01), new byte[]{(byte) 0x99, (byte) 0x99, (byte) 0x99, (byte) 0x99, (byte) 0x99, (byte) 0x99});
            }
            // The cvm, resultTlv and finalStatus fields are read straight after this call, so the
            // code relies on them being filled by the time it returns.
            VACThinClient.getInstance().startTransaction(context, transaction, new TransactionEventListener(), convertToArrayMap(terminalData));
            String tagDF03 = Utils.shortToString((short) 0xDF03);
            byte[] cvmValueDF03 = null;
            // When no cvm was set, DF03 is still put into resultTlv, with a null value.
            if (transaction.cvm != null) {
                cvmValueDF03 = Utils.toTlv(tagDF03, new byte[]{cvmResultMap.get(transaction.cvm).getValue()});
            }
            transaction.resultTlv.put(tagDF03, cvmValueDF03);

            // Adding tag DF01 from the terminal data to the result
            String tagDF01 = Utils.shortToString((short) 0xDF01);
            transaction.resultTlv.put(tagDF01, ContactlessConfiguration.getInstance().getTerminalData().get(tagDF01));

            result.setData(transaction.resultTlv);
            result.setFinalOutcome(responseMap.get(transaction.finalStatus));
        } catch (Exception e) {
            // The result is not cleared here, so data and last command recorded before the failure
            // are kept alongside the ABORTED outcome.
            result = ContactlessResult.getInstance();
            result.setFinalOutcome(TtpOutcome.ABORTED);
            e.printStackTrace();
        }

        // Runs after both the normal and the exception path.
        VACThinClient.getInstance().clearInternalData();
        return result;
    }

    /**
     * Marks the current contactless result as aborted, keeping its data.
     *
     * @return ContactlessResult
     */
    private ContactlessResult setTerminate() {

        ContactlessResult current = ContactlessResult.getInstance();
        HashMap<String, byte[]> data = current.getData();
        current.setFinalOutcome(TtpOutcome.ABORTED);
        current.setData(data);
        return current;
    }

    /**
     * Reading transaction type from hashmap
     *
     * @param terminalData ttp data to determine the type of transaction
     * @return transaction type
     */
    private String getTransactionType(HashMap<String, byte[]> terminalData) {
        // For example, a first byte of 0x20 returns "Refund", 0x00 returns "Payment", and any
        // other byte or an empty array returns null. If the full key is missing, the key with its
        // leading zero trimmed is tried next.
        byte[] transactionType = terminalData.get(Utils.shortToString((short) 0x9C));
        if (null == transactionType) {
            transactionType = terminalData.get(Utils.trimLeadingZero(Utils.shortToString((short) 0x9C)));
        }
        if (null != transactionType) {
            if (transactionType.length <= 0x0) {
                return null;
            } else {
                switch (transactionType[0x0]) {
                    case 0x00:
                        return "Payment";
                    case 0x20:
                        return "Refund";

                }

            }
        }
        return null;
    }

    /**
     * @return Hashmap which is having EMV kernel information
     */
    public HashMap<String, byte[]> getKernelData() {
        return kernelInfoData;
    }

    /**
     * Converts the map into an ArrayMap
     *
     * @param provided map to convert
     * @return ArrayMap object
     */
    private ArrayMap<Object, Object> convertToArrayMap(HashMap<String, byte[]> provided) {
        // Copies the entries into a new ArrayMap; the byte arrays are shared, not copied.
        ArrayMap<Object, Object> map = new ArrayMap<>();
        for (Map.Entry<String, byte[]> entry : provided.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    private final class TransactionEventListener implements VACThinClient.TransactionCallback {
        @Override
        public final void onProgress(int state, Transaction transactionObj) {

        }

        @Override
        public final void onCVM(int cvmState, Transaction transactionObj) {

        }

        @Override
        public final void onFailure(int errorCode, Transaction transactionObj) {

        }

        @Override
        public final void onComplete(int completeState, Transaction transactionObj) {

        }
    }

    /**
     * NfcEmvReader extends the EmvReader model class to provide the on-device communication.
     */
    private final class NfcEmvReader extends EmvReader {

        @Override
        public final byte[] sendAndReceive(byte[] command) throws Exception {
            // Recorded before transceive, so if transceive throws, the result still holds the
            // command that failed. The whole response is then stored as the last SW.
            result.setLastCommand(command);
            byte[] response = nfcTransceiver.transceive(command);
            result.setLastSW(response);
            return response;
        }

        @Override
        public final boolean start() {
            return true;
        }

        @Override
        public final void stop() {

        }

        @Override
        public final boolean isCardPresent() {
            return nfcTransceiver.isCardPresent();
        }

        @Override
        public final int getActiveInterface() {
            return 1;
        }

        @Override
        public final void updateActivity(Activity activity) {

        }

        @Override
        public final void sendCancel() {

        }

        @Override
        public final int getInterfaceType() {
            return 1;
        }


    }
}
