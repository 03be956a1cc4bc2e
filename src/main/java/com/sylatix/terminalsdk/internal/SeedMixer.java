package com.sylatix.terminalsdk.internal;

/**
 * Derives and advances the four-element 64-bit state arrays used by
 * {@link KeystreamInputStream}.
 */
@SuppressWarnings("SpellCheckingInspection")
public class SeedMixer {

    /**
     * Mixes a single state word with a multiplier and an addend to
     * produce a new state word.
     */
    private static long mixValue(final long value, final long multiplier, final int shift, final int addend) {
        return multiplier * (value ^ (value >> shift)) + addend;
    }

    /**
     * Generates the next state word from the previous one and its index.
     */
    private static long nextState(final long previousState, final int seedValue) {
        return mixValue(previousState, 0x6c078965L, 30, seedValue);
    }

    /**
     * Creates a four-element 64-bit state buffer from two 32-bit values:
     * the first forms the high word and the second the low word of the
     * first element.
     */
    static long[] createState(final int seedValue, final int saltValue) {
        final long[] buffer = new long[4];

        buffer[0] = seedValue & 0xFFFFFFFFL;
        buffer[0] = (buffer[0] << Integer.SIZE) | (saltValue & 0xFFFFFFFFL);

        for (int i = 1; i < buffer.length; i++) {
            buffer[i] = nextState(buffer[i - 1], i);
        }

        return buffer;
    }

    /**
     * Advances the provided state buffers by one step.
     */
    static void advanceState(final long[] buffer1, final long[] buffer2, final int index) {
        final int mask = 0x7FFFFFFF;
        final long multiplier = 2147483085L;
        long x = buffer1[index % 4] * multiplier + buffer2[(index + 2) % 4];
        x = x % mask;

        buffer2[(index + 3) % 4] = (buffer1[(index + 3) % 4] * multiplier + buffer2[(index + 2) % 4]) / mask; // carry
        buffer1[(index + 3) % 4] = x;    // new value
    }
}
