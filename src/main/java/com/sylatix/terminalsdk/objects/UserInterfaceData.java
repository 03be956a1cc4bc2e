package com.sylatix.terminalsdk.objects;

/**
 * A user interface request of the kernel (EMV Book A): the reader's status to show.
 */
public class UserInterfaceData {

    public enum UIRDStatus {
        NOT_READY, IDLE, READY_TO_READ, PROCESSING, CARD_READ_SUCCESSFULLY, PROCESSING_ERROR
    }

    private final UIRDStatus status;

    public UserInterfaceData(UIRDStatus status) {
        this.status = status;
    }

    public UIRDStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "UserInterfaceData{status=" + status + "}";
    }
}
