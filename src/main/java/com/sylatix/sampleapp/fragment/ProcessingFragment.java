/*
 * Turns the screen into a contactless reader while it is resumed, hands the found card to the
 * shared NFC provider and starts the payment on it. It registers itself as the application's
 * transaction listener and display observer, so the library's status updates change the message
 * and its outcome ends in a receipt dialog. Every outcome, or a cancel without recorded data,
 * leads back to a fresh keypad.
 */
package com.sylatix.sampleapp.fragment;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sylatix.sampleapp.R;
import com.sylatix.sampleapp.api.BaseApi;
import com.sylatix.sampleapp.listener.TransactionListener;
import com.sylatix.sampleapp.listener.UserInterfaceUpdateListener;
import com.sylatix.sampleapp.mpos.MposApplication;
import com.sylatix.sampleapp.transactions.TransactionData;
import com.sylatix.sampleapp.utils.TrxUtils;
import com.sylatix.terminalsdk.objects.UserInterfaceData;

/**
 * Waits for a contactless card, runs the payment with it and shows its receipt.
 */
public class ProcessingFragment extends BaseFragment
        implements NfcAdapter.ReaderCallback, TransactionListener, UserInterfaceUpdateListener {

    /**
     * Polls only NFC-A and NFC-B cards and skips the platform's NDEF probe, so the card is left
     * for the payment commands alone.
     */
    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
            | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_processing, container, false);
        message = rootView.findViewById(R.id.processing_message);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on each resume, so outcomes and status updates reach the fragment that
        // is on screen now.
        MposApplication.INSTANCE.setTransactionListener(this);
        MposApplication.INSTANCE.getDisplayImplementation().resetObserver(this);
        // On a device without NFC the screen only shows a notice and never reads a card.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(requireContext());
        if (adapter == null) {
            message.setText(R.string.nfc_unavailable);
        } else {
            adapter.enableReaderMode(requireActivity(), this, READER_FLAGS, null);
        }
    }

    @Override
    public void onPause() {
        // Reader mode has to be switched off before the activity leaves the foreground.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(requireContext());
        if (adapter != null) {
            adapter.disableReaderMode(requireActivity());
        }
        super.onPause();
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // IsoDep.get gives null for a tag without ISO-DEP, such as a memory tag, which cannot
        // carry a payment; it is ignored.
        IsoDep isoDep = IsoDep.get(tag);
        FragmentActivity activity = getActivity();
        if (isoDep == null || activity == null) {
            return;
        }
        // The card must be set before the transaction starts, since the provider's transceive
        // sends every command to this IsoDep.
        MposApplication.INSTANCE.getMixedCardNfcProvider().setIsoDep(isoDep);
        // The reader callback does not run on the UI thread, so the text is changed through
        // runOnUiThread; the transaction is then started on the callback's own thread.
        activity.runOnUiThread(() -> message.setText(R.string.processing));
        BaseApi.performTransaction(this, activity);
    }

    @Override
    public void onTransactionSuccessful(TransactionData transactionData) {
        showResult(transactionData);
    }

    @Override
    public void onTransactionDeclined(TransactionData transactionData) {
        showResult(transactionData);
    }

    @Override
    public void onTransactionCancelled(TransactionData transactionData) {
        showResult(transactionData);
    }

    @Override
    public void onApplicationEnded(TransactionData transactionData) {
        showResult(transactionData);
    }

    @Override
    public void onUserInterfaceUpdate(UserInterfaceData userInterfaceData) {
        Activity activity = getActivity();
        if (activity != null) {
            // Shows the status enum's name as raw text.
            activity.runOnUiThread(() -> message.setText(userInterfaceData.getStatus().name()));
        }
    }

    // The receipt of a recorded transaction; without one, says that it was cancelled and goes back
    private void showResult(TransactionData transactionData) {
        // Outcomes can arrive after the fragment has left its activity; then nothing is shown.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Null data means no transaction was recorded from the outcome.
            if (transactionData == null) {
                Toast.makeText(activity, R.string.transaction_cancelled, Toast.LENGTH_LONG).show();
                backToKeypad();
                return;
            }
            // Either dialog button returns to the keypad; the second first shares the receipt.
            TrxUtils.createTransactionDialog(activity, transactionData,
                    (dialog, which) -> backToKeypad(),
                    (dialog, which) -> {
                        TrxUtils.shareTransactionReceipt(activity, transactionData.getReceipt(activity));
                        backToKeypad();
                    },
                    false).show();
        });
    }

    private void backToKeypad() {
        // Guard needed because requireActivity throws once the fragment is detached, as it may be
        // when the dialog is answered later.
        if (isAdded()) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new HomeFragment())
                    .commit();
        }
    }
}
