package com.sylatix.terminalsdk.internal;

/**
 * Resolves the library's hidden classes by their number and keys. Those classes, and the data
 * that would decode them, are not in this build: every call fails and says so.
 */
final class DexLoader {

    private DexLoader() {
    }

    static Object invokeObjectMethod(int id, char key, int length) {
        throw new IllegalStateException("Hidden class " + id + " of the card library is not in this build");
    }
}
