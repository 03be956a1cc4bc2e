/*
 * Shows stored TransactionData items as RecyclerView rows and reports row taps to an
 * OnItemClickListener. Each bind fills the amount, status, date, card and expiry views from the
 * item at that position; the expiry cell shows the error message in red when there is no expiry.
 * The list is kept by reference, so the caller must notify the adapter after changing it.
 */
package com.sylatix.sampleapp.transactions;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.sampleapp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TransactionListRecyclerViewAdapter
    extends RecyclerView.Adapter<TransactionListRecyclerViewAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<TransactionData> data;
    /**
     * May be null, in which case taps are ignored.
     */
    private OnItemClickListener clickListener;

    public TransactionListRecyclerViewAdapter(
        Context context, ArrayList<TransactionData> data,OnItemClickListener clickListener) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.clickListener = clickListener;
    }

    @Override
    public TransactionListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.transaction_list_row, parent, false);
        return new TransactionListRecyclerViewAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TransactionData transactionData = data.get(position);

        // Without a currency the amount cell is left blank, since the currency label needs it.
        if (transactionData.currencyCode != null) {
            // Cents show only when there are any: 1234.56 is shown as "1,234.56", 2000 as "2,000".
            DecimalFormat decimalFormat = new DecimalFormat("#,###,##0.##");
            setNormalValue(
                holder.amount, decimalFormat.format(transactionData.getNormalizedAmount())
                    + " " + transactionData.currencyCode.getCurrency());
        } else {
            setNormalValue(holder.amount, "");
        }

        setStatusTextAndColor(holder.status, transactionData.status);

        setNormalValue(holder.date, transactionData.formatDate());

        // pan stays null when no card number arrived in the tag data.
        if (!TextUtils.isEmpty(transactionData.pan)) {
            setNormalValue(holder.card, transactionData.pan);
        } else {
            setNormalValue(holder.card, "");
        }

        // formatExp is empty when the expiry was missing or did not parse, so either case shows
        // the error message, which may itself be null and leave the cell empty.
        if (!TextUtils.isEmpty(transactionData.formatExp())) {
            setNormalValue(holder.exp, transactionData.formatExp());
        } else { // display error message instead of expiry
            setErrorMessageInsteadOfExpiry(holder.exp, transactionData.errorMessage);
        }

        // The lambda captures this row's item, so a recycled view reports the item it was last
        // bound to.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(transactionData);
            }
        });
    }

    /**
     * Setting the colour on every bind undoes the red a recycled view may keep from an earlier
     * error row.
     */
    private void setNormalValue(TextView textView, String text) {
        textView.setText(text);
        textView.setTextColor(textView.getContext().getColor(R.color.colorPrimaryDark));
    }

    private void setErrorCodeInsteadOfExpiry(TextView exp, String l1error, String l2error, String l3error) {
        if(l1error != null && !l1error.equalsIgnoreCase("OK")) {
            exp.setText(l1error);
        } else if(l2error != null && !l2error.equalsIgnoreCase("OK")) {
            exp.setText(l2error);
        } else if(l3error != null && !l3error.equalsIgnoreCase("OK")) {
            exp.setText(l3error);
        }
    }

    private void setErrorMessageInsteadOfExpiry(TextView exp, String errorMessage) {
        exp.setText(errorMessage);
        exp.setTextColor(exp.getContext().getColor(R.color.colorRed));
    }

    private void setStatusTextAndColor(TextView status, String statusText) {
        // Replacing END_APPLICATION first lets it fall into the red ABORTED branch below.
        String s = statusText.replace("END_APPLICATION", "ABORTED");

        status.setText(s);

        // Green for success statuses, red for DECLINED and ABORTED, the default colour for
        // anything else; matching ignores case.
        if (s.equalsIgnoreCase("ONLINE REQUEST") || s.equalsIgnoreCase("APPROVED") || s.equalsIgnoreCase("COMPLETED")) {
            status.setTextColor(status.getContext().getColor(R.color.colorGreen));
        } else if (s.equalsIgnoreCase("DECLINED") || s.equalsIgnoreCase("ABORTED")) {
            status.setTextColor(status.getContext().getColor(R.color.colorRed));
        } else {
            status.setTextColor(status.getContext().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks the row views up once at creation, so binding needs no findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView amount;
        TextView status;
        TextView date;
        TextView card;
        TextView exp;

        ViewHolder(View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.amount);
            status = itemView.findViewById(R.id.status);
            date = itemView.findViewById(R.id.date);
            card = itemView.findViewById(R.id.card);
            exp = itemView.findViewById(R.id.exp);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(TransactionData transactionData);
    }
}
