package com.sylatix.terminalsdk.internal;

public class FeistelNetwork {

    /**
     * Round function of the Feistel network.
     * @param input input
     * @param s S-box used in rounds of Feistel network to guarantee non-linearity of the cipher
     * @return the round function output
     */
    private static int feistelRound(int input, int [][] s){
        return (s[0][input >>> 24] + s[1][(input >>> 16) & 0xFF] ^ s[2][(input >>> 8) & 0xFF]) + s[3][input & 0xFF];
    }

    /**
     * Reverse array.
     *
     * @param array array which one will reverse
     */
    private static void reverseArray(int [] array) {
        for (int i = 0; i < array.length / 2; ++i) {
            int t = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = t;
        }
    }

    /**
     * Process block according to encryption mode, rounds and keys
     * @param xl     left half of the block
     * @param xr     right half of the block
     * @param encryption                 Flag for encryption
     * @param rounds            Network rounds
     * @param keys   round keys; the last two whiten the output
     * @param s      S-boxes
     * @param output receives the right and left halves of the result
     */
    public static void processBlock(int xl, int xr, boolean encryption, int rounds, int [] keys, int [][] s, int [] output) {
        if (!encryption) reverseArray(keys);
        for (int i = 0; i < rounds; i++) {
            xl ^= keys[i];
            xr ^= feistelRound(xl, s);
            xr = xr ^ xl;
            xl = xl ^ xr;
            xr = xr ^ xl;

        }
        xl ^= keys[keys.length - 2];
        xr ^= keys[keys.length - 1];
        if (!encryption) reverseArray(keys);
        output[0] = xr;
        output[1] = xl;
    }
}
