/*
 * Holds one hash string per configuration resource, filled by Gson from the JSON keys named in
 * each @SerializedName, and hands the one matching a ResourceNames value back wrapped in a
 * ByteArrayWrapper. getHash picks the field through a switch; any resource without a case gets a
 * fallback string built by decodeString. A key missing from the JSON leaves its field null, and
 * that null is what getHash passes on.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;
import com.sylatix.terminalsdk.utility.ByteArrayWrapper;

/**
 * An object model for configuration hashes.
 */
final class ConfigHashes {

    // JSON key mappings for the per-resource hashes
    @SerializedName("capKeys")
    private String mCapKeysHash;
    @SerializedName("readerProfile")
    private String mReaderProfileHash;
    @SerializedName("readerInit")
    private String mReaderInitHash;
    @SerializedName("readerData")
    private String mReaderDataHash;
    @SerializedName("rederActivate")
    private String mReaderActivateHash;
    @SerializedName("terminalDictionary")
    private String mTerminalDictionaryHash;
    @SerializedName("emvDataDictionary")
    private String mEmvDataDictionaryHash;
    @SerializedName("v3DataDictionary")
    private String mV3DataDictionaryHash;
    @SerializedName("defaultTerminalData")
    private String mDefaultTerminalDataHash;
    @SerializedName("nonv3TagNames")
    private String mNonV3TagNamesHash;
    @SerializedName("exceptionFile")
    private String mExceptionFileHash;
    @SerializedName("certificateRevocationList")
    private String mCertificateRevocationListHash;
    @SerializedName("referenceTags")
    private String mReferenceTagsHash;
    @SerializedName("additionalInfo")
    private String mAdditionalInformation;
    /**
     * Only the low 16 bits of this long reach the output, because decodeString casts each result
     * to char.
     */
    private static long xorKey = -4487095983378011469L;

    // The first char seeds the XOR applied to each following char
    private static String decodeString(String value) {
        char[] chars = value.toCharArray();
        char xorSeed = chars[0];
        // The result is one char shorter than the input, since the first char is the seed and is
        // not output.
        char[] result = new char[chars.length - 1];

        for (int j = 1; j < chars.length; j++) {
            // Multiplication binds tighter than XOR, so char j is XORed with (j * seed) and then
            // with xorKey; for j = 2 the middle term is twice the seed. The long result is cut
            // back to a char.
            result[j - 1] = (char) (chars[j] ^ j * xorSeed ^ xorKey);
        }

        return new String(result);
    }

    /**
     * Returns the stored hash for a particular resource.
     *
     * @param resource configuration item matching the asset
     * @return the wrapped hash
     */
    public final ByteArrayWrapper getHash(ResourceNames resource)
    {
        final String fallback = decodeString("");
        // Every switch branch assigns hash, so this starting value is always replaced.
        String hash = fallback.intern();

        // Switching on a null resource throws NullPointerException before any branch runs.
        switch(resource)
        {
            case ISSUER_TAGS:
                hash = mV3DataDictionaryHash;
                break;
            case EMV_TAGS:
                hash = mEmvDataDictionaryHash;
                break;
            case TERMINAL_TAGS:
                hash = mTerminalDictionaryHash;
                break;
            case NON_V3_TAG_NAMES:
                hash = mNonV3TagNamesHash;
                break;
            case READER_INITIALISE_PROFILES:
                hash = mReaderInitHash;
                break;
            case READER_PROFILES:
                hash = mReaderProfileHash;
                break;
            case CARD_TAGS:
                hash = mReferenceTagsHash;
                break;
            case DATA_PROFILES:
                hash = mReaderDataHash;
                break;
            case READER_ACTIVATE_PROFILES:
                hash = mReaderActivateHash;
                break;
            case EXCEPTION_FILE:
                hash = mExceptionFileHash;
                break;
            case TERMINAL_PROFILES:
                hash = mDefaultTerminalDataHash;
                break;
            case REVOCATION_LIST:
                hash = mCertificateRevocationListHash;
                break;
            case CA_PUBLIC_KEYS:
                hash = mCapKeysHash;
                break;
            case ADDITIONAL_INFO:
                hash = mAdditionalInformation;
                break;
            default:
                // A ResourceNames value that has no case above lands here and gets the fallback
                // instead of a field.
                hash = fallback.intern();
                break;
        }

        return new ByteArrayWrapper(hash);
    }

    /**
     * Returns the default {@link Object#toString()} representation.
     *
     * @return String representation of this object
     */
    @Override
    public final String toString() {
        // Gives Object's default text of class name and hash code, so no hash value appears in the
        // result.
        return super.toString();
    }
}
