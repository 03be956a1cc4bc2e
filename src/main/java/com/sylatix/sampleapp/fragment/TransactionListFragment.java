/*
 * Shows the stored transactions in a vertical list and opens a receipt dialog for the row that is
 * tapped. From that dialog the receipt can be shared; the dialog itself only closes on its first
 * button.
 */
package com.sylatix.sampleapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.sampleapp.R;
import com.sylatix.sampleapp.transactions.PersistentStorage;
import com.sylatix.sampleapp.transactions.TransactionListRecyclerViewAdapter;
import com.sylatix.sampleapp.utils.TrxUtils;

/**
 * The stored transactions, newest first; a row opens its receipt.
 */
public class TransactionListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transaction_list, container, false);
        RecyclerView list = rootView.findViewById(R.id.transaction_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The transaction list is fetched once, when the view is created. Each dialog button gets
        // its own listener: the first closes the dialog, the second shares the receipt and leaves
        // the dialog open.
        list.setAdapter(new TransactionListRecyclerViewAdapter(getContext(), PersistentStorage.getTransactions(),
                transactionData -> TrxUtils.createTransactionDialog(getContext(), transactionData,
                        (dialog, which) -> dialog.dismiss(),
                        (dialog, which) -> TrxUtils.shareTransactionReceipt(getContext(),
                                transactionData.getReceipt(getContext())),
                        true).show()));
        return rootView;
    }
}
