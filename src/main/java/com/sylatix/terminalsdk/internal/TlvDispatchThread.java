/*
 * A thread that, when run, takes the session's TLV list, its sequence update and its holder object
 * in that order. It then calls a method, found by reflection on a class from DexLoader, with the
 * list and the payload. Any failure is unwrapped and rethrown unchecked.
 */
package com.sylatix.terminalsdk.internal;

import com.sylatix.terminalsdk.iso8825.TlvList;

class TlvDispatchThread extends Thread {

    final byte[] payload;
    final TransactionThread session;

    TlvDispatchThread(final TransactionThread session, final byte[] payload) {
        this.session = session;
        // The payload array is kept as given; later changes to it by the caller show up here.
        this.payload = payload;
    }

    // Hands the session's TLV list and the payload to a method resolved by reflection
    @Override
    public void run() {
        try {
            TlvList tlvList = TransactionThread.snapshotTlvsOf(session);
            TransactionThread.updateSequenceOf(session);
            Object holder = TransactionThread.tlvHolderOf(session);
            try {
                ((Class<?>) DexLoader.invokeObjectMethod(964, '\u86cb', 37))
                        .getMethod("", TlvList.class, byte[].class)
                        .invoke(holder, tlvList, payload);
            } catch (Throwable e) {
                // Reflection wraps the called method's own exception as the cause, and this
                // rethrows that cause rather than the wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so checked throwables leave run() without being declared.
        throw (T) thrown;
    }
}
