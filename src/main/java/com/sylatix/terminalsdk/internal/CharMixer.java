package com.sylatix.terminalsdk.internal;

/**
 * The Class CharMixer.
 */
public class CharMixer
{

    /**
     * Mix step.
     *
     * @param a      the a
     * @param b      the b
     * @param offset the offset
     */
    public static void mixStep(char[] a, char[] b, int offset)
    {
        char m = (char) ((a[offset % 4] * 32718 + b[(offset + 2) % 4]) % 65535);
        b[(offset + 3) % 4] = (char) ((a[(offset + 3) % 4] * 32718 + b[(offset + 2) % 4]) / 65535);
        a[(offset + 3) % 4] = m;
    }
}
