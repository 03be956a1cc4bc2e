package com.sylatix.terminalsdk.objects;

import com.sylatix.terminalsdk.iso8825.BerTlv;

import java.util.ArrayList;

/**
 * The discretionary data of an outcome: its error indication and the data objects gathered on the
 * way.
 */
public class DiscretionaryData {

    private final ErrorIndication errorIndication;
    private final ArrayList<BerTlv> contents = new ArrayList<>();

    public DiscretionaryData(ErrorIndication errorIndication) {
        this.errorIndication = errorIndication;
    }

    public ErrorIndication getErrorIndication() {
        return errorIndication;
    }

    public void addContent(BerTlv tlv) {
        contents.add(tlv);
    }

    @Override
    public String toString() {
        return errorIndication + " " + contents;
    }
}
