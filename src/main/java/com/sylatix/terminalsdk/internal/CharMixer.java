package com.sylatix.terminalsdk.internal;

/**
 * The Class CharMixer.
 */
public class CharMixer
{

    /**
     * Mix step.
     *
     * @param state  the state words; one of them takes the new value
     * @param carry  the carry words; one of them takes the new carry
     * @param offset the offset
     */
    public static void mixStep(char[] state, char[] carry, int offset)
    {
        char mixed = (char) ((state[offset % 4] * 32718 + carry[(offset + 2) % 4]) % 65535);
        carry[(offset + 3) % 4] = (char) ((state[(offset + 3) % 4] * 32718 + carry[(offset + 2) % 4]) / 65535);
        state[(offset + 3) % 4] = mixed;
    }
}
