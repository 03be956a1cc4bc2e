/*
 * Stand-in for the maker's thin-client kernel library (com.pelvinex.vac.tc), which no registry
 * serves: only the members that the project calls, written from its callers.
 */
package com.pelvinex.vac.tc.emvconverter;

import java.util.HashMap;

/**
 * One kernel transaction: what the caller sets before it starts, and what the kernel leaves in it.
 */
public class Transaction {

    /** Amount, authorised (9F02) as hex text. */
    public String amount;
    /** "Payment", "Refund" or null. */
    public String transactionType;
    public EmvReader emvReader;
    /** Verification the card asks for, such as "CVMNotRequired". */
    public String cvm;
    /** Whole TLVs keyed by their tag as hex text without leading zeros. */
    public HashMap<String, byte[]> resultTlv = new HashMap<>();
    /** "COMPLETED" or "DECLINED". */
    public String finalStatus;
}
