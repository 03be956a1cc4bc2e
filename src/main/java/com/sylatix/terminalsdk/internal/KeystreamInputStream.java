package com.sylatix.terminalsdk.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Stream cipher decryptor. Each block of the underlying stream is XORed with
 * bytes taken from an evolving 64-bit state word; the state is kept in two
 * four-element arrays derived from the constructor arguments. The count of
 * padding bytes is read from the last byte of the final block.
 */
@SuppressWarnings("SpellCheckingInspection")
public class KeystreamInputStream extends FilterInputStream {

    private int bufferIndex, nextByte;
    final private int blockSize;
    private short position;
    private int[] buffer;
    private long[] stateA, stateB;

    /**
     * @param inputSeed
     * seed word for the first state array
     *
     * @param inputSalt
     * first seed word for the second state array
     *
     * @param inputBlockSize
     * block size, clamped to between 4 and 8
     *
     * @param bufferSeed
     * second seed word for the second state array
     *
     * @param bufferSalt
     * value XORed into every seed word
     *
     * @throws IOException
     * if the first byte couldn't be read from the underlying stream
     */
    public KeystreamInputStream (final InputStream inputStream, final int inputSeed, final int inputSalt,
                                 final short inputBlockSize, final int bufferSeed, final int bufferSalt)
            throws IOException
    {
        super(inputStream);

        final int minKeystreamBlockSize = 4, maxKeystreamBlockSize = 8;
        blockSize = Math.min(Math.max(inputBlockSize, minKeystreamBlockSize),
                maxKeystreamBlockSize);
        buffer = new int[blockSize];
        stateA = new long[4]; // first state buffer for keystream generation
        stateB = new long[4]; // second state buffer for keystream generation
        bufferIndex = blockSize; // force a block load

        stateA = SeedMixer.createState(inputSeed ^ bufferSalt, blockSize ^ bufferSalt);
        stateB = SeedMixer.createState(inputSalt ^ bufferSalt, bufferSeed ^ bufferSalt);

        nextByte = in.read(); // prime the pump
    }

    /**
     * Advances the state and XORs the current block with bytes of the
     * current state word.
     */
    private void advanceKeystream () {

        SeedMixer.advanceState(stateA, stateB, position);

        for (int i = 0; i < blockSize; i += 1) {
            buffer[i] ^= ((stateA[position] >> (8 * i)) & 0xFF);
        }

        position = (short) ((position + 1) % stateA.length);
    }

    /**
     * Fills the buffer from the input stream once it has been consumed.
     *
     * @throws IOException
     * if reading from the underlying stream fails
     */
    private void fillBuffer () throws IOException {
        int i;

        // if  the buffer needs to be refilled
        if (bufferIndex == blockSize) {
            // if there's no next byte then we've processed all data bytes
            if (nextByte == -1) {
                // use -1 padding bytes
                Arrays.fill(buffer, -1);
                bufferIndex = 0;
            } else {
                // else read in a block's worth of data
                buffer[0] = nextByte;
                for (i = 1; i < blockSize; i += 1) {
                    buffer[i] = in.read();
                }
                // process the block and check for the last block
                advanceKeystream();
                nextByte = in.read();
                if (nextByte == -1) {
                    // pad the block
                    i = blockSize;
                    Arrays.fill(buffer, i - buffer[i - 1], i, -1);
                }
                bufferIndex = 0;
            }
        }
    }

    /**
     *
     * @return
     * number of bytes left in the current block
     */
    @Override
    public int available () throws IOException {
        return blockSize - bufferIndex;
    }

    /**
     *
     * @return
     * always false
     */
    @Override
    public boolean markSupported () {
        return false;
    }

    /**
     *
     * @return
     * the next decrypted byte, or -1 at the end of the data
     *
     * @throws IOException
     * if reading from the underlying stream fails
     */
    @Override
    public int read () throws IOException {
        fillBuffer();
        return buffer[bufferIndex++];
    }

    @Override
    public int read (byte[] b, final int off, final int len)
            throws IOException
    {
        int j;
        if (len == 0) {
            return 0;
        }
        j = read();
        if (j == -1) {
            return -1;
        }

        b[off] = (byte) j;
        for (j = 1; j < len; j += 1) {
            int i = read();
            if (i == -1) {
                break;
            }
            b[off + j] = (byte) i;
        }

        return j;
    }

    @Override
    public long skip (long n) throws IOException {
        long i;
        for (i = 0; i < n; i += 1) {
            // read until any error or end of stream is encountered
            if (read() == -1) {
                break;
            }
        }
        return i;
    }
}
