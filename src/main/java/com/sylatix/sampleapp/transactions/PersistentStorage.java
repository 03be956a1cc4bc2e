/*
 * Keeps payment results in a private SharedPreferences file as a set of Gson JSON strings. init
 * must run once with a context before appendTransaction or getTransactions, because both use the
 * shared static storage field. Appending copies the stored set, adds one JSON entry and writes it
 * back; reading parses every entry and sorts the list newest first.
 */
package com.sylatix.sampleapp.transactions;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class PersistentStorage {
    private static final String PREFERENCES_NAME = "mpossp";

    private static SharedPreferences storage;
    public static void init(Context appContext) {
        if (storage == null) {
            storage = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    public static void appendTransaction(TransactionData transactionData) {
        Set<String> stringSet = storage.getStringSet(TRANSACTIONS, new HashSet<>());
        Gson gson = new Gson();
        String transaction = gson.toJson(transactionData);
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // saved; apply writes it to disk in the background.
        HashSet<String> newSet = new HashSet<>(stringSet);
        newSet.add(transaction);
        storage.edit().putStringSet(TRANSACTIONS, newSet).apply();
    }

    public static ArrayList<TransactionData> getTransactions() {
        Set<String> stringSet = storage.getStringSet(TRANSACTIONS, new HashSet<>());
        ArrayList<TransactionData> trxData = new ArrayList<>();
        Gson gson = new Gson();
        for (String str : stringSet) {
            trxData.add(gson.fromJson(str, TransactionData.class));
        }
        Collections.sort(trxData, TRANSACTION_BY_TIME);
        return trxData;
    }

    private static final Comparator<TransactionData> TRANSACTION_BY_TIME = new Comparator<TransactionData>() {
        @Override
        public int compare(TransactionData lhs, TransactionData rhs) {
            // Equal or both-null dates give 0, and a null date sorts after any real date;
            // otherwise rhs is compared to lhs, so later dates come first.
            return lhs.date == rhs.date ? 0 : rhs.date == null ? -1 : lhs.date == null ? 1 : rhs.date.compareTo(lhs.date);
        }
    };

    private static final String TRANSACTIONS = "transactions";
}
