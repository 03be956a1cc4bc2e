/*
 * Holds one entry of the EMV data dictionary: tag bytes, data format, length bounds, name,
 * template, block size, error text and the sources allowed to update it. The tag bytes are copied
 * on the way in and out, so outside code cannot change them, and clone gives its own copy of the
 * update sources.
 */
package com.sylatix.terminalsdk.emv;

import com.sylatix.terminalsdk.utility.ByteUtility;

import java.util.Arrays;

/**
 * A data dictionary entry: the tag's bytes, its format and length bounds, and where it may be
 * updated from.
 */
public class Tag implements Cloneable {

    /**
     * EMV data formats.
     */
    public enum Format {
        a, an, ans, b, cn, n
    }

    /**
     * Sources that may update a tag: activation, kernel, read record answers, data exchange.
     */
    public enum SourceSignal {
        ACT, K, RA, DET
    }

    private final byte[] tag;
    private final Format format;
    private final int minLen;
    private final int maxLen;
    private final String name;
    private final String[] template;
    private final int blockSize;
    private final String error;
    /**
     * Empty unless set, so toString prints [] rather than null.
     */
    private SourceSignal[] updateSources = new SourceSignal[0];

    public Tag(byte[] tag, Format format, int minLen, int maxLen, String name) {
        // Defaults: no template, block size 1, no error text.
        this(tag, format, minLen, maxLen, name, null, 1, null);
    }

    public Tag(byte[] tag, Format format, int minLen, int maxLen, String name, String[] template, int blockSize,
               SourceSignal[] updateSources, String error) {
        this(tag, format, minLen, maxLen, name, template, blockSize, error);
        // Set after delegating, because the eight-argument constructor leaves the empty default.
        this.updateSources = updateSources;
    }

    public Tag(byte[] tag, Format format, int minLen, int maxLen, String name, String[] template, int blockSize,
               String error) {
        // Copied so a later change to the caller's array does not change the tag.
        this.tag = tag.clone();
        this.format = format;
        this.minLen = minLen;
        this.maxLen = maxLen;
        this.name = name;
        this.template = template;
        this.blockSize = blockSize;
        this.error = error;
    }

    public byte[] getTag() {
        return tag.clone();
    }

    public Format getFormat() {
        return format;
    }

    public int getMinLen() {
        return minLen;
    }

    public String getName() {
        return name;
    }

    public void setUpdateSources(SourceSignal[] updateSources) {
        this.updateSources = updateSources;
    }

    @Override
    public Tag clone() {
        try {
            // super.clone copies fields shallowly; the final tag array stays shared, which is
            // harmless since it is never written and only copies leave through getTag.
            Tag copy = (Tag) super.clone();
            copy.updateSources = updateSources.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Example: tag 9F02 named Amount with format n and bounds 6 and 6 prints as "9F02 Amount n
        // [6..6] []".
        return ByteUtility.byteArrayToHexString(tag) + " " + name + " " + format + " [" + minLen + ".." + maxLen + "] "
                + Arrays.toString(updateSources);
    }
}
