/*
 * Sends the PPSE select to the card, checks its status word and finds the first application
 * identifier in the answer, then maps the identifier's first five bytes to a PaymentNetwork. The
 * raw PPSE answer and the found identifier are kept for callers to read after
 * identifyPaymentNetwork returns.
 */
package com.sylatix.sampleapp.mpos;

import com.sylatix.sampleapp.implementations.nfc.MixedCardNfcProvider;
import com.sylatix.terminalsdk.iso8825.BerTlv;
import com.sylatix.terminalsdk.listeners.TransactionProcessLogger;
import com.sylatix.terminalsdk.objects.ContentType;
import com.sylatix.terminalsdk.utility.ByteUtility;
import com.sylatix.terminalsdk.utility.TLVUtility;

import java.io.IOException;
import java.util.Arrays;

/**
 * Selects the card's PPSE and tells its payment network from the RID of the first application it
 * lists.
 */
public class BrandIdentifier {

    /**
     * The SELECT command sent as the first command to the card.
     */
    private static final byte[] SELECT_PPSE = ByteUtility.hexStringToByteArray("00A404000E325041592E5359532E444446303100");
    private static final int TAG_AID = 0x4F;

    private final MixedCardNfcProvider provider;
    private final TransactionProcessLogger logger;
    /**
     * Answer of the last PPSE select, status word included; null before the first call.
     */
    private byte[] ppseResponse;
    private byte[] aid;

    public BrandIdentifier(MixedCardNfcProvider provider, TransactionProcessLogger logger) {
        this.provider = provider;
        this.logger = logger;
    }

    /**
     * UNKNOWN when the card refuses the PPSE or lists no application; throws when the card does
     * not answer.
     */
    public PaymentNetwork identifyPaymentNetwork() throws IOException {
        ppseResponse = provider.transceive(SELECT_PPSE);
        int length = ppseResponse.length;
        // Success needs the last two bytes to be 90 00; an answer shorter than two bytes counts as
        // a refusal.
        if (length < 2 || ppseResponse[length - 2] != (byte) 0x90 || ppseResponse[length - 1] != 0x00) {
            logger.logWarning("PPSE not selected: " + ByteUtility.byteArrayToHexString(ppseResponse));
            return PaymentNetwork.UNKNOWN;
        }
        // The status word is cut off before parsing, so only the data objects are searched.
        aid = findAid(Arrays.copyOf(ppseResponse, length - 2));
        if (aid == null) {
            return PaymentNetwork.UNKNOWN;
        }
        // Arrays.copyOf pads with zero bytes when the identifier is shorter than five bytes.
        // Example: identifier A0000000041010 gives "A000000004" and so MASTERCARD.
        String rid = ByteUtility.byteArrayToHexString(Arrays.copyOf(aid, 5));
        logger.logInfo("Card application " + ByteUtility.byteArrayToHexString(aid));
        switch (rid) {
            case "A000000003":
                return PaymentNetwork.VISA_INT_1;
            case "A000000004":
                return PaymentNetwork.MASTERCARD;
            case "A000000333":
                return PaymentNetwork.MASTERCARD_QPBOC;
            default:
                return PaymentNetwork.UNKNOWN;
        }
    }

    public byte[] getPpseResponse() {
        return ppseResponse;
    }

    public byte[] getAid() {
        return aid;
    }

    // The first AID (4F) in the data, looking inside constructed objects
    private static byte[] findAid(byte[] data) {
        // Search is depth first in answer order, so an identifier nested in an earlier template
        // wins over a later one.
        for (BerTlv tlv : TLVUtility.parseTlv(data, ContentType.TLV, "")) {
            if (tlv.getNTag() == TAG_AID) {
                return tlv.getBytes();
            }
            // Bit 0x20 of the first tag byte marks a constructed object in BER, whose value holds
            // further objects to search.
            if ((tlv.getTag()[0] & 0x20) != 0) {
                byte[] inner = findAid(tlv.getBytes());
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
