/*
 * Holds the three parts of an outcome, each non-null at the start: a parameter set with status NA,
 * discretionary data with an all-OK error indication and no contents, and an empty data record.
 * The getters return the live objects, so changing them changes this outcome, while the setters
 * replace a part outright.
 */
package com.sylatix.terminalsdk.objects;

import com.sylatix.terminalsdk.iso8825.BerTlv;

import java.util.ArrayList;

/**
 * The outcome of a transaction: its parameter set, its discretionary data and its data record.
 */
public class ReaderOutcome {

    private OutcomeParameterSet outcomeParameterSet = new OutcomeParameterSet();
    private DiscretionaryData discretionaryData = new DiscretionaryData(new ErrorIndication());
    private ArrayList<BerTlv> dataRecordContents = new ArrayList<>();

    public OutcomeParameterSet getOutcomeParameterSet() {
        return outcomeParameterSet;
    }

    public void setOutcomeParameterSet(OutcomeParameterSet outcomeParameterSet) {
        this.outcomeParameterSet = outcomeParameterSet;
    }

    public DiscretionaryData getDiscretionaryData() {
        return discretionaryData;
    }

    public void setDiscretionaryData(DiscretionaryData discretionaryData) {
        this.discretionaryData = discretionaryData;
    }

    public ArrayList<BerTlv> getDataRecordContents() {
        return dataRecordContents;
    }

    public void setDataRecordContents(ArrayList<BerTlv> dataRecordContents) {
        this.dataRecordContents = dataRecordContents;
    }

    @Override
    public String toString() {
        // Joins the parts' own toString output; the record prints in brackets as each BerTlv's
        // name and hex.
        return "ReaderOutcome{" + outcomeParameterSet + ", " + discretionaryData + ", " + dataRecordContents + "}";
    }
}
