/*
 * Exercises the TLV layer. It covers TLVUtility.parseTlv over full TLV, tag-only and template
 * input, and re-encoding with BerTlv.toHexString. It also checks that malformed input is refused
 * with ExceptionCode.X6F42, that TlvList replaces and clones correctly, and that ByteArrayWrapper
 * treats a hex-string key and one built from bytes as equal.
 */
package com.sylatix.terminalsdk.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.iso8825.BerTlv;
import com.sylatix.terminalsdk.iso8825.TlvList;
import com.sylatix.terminalsdk.objects.ContentType;

import org.junit.Test;

import java.util.ArrayList;

public class TlvTest {

    private static ArrayList<BerTlv> parse(String hex, ContentType type) {
        return TLVUtility.parseTlv(ByteUtility.hexStringToByteArray(hex), type, "");
    }

    private static void assertRefused(Runnable call) {
        try {
            call.run();
            fail("accepted");
        } catch (LibraryUncheckedException e) {
            assertEquals(ExceptionCode.X6F42, e.getCode());
        }
    }

    @Test
    public void parsesMultiByteTagsAndLongLengthsAndEncodesThemBack() {
        StringBuilder longValue = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            longValue.append("AB");
        }
        // The input has three parts. First, the two-byte tag 9F02. Second, the three-byte tag
        // DF8112 with the long-form length 81 9D: one length byte follows, giving 157 value bytes,
        // which is 314 of the 400 hex digits. Third, 5A with length zero.
        String hex = "9F0206000000001234" + "DF8112819D" + longValue.substring(0, 0x9D * 2) + "5A00";
        ArrayList<BerTlv> tlvs = parse(hex, ContentType.TLV);

        assertEquals(3, tlvs.size());
        assertEquals(0x9F02, tlvs.get(0).getNTag());
        assertEquals("000000001234", tlvs.get(0).getValue());
        assertEquals(0xDF8112, tlvs.get(1).getNTag());
        assertEquals(0x9D, tlvs.get(1).getNumericLength());
        assertEquals(0, tlvs.get(2).getNumericLength());
        StringBuilder encoded = new StringBuilder();
        for (BerTlv tlv : tlvs) {
            encoded.append(tlv.toHexString());
        }
        // Re-encoding must give back the input exactly, the long-form length included.
        assertEquals(hex, encoded.toString());
    }

    @Test
    public void tagListsAndTemplates() {
        // With ContentType.T the input is read as tags alone, with no lengths or values.
        ArrayList<BerTlv> tags = parse("9F029A5F2A", ContentType.T);
        assertEquals(3, tags.size());
        assertEquals(0x5F2A, tags.get(2).getNTag());

        // The template FF8105 of length 8 holds 9A with three bytes and 9C with one. The result is
        // its two inner objects, and empty input gives null.
        ArrayList<BerTlv> inner = parse("FF8105089A032612179C0100", ContentType.TDO);
        assertEquals(2, inner.size());
        assertEquals("261217", inner.get(0).getValue());
        assertNull(parse("", ContentType.TDO));
    }

    @Test
    public void malformedDataIsRefused() {
        // Each of these must be refused: a declared length of 6 with only 3 value bytes, a tag
        // with no length, a non-hex digit, and an odd number of hex digits.
        assertRefused(() -> parse("9F0206000000", ContentType.TLV));
        assertRefused(() -> parse("9F", ContentType.TLV));
        assertRefused(() -> ByteUtility.hexStringToByteArray("9G"));
        assertRefused(() -> ByteUtility.hexStringToByteArray("9F0"));
    }

    @Test
    public void listKeepsOneObjectATag() {
        TlvList list = new TlvList("profile", parse("9A032612179C0100", ContentType.TLV));
        // Adding 9C again replaces the existing one in place, so index 1 holds 20, while 5F2A is
        // appended as a third object.
        list.addTLVtoList(parse("9C0120", ContentType.TLV).get(0));
        list.addTLVtoList(parse("5F2A020978", ContentType.TLV).get(0));

        assertEquals(3, list.getListOfBerTlv().size());
        assertEquals("20", list.getListOfBerTlv().get(1).getValue());
        TlvList copy = list.clone();
        // Removal matches on the tag alone, here 9A. The clone loses it while the original keeps
        // all three.
        copy.removeTlvFromList(parse("9A00", ContentType.TLV).get(0));
        assertEquals(2, copy.getListOfBerTlv().size());
        assertEquals(3, list.getListOfBerTlv().size());
    }

    @Test
    public void exceptionFileKeysMatchPanAndSequenceNumber() {
        ByteArrayWrapper entry = new ByteArrayWrapper("5413330F01");
        ByteArrayWrapper lookup = new ByteArrayWrapper(ByteUtility.hexStringToByteArray("5413330F"));
        lookup.append(new byte[]{0x01});
        assertTrue(entry.equals(lookup));
        assertEquals(entry.hashCode(), lookup.hashCode());
    }
}
