/*
 * Public transaction calls are routed to one shared TransactionThread engine. Most methods reject
 * null input, refuse with ReaderBusyException while the engine reports the reader busy, and
 * configure the engine. Then, depending on the method, they call markStarted and run the engine on
 * a new named Thread, or call the engine directly on the caller's thread. The static counters
 * lastState and nextState move modulo 128 on each call and are shared by all instances. Message
 * and thread-name text comes from decodeString, and callStatic passes that text to a method
 * resolved by reflection through DexLoader.
 */
package com.sylatix.terminalsdk.internal;

import com.sylatix.terminalsdk.TransactionInterface;
import com.sylatix.terminalsdk.emv.Tag;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.exception.ReaderBusyException;
import com.sylatix.terminalsdk.iso8825.BerTlv;
import com.sylatix.terminalsdk.objects.ContentType;
import com.sylatix.terminalsdk.objects.PaymentData;
import com.sylatix.terminalsdk.objects.TransactionType;
import com.sylatix.terminalsdk.utility.TLVUtility;

import java.nio.ByteBuffer;
import java.util.ArrayList;

final class TransactionFacade implements TransactionInterface {

    /**
     * The one engine every method configures; it is also the Runnable handed to each new Thread.
     */
    private final TransactionThread engine;

    protected TransactionFacade(TransactionThread engine) {
        this.engine = engine;
    }

    // Rolling state, updated on every call; some parities end in a deliberate exception
    private static int lastState = 0;
    private static int nextState = 1;

    @Override
    public final void abortTransaction() {
        // With lastState at 0, step is 41 and nextState becomes 41.
        int step = lastState + 41;
        nextState = step % 128;
        if ((step % 2 == 0 ? 9 : 14) != 9) {
            // Aborting only signals the engine's TLV holder; no busy check is made first.
            engine.signalTlvHolder();
            return;
        }
        engine.signalTlvHolder();
        ((TransactionFacade) null).toString();
    }

    @Override
    public final void initiatePayment(PaymentData paymentData) throws ReaderBusyException, LibraryCheckedException {
        // From the initial nextState of 1, step is 26, so lastState becomes 26.
        int step = nextState + 25;
        lastState = step % 128;
        if ((step % 2 != 0 ? 24 : 34) != 34) {
            int trap = 18 / 0;
        }
        // A null argument raises an unchecked exception with code X6F42, not a declared checked
        // type, after a decoded message is passed to callStatic.
        if (paymentData == null) {
            callStatic(decodeString(217, 45, (char) 0).intern());
            throw new LibraryUncheckedException(ExceptionCode.X6F42);
        }
        // The busy check runs before applyPaymentData, so a busy reader leaves the engine's
        // payment data unchanged.
        if (engine.isReaderBusy())
            throw new ReaderBusyException(decodeString(0, 72, (char) 0).intern());
        engine.applyPaymentData(paymentData);
        // The engine is configured before the thread is built, and markStarted runs on the
        // caller's thread before start(), so the engine is marked before its run begins.
        Thread thread = new Thread(engine, decodeString(262, 22, (char) 0xc460).intern());
        engine.markStarted();
        thread.start();
        callStatic(decodeString(284, 81, (char) 0xd32e).intern());
        int exitStep = lastState + 7;
        nextState = exitStep % 128;
        return;
    }

    @Override
    public final Object executeCommand(Object command) throws ReaderBusyException {
        int step = lastState + 75;
        nextState = step % 128;
        if ((step % 2 == 0 ? 56 : 72) != 72) {
            int trap = ((Object[]) null).length;
        }
        if (command == null) {
            callStatic(decodeString(853, 27, (char) 0).intern());
            throw new LibraryUncheckedException(ExceptionCode.X6F42);
        }
        if (engine.isReaderBusy())
            throw new ReaderBusyException(decodeString(880, 67, (char) 0xca70).intern());
        // Runs synchronously on the caller's thread; no thread is created, and the engine's
        // response is returned as is.
        Object response = engine.connectAndExchange(command);
        int exitStep = nextState + 95;
        lastState = exitStep % 128;
        return response;
    }

    @Override
    public void proceedWithMastercardTransaction(PaymentData paymentData, byte[] ppseResponse) throws ReaderBusyException, LibraryCheckedException {
        int snapshot = lastState;
        nextState = (snapshot + 43) % 128;
        // Both arguments must be non-null; if either is null, control falls through to the
        // exception at the end of the method.
        if (paymentData != null) {
            snapshot += 97;
            nextState = snapshot % 128;
            if ((snapshot % 2 == 0 ? 33 : 45) == 33) {
                int trap = ((Object[]) null).length;
            }
            if (ppseResponse != null) {
                if (engine.isReaderBusy())
                    throw new ReaderBusyException(decodeString(0, 72, (char) 0).intern());
                engine.applyPaymentData(paymentData);
                // Unlike initiatePayment, this path neither calls markStarted nor creates a
                // thread; startWithData receives the PPSE response directly.
                engine.startWithData(ppseResponse);
                int exitStep = lastState + 75;
                nextState = exitStep % 128;
                if ((exitStep % 2 != 0 ? 8 : 0) != 8) {
                    int trap = ((Object[]) null).length;
                }
                return;
            }
        }
        // Reached only when paymentData or ppseResponse is null.
        callStatic(decodeString(606, 57, (char) 0x203e).intern());
        throw new LibraryUncheckedException(ExceptionCode.X6F42);
    }

    @Override
    public final void readCard(ArrayList<Tag> tagSet) throws ReaderBusyException {
        int step = lastState + 81;
        nextState = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            ((TransactionFacade) null).toString();
        }
        // A null tag list is rejected without first passing a message to callStatic, unlike the
        // other null checks.
        if (tagSet == null) {
            throw new LibraryUncheckedException(ExceptionCode.X6F42);
        }
        if (engine.isReaderBusy())
            throw new ReaderBusyException(decodeString(0, 72, (char) 0).intern());
        // The tag set and then the purchase type are given to the engine before its thread starts,
        // so run sees both.
        engine.sendTagSet(tagSet);
        engine.sendTransactionType(TransactionType.TRANSACTION_TYPE_PURCHASE);
        // Same start order as initiatePayment: build the thread, mark the engine started, then
        // start the thread.
        Thread thread = new Thread(engine, decodeString(72, 14, (char) 0).intern());
        engine.markStarted();
        thread.start();
        callStatic(decodeString(86, 85, (char) 0xd0dd).intern());
        int exitStep = lastState + 99;
        nextState = exitStep % 128;
        if ((exitStep % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        ((TransactionFacade) null).toString();
    }

    @Override
    public final void prepareForTransaction() throws ReaderBusyException {
        int step = lastState + 43;
        nextState = step % 128;
        // Apart from the busy check and the message passed to callStatic, the engine is left
        // untouched.
        if (engine.isReaderBusy())
            throw new ReaderBusyException(decodeString(0, 72, (char) 0).intern());
        callStatic(decodeString(171, 46, (char) 0x96e2).intern());
        int exitStep = nextState + 27;
        lastState = exitStep % 128;
        return;
    }

    @Override
    public final void resumeTransactionProcessing(byte[] transactionProcessingKernelResponse) throws ReaderBusyException, LibraryCheckedException {
        int step = lastState + 3;
        nextState = step % 128;
        // Any failure of the reflective call is unwrapped to its cause when one exists, such as
        // the target's exception inside an InvocationTargetException, and is rethrown unchecked.
        try {
            ((Class) DexLoader.invokeObjectMethod(0x19f2, (char) 0, 38)).getMethod("", null).invoke(null, null);
        } catch (Throwable e) {
            Throwable originalEx = e.getCause();
            if (originalEx != null) throw rethrowUnchecked(originalEx);
            throw rethrowUnchecked(e);
        }
        if (engine.isReaderBusy())
            throw new ReaderBusyException(decodeString(365, 65, (char) 0).intern());
        callStatic(decodeString(430, 38, (char) 0xae8c).intern());
        // The kernel response is parsed as TDO content; the decoded string passed as the third
        // argument is one char long.
        ArrayList<BerTlv> parsedTlvs = TLVUtility.parseTlv(transactionProcessingKernelResponse, ContentType.TDO, decodeString(468, 1, (char) 0x175c).intern());
        // A null parse result only signals the TLV holder; otherwise the engine is marked started
        // and then receives the parsed TLVs.
        if ((parsedTlvs == null ? 34 : 56) != 56) {
            callStatic(decodeString(469, 54, (char) 0).intern());
            engine.signalTlvHolder();
        } else {
            callStatic(decodeString(523, 83, (char) 0x359b).intern());
            engine.markStarted();
            engine.forwardTlvs(parsedTlvs);
        }
        int exitStep = lastState + 115;
        nextState = exitStep % 128;
        return;
    }

    @Override
    public final void changePin() throws ReaderBusyException {
        int step = lastState + 81;
        nextState = step % 128;
        // The transaction type is set before the busy check, so the engine's type is already
        // PINCHANGE even when ReaderBusyException is thrown.
        engine.sendTransactionType(TransactionType.TRANSACTION_TYPE_PINCHANGE);
        if (engine.isReaderBusy())
            throw new ReaderBusyException(decodeString(0, 72, (char) 0).intern());
        Thread thread = new Thread(engine, decodeString(663, 15, (char) 0).intern());
        engine.markStarted();
        thread.start();
        callStatic(decodeString(678, 84, (char) 0x8669).intern());
        int exitStep = lastState + 5;
        nextState = exitStep % 128;
        return;
    }

    @Override
    public final void clean() throws ReaderBusyException, LibraryCheckedException {
        int step = nextState + 111;
        lastState = step % 128;
        if (engine.isReaderBusy())
            throw new ReaderBusyException(decodeString(762, 91, (char) 0).intern());
        // Runs on the caller's thread after the busy check; no thread is created.
        engine.startTransaction();
        int exitStep = nextState + 97;
        lastState = exitStep % 128;
        return;
    }

    @Override
    public final String toString() {
        int step = nextState + 49;
        lastState = step % 128;
        // Returns Object's default text; the counter updates around it do not change the result.
        String NoMatter = super.toString();
        int exitStep = nextState + 105;
        lastState = exitStep % 128;
        if ((exitStep % 2 != 0 ? 0 : 1) != 1) {
            int trap = ((Object[]) null).length;
        }
        return NoMatter;
    }

    // Decryption method for string constants
    // @param length: number of char in string constant
    private static String decodeString(int offset, int length, char decKey) {
        // Each output char is charList[offset + i] XOR (i * cryptKey) XOR decKey, computed as a
        // long and cut to its low 16 bits by the cast. At i = 0 only decKey applies, so with
        // decKey 0 the first char equals the table char. offset + length must not exceed 947; the
        // widest call, 880 + 67, reaches exactly 947.
        char[] decodedString = new char[length];
        int step = nextState + 105;
        lastState = step % 128;
        int i = 0;
        while (i < length) {
            int loopStep = nextState + 27;
            lastState = loopStep % 128;
            decodedString[i] = (char) (charList[offset + i] ^ i*cryptKey ^ decKey);
            ++i;
        }
        return new String(decodedString);
    }

    /**
     * Multiplied by each char index in decodeString, so every position gets a different mask.
     */
    private static long cryptKey = 3282332327521148899L;
    /**
     * Filled once in the static initializer and only read afterwards.
     */
    private static char[] charList;

    static {
        try {
            char[] chars = new char[947];
            // get needs at least 1894 source bytes, two per char in ByteBuffer's default
            // big-endian order; any failure is rethrown unchecked and fails class initialization.
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(chars,0, 947);
            charList = chars;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    // Invokes a reflectively resolved static method with one String argument
    private static void callStatic(String argument) {
        try {
            // The single-element array matches the one String parameter of the resolved method.
            Object[] arguments = new Object[1];
            arguments[0] = argument;
            ((Class) DexLoader.invokeObjectMethod(0x19f2, (char) 0, 38)).getMethod("", String.class)
                    .invoke(null, arguments);
        } catch (Throwable e) {
            // Reflection wraps the target's exception, so the cause is preferred and the wrapper
            // is rethrown only when there is no cause.
            Throwable originalEx = e.getCause();
            if (originalEx != null) throw rethrowUnchecked(originalEx);
            throw rethrowUnchecked(e);
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so a checked throwable escapes without a throws clause; the
        // RuntimeException return type only lets callers write throw rethrowUnchecked(e).
        throw (T) thrown;
    }

}
