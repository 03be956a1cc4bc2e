/*
 * Drives MainActivity through whole payments under Robolectric. An amount is keyed in or passed by
 * intent, a simulated ISO-DEP card is dispatched through the shadowed NfcAdapter, and the test
 * waits for the receipt dialog or a cancellation toast. Card answers go through
 * TestCard.CardShadow's static fields, so presentCard must set them before the tag is dispatched.
 * The transaction runs off the main thread, which is why waitFor polls while idling the main
 * looper. Each test then checks what the flow left behind: stored transactions, the amount and
 * currency in the DataManager, or the app's card-library fields, some of which are replaced.
 */
package com.sylatix.sampleapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sylatix.sampleapp.fragment.HomeFragment;
import com.sylatix.sampleapp.fragment.ProcessingFragment;
import com.sylatix.sampleapp.mpos.MposApplication;
import com.sylatix.sampleapp.transactions.PersistentStorage;
import com.sylatix.sampleapp.transactions.TransactionData;
import com.sylatix.terminalsdk.TransactionInterface;
import com.sylatix.terminalsdk.exception.ReaderBusyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestCard.CardShadow.class)
public class PaymentFlowTest {

    private static final String VISA = "A0000000031010";

    private MainActivity activity;

    private void start(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs whatever the setup posted to the main looper, so the screen is settled before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enterAndConfirm(int... keys) {
        // Starts a fresh activity, so a test that calls this twice checks the second entry on a
        // new screen.
        start(null);
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        activity.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void presentCard(String... answers) {
        // CardShadow hands this queue to each IsoDep when it is constructed, so it must be set
        // before the tag is dispatched; the thread flag is cleared for this card.
        TestCard.CardShadow.answers = TestCard.answers(answers);
        TestCard.CardShadow.answeredOnMainThread = false;
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(TestCard.isoDepTag());
    }

    /**
     * Polls every 10 ms for up to 10 s and fails the test on timeout. It idles the main looper
     * each round so that results posted back from a background thread get delivered.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void emptyOrZeroAmountIsRefused() {
        String message = activityString(R.string.invalid_amount);
        // The first round presses no keys, giving an empty amount; the second keys a single zero.
        // Both must leave the error on screen and stay on HomeFragment.
        enterAndConfirm();
        assertTrue(showsText(activity.getWindow().getDecorView(), message));
        assertTrue(shown() instanceof HomeFragment);

        enterAndConfirm(R.id.zero);
        assertTrue(showsText(activity.getWindow().getDecorView(), message));
        assertTrue(shown() instanceof HomeFragment);
    }

    private String activityString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void validAmountOpensProcessingWithAmountStored() {
        enterAndConfirm(R.id.four, R.id.two);
        assertTrue(shown() instanceof ProcessingFragment);
        // Keying 4 and 2 stores 4200 under AMOUNT, that is the entered 42 times 100.
        assertEquals(4200f, MposApplication.INSTANCE.getDataManager().getFloatData("AMOUNT"), 0.01f);
    }

    @Test
    public void visaCardCompletesWithReceipt() throws InterruptedException {
        enterAndConfirm(R.id.one, R.id.two, R.id.three, R.id.four);
        presentCard(TestCard.ppse(VISA), TestCard.selectAid(VISA), TestCard.record());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the last four digits of TestCard.PAN are shown.
        assertEquals("XXXX-XXXX-XXXX-0010", ((TextView) dialog.findViewById(R.id.card)).getText().toString());
        assertEquals("1,234 EUR", ((TextView) dialog.findViewById(R.id.amount)).getText().toString());
        // Every exchange with the card must have happened off the main thread.
        assertFalse(TestCard.CardShadow.answeredOnMainThread);
        TransactionData stored = PersistentStorage.getTransactions().get(0);
        assertEquals("COMPLETED", stored.status);
        assertEquals("12/30", stored.formatExp());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void refusingCardIsDeclined() throws InterruptedException {
        enterAndConfirm(R.id.five);
        // The card refuses right after the PPSE answer.
        presentCard(TestCard.ppse(VISA), TestCard.REFUSED);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("DECLINED", PersistentStorage.getTransactions().get(0).status);
        assertEquals(activityString(R.string.transaction_failed),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void cardOfTheCardLibraryIsCancelledWithoutIt() throws InterruptedException {
        // This test relies on the card library having failed to load. A card offering only
        // A0000000041010 must then be cancelled with a toast, and the stored-transaction count
        // taken beforehand must not change.
        assertNotNull(MposApplication.INSTANCE.getMposLibraryStatus().getLibraryError());
        enterAndConfirm(R.id.five);
        int stored = PersistentStorage.getTransactions().size();
        presentCard(TestCard.ppse("A0000000041010"));
        String cancelled = activityString(R.string.transaction_cancelled);
        waitFor(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(shown() instanceof HomeFragment);
        assertEquals(stored, PersistentStorage.getTransactions().size());
    }

    @Test
    public void centsAndCurrenciesWithoutMinorUnitsKeepTheirAmount() throws InterruptedException {
        start(new Intent().putExtra("amount", 12.34f).putExtra("currency", "EUR").putExtra("trxId", "T2"));
        presentCard(TestCard.ppse(VISA), TestCard.selectAid(VISA), TestCard.record());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("12.34 EUR", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.amount)).getText().toString());
        // Dismissing the dialog and resetting the dialog shadow makes the next waitFor wait for a
        // new receipt instead of finding this one at once.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();

        // With HUF set, the same keyed 1234 shows as "1,234 HUF", while the intent amount of 12.34
        // EUR kept its cents.
        MposApplication.INSTANCE.getDataManager().saveStringData("CURRENCY", "HUF");
        enterAndConfirm(R.id.one, R.id.two, R.id.three, R.id.four);
        presentCard(TestCard.ppse(VISA), TestCard.selectAid(VISA), TestCard.record());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("1,234 HUF", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.amount)).getText().toString());
    }

    @Test
    public void cardLibraryBusyOrCardOfNoKnownNetworkIsCancelled() throws InterruptedException {
        // Replaces the app's card-library field with a proxy whose transaction method throws
        // ReaderBusyException and whose other methods return null.
        ReflectionHelpers.setField(MposApplication.INSTANCE, "masterCardTransactionApi",
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TransactionInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("proceedWithMastercardTransaction")) {
                        throw new ReaderBusyException("busy");
                    }
                    return null;
                }));
        String cancelled = activityString(R.string.transaction_cancelled);
        for (String aid : new String[]{"A0000000041010", "A0000000251010"}) {
            enterAndConfirm(R.id.five);
            // Clears the previous round's toast so it cannot satisfy this round's wait.
            ShadowToast.reset();
            presentCard(TestCard.ppse(aid));
            waitFor(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(shown() instanceof HomeFragment);
        }
    }

    @Test
    public void paymentStartedByAnotherApp() {
        Intent intent = new Intent().putExtra("amount", 12.5f).putExtra("currency", "HUF").putExtra("trxId", "T1");
        start(intent);
        // The intent's HUF currency is refused with this toast, and the app stays on HomeFragment.
        assertEquals("Invalid currency, should be: EUR", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof HomeFragment);

        // putExtra changes the same intent. The lowercase "eur" is accepted, and the amount 12.5
        // is stored as 1250.
        start(intent.putExtra("currency", "eur"));
        assertTrue(shown() instanceof ProcessingFragment);
        assertEquals(1250f, MposApplication.INSTANCE.getDataManager().getFloatData("AMOUNT"), 0.01f);
    }
}
