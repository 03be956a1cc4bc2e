package com.sylatix.terminalsdk.utility;

import com.sylatix.terminalsdk.emv.Tag;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.iso8825.BerTlv;
import com.sylatix.terminalsdk.objects.ContentType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads BER-TLV data objects out of a byte string.
 */
public final class TLVUtility {

    private TLVUtility() {
    }

    /**
     * The data objects in the bytes, laid out as the content type says; the source is put before
     * the tag in each object's name. T gives objects with empty values. TDO gives the objects inside
     * the template, or null when there is no template. Bytes that end inside an object throw X6F42.
     */
    public static ArrayList<BerTlv> parseTlv(byte[] data, ContentType type, String source) {
        if (type == ContentType.TDO) {
            if (data.length == 0) {
                return null;
            }
            return parseTlv(parseTlv(data, ContentType.TLV, source).get(0).getBytes(), ContentType.TLV, source);
        }
        ArrayList<BerTlv> result = new ArrayList<>();
        int pos = 0;
        while (pos < data.length) {
            int tagEnd = pos + 1;
            if ((data[pos] & 0x1F) == 0x1F) {
                while (tagEnd < data.length && (data[tagEnd] & 0x80) != 0) {
                    tagEnd++;
                }
                tagEnd++;
            }
            check(tagEnd <= data.length);
            byte[] tagBytes = Arrays.copyOfRange(data, pos, tagEnd);
            pos = tagEnd;
            byte[] value = new byte[0];
            if (type == ContentType.TLV) {
                check(pos < data.length);
                int length = data[pos++] & 0xFF;
                if (length > 0x80) {
                    int count = length & 0x7F;
                    check(count <= 3 && pos + count <= data.length);
                    length = 0;
                    for (int i = 0; i < count; i++) {
                        length = (length << 8) | (data[pos++] & 0xFF);
                    }
                }
                check(pos + length <= data.length);
                value = Arrays.copyOfRange(data, pos, pos + length);
                pos += length;
            }
            String name = source + ByteUtility.byteArrayToHexString(tagBytes);
            result.add(new BerTlv(new Tag(tagBytes, Tag.Format.b, 0, value.length, name), new ByteArrayWrapper(value)));
        }
        return result;
    }

    private static void check(boolean wellFormed) {
        if (!wellFormed) {
            throw new LibraryUncheckedException(ExceptionCode.X6F42);
        }
    }
}
