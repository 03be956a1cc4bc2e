package com.sylatix.sampleapp.models;

/**
 * Whether the card library started, why not, and the currency the app takes payments in.
 */
public class MposLibraryStatus {

    private final String libraryError;
    private final String defaultCurrency;

    /**
     * The error is null when the card library started.
     */
    public MposLibraryStatus(String libraryError, String defaultCurrency) {
        this.libraryError = libraryError;
        this.defaultCurrency = defaultCurrency;
    }

    public String getLibraryError() {
        return libraryError;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }
}
