package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;
import com.sylatix.terminalsdk.objects.TransactionType;

import java.util.ArrayList;

/**
 * The Class ProfileConfig.
 */
final class ProfileConfig {

    /**
     * The transaction types.
     */
    @SerializedName("transactionType")
    private ArrayList<TransactionType> mTransactionType;

    /**
     * Gets the transaction types.
     *
     * @return the transaction types
     */
    final ArrayList<TransactionType> getTransactionTypes() {
        return mTransactionType;
    }

    /**
     * The supported combinations.
     */
    @SerializedName("supportedCombinations")
    private ArrayList<AidConfig> mSupportedCombinations;

    /**
     * Gets the supported combinations.
     *
     * @return the supported combinations
     */
    final ArrayList<AidConfig> getSupportedCombinations() {
        return mSupportedCombinations;
    }
}
