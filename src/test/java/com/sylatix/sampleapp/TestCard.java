package com.sylatix.sampleapp;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Looper;

import com.sylatix.terminalsdk.utility.ByteUtility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A contactless card for tests: the answers it gives, in order, fed to every IsoDep made while a
 * test runs through the CardShadow.
 */
public final class TestCard {

    public static final String PAN = "4761739001010010";
    public static final String OK = "9000";
    public static final String REFUSED = "6985";

    private TestCard() {
    }

    /**
     * The PPSE answer listing one application.
     */
    public static String ppse(String aid) {
        String entry = tlv("61", tlv("4F", aid) + tlv("87", "01"));
        return tlv("6F", tlv("84", "325041592E5359532E4444463031") + tlv("A5", tlv("BF0C", entry))) + OK;
    }

    public static String selectAid(String aid) {
        return tlv("6F", tlv("84", aid) + tlv("A5", tlv("50", "56495341"))) + OK;
    }

    /**
     * Record 1 with the PAN and the expiry date 31 Dec 2030.
     */
    public static String record() {
        return tlv("70", tlv("5A", PAN) + tlv("5F24", "301231")) + OK;
    }

    public static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    public static Queue<byte[]> answers(String... hex) {
        Queue<byte[]> queue = new ArrayDeque<>();
        for (String answer : hex) {
            queue.add(ByteUtility.hexStringToByteArray(answer));
        }
        return queue;
    }

    /**
     * A tag of the ISO-DEP technology, as NFC reader mode hands it over.
     */
    public static Tag isoDepTag() {
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[]{3}),
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 0L));
    }

    /**
     * Gives each IsoDep the answers that the test set in CardShadow.answers.
     */
    @Implements(IsoDep.class)
    public static class CardShadow extends ShadowIsoDep {
        public static Queue<byte[]> answers = new ArrayDeque<>();
        public static boolean answeredOnMainThread;

        @Implementation
        @Override
        protected void __constructor__(Tag tag) {
            super.__constructor__(tag);
            setTransceiveResponseQueue(answers);
        }

        @Implementation
        @Override
        protected byte[] transceive(byte[] data) throws IOException {
            answeredOnMainThread |= Looper.getMainLooper().isCurrentThread();
            return super.transceive(data);
        }
    }
}
