/*
 * Bundles the level 1, 2 and 3 error codes with a message identifier into a value that cannot
 * change after construction. Each nested enum pairs a constant with the text it is shown as, which
 * mostly swaps underscores for spaces. The no-argument constructor gives the all-OK indication
 * with no message, which a new ReaderOutcome starts from, and toString prints constant names
 * rather than those texts.
 */
package com.sylatix.terminalsdk.objects;

/**
 * The Error Indication of an outcome (EMV Book A): the error at each level and the message that
 * goes with it.
 */
public class ErrorIndication {

    /**
     * Errors of the card link; OK when the link had none.
     */
    public enum L1_Error_Code {
        OK("OK"), TIME_OUT_ERROR("TIME OUT ERROR"), TRANSMISSION_ERROR("TRANSMISSION ERROR"),
        PROTOCOL_ERROR("PROTOCOL ERROR");

        private final String message;

        L1_Error_Code(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Level 2 errors, such as card data that is missing or cannot be parsed, or no PPSE.
     */
    public enum L2_Error_Code {
        OK("OK"), CARD_DATA_MISSING("CARD DATA MISSING"), CAM_FAILED("CAM FAILED"), STATUS_BYTES("STATUS BYTES"),
        PARSING_ERROR("PARSING ERROR"), MAX_LIMIT_EXCEEDED("MAX LIMIT EXCEEDED"), CARD_DATA_ERROR("CARD DATA ERROR"),
        NO_PPSE("NO PPSE"), PPSE_FAULT("PPSE FAULT"), EMPTY_CANDIDATE_LIST("EMPTY CANDIDATE LIST"),
        TERMINAL_DATA_ERROR("TERMINAL DATA ERROR");

        private final String message;

        L2_Error_Code(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Level 3 errors: a time-out, a stop, or an amount that is not present.
     */
    public enum L3_Error_Code {
        OK("OK"), TIME_OUT("TIME OUT"), STOP("STOP"), AMOUNT_NOT_PRESENT("AMOUNT NOT PRESENT");

        private final String message;

        L3_Error_Code(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * The message for the cardholder; NA, shown as N/A, means no message.
     */
    public enum Message_Identifier {
        APPROVED("APPROVED"), NOT_AUTHORISED("NOT AUTHORISED"), ENTER_PIN("ENTER PIN"),
        PROCESSING_ERROR("PROCESSING ERROR"), REMOVE_CARD("REMOVE CARD"), PRESENT_CARD("PRESENT CARD"),
        CARD_READ_OK("CARD READ OK"), INSERT_CARD("INSERT CARD"), SEE_PHONE("SEE PHONE"), TRY_AGAIN("TRY AGAIN"),
        NA("N/A");

        private final String message;

        Message_Identifier(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Set only by the constructor, and none of the four is checked for null.
     */
    private final L1_Error_Code l1Error;
    private final L2_Error_Code l2Error;
    private final L3_Error_Code l3Error;
    private final Message_Identifier messageId;

    /**
     * No error at any level, and no message.
     */
    public ErrorIndication() {
        this(L1_Error_Code.OK, L2_Error_Code.OK, L3_Error_Code.OK, Message_Identifier.NA);
    }

    /**
     * Takes each level's code as given, so pass OK for a level that had no error.
     */
    public ErrorIndication(L1_Error_Code l1Error, L2_Error_Code l2Error, L3_Error_Code l3Error,
                           Message_Identifier messageId) {
        this.l1Error = l1Error;
        this.l2Error = l2Error;
        this.l3Error = l3Error;
        this.messageId = messageId;
    }

    public L1_Error_Code getL1Error() {
        return l1Error;
    }

    public L2_Error_Code getL2Error() {
        return l2Error;
    }

    public L3_Error_Code getL3Error() {
        return l3Error;
    }

    public Message_Identifier getMessageId() {
        return messageId;
    }

    @Override
    public String toString() {
        // Prints enum names, for example L1=TIME_OUT_ERROR, not the spaced texts that getMessage
        // gives.
        return "L1=" + l1Error + " L2=" + l2Error + " L3=" + l3Error + " msg=" + messageId;
    }
}
