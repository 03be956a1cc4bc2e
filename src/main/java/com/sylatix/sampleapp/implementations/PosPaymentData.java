package com.sylatix.sampleapp.implementations;

import com.sylatix.sampleapp.mpos.MposApplication;
import com.sylatix.sampleapp.mpos.Tags;
import com.sylatix.sampleapp.utils.DataManager;
import com.sylatix.terminalsdk.objects.PaymentData;
import com.sylatix.terminalsdk.utility.ByteUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The payment in progress as the kernels take it: amount (9F02, twelve BCD digits of the stored
 * minor units, or of whole units for HUF and JPY), currency (5F2A), today's date (9A, YYMMDD)
 * and a purchase (9C).
 */
public class PosPaymentData implements PaymentData {

    private final Map<Integer, String> tagValues = new HashMap<>();

    private PosPaymentData() {
        DataManager dataManager = MposApplication.INSTANCE.getDataManager();
        DataManager.CurrencyCode currency = DataManager.CurrencyCode.valueOf(dataManager.getStringData("CURRENCY"));
        // HUF and JPY have no minor units: their amount goes in whole units
        boolean wholeUnits = currency == DataManager.CurrencyCode.HUF || currency == DataManager.CurrencyCode.JPY;
        tagValues.put(Tags.AMOUNT_AUTHORIZED_NUMERIC.getTag(),
                String.format("%012d", Math.round(dataManager.getFloatData("AMOUNT") / (wholeUnits ? 100 : 1))));
        tagValues.put(Tags.TRANSACTION_CURRENCY_CODE.getTag(), currency.getCode());
        tagValues.put(Tags.TRANSACTION_DATE.getTag(), new SimpleDateFormat("yyMMdd").format(new Date()));
        tagValues.put(Tags.TRANSACTION_TYPE.getTag(), "00");
    }

    public static PaymentData getPosPaymentData() {
        return new PosPaymentData();
    }

    @Override
    public Map<Integer, String> getTagValues() {
        return tagValues;
    }

    /**
     * The contactless kernel's terminal data for this payment and the card's AID (9F06), keyed by
     * tag hex without leading zeros. The given data is not changed.
     */
    public static HashMap<String, byte[]> getVisaTerminalData(HashMap<String, byte[]> terminalData, byte[] aid) {
        HashMap<String, byte[]> data = new HashMap<>();
        Map<Integer, String> tagValues = new PosPaymentData().tagValues;
        for (Tags tag : new Tags[]{Tags.AMOUNT_AUTHORIZED_NUMERIC, Tags.TRANSACTION_CURRENCY_CODE,
                Tags.TRANSACTION_DATE, Tags.TRANSACTION_TYPE}) {
            data.put(tag.getTagValueString(), ByteUtility.hexStringToByteArray(tagValues.get(tag.getTag())));
        }
        data.put(Tags.APPLICATION_IDENTIFIER_TERMINAL.getTagValueString(), aid);
        return data;
    }
}
