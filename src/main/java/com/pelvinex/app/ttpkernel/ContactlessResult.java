/*
 * Holds one contactless transaction result in a shared instance: a final outcome, tag-keyed data
 * split across two maps, and copies of the last command and status word. getInstance() creates the
 * instance lazily, while getInstance(int) always replaces it, so any reference fetched earlier
 * keeps pointing at the old object. clear() empties both maps and the last command and status, but
 * leaves finalOutcome and error as they were.
 */
package com.pelvinex.app.ttpkernel;

import com.pelvinex.vac.tc.emvconverter.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactlessResult {
    ContactlessResult() {
        resultData = new HashMap<>();
        internalData = new HashMap<>();
    }

    /**
     * The reset argument is never read; any call starts a fresh result.
     */
    public static ContactlessResult getInstance(int reset) {
        contactlessResult = new ContactlessResult();
        return contactlessResult;
    }

    public static ContactlessResult getInstance() {
        if (contactlessResult == null) {
            contactlessResult = new ContactlessResult();
        }
        return contactlessResult;
    }

    public TtpOutcome getFinalOutcome() {
        return finalOutcome;
    }

    public void setFinalOutcome(TtpOutcome newOutcome) {
        finalOutcome = newOutcome;
    }

    /**
     * Returns the live map, so changes made by the caller show up in this result.
     */
    public HashMap<String, byte[]> getData() {
        return resultData;
    }

    // Entries whose tag is listed in internalDataTags go to internalData,
    // all others to resultData.
    public void setData(HashMap<String, byte[]> source) {
        for (Map.Entry<String, byte[]> entry : source.entrySet()) {
            if (!internalDataTags.contains(entry.getKey())) {
                // A key already present is overwritten, and entries absent from source are kept.
                resultData.put(entry.getKey(), entry.getValue());
            } else {
                internalData.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * @return String error message
     */
    @Deprecated
    public String getError() {
        return error;
    }

    @Deprecated
    protected void setError(String message) {
        error = message;
    }

    public HashMap<String, byte[]> getInternalData() {
        return internalData;
    }

    public void clear() {
        resultData.clear();
        internalData.clear();
        command = null;
        status = null;
    }

    public byte[] getLastApdu() {
        return command;
    }

    public byte[] getLastSW() {
        return status;
    }

    public void setLastCommand(byte[] cmd) {
        // Stores a newly allocated array of the same length, not the caller's array.
        command = new byte[cmd.length];
        Utils.arrayCopy(cmd, (short) 0, command, (short) 0, (short) cmd.length);
    }

    // Keeps only the last two bytes (the status word).
    public void setLastSW(byte[] st) {
        // For a 6-byte response the offset is 4, keeping bytes 4 and 5; a 2-byte input gives
        // offset 0.
        int offset = 0;
        if (st.length > 2) {
            offset = st.length - 2;
        }
        status = new byte[2];
        Utils.arrayCopy(st, (short) offset, status, (short) 0, (short) 2);
    }

    private static ContactlessResult contactlessResult = null;
    /**
     * Stays ABORTED until setFinalOutcome is called.
     */
    private TtpOutcome finalOutcome = TtpOutcome.ABORTED;
    private HashMap<String, byte[]> resultData = null;
    private HashMap<String, byte[]> internalData = null;
    private String error = null;
    private byte[] command;
    private byte[] status;
    /**
     * setData checks keys with contains, so they must equal these strings exactly.
     */
    ArrayList<String> internalDataTags = new ArrayList<String>() {
        {
            add(Utils.trimLeadingZero(Utils.shortToString((short) 0xAA)));
            add(Utils.shortToString((short) 0xDF01));
            add(Utils.shortToString((short) 0xDF02));
            add(Utils.shortToString((short) 0xDF03));
        }
    };
}
