/*
 * Checks that reading through XteaInputStream gives the same bytes however the wrapped stream
 * splits its data. The 24-byte CIPHERTEXT is read once from a plain byte-array stream and once
 * from a stream that hands over at most three bytes per call, and the two results must be equal.
 */
package com.lorrivel;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XteaInputStreamTest {

    private static final byte[] CIPHERTEXT = {
            0x10, 0x32, 0x54, 0x76, (byte) 0x98, (byte) 0xBA, (byte) 0xDC, (byte) 0xFE,
            0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF,
            0x0F, 0x1E, 0x2D, 0x3C, 0x4B, 0x5A, 0x69, 0x01};

    private static byte[] decrypt(InputStream in) throws IOException {
        return new XteaInputStream(in, new int[]{0x01234567, 0x89ABCDEF}, 0, null, 16, 0).readAllBytes();
    }

    @Test
    public void streamHandingOverFewBytesPerReadGivesTheSameResult() throws IOException {
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(CIPHERTEXT)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // With at most 3 bytes per call, the 24 bytes take at least eight reads to arrive.
                return super.read(b, off, Math.min(len, 3));
            }
        };
        assertArrayEquals(decrypt(new ByteArrayInputStream(CIPHERTEXT)), decrypt(trickle));
    }
}
