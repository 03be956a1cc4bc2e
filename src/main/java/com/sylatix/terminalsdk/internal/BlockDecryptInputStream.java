package com.sylatix.terminalsdk.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A block-based decrypting input stream working on 8-byte blocks. In mode 2
 * each decrypted block is XORed with the previous ciphertext block (the first
 * one with the supplied initial vector). The count of padding bytes is read
 * from the last byte of the final block.
 */
@SuppressWarnings("SpellCheckingInspection")
public class BlockDecryptInputStream extends FilterInputStream {

    private final int blockSize, rounds;
    private int[] block, chainBlock, previousBlock, outBlock;
    private int blockPos, nextByte, mode;
    private BlockCipher cipher;

    /**
     * Constructs a new BlockDecryptInputStream that reads an input stream and decrypts
     * its contents.
     *
     * @param inputStream
     * underlying input stream
     *
     * @param key
     * key material handed to the block cipher
     *
     * @param initialVector
     * initial vector used when chaining in mode 2
     *
     * @param requestedRounds
     * number of rounds, clamped to between 3 and 16
     *
     * @throws IOException
     * if the first byte couldn't be read from the underlying stream
     */
    public BlockDecryptInputStream(final InputStream inputStream, final int[] key, final byte[] initialVector, final int requestedRounds,
                                   final boolean initCipher, final int mode)
            throws IOException
    {
        super(inputStream);

        final int minStages = 3, minBlockSize = 8;
        rounds = Math.min(Math.max(requestedRounds, minStages), 16);
        blockSize = minBlockSize;
        block = new int[blockSize];
        chainBlock = new int[blockSize];
        previousBlock = new int[blockSize];
        outBlock = new int[blockSize / 4];
        blockPos = blockSize; // flag that a block must be loaded
        this.mode = mode;

        if (mode == 2) {
            // mode 2 chains blocks, starting from the initial vector
            System.arraycopy(toIntArray(initialVector), 0, chainBlock, 0, blockSize);
        }

        cipher = new BlockCipher(key, rounds, true, initCipher);
        nextByte = in.read();
    }

    /**
     * Reads and decrypts the next block of the input stream once the current
     * one has been consumed.
     *
     * @throws IOException
     * if reading from the underlying stream fails
     */
    private void fillBlock() throws IOException {
        int i;
        // if the buffer needs to be refilled
        if (blockPos == blockSize)
        {
            // if there's no next byte then we've processed all data bytes
            if (nextByte == -1)
            {
                // use -1 padding bytes
                Arrays.fill(block, -1);
                blockPos = 0;
            }
            else
            {
                // else read in a block's worth of data
                block[0] = nextByte;
                for (i = 1; i < blockSize; i++)
                {
                    block[i] = in.read();
                }
                // process the block and check for the last block
                processBlock();
                nextByte = in.read();
                if (nextByte == -1)
                {
                    // pad the block
                    i = blockSize;
                    Arrays.fill(block, i - (block[i - 1]), i, -1);
                }
                blockPos = 0;
            }
        }
    }

    /**
     * XORs the current block with the chaining values.
     */
    private void xorWithChain() {
        for (int i = 0; i < blockSize; i++)
        {
            block[i] = (block[i] ^ chainBlock[i]) & 0xFF;
        }
    }

    /**
     * Decrypts the current block in place: packs it into two 32-bit words,
     * runs the Feistel network and unpacks the result. In mode 2 the result
     * is then chained with the previous ciphertext block.
     */
    private void processBlock() {
        if (mode == 2)
        {
            // keep the ciphertext block for chaining the next one
            System.arraycopy(block, 0, previousBlock, 0, block.length);
        }

        FeistelNetwork.processBlock(((block[0] << 24) & 0xFF000000) + ((block[1] << 16) & 0x00FF0000) +
                ((block[2] << 8) & 0x0000FF00) + (block[3] & 0x000000FF), ((block[4] << 24) & 0xFF000000) +
                ((block[5] << 16) & 0x00FF0000) + ((block[6] << 8) & 0x0000FF00) + (block[7] & 0x000000FF),
                false, rounds, cipher.keySchedule, cipher.sBoxes, outBlock);
        int xl = outBlock[0];
        int xr = outBlock[1];
        block[0] = xl >>> 24;
        block[1] = (xl >> 16) & 0xFF;
        block[2] = (xl >> 8) & 0xFF;
        block[3] = xl & 0xFF;
        block[4] = xr >>> 24;
        block[5] = (xr >> 16) & 0xFF;
        block[6] = (xr >> 8) & 0xFF;
        block[7] = xr & 0xFF;

        if (mode == 2)
        {
            // XOR the decrypted block with the chaining values
            xorWithChain();
            // the saved ciphertext block chains the next one
            System.arraycopy(previousBlock, 0, chainBlock, 0, previousBlock.length);
        }
    }

    /**
     * Internal utility function for type casting.
     */
    private int[] toIntArray (final byte[] input) {
        final int[] output = new int[input.length];
        for (int j = 0; j < output.length; j += 1) {
            output[j] = input[j] & 0xFF;
        }
        return output;
    }

    /**
     *
     * @return
     * number of bytes left in the current block
     */
    @Override
    public int available() throws IOException {
        return blockSize - blockPos;
    }

    /**
     *
     * @return
     * always false
     */
    @Override
    public boolean markSupported() {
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
    public int read() throws IOException {
        fillBlock();
        return (block[blockPos++]);
    }

    /**
     *
     * @param buffer
     * a buffer the data is read into
     *
     * @param offset
     * an offset starting point
     *
     * @param length
     * the length of the data to be read
     *
     * @return
     * number of bytes read
     *
     * @throws IOException
     * when an I/O error occurs
     */
    @Override
    public int read(final byte[] buffer, final int offset,
                    final int length) throws IOException {

        if (length == 0) { return 0; }

        int j = read();
        if (j == -1) { return -1; }

        buffer[offset] = (byte) j;
        for (j = 1; j < length; j++) {
            int i = read();
            if (i == -1) { break; }
            buffer[offset + j] = (byte) i;
        }

        return j;
    }

    /**
     *
     * @param n
     * the number of bytes to skip
     *
     * @return
     * the number of bytes actually skipped
     *
     * @throws IOException
     * thrown by an inner call to read as propagated out
     */
    @Override
    public long skip(final long n) throws IOException {
        long i;

        for (i = 0; i < n; i++) {
            // read until any error or end of stream is encountered
            if (read() == -1) {
                break;
            }
        }

        return i;
    }
}
