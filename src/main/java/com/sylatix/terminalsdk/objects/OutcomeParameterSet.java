/*
 * A mutable holder of an outcome's status and of two flags that tell whether discretionary data
 * and a data record go with it. A new set starts at status NA with both flags false, and only the
 * setters change them.
 */
package com.sylatix.terminalsdk.objects;

/**
 * The Outcome Parameter Set of an outcome: its status and which other parts the outcome carries.
 */
public class OutcomeParameterSet {

    public enum Status {
        APPROVED("APPROVED"),
        ONLINE_REQUEST("ONLINE REQUEST"),
        DECLINED("DECLINED"),
        END_APPLICATION("END_APPLICATION"),
        SELECT_NEXT("SELECT NEXT"),
        TRY_AGAIN("TRY AGAIN"),
        TRY_ANOTHER_INTERFACE("TRY ANOTHER INTERFACE"),
        NA("N/A");

        private final String message;

        Status(String message) {
            this.message = message;
        }

        /**
         * The status as the receipt and the transaction list show it.
         */
        public String getMessage() {
            return message;
        }
    }

    private Status status = Status.NA;
    /**
     * These flags are kept apart from what a ReaderOutcome holds, and nothing here keeps them in
     * step with it.
     */
    private boolean discretionaryDataPresent;
    private boolean dataRecordPresent;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isDiscretionaryDataPresent() {
        return discretionaryDataPresent;
    }

    public void setDiscretionaryDataPresent(boolean discretionaryDataPresent) {
        this.discretionaryDataPresent = discretionaryDataPresent;
    }

    public boolean isDataRecordPresent() {
        return dataRecordPresent;
    }

    public void setDataRecordPresent(boolean dataRecordPresent) {
        this.dataRecordPresent = dataRecordPresent;
    }

    @Override
    public String toString() {
        // Status text, then the parts present: APPROVED with both flags set prints "APPROVED
        // +discretionary +record".
        return status.getMessage() + (discretionaryDataPresent ? " +discretionary" : "") + (dataRecordPresent ? " +record" : "");
    }
}
