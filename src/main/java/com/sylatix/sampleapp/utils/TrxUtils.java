/*
 * Builds the receipt dialog shown after a transaction and sends a receipt text to the Android
 * share chooser. createTransactionDialog inflates dialog_receipt and fills it from a
 * TransactionData. The status string decides whether the card, expiry, transaction id and auth
 * code rows are shown or replaced by an error message. The caller supplies both button listeners,
 * and shareTransactionReceipt works on its own with only the receipt text.
 */
package com.sylatix.sampleapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatix.sampleapp.R;
import com.sylatix.sampleapp.transactions.TransactionData;
import com.sylatix.terminalsdk.objects.OutcomeParameterSet;
import com.pelvinex.app.ttpkernel.TtpOutcome;

import java.text.DecimalFormat;

public class TrxUtils {

	public static AlertDialog createTransactionDialog(Context context, TransactionData data, DialogInterface.OnClickListener onClickListener,
													  DialogInterface.OnClickListener onShareClickListener, boolean cancelable) {
		// Case-insensitive match against the APPROVED and ONLINE_REQUEST messages and the
		// COMPLETED enum name; any other status hides the card rows and shows the error message
		// instead. data.status must not be null, or equalsIgnoreCase throws.
		boolean showTransactionData = data.status.equalsIgnoreCase(OutcomeParameterSet.Status.APPROVED.getMessage()) ||
				data.status.equalsIgnoreCase(OutcomeParameterSet.Status.ONLINE_REQUEST.getMessage()) ||
				data.status.equalsIgnoreCase(TtpOutcome.COMPLETED.name());

		// Inflated without a parent so the view is not attached yet; setView below adds it to the
		// dialog.
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_receipt, null);

		ImageView image = v.findViewById(R.id.image);
		image.setImageResource(data.getResultIcon());

		TextView title = v.findViewById(R.id.title);
		title.setText(data.getResultString());

		TextView status = v.findViewById(R.id.status);
		status.setText(data.status);

		// Groups thousands and keeps at most two fraction digits, with no trailing zeros: 1234.5
		// shows as 1,234.5 and 1000 as 1,000, using the default locale's separators.
		DecimalFormat df = new DecimalFormat("#,###,##0.##");
		TextView amount = v.findViewById(R.id.amount);
		amount.setText(String.format(context.getString(R.string.two_string_concat),
				df.format(data.getNormalizedAmount()), data.currencyCode));

		TextView card = v.findViewById(R.id.card);
		if (showTransactionData) {
			card.setText(data.pan);
		} else {
			// Label and value are both set to GONE so the hidden row takes no space; the expiry
			// and transaction id rows below follow the same pattern.
			v.findViewById(R.id.card_label).setVisibility(View.GONE);
			card.setVisibility(View.GONE);
		}

		TextView expiry = v.findViewById(R.id.expiry);
		if (showTransactionData) {
			expiry.setText(data.formatExp());
		} else {
			v.findViewById(R.id.expiry_label).setVisibility(View.GONE);
			expiry.setVisibility(View.GONE);
		}

		TextView date = v.findViewById(R.id.date);
		date.setText(data.formatDate());

		TextView trx_id = v.findViewById(R.id.trx_id);
		if (showTransactionData) {
			trx_id.setText(data.shortTransactionId());
		} else {
			v.findViewById(R.id.trx_id_label).setVisibility(View.GONE);
			trx_id.setVisibility(View.GONE);
		}
		TextView result_label = v.findViewById(R.id.result_label);
		TextView result = v.findViewById(R.id.result);
		// One row carries either the auth code or, after relabelling, the error message.
		if (showTransactionData) {
			result_label.setText(R.string.auth_code);
			result.setText(data.authCode);
		} else {
			result_label.setText(R.string.error_message);
			result.setText(data.errorMessage);
		}

		// cancelable controls back-button and outside-touch dismissal; each button runs the
		// caller's listener and then closes the dialog.
		return new AlertDialog.Builder(context)
				.setView(v)
				.setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, onClickListener)
				.setNeutralButton(R.string.share, onShareClickListener).create();
	}

	/**
	 * Wraps the receipt in a plain-text ACTION_SEND intent inside a chooser titled from
	 * share_trx_receipt, so the user picks the target app each time.
	 */
	static public void shareTransactionReceipt(Context context, String receipt) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, receipt);
		sendIntent.setType("text/plain");
		Intent shareIntent = Intent.createChooser(sendIntent, context.getString(R.string.share_trx_receipt));
		context.startActivity(shareIntent);
	}
}
