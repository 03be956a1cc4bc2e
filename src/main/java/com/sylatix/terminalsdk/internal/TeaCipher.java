package com.sylatix.terminalsdk.internal;

/**
 * The Class TeaCipher.
 */
public class TeaCipher {

    /**
     * Decrypts a pair of chars in place.
     *
     * @param block the two chars to decrypt
     * @param key0 the first key word
     * @param key1 the second key word
     * @param key2 the third key word
     * @param key3 the fourth key word
     */
    public static void teaDecrypt(char []block, char key0, char key1, char key2, char key3){
        char sum = 0xe370;
        for(int i=0;i<16;i++){
            block[1] -= block[0] + sum ^ (block[0] << 4) + key2 ^ (block[0] >>> 5) + key3;
            block[0] -= (block[1] >>> 5) + key1 ^ (block[1] + sum ^ (block[1] << 4) + key0);
            sum -= 0x9e37;
        }
    }
}
