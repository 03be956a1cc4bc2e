package com.sylatix.terminalsdk.internal;

/**
 * The Class BlowfishCipher.
 */
public class BlowfishCipher {

    /**
     * Encrypt block.
     *
     * @param block       the block
     * @param keys        the keys
     * @param encrypt     the encrypt
     * @return the int[]
     */
    public static int[] encryptBlock(char[] block, int[] keys, boolean encrypt)
    {
        int[] output = new int[2];
        int xl = (block[0] << 16) + block[1];
        int xr = (block[2] << 16) + block[3];
        if (!encrypt) {
            reverseKeys(keys);
        }

        for (int i = 0; i < 16; i++) {
            int temp = xl ^ keys[i];
            xl = xr ^ feistelF(temp);
            xr = temp;
        }

        int right = xl ^ keys[16];
        int left = xr ^ keys[17];
        output[0] = left;
        output[1] = right;

        block[0] = (char) (left >>> 16);
        block[1] = (char) left;
        block[2] = (char) (right >>> 16);
        block[3] = (char) right;

        if (!encrypt) {
            reverseKeys(keys);
        }
        return output;
    }

    /**
     * Feistel f.
     *
     * @param input the input
     * @return the int
     */
    private static int feistelF(int input){
        BlockCipher bc = BlockCipher.INSTANCE;
        return (bc.sBox[0][input >>> 24] + bc.sBox[1][(input >>> 16) & 0xff] ^ bc.sBox[2][(input >>> 8) & 0xff]) + bc.sBox[3][input & 0xff];
    }

    /**
     * Reverse keys.
     *
     * @param keys the keys
     */
    private static void reverseKeys(int [] keys) {
        for (int i = 0; i < keys.length / 2; ++i) {
            int temp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = temp;
        }
    }
}
