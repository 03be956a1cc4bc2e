package com.sylatix.terminalsdk.internal;

/**
 * The Class TeaCipher.
 */
public class TeaCipher {

    /**
     * Tea decrypt.
     *
     * @param x the x
     * @param m the m
     * @param k the k
     * @param c the c
     * @param d the d
     */
    public static void teaDecrypt(char []x, char m, char k, char c, char d){
        char cnt = 0xe370;
        for(int i=0;i<16;i++){
            x[1] -= x[0] + cnt ^ (x[0] << 4) + c ^ (x[0] >>> 5) + d;
            x[0] -= (x[1] >>> 5) + k ^ (x[1] + cnt ^ (x[1] << 4) + m);
            cnt -= 0x9e37;
        }
    }
}
