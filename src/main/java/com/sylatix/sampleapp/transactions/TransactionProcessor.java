/*
 * Turns a result from either of two contactless kernels into a TransactionData, or null when it
 * should not be recorded. Both overloads check the status first, copy its text into a Builder,
 * pick amount, currency, date, card number and expiry out of the tag data, then pass the amount
 * through correctAmountIfNeeded before building. The raw amount is held back until after the tag
 * loop because its scaling depends on the currency, which may come later in the data.
 */
package com.sylatix.sampleapp.transactions;

import com.sylatix.sampleapp.mpos.Tags;
import com.sylatix.sampleapp.utils.DataManager;
import com.sylatix.terminalsdk.iso8825.BerTlv;
import com.sylatix.terminalsdk.objects.ErrorIndication;
import com.sylatix.terminalsdk.objects.OutcomeParameterSet;
import com.sylatix.terminalsdk.objects.ReaderOutcome;
import com.sylatix.terminalsdk.utility.ByteArrayWrapper;
import com.pelvinex.app.ttpkernel.ContactlessResult;
import com.pelvinex.app.ttpkernel.TtpOutcome;
import com.pelvinex.vac.tc.emvconverter.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TransactionProcessor {

    public static TransactionData getTransactionDataFromOutcome(ReaderOutcome readerOutcome) {
        TransactionData.Builder trxBuilder;
        BigDecimal amount = null;
        OutcomeParameterSet.Status status = readerOutcome.getOutcomeParameterSet().getStatus();

        // Statuses outside these four give null, so the caller has no transaction to store or
        // show.
        if (status != OutcomeParameterSet.Status.APPROVED
            && status != OutcomeParameterSet.Status.ONLINE_REQUEST
            && status != OutcomeParameterSet.Status.DECLINED
            && status != OutcomeParameterSet.Status.END_APPLICATION) {
            return null;
        }

        trxBuilder = new TransactionData.Builder();
        trxBuilder.status(status.getMessage());

        if(readerOutcome.getOutcomeParameterSet().isDiscretionaryDataPresent()) {
            // Error texts are copied before the STOP check, but a STOP result still returns null
            // and the builder is dropped.
            trxBuilder.errorMessage(readerOutcome.getDiscretionaryData().getErrorIndication().getMessageId().getMessage());
            trxBuilder.l1error(readerOutcome.getDiscretionaryData().getErrorIndication().getL1Error().getMessage());
            trxBuilder.l2error(readerOutcome.getDiscretionaryData().getErrorIndication().getL2Error().getMessage());
            trxBuilder.l3error(readerOutcome.getDiscretionaryData().getErrorIndication().getL3Error().getMessage());
            if(readerOutcome.getDiscretionaryData().getErrorIndication().getL3Error() == ErrorIndication.L3_Error_Code.STOP) {
                return null;
            }
        }

        if (readerOutcome.getOutcomeParameterSet().isDataRecordPresent()) {
            ArrayList<BerTlv> dataRecordContents = readerOutcome.getDataRecordContents();
            // If a tag repeats, its later entry overwrites the earlier one.
            for (BerTlv berTlv : dataRecordContents) {
                if (berTlv.getNTag() == Tags.AMOUNT_AUTHORIZED_NUMERIC.getTag()) {
                    ByteArrayWrapper value = berTlv.getRawBytes();
                    // The amount's hex text is read as decimal digits: bytes 00 00 00 01 23 45
                    // give "000000012345", that is 12345 minor units.
                    amount = new BigDecimal(value.toHexString());
                }

                if (berTlv.getNTag() == Tags.TRANSACTION_CURRENCY_CODE.getTag()) {
                    ByteArrayWrapper value = berTlv.getRawBytes();
                    trxBuilder.currency(DataManager.CurrencyCode.fromCurrencyCode(value.toHexString()));
                }

                if (berTlv.getNTag() == Tags.TRANSACTION_DATE.getTag()) {
                    ByteArrayWrapper value = berTlv.getRawBytes();
                    trxBuilder.date(value.toHexString());
                }

                if (berTlv.getNTag() == Tags.APPLICATION_PAN.getTag()) {
                    ByteArrayWrapper value = berTlv.getRawBytes();
                    trxBuilder.pan(value.toHexString());
                }

                if (berTlv.getNTag() == Tags.APPLICATION_EXPIRATION_DATE.getTag()) {
                    ByteArrayWrapper value = berTlv.getRawBytes();
                    trxBuilder.exp(value.toHexString());
                }
            }
        }

        correctAmountIfNeeded(trxBuilder, amount);

        return trxBuilder.build();
    }

    /**
     * Converts minor units to a two-decimal amount; a null amount leaves the builder's amount
     * unset, so the constructor's fallback applies.
     */
    private static void correctAmountIfNeeded(TransactionData.Builder trxBuilder, BigDecimal amount) {
        if(amount != null && (trxBuilder.currencyCode == DataManager.CurrencyCode.HUF ||
                trxBuilder.currencyCode == DataManager.CurrencyCode.JPY)) {
            // HUF and JPY have no minor units, so their amounts are multiplied by 100 before the
            // divide and stay as they are: 1234 gives 1234.
            amount = amount.multiply(new BigDecimal(100));
        }
        if (amount != null) {
            // Example: 12345 in EUR becomes 123.45, while in HUF it first becomes 1234500 and ends
            // as 12345.00.
            trxBuilder.amount(amount.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
        }
    }

    public static TransactionData getTransactionDataFromOutcome(ContactlessResult result) {
        TransactionData.Builder trxBuilder;
        BigDecimal amount = null;

        TtpOutcome status = result.getFinalOutcome();

        // Only these three outcomes are kept; status.name() is stored, which the receipt and list
        // checks both recognise as COMPLETED, DECLINED or ABORTED.
        if (status != TtpOutcome.COMPLETED
            && status != TtpOutcome.DECLINED
            && status != TtpOutcome.ABORTED) {
            return null;
        }

        trxBuilder = new TransactionData.Builder();
        trxBuilder.status(status.name());


            if(result.getData() != null) {
                // Keys are tag hex strings matched against getTagValueString, and null values are
                // skipped.
                HashMap<String, byte[]> data = result.getData();
                for(Map.Entry<String, byte[]> entry : data.entrySet()) {
                    String key = entry.getKey();
                    byte[] value = entry.getValue();
                    if (value != null) {
                        if (key.equals(Tags.AMOUNT_AUTHORIZED_NUMERIC.getTagValueString())) {
                            // Each value is cut by getBytes before its hex text is read, unlike
                            // the other overload, which reads getRawBytes directly.
                            amount = new BigDecimal(Utils.getHexString(getBytes(key, value)));
                        }

                        if (key.equals(Tags.TRANSACTION_CURRENCY_CODE.getTagValueString())) {
                            trxBuilder.currency(
                                    DataManager.CurrencyCode.fromCurrencyCode(
                                            Utils.getHexString(getBytes(key, value))));
                        }

                        if (key.equals(Tags.TRANSACTION_DATE.getTagValueString())) {
                            trxBuilder.date(Utils.getHexString(getBytes(key, value)));
                        }

                        if (key.equals(Tags.APPLICATION_PAN.getTagValueString())) {
                            trxBuilder.pan(Utils.getHexString(getBytes(key, value)));
                        }

                        if (key.equals(Tags.APPLICATION_EXPIRATION_DATE.getTagValueString())) {
                            trxBuilder.exp(Utils.getHexString(getBytes(key, value)));
                        }
                    }
                }

            }

        correctAmountIfNeeded(trxBuilder, amount);

        return trxBuilder.build();
    }

    /**
     * Drops key.length()/2 + 1 leading bytes and keeps the rest: a four-character key drops three
     * bytes, a two-character key drops two.
     */
    private static byte[] getBytes(String key, byte[] value) {
        return Arrays.copyOfRange(value, (key.length() / 2) + 1, value.length);
    }
}
