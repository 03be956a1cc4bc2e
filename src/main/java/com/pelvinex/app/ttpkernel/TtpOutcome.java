package com.pelvinex.app.ttpkernel;

/**
 * Final outcome of a contactless kernel transaction.
 */
public enum TtpOutcome {
    COMPLETED,
    DECLINED,
    ABORTED,
    SELECTAGAIN,
    TRYNEXT
}
