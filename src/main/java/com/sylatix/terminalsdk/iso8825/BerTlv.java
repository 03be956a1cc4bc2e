package com.sylatix.terminalsdk.iso8825;

import com.sylatix.terminalsdk.emv.Tag;
import com.sylatix.terminalsdk.utility.ByteArrayWrapper;
import com.sylatix.terminalsdk.utility.ByteUtility;

import java.io.ByteArrayOutputStream;

/**
 * One BER-TLV data object (ISO/IEC 8825-1): its tag and its value, which may be absent.
 */
public class BerTlv implements Cloneable {

    private Tag tag;
    private ByteArrayWrapper value;

    public BerTlv(Tag tag, ByteArrayWrapper value) {
        this.tag = tag;
        this.value = value;
    }

    public Tag getTagObject() {
        return tag;
    }

    public byte[] getTag() {
        return tag.getTag();
    }

    /**
     * The tag's bytes as a number: 9F 02 gives 0x9F02.
     */
    public int getNTag() {
        return ByteUtility.byteArrayToInt(tag.getTag());
    }

    /**
     * The value, or null when the object has none.
     */
    public ByteArrayWrapper getRawBytes() {
        return value;
    }

    public void setRawBytes(ByteArrayWrapper value) {
        this.value = value;
    }

    /**
     * The value's bytes; none when the value is absent.
     */
    public byte[] getBytes() {
        return value == null ? new byte[0] : value.getBytes();
    }

    /**
     * The value as hex text.
     */
    public String getValue() {
        return ByteUtility.byteArrayToHexString(getBytes());
    }

    /**
     * The length of the value in bytes.
     */
    public int getNumericLength() {
        return value == null ? 0 : value.length();
    }

    /**
     * Tag, length and value; lengths from 128 on take the 81 or 82 form.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tagBytes = tag.getTag();
        out.write(tagBytes, 0, tagBytes.length);
        int length = getNumericLength();
        if (length > 0xFF) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length > 0x7F) {
            out.write(0x81);
        }
        out.write(length);
        byte[] valueBytes = getBytes();
        out.write(valueBytes, 0, valueBytes.length);
        return out.toByteArray();
    }

    public String toHexString() {
        return ByteUtility.byteArrayToHexString(toByteArray());
    }

    @Override
    public BerTlv clone() {
        return new BerTlv(tag.clone(), value == null ? null : value.clone());
    }

    @Override
    public String toString() {
        return tag.getName() + ": " + toHexString();
    }
}
