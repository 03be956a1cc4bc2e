/*
 * Checks how transactions are stored, listed and turned into receipt text, and how
 * TransactionProcessor.getTransactionDataFromOutcome maps kernel and reader outcomes to
 * TransactionData. Records are built with TransactionData.Builder and appended to
 * PersistentStorage, then read back through the list screen and its receipt dialog. Outcomes that
 * should not produce a record give null. Those that do are checked for currency, amount, masked
 * PAN and expiry decoded from their TLV data.
 */
package com.sylatix.sampleapp.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinex.app.ttpkernel.ContactlessResult;
import com.pelvinex.app.ttpkernel.TtpOutcome;
import com.sylatix.sampleapp.MainActivity;
import com.sylatix.sampleapp.R;
import com.sylatix.sampleapp.utils.DataManager;
import com.sylatix.terminalsdk.objects.ContentType;
import com.sylatix.terminalsdk.objects.DiscretionaryData;
import com.sylatix.terminalsdk.objects.ErrorIndication;
import com.sylatix.terminalsdk.objects.OutcomeParameterSet;
import com.sylatix.terminalsdk.objects.ReaderOutcome;
import com.sylatix.terminalsdk.utility.ByteUtility;
import com.sylatix.terminalsdk.utility.TLVUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TransactionRecordsTest {

    /**
     * Only records without an error message get an expiry.
     */
    private static TransactionData record(String status, String amount, String errorMessage) {
        TransactionData.Builder builder = new TransactionData.Builder();
        builder.status(status);
        builder.amount(new BigDecimal(amount));
        builder.currency(DataManager.CurrencyCode.EUR);
        builder.pan("4761739001010010");
        if (errorMessage == null) {
            builder.exp("301231");
        }
        builder.errorMessage(errorMessage);
        return builder.build();
    }

    /**
     * The data record is attached and flagged present only when hex is given; null leaves an
     * outcome that carries only its status.
     */
    private static ReaderOutcome readerOutcome(OutcomeParameterSet.Status status, String dataRecordHex) {
        ReaderOutcome outcome = new ReaderOutcome();
        outcome.getOutcomeParameterSet().setStatus(status);
        if (dataRecordHex != null) {
            outcome.getOutcomeParameterSet().setDataRecordPresent(true);
            outcome.setDataRecordContents(TLVUtility.parseTlv(ByteUtility.hexStringToByteArray(dataRecordHex), ContentType.TLV, ""));
        }
        return outcome;
    }

    @Test
    public void listShowsStoredTransactionsNewestFirstAndOpensTheirReceipt() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PersistentStorage.appendTransaction(record("APPROVED", "10", null));
        Thread.sleep(1100); // stored dates keep whole seconds
        PersistentStorage.appendTransaction(record("DECLINED", "2000", "Card refused"));

        // Opens the transaction list from the options menu.
        shadowOf(activity).clickMenuItem(R.id.action_transactions);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.transaction_list);
        // The list creates its row views only once it is measured and laid out, so without this
        // pass getChildAt would find no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View newest = list.getChildAt(0);
        // Row 0 is the record appended last, and for a failed record the expiry view shows the
        // error message.
        assertEquals("2,000 EUR", ((TextView) newest.findViewById(R.id.amount)).getText().toString());
        assertEquals("Card refused", ((TextView) newest.findViewById(R.id.exp)).getText().toString());
        assertEquals("APPROVED", ((TextView) list.getChildAt(1).findViewById(R.id.status)).getText().toString());

        newest.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DECLINED", ((TextView) dialog.findViewById(R.id.status)).getText().toString());
        assertEquals("Card refused", ((TextView) dialog.findViewById(R.id.result)).getText().toString());
    }

    @Test
    public void receiptTextForSuccessAndFailure() {
        Application context = RuntimeEnvironment.getApplication();
        // The amount 12.345 is shown with two decimals as 12.35, and the PAN is masked down to its
        // last four digits.
        String success = record("APPROVED", "12.345", null).getReceipt(context);
        assertTrue(success.startsWith("Successful transaction\nStatus: APPROVED\nAmount: 12.35 EUR\nCard: XXXX-XXXX-XXXX-0010\nExpiry: 12/30"));

        // The stored status END_APPLICATION is shown as ABORTED, the error is printed, and no
        // masked card line appears.
        String failure = record("END_APPLICATION", "5", "Card removed").getReceipt(context);
        assertTrue(failure.startsWith("Transaction failed\nStatus: ABORTED\nAmount: 5.00 EUR\nError: Card removed"));
        assertFalse(failure.contains("XXXX"));
    }

    @Test
    public void readerOutcomes() {
        // A TRY_AGAIN outcome without data yields no record.
        assertNull(TransactionProcessor.getTransactionDataFromOutcome(readerOutcome(OutcomeParameterSet.Status.TRY_AGAIN, null)));

        ReaderOutcome stopped = readerOutcome(OutcomeParameterSet.Status.DECLINED, null);
        // A DECLINED outcome whose error indication carries the L3 code STOP also yields null.
        stopped.getOutcomeParameterSet().setDiscretionaryDataPresent(true);
        stopped.setDiscretionaryData(new DiscretionaryData(new ErrorIndication(ErrorIndication.L1_Error_Code.OK,
                ErrorIndication.L2_Error_Code.OK, ErrorIndication.L3_Error_Code.STOP, ErrorIndication.Message_Identifier.NA)));
        assertNull(TransactionProcessor.getTransactionDataFromOutcome(stopped));

        TransactionData huf = TransactionProcessor.getTransactionDataFromOutcome(readerOutcome(
                OutcomeParameterSet.Status.APPROVED, "9F02060000000012345F2A0203485A0847617390010100105F2403301231"));
        assertEquals(DataManager.CurrencyCode.HUF, huf.currencyCode);
        assertEquals(0, new BigDecimal("1234").compareTo(huf.amount));
        assertEquals("XXXX-XXXX-XXXX-0010", huf.pan);
        assertEquals("12/30", huf.formatExp());
    }

    @Test
    public void contactlessResults() {
        ContactlessResult result = ContactlessResult.getInstance(1);
        result.setFinalOutcome(TtpOutcome.TRYNEXT);
        // A TRYNEXT outcome yields no record.
        assertNull(TransactionProcessor.getTransactionDataFromOutcome(result));

        HashMap<String, byte[]> data = new HashMap<>();
        // The value holds the full TLV, and 000000004200 becomes 42, so the last two digits are
        // minor units.
        data.put("9F02", ByteUtility.hexStringToByteArray("9F0206000000004200"));
        // A 5A key mapped to null gives a null PAN, and with no 5F2A the currency falls back to
        // EUR.
        data.put("5A", null);
        result.setData(data);
        result.setFinalOutcome(TtpOutcome.COMPLETED);
        TransactionData completed = TransactionProcessor.getTransactionDataFromOutcome(result);
        assertEquals("COMPLETED", completed.status);
        assertEquals(0, new BigDecimal("42").compareTo(completed.amount));
        assertEquals(DataManager.CurrencyCode.EUR, completed.currencyCode);
        assertNull(completed.pan);
    }
}
