package com.sylatix.sampleapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The payment in progress, kept in SharedPreferences: "AMOUNT" in minor units, "CURRENCY" as the
 * name of a CurrencyCode.
 */
public class DataManager {

    private static final String PREFERENCES_NAME = "mposdata";

    /**
     * Currencies with their ISO 4217 numeric code, as the hex text of tag 5F2A.
     */
    public enum CurrencyCode {
        HUF("0348"),
        EUR("0978"),
        USD("0840"),
        JPY("0392");

        private final String code;

        CurrencyCode(String code) {
            this.code = code;
        }

        /**
         * The numeric code as hex text, such as "0348".
         */
        public String getCode() {
            return code;
        }

        /**
         * The alphabetic code shown beside amounts.
         */
        public String getCurrency() {
            return name();
        }

        /**
         * The currency of a numeric code given as hex text ("0348" gives HUF), or null.
         */
        public static CurrencyCode fromCurrencyCode(String code) {
            for (CurrencyCode currency : values()) {
                if (currency.code.equalsIgnoreCase(code)) {
                    return currency;
                }
            }
            return null;
        }
    }

    private final SharedPreferences preferences;

    /**
     * Stores the default currency unless a currency is stored already.
     */
    public DataManager(Context context, CurrencyCode defaultCurrency) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (getStringData("CURRENCY") == null) {
            saveStringData("CURRENCY", defaultCurrency.name());
        }
    }

    public void saveFloatData(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public float getFloatData(String key) {
        return preferences.getFloat(key, 0f);
    }

    public void saveStringData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getStringData(String key) {
        return preferences.getString(key, null);
    }
}
