/*
 * Holds one payment result as final fields, built through the package-private Builder from tag
 * data, then listed, stored and turned into a receipt. The constructor fills gaps: a missing
 * currency or amount comes from the app's DataManager, a missing date becomes the current time,
 * and each construction makes a random six-character auth code and a UUID transaction ID. Three
 * identical status checks treat APPROVED, ONLINE_REQUEST and COMPLETED as success and anything
 * else as failure, choosing the receipt layout, result text and icon.
 */
package com.sylatix.sampleapp.transactions;

import android.content.Context;
import android.text.TextUtils;

import com.sylatix.sampleapp.R;
import com.sylatix.sampleapp.mpos.MposApplication;
import com.sylatix.sampleapp.utils.DataManager;
import com.sylatix.terminalsdk.objects.OutcomeParameterSet;
import com.pelvinex.app.ttpkernel.TtpOutcome;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class TransactionData {
    public final String status;
    public final BigDecimal amount;
    public final DataManager.CurrencyCode currencyCode;
    public final String pan;
    public final Date date;
    public final Date exp;
    public final String errorMessage;
    public final String l1error;
    public final String l2error;
    public final String l3error;
    public final String authCode;
    public final String transactionId;

    /**
     * Setters return nothing, so calls cannot be chained; the caller keeps the builder and calls
     * build once every available field is set.
     */
    static class Builder {
        String status;
        String pan;
        BigDecimal amount;
        DataManager.CurrencyCode currencyCode;
        private String l1error;
        private String l2error;
        private String l3error;

        void status(String status) {
            this.status = status;
        }

        void amount(BigDecimal amount) {
            this.amount = amount;
        }

        void currency(DataManager.CurrencyCode currencyCode) {
            this.currencyCode = currencyCode;
        }

        private Date date;

        void pan(String pan) {
            // Only the last four characters are kept and a fixed mask is put in front:
            // "1234567890123456" becomes "XXXX-XXXX-XXXX-3456", while a value of four or fewer
            // characters is kept whole.
            if(pan.length() > 4) {
                pan = pan.substring(pan.length() - 4);
            }
            pan = "XXXX-XXXX-XXXX-" + pan;
            this.pan = pan;
        }

        void date(String dateString) {
            date = new Date();
        }

        private Date exp;
        private String errorMessage;

        void exp(String expString) {
            Date exp;
            // An expiry that does not parse as yyMMdd leaves exp null, which formatExp turns into
            // an empty string, and the list then shows the error message instead.
            try {
                exp = new SimpleDateFormat("yyMMdd").parse(expString);
            } catch (ParseException e) {
                exp = null;
            }
            this.exp = exp;
        }

        TransactionData build() {
            return new TransactionData(this);
        }

        void errorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        void l1error(String l1error) {
            this.l1error = l1error;
        }

        void l2error(String l2error) {
            this.l2error = l2error;
        }

        void l3error(String l3error) {
            this.l3error = l3error;
        }
    }

    public TransactionData(TransactionData.Builder builder) {
        this.status = builder.status;
        if (builder.currencyCode != null) {
            currencyCode = builder.currencyCode;
        } else {
            // The stored "CURRENCY" string must match a CurrencyCode constant name, or valueOf
            // throws IllegalArgumentException.
            currencyCode = DataManager.CurrencyCode.valueOf(MposApplication.INSTANCE.getDataManager().getStringData("CURRENCY"));
        }
        if (builder.amount != null) {
            amount = builder.amount;
        } else {
            // With no amount from the card data, the stored "AMOUNT" float is used instead, scaled
            // down by 100.
            amount = BigDecimal.valueOf((MposApplication.INSTANCE.getDataManager().getFloatData("AMOUNT") + 0.1) / 100);
        }
        this.pan = builder.pan;
        if (builder.date != null) {
            this.date = builder.date;
        } else {
            this.date = new Date();
        }
        this.exp = builder.exp;
        this.errorMessage = builder.errorMessage;
        this.l1error = builder.l1error;
        this.l2error = builder.l2error;
        this.l3error = builder.l3error;
        // The six leading zeros keep the last six characters defined for short numbers: 57 gives
        // "000000057" and the code "000057".
        String code = "000000" + String.valueOf(new SecureRandom().nextLong());
        authCode = code.substring(code.length() - 6);
        // A new random ID is made each time the constructor runs, so two builds from the same
        // builder get different IDs.
        transactionId = UUID.randomUUID().toString();
    }

    public String getReceipt(Context context) {
        String out;
        // This success check is repeated in getResultString and getResultIcon; all three must
        // change together or the screens disagree.
        if (status.equalsIgnoreCase(OutcomeParameterSet.Status.APPROVED.getMessage())
                || status.equalsIgnoreCase(OutcomeParameterSet.Status.ONLINE_REQUEST.getMessage())
                || status.equalsIgnoreCase(TtpOutcome.COMPLETED.name())) {
            // Arguments are positional and must match the placeholders of success_receipt_format;
            // the failure format takes a shorter list with the error message in place of card,
            // expiry, ID and auth code.
            out = String.format(context.getString(R.string.success_receipt_format),
                context.getString(R.string.successful_transaction),
                status,
                getNormalizedAmount().toPlainString(),
                currencyCode,
                pan,
                formatExp(),
                formatDate(),
                context.getString(R.string.merchant_name),
                context.getString(R.string.merchant_id),
                context.getString(R.string.terminal_id),
                transactionId,
                authCode);
        } else {
            out = String.format(context.getString(R.string.failure_receipt_format),
                context.getString(R.string.transaction_failed),
                status,
                getNormalizedAmount().toPlainString(),
                currencyCode,
                errorMessage,
                formatDate(),
                context.getString(R.string.merchant_name),
                context.getString(R.string.merchant_id),
                context.getString(R.string.terminal_id));
        }
        // The raw END_APPLICATION status text is shown as ABORTED, matching the list screen.
        return out.replace("END_APPLICATION", "ABORTED");
    }

    public int getResultString() {
        if (status.equalsIgnoreCase(OutcomeParameterSet.Status.APPROVED.getMessage())
                || status.equalsIgnoreCase(OutcomeParameterSet.Status.ONLINE_REQUEST.getMessage())
                || status.equalsIgnoreCase(TtpOutcome.COMPLETED.name())) {
            return R.string.successful_transaction;
        } else {
            return R.string.transaction_failed;
        }
    }

    public int getResultIcon() {
        if (status.equalsIgnoreCase(OutcomeParameterSet.Status.APPROVED.getMessage())
                || status.equalsIgnoreCase(OutcomeParameterSet.Status.ONLINE_REQUEST.getMessage())
                || status.equalsIgnoreCase(TtpOutcome.COMPLETED.name())) {
            return R.drawable.ic_checkmark;
        } else {
            return R.drawable.ic_cross;
        }
    }

    public String formatDate() {
        if (date != null) {
            return new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss").format(date);
        } else {
            return "";
        }
    }

    public String formatExp() {
        if (exp != null) {
            return new SimpleDateFormat("MM/yy").format(exp);
        } else {
            return "";
        }
    }


    public String shortTransactionId() {
        if(!TextUtils.isEmpty(transactionId)) {
            // A UUID string ends in a 12-hex-digit group, so this returns that last group in upper
            // case.
            return transactionId.substring(transactionId.length() - 12).toUpperCase();
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        // Error fields, auth code and transaction ID are left out of this text.
        return "TransactionData{" +
                "status='" + status + '\'' +
                ", amount=" + amount +
                ", currencyCode=" + currencyCode +
                ", pan='" + pan + '\'' +
                ", date='" + date + '\'' +
                ", exp='" + exp + '\'' +
                '}';
    }

    public BigDecimal getNormalizedAmount() {
        // HUF is rounded to whole units and every other currency to two decimals, half up: 12.345
        // EUR gives 12.35, 1234.50 HUF gives 1235.
        if (currencyCode != null && currencyCode == DataManager.CurrencyCode.HUF) {
            return amount.setScale(0, RoundingMode.HALF_UP);
        } else {
            return amount.setScale(2, RoundingMode.HALF_UP);
        }
    }
}
