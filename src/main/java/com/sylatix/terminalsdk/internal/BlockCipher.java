package com.sylatix.terminalsdk.internal;

/**
 * Key schedule and S-boxes of the cipher that hides the library's resources. Its tables are not in
 * this build, so it cannot be made: using it fails and says so.
 */
final class BlockCipher {

    static final BlockCipher INSTANCE = new BlockCipher(null, 0, true, true);

    int[][] sBox;
    int[][] sBoxes;
    int[] keySchedule;

    BlockCipher(int[] key, int rounds, boolean decrypt, boolean init) {
        throw new IllegalStateException("The cipher tables of the card library are not in this build");
    }
}
