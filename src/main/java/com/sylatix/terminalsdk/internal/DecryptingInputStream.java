package com.sylatix.terminalsdk.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class DecryptingInputStream extends FilterInputStream {
    private static final short GOLDEN_RATIO_SHORT = (short) ((Math.sqrt(5) - 1.0) * Math.pow(2, 15));
    private int[] block = new int[8];
    private int pos = 8;
    private int stateLow;
    private int stateMul;
    private int stateXor;
    private int stateAdd;
    private int nextByte;
    private int[] xorMask = new int[8];
    private int[] savedBlock = new int[8];
    private int rounds;
    private int mixing;

    /**
     * Creates a stream that decrypts the wrapped input in blocks of eight bytes.
     *
     * @param in     the input stream to decrypt
     * @param keyWords the two key words
     * @param mode   key setup mode; 0 derives the state from the key alone
     * @param mask   the initial xor mask
     * @param rounds the rounds, kept between 5 and 16
     * @param mixing 3 chains each block with the previous cipher block
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public DecryptingInputStream(InputStream in, int[] keyWords, int mode, byte[] mask, int rounds, int mixing) throws IOException {
        super(in);
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mixing = mixing;
        if (mixing == 3) {
            this.xorMask = toIntArray(mask);
        }
        long key = ((keyWords[0] & (long) 0x0ffffffff) << 32) | (keyWords[1] & 0x00000000000000000FFFFFFFFL);
        initKeys(key, mode);
        nextByte = in.read();
    }

    /**
     * Decrypt block.
     */
    private void decryptBlock() {
        if (mixing == 3) {
            System.arraycopy(block, 0, savedBlock, 0, block.length);
        }
        int xl = ((block[0] << 24) & 0xff000000) + ((block[1] << 16) & 0x00ff0000) +
                ((block[2] << 8) & 0x0000ff00) + ((block[3]) & 0x000000ff);
        int xr = ((block[4] << 24) & 0xff000000) + ((block[5] << 16) & 0x00ff0000) +
                ((block[6] << 8) & 0x0000ff00) + ((block[7]) & 0x000000ff);

        for (int cnt = 0; cnt < rounds; cnt++) {
            xr -= (rounds - cnt) * GOLDEN_RATIO_SHORT + xl ^ (xl << 4) + stateXor ^ (xl >>> 5) + stateAdd;
            xl -= (xr << 4) + stateLow ^ GOLDEN_RATIO_SHORT * (rounds - cnt) + xr ^ (xr >>> 5) + stateMul;
        }
        block[0] = (xl >>> 24);
        block[1] = ((xl >> 16) & 0x000000ff);
        block[2] = ((xl >> 8) & 0x000000ff);
        block[3] = (xl & 0x000000ff);
        block[4] = (xr >>> 24);
        block[5] = ((xr >> 16) & 0x000000ff);
        block[6] = ((xr >> 8) & 0x000000ff);
        block[7] = (xr & 0x000000ff);
        if (mixing == 3) {
            xorWithMask();
            System.arraycopy(savedBlock, 0, xorMask, 0, savedBlock.length);
        }
    }

    /**
     * To int array.
     *
     * @param bytes the bytes
     * @return the int[]
     */
    private int[] toIntArray(byte[] bytes) {
        int[] ints = new int[bytes.length];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = bytes[i] & 0x0ff;
        }
        return ints;
    }

    /**
     * Fill buffer.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void fillBuffer() throws IOException {
        if (pos == 8) {
            if (nextByte == -1) {
                Arrays.fill(block, -1);
                pos = 0;
            } else {
                block[0] = nextByte;
                for (int x = 1; x < 8; x++) {
                    block[x] = in.read();
                }
                decryptBlock();
                nextByte = in.read();
                if (nextByte == -1) {
                    // The last byte of the final block tells how many bytes are padding
                    Arrays.fill(block, block.length - block[7], block.length, -1);
                }
                pos = 0;
            }
        }
    }

    /**
     * Inits the state.
     *
     * @param key the key
     */
    private void initState(long key) {
        stateLow = (int) key;
        long gl = key >> 3;
        stateMul = (int) ((GOLDEN_RATIO_SHORT * gl) >> 32);
        stateXor = (int) (key >> 32);
        stateAdd = (int) (gl + GOLDEN_RATIO_SHORT);
    }

    /**
     * Xor with mask.
     */
    private void xorWithMask() {
        for (int g = 0; g < 8; g++) {
            block[g] = (block[g] ^ xorMask[g]) & 255;
        }
    }

    /**
     * Inits the keys.
     *
     * @param key  the key
     * @param mode the key setup mode
     */
    private void initKeys(long key, int mode) {
        if (mode == 0) {
            initState(key);
        } else {
            stateLow = (int) key;
            stateMul = (int) (mode * stateLow);
            stateXor = mode ^ stateLow;
            stateAdd = (int) (key >> 32);
        }
    }

    @Override
    public int available() throws IOException {
        return 8 - pos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        fillBuffer();
        return block[pos++];
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int x = read();
        if (x == -1) {
            return -1;
        }
        b[off] = (byte) x;
        int i = 1;
        for (; i < len; i++) {
            x = read();
            if (x == -1) {
                return i;
            }
            b[off + i] = (byte) x;
        }
        return i;
    }

    @Override
    public long skip(long n) throws IOException {
        long i = 0L;
        for (; i < n; i++) {
            if (read() == -1) {
                return i;
            }
        }
        return i;
    }
}
