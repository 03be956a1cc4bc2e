/*
 * Holds AID configurations keyed by AID and answers lookups on them. addProfile builds a config's
 * TLVs before storing it; mergeProfiles folds the TLVs of another registry's configs into the
 * matching configs here; getProfile throws LibraryCheckedException with code X0102 for an unknown
 * AID, and findProfileByPrefix falls back to the longest registered AID that the requested one
 * starts with. Messages are built from strings decoded with TeaCipher and passed to a method
 * reached reflectively through DexLoader.
 */
package com.sylatix.terminalsdk.internal;

import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.iso8825.BerTlv;
import com.sylatix.terminalsdk.iso8825.TlvList;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class ProfileRegistry {

    // Control-flow counters; they carry no data
    private static int branchCounter = 0;
    private static int branchState = 1;
    // Key words for decoding the embedded strings
    private static char key2 = 39047;
    private static char key3 = 47771;
    private static char key1 = 24934;
    private static char key0 = 37082;
    /**
     * Iteration follows insertion order, which getProfiles and toString expose; re-adding an
     * existing AID replaces its config but keeps its position.
     */
    final LinkedHashMap<String, AidConfig> profiles = new LinkedHashMap<>();

    /**
     * Decrypts two chars at a time with TeaCipher under the four static key words, so the input
     * length must be even or charArray[b] runs past the end; the first decrypted char gives the
     * text length and the text starts at index 1.
     */
    private static String decode(String str) {
        char[] charArray = null;
        if (str != null) {
            branchCounter = ((branchState + 31) % 128);
            charArray = str.toCharArray();
        }
        char[] chars = new char[charArray.length];
        char[] v = new char[2];
        branchState = ((branchCounter + 57) % 128);
        int a = 0;
        while (a < charArray.length) {
            branchCounter = ((branchState + 123) % 128);
            v[0] = charArray[a];
            int b = a + 1;
            v[1] = charArray[b];
            TeaCipher.teaDecrypt(v, key0, key1, key2, key3);
            chars[a] = v[0];
            chars[b] = v[1];
            a += 2;
        }
        // The first decoded char holds the length of the text
        return new String(chars, 1, chars[0]);
    }

    public final void addProfile(AidConfig aidConfig) {
        branchState = ((branchCounter + 125) % 128);
        // TLV lists are built before the config is stored under its AID; a config with the same
        // AID replaces the earlier one.
        aidConfig.buildTlvs();
        profiles.put(aidConfig.getAid(), aidConfig);
    }

    public final void mergeProfiles(ProfileRegistry derivedProfiles) {
        for (AidConfig derivedConfig : derivedProfiles.getProfiles()) {
            branchCounter = ((branchState + 83) % 128);
            try {
                // A derived AID with no base config makes getProfile throw; the catch below
                // reports it and the loop moves on to the next derived config, so one missing AID
                // does not stop the merge.
                AidConfig baseConfig = getProfile(derivedConfig.getAid());
                TlvList tlvs = baseConfig.getTlvs();
                for (BerTlv ber : derivedConfig.getTlvs().getListOfBerTlv()) {
                    branchCounter = ((branchState + 73) % 128);
                    tlvs.addTLVtoList(ber);
                }
                TlvList tlvsWithoutFormat = baseConfig.getTlvsWithoutFormat();
                for (BerTlv ber : derivedConfig.getTlvsWithoutFormat().getListOfBerTlv()) {
                    tlvsWithoutFormat.addTLVtoList(ber);
                    // Unformatted derived TLVs go into the base unformatted list and are removed
                    // from the base formatted list; this runs after the formatted TLVs were added
                    // above.
                    tlvs.removeTlvFromList(ber);
                }
            } catch (LibraryCheckedException e) {
                String message = decode("").intern() + derivedConfig.getAid() + decode("").intern();
                try {
                    Object[] args = {message};
                    ((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    throw sneakyThrow(cause != null ? cause : t);
                }
            }
        }
    }

    public final AidConfig getProfile(String aid) throws LibraryCheckedException {
        branchState = ((branchCounter + 111) % 128);
        // For an unknown AID the message goes to the reflective call first, then X0102 is thrown;
        // if that reflective call fails, its cause is rethrown instead of the checked exception.
        if (!profiles.containsKey(aid)) {
            String message = decode("").intern() + aid + decode("").intern();
            try {
                Object[] args = {message};
                ((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, args);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw sneakyThrow(cause != null ? cause : t);
            }
            throw new LibraryCheckedException(ExceptionCode.X0102);
        }
        branchState = ((branchCounter + 117) % 128);
        return profiles.get(aid);
    }

    public final Collection<AidConfig> getProfiles() {
        branchCounter = ((branchState + 5) % 128);
        // values() is the map's live view, so callers see later additions and iterate in insertion
        // order.
        Collection<AidConfig> values = profiles.values();
        branchCounter = ((branchState + 43) % 128);
        return values;
    }

    public final AidConfig findProfileByPrefix(String prefix) throws LibraryCheckedException {
        try {
            // Exact match first; the caller gets the result of copyConfig, not the stored entry.
            return getProfile(prefix).copyConfig();
        } catch (LibraryCheckedException e) {
            String message = decode("").intern() + prefix;
            try {
                Object[] args = {message};
                ((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, args);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw sneakyThrow(cause != null ? cause : t);
            }
            // Fall back to the longest registered key that the prefix starts with
            String key = "";
            Iterator<String> it = profiles.keySet().iterator();
            while (it.hasNext()) {
                branchState = ((branchCounter + 37) % 128);
                String candidate = it.next();
                if (!prefix.startsWith(candidate)) {
                    continue;
                }
                // Longest match wins: with keys A000000003 and A0000000031010 and prefix
                // A0000000031010FF, both match and the 14-char key is kept.
                if (key.length() < candidate.length()) {
                    branchState = ((branchCounter + 67) % 128);
                    key = candidate;
                }
            }
            // If no key is a prefix of the request, key stays empty and getProfile throws X0102
            // unless an empty AID is registered.
            return getProfile(key).copyConfig();
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Concatenates each config's toString in insertion order with no separator; an empty
        // registry yields an empty string.
        Iterator<AidConfig> it = profiles.values().iterator();
        while (it.hasNext()) {
            branchState = ((branchCounter + 67) % 128);
            builder.append(it.next().toString());
        }
        String result = builder.toString();
        branchState = ((branchCounter + 83) % 128);
        return result;
    }

    /**
     * Throws a checked throwable without declaring it; the RuntimeException return type lets
     * callers write throw sneakyThrow(...) so the compiler treats the path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
