/*
 * Stand-in for the maker's thin-client kernel library (com.pelvinex.vac.tc), which no registry
 * serves: only the members that the project calls, written from its callers. A payment kernel is
 * not rebuilt here: this one selects the application, reads the card's PAN and expiry date and
 * reports the terminal's data with them, with no cryptogram, risk management or online step.
 */
package com.pelvinex.vac.tc;

import android.content.Context;
import android.util.ArrayMap;

import com.pelvinex.vac.tc.emvconverter.Transaction;
import com.pelvinex.vac.tc.emvconverter.Utils;

import java.io.IOException;
import java.util.Arrays;

public final class VACThinClient {

    /**
     * Progress and result callbacks of a transaction.
     */
    public interface TransactionCallback {
        void onProgress(int state, Transaction transaction);

        void onCVM(int cvmState, Transaction transaction);

        void onFailure(int errorCode, Transaction transaction);

        void onComplete(int state, Transaction transaction);
    }

    private static VACThinClient instance;
    private Context context;
    private Transaction current;

    private VACThinClient() {
    }

    public static VACThinClient getInstance() {
        if (instance == null) {
            instance = new VACThinClient();
        }
        return instance;
    }

    /**
     * Keeps the context; the stand-in has no configuration or key to load.
     */
    public void init(Context context, String configuration, String key, Object listener) throws Exception {
        this.context = context;
    }

    /**
     * Selects the application of the terminal data's AID (9F06), reads record 1 of SFI 1 for the
     * PAN (5A) and expiry date (5F24), and puts them in resultTlv with the terminal's amount (9F02),
     * currency (5F2A), date (9A) and type (9C). A status word other than 90 00 declines; a card that
     * stops answering throws.
     */
    public void startTransaction(Context context, Transaction transaction, TransactionCallback callback,
                                 ArrayMap<Object, Object> terminalData) throws Exception {
        current = transaction;
        byte[] aid = terminalValue(terminalData, (short) 0x9F06);
        byte[] select = new byte[aid.length + 6];
        System.arraycopy(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, (byte) aid.length}, 0, select, 0, 5);
        System.arraycopy(aid, 0, select, 5, aid.length);
        transaction.finalStatus = "DECLINED";
        if (exchange(transaction, select) != null) {
            byte[] record = exchange(transaction, new byte[]{0x00, (byte) 0xB2, 0x01, 0x0C, 0x00});
            if (record != null) {
                for (short tag : new short[]{(short) 0x9F02, 0x5F2A, 0x9A, 0x9C}) {
                    putResult(transaction, tag, terminalValue(terminalData, tag));
                }
                putResult(transaction, (short) 0x5A, find(record, 0x5A));
                putResult(transaction, (short) 0x5F24, find(record, 0x5F24));
                transaction.cvm = "CVMNotRequired";
                transaction.finalStatus = "COMPLETED";
            }
        }
        callback.onComplete(0, transaction);
    }

    /**
     * Forgets the last transaction.
     */
    public void clearInternalData() {
        current = null;
    }

    // The card's data without its status word, or null when the card refuses the command
    private static byte[] exchange(Transaction transaction, byte[] command) throws Exception {
        byte[] response = transaction.emvReader.sendAndReceive(command);
        if (response == null || response.length < 2) {
            throw new IOException("The card did not answer");
        }
        if (response[response.length - 2] != (byte) 0x90 || response[response.length - 1] != 0x00) {
            return null;
        }
        return Arrays.copyOf(response, response.length - 2);
    }

    private static byte[] terminalValue(ArrayMap<Object, Object> terminalData, short tag) {
        String key = Utils.shortToString(tag);
        Object value = terminalData.get(Utils.trimLeadingZero(key));
        return (byte[]) (value != null ? value : terminalData.get(key));
    }

    private static void putResult(Transaction transaction, short tag, byte[] value) {
        if (value != null) {
            String key = Utils.trimLeadingZero(Utils.shortToString(tag));
            transaction.resultTlv.put(key, Utils.toTlv(key, value));
        }
    }

    // The value of the first object with the tag in BER-TLV data, looking inside templates
    private static byte[] find(byte[] data, int wanted) {
        int pos = 0;
        while (pos < data.length) {
            int start = pos;
            int tag = data[pos++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                do {
                    tag = (tag << 8) | (data[pos] & 0xFF);
                } while ((data[pos++] & 0x80) != 0);
            }
            int length = data[pos++] & 0xFF;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                while (count-- > 0) {
                    length = (length << 8) | (data[pos++] & 0xFF);
                }
            }
            byte[] value = Arrays.copyOfRange(data, pos, pos + length);
            if (tag == wanted) {
                return value;
            }
            if ((data[start] & 0x20) != 0) {
                byte[] inner = find(value, wanted);
                if (inner != null) {
                    return inner;
                }
            }
            pos += length;
        }
        return null;
    }
}
