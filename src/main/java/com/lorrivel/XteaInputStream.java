/*
 * Decrypts a stream made of 8-byte blocks and hands the plaintext out byte by byte through the
 * InputStream API. Every read path goes through fillBuffer. It pulls the next 8 bytes from the
 * wrapped stream, decrypts them in place, and keeps one byte of lookahead so it can tell when the
 * current block is the last one and drop that block's padding. In mode 3, each decrypted block is
 * also XORed with the previous ciphertext block, and the IV stands in for the first block.
 */
package com.lorrivel;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XteaInputStream extends FilterInputStream {
    /**
     * Integer.MAX_VALUE means no lookahead byte has been read yet; after that it holds the byte
     * that follows the current block, or -1 at end of stream.
     */
    private int nextByte = Integer.MAX_VALUE;
    private byte[] buffer = new byte[8];
    private byte[] feedbackBlock = new byte[8];
    private byte[] savedBlock = new byte[8];
    /**
     * Starting past the end of the block makes the first fillBuffer call load and decrypt a block.
     */
    private int bufferPos = 8;
    /**
     * Drops below 8 only for the final block, whose last byte gives the padding length.
     */
    private int bufferLimit = 8;
    private int keyA;
    private int keyB;
    private int keyC;
    private int keyD;
    private int rounds = 16;

    private final static short DELTA = (short) ((Math.sqrt(5) - 1) * Math.pow(2, 15));
    private int mode;

    public XteaInputStream(InputStream in, int[] keys, int type, byte[] iv, int rounds, int mode) throws IOException {
        super(in);
        // Clamps the round count to 5..16, so 3 becomes 5 and 20 becomes 16.
        this.rounds = Math.min( Math.max(rounds, 5), 16);
        this.mode = mode;

        // Only mode 3 uses feedbackBlock, and iv must then hold at least 8 bytes.
        if(mode == 3) {
            System.arraycopy(iv, 0, feedbackBlock, 0, 8);
        }

        // Only keys[0] and keys[1] are used: keys[0] becomes the high 32 bits and keys[1] the low
        // 32 bits, masked so a negative int does not sign-extend over the high half.
        long key = ((long) keys[0] & 0xFFFFFFFFL) << 32;
        key |= (long) keys[1] & 0xFFFFFFFFL;
        setKeyAndMode(key, type);
    }

    @Override
    public int read() throws IOException {
        fillBuffer();
        if (bufferPos < bufferLimit) {
            return buffer[bufferPos++] & 0xff;
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte[] out, int offset, int len) throws IOException {
        // Returns -1 only when no byte could be copied; otherwise it returns the count. For
        // example, len 10 with 4 bytes left stops at outLoc = offset + 4 and returns 10 - 6 = 4,
        // and len 0 returns 0.
        int outEnd = offset + len;
        for (int outLoc = offset; outLoc < outEnd; outLoc++) {
            fillBuffer();
            if (bufferPos < bufferLimit) {
                out[outLoc] = buffer[bufferPos++];
            } else {
                if (outLoc == offset) {
                    return -1;
                } else {
                    return len - (outEnd - outLoc);
                }
            }
        }
        return len;
    }

    @Override
    public long skip(final long n) throws IOException {
        long total = 0;
        // Skips one byte at a time through read(), so every skipped block is still read and
        // decrypted.
        while (total < n && read() != -1) {
            total++;
        }
        return total;
    }

    @Override
    public int available() throws IOException {
        // Forces a block fill, so this can block on the wrapped stream; the result is at most 8.
        fillBuffer();
        return bufferLimit - bufferPos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    private void setKeyAndMode(long key, int type) {
        // Type 0 derives the four words through setKey; any other type mixes the type value into
        // the low key word, and keyD takes the high word.
        if (type == 0) {
            setKey(key);
        } else {
            keyA = (int) key;
            keyB = keyA * type;
            keyC = keyA ^ type;
            keyD = (int) (key >> 32);
        }
    }

    private void setKey(long key) {
        keyA = (int) key;
        // key >> 3 is an arithmetic shift, so a negative key stays negative; keyB takes the upper
        // 32 bits of the product and keyD the lower 32 bits of the sum.
        long shifted = key >> 3;
        keyB = (int) ((shifted * DELTA) >> 32);
        keyC = (int) (key >> 32);
        keyD = (int) (shifted + DELTA);
    }

    private void decryptBlock() {
        int y;
        int z;

        // The ciphertext is saved before decryption overwrites buffer, because it becomes the next
        // block's feedback.
        if(mode == 3) {
             System.arraycopy(buffer, 0, savedBlock, 0, buffer.length);
        }

        // Big-endian unpack; the masks stop each byte's sign from spreading into the higher bits.
        y = (buffer[0] << 24 & 0xff000000) + (buffer[1] << 16 & 0x00ff0000) + (buffer[2] << 8 & 0x0000ff00) + (buffer[3] & 0x000000ff);
        z = (buffer[4] << 24 & 0xff000000) + (buffer[5] << 16 & 0x00ff0000) + (buffer[6] << 8 & 0x0000ff00) + (buffer[7] & 0x000000ff);

        for (int i = 0; i < rounds; i++) {
            // + binds tighter than ^, so each step XORs (y<<4)+keyC, (y>>>5)+keyD and
            // DELTA*(rounds-i)+y; the multiplier runs from rounds down to 1, e.g. 16, 15, ..., 1
            // for 16 rounds, and z is updated before y.
            z -= (y << 4) + keyC ^ (y >>> 5) + keyD ^ DELTA * (rounds - i) + y;
            y -= (z << 4) + keyA ^ (z >>> 5) + keyB ^ DELTA * (rounds - i) + z;
        }
        buffer[0]  = (byte) (y >> 24);
        buffer[1]  = (byte) (y >> 16);
        buffer[2]  = (byte) (y >> 8);
        buffer[3]  = (byte) y;
        buffer[4] = (byte) (z >> 24);
        buffer[5] = (byte) (z >> 16);
        buffer[6] = (byte) (z >> 8);
        buffer[7] = (byte) z;

        // The XOR must use the old feedbackBlock before it is overwritten with this block's saved
        // ciphertext.
        if(mode == 3) {
            xorWithFeedback();
            System.arraycopy(savedBlock, 0, feedbackBlock, 0, savedBlock.length);
        }
    }

    private void xorWithFeedback() {
        int i;
        for(i=0; i<8; i++) buffer[i] =
                (byte)
                ((buffer[i] & 0xFF) ^
                (feedbackBlock[i] & 0xFF));
    }

    private int fillBuffer() throws IOException {
        // The lookahead byte is read here only once, before the first block.
        if (nextByte == Integer.MAX_VALUE) {
            nextByte = in.read();
        }
        // A new block is loaded only after all 8 bytes of the current one have been handed out.
        if (bufferPos == 8) {
            buffer[0] = (byte) nextByte;
            int bytesRead = 0;
            int n;
            // Loops because read may return fewer bytes than requested.
            while (bytesRead < 7 && (n = in.read(buffer, 1 + bytesRead, 7 - bytesRead)) > 0) {
                bytesRead += n;
            }
            // Throws on empty input or input that ends mid-block; a 12-byte input, for example,
            // fails on its second block.
            if (nextByte < 0 || bytesRead + 1 < 8) {
                throw new IllegalStateException("unexpected block size");
            } else {
                decryptBlock();
                // Reading one byte ahead shows whether the block just decrypted is the last one.
                nextByte = in.read();
                bufferPos = 0;
                if (nextByte < 0) {
                    // The last plaintext byte is the padding count, so a final byte of 3 leaves 5
                    // readable bytes.
                    bufferLimit = 8 - (buffer[7] & 0xff);
                } else {
                    bufferLimit = 8;
                }
            }
        }
        return bufferLimit;
    }
}
