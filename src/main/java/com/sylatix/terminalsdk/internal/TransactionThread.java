/*
 * Coordinates a card transaction session around a kernel object built by reflection. Configuration
 * TLVs are pushed into the kernel at construction, session starts seed it with fixed tags (and,
 * from run, a sequence counter), and values read from it are handed to a separately built
 * tlvHolder object. Card I/O goes through connectAndExchange, which connects lazily and wraps each
 * response, while dekSignal answers data-exchange requests by storing sent data, optionally asking
 * the script provider, and returning TLVs through the DETListener. finishOutcome closes the
 * session, moving collected TLVs into the outcome and resetting busy flags before the outcome
 * observer is called. The static sessionActive flag is shared by every instance, and every
 * reflective call rethrows the cause of a wrapped failure, with sneakyThrow letting checked
 * exceptions leave undeclared.
 */
package com.sylatix.terminalsdk.internal;

import com.sylatix.terminalsdk.emv.Tag;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.L1RSPException;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.exception.ReaderBusyException;
import com.sylatix.terminalsdk.iso8825.BerTlv;
import com.sylatix.terminalsdk.iso8825.TlvList;
import com.sylatix.terminalsdk.listeners.CardCommunicationProvider;
import com.sylatix.terminalsdk.listeners.DEKListener;
import com.sylatix.terminalsdk.listeners.DETListener;
import com.sylatix.terminalsdk.objects.ApplicationInput;
import com.sylatix.terminalsdk.objects.ContentType;
import com.sylatix.terminalsdk.objects.DiscretionaryData;
import com.sylatix.terminalsdk.objects.OutcomeParameterSet;
import com.sylatix.terminalsdk.objects.PaymentData;
import com.sylatix.terminalsdk.objects.ReaderOutcome;
import com.sylatix.terminalsdk.objects.TransactionType;
import com.sylatix.terminalsdk.utility.ByteArrayWrapper;
import com.sylatix.terminalsdk.utility.ByteUtility;
import com.sylatix.terminalsdk.utility.TLVUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs as a Thread whose run method opens a session, and also serves as the KernelListener and,
 * when the configuration supplies none, the DEKListener, so kernel callbacks and data-exchange
 * signals arrive on the same instance that owns the kernel and the session state.
 */
final class TransactionThread extends Thread implements KernelListener, DEKListener {

    /**
     * Character table read by decodeString, filled once by the static initializer below.
     */
    private static char[] encodedChars;
    /**
     * Key mixed into every decoded character together with that character's index.
     */
    private static long stringKey;
    /**
     * Static, so one instance's open session makes isReaderBusy true on every other instance;
     * markStarted sets it and only finishOutcome clears it.
     */
    private static boolean sessionActive = false;

    static {
        // Runs when the class is first initialized, before any constructor or decodeString call
        // can read the table.
        initStringTable();
    }

    /**
     * Shared with the rest of the library: the constructor registers this thread as its context,
     * and profile TLVs, card communication, the script provider and the outcome observer are all
     * read from it later.
     */
    private LibraryConfiguration config;
    /**
     * TLVs received in data-to-send blocks during a session; recreated by initialize and prepare
     * and emptied into the outcome by finishOutcome. It is null until one of those runs, so
     * parseAndStore must not be reached before.
     */
    private ArrayList<BerTlv> pendingTlvs;
    /**
     * Set after the first successful connectCard of a session so later exchanges skip connecting;
     * markStarted resets it.
     */
    private boolean cardConnected = false;
    /**
     * Per instance, true only while startTransaction is between its busy check and its return.
     */
    private boolean transactionInProgress = false;
    /**
     * Set by sendTagSet and reset by finishOutcome; while it is true the proceed flag written by
     * dekSignal or buildResponse is zero.
     */
    private boolean tagsSent = false;
    /**
     * Held as a plain Object and used only through reflective calls on the class it was built
     * from.
     */
    private Object kernel;
    /**
     * Rebuilt from config by initialize, prepare and startTransaction; it receives TLV lists and
     * signals through reflective calls and stays null until the first of those runs.
     */
    private Object tlvHolder = null;
    /**
     * Value written to the kernel's SEQUENCE_COUNTER tag; pre-incremented in updateSequence, so
     * the first session of an instance writes 1.
     */
    private int sequenceNumber = 0;

    TransactionThread(LibraryConfiguration newConfig) throws LibraryCheckedException {
        try {
            this.config = newConfig;
            // Done first, so the configuration points at this instance even when a later step of
            // the constructor throws.
            this.config.setContext(this);
            // A listener supplied in the configuration is kept; only when none is set does this
            // thread receive DEK signals itself through dekSignal.
            if (this.config.getDekListener() == null) {
                this.config.withDekListner(this);
            }
            HashMap<Integer, Tag> tagDictionary = TagDictionary.getInstance().getIssuerTags();
            try {
                // Builds the kernel with the issuer tag dictionary, a true flag and the contact
                // interface type; the constructor is found by exact parameter types, so changing
                // any of them makes the lookup fail.
                kernel = ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getDeclaredConstructor(HashMap.class, boolean.class, CardCommunicationProvider.InterfaceType.class).newInstance(new Object[]{tagDictionary, true, CardCommunicationProvider.InterfaceType.CONTACT});
            } catch (Throwable cause) {
                // Reflection wraps an exception thrown by the target; its cause is rethrown so
                // callers see the original type, while a throwable with no cause, such as a failed
                // lookup, is rethrown as is. The same pattern follows every reflective call in
                // this class.
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            // Configuration TLVs can only be pushed once the kernel exists, so this must stay
            // after the kernel is built.
            sendTags();
        } catch (Throwable thrown) {
            // Any throwable leaves the constructor unchanged; LibraryCheckedException is declared,
            // and other checked types pass through undeclared.
            throw sneakyThrow(thrown);
        }
    }

    // Loads the encoded string table used by decodeString
    static void initStringTable() {
        try {
            // Fixed key shared by every decodeString call.
            stringKey = 1749704173798373360L;
            // The table size bounds every offset plus length passed to decodeString; the last read
            // in this class, offset 1022 with length 56, ends exactly at 1078.
            char[] chars = new char[1078];
            // The bytes are taken as ISO-8859-1 so each char of the literal maps to one byte, and
            // the char buffer then reads consecutive byte pairs as big-endian chars.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1078);
            encodedChars = chars;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rebuilds a string of length chars starting at offset in the table; there is no bounds check,
     * so offset plus length must stay within the table, and a length of 0 gives an empty string.
     */
    private static String decodeString(int offset, int length, char key) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            // Each char is the table char XORed with index times stringKey and with key, and the
            // cast keeps the low 16 bits of the long result; the index term makes equal table
            // chars decode differently at different positions.
            chars[index] = (char) (encodedChars[offset + index] ^ index * stringKey ^ key);
            index++;
        }
        return new String(chars);
    }

    /**
     * Static forwards to this instance's tlvHolder, snapshotTlvs and updateSequence, taking the
     * thread as an explicit argument.
     */
    static Object tlvHolderOf(TransactionThread thread) {
        return thread.tlvHolder;
    }

    static TlvList snapshotTlvsOf(TransactionThread thread) {
        return thread.snapshotTlvs();
    }

    /**
     * Also increments sequenceNumber and passes a list to tlvHolder, as updateSequence does.
     */
    static void updateSequenceOf(TransactionThread thread) {
        thread.updateSequence();
    }

    /**
     * Returns the profile TLVs from the configuration in which each tag the kernel holds carries
     * the kernel's current bytes, while tags the kernel lacks keep the profile value. Unlike
     * updateSequence, a zero-length kernel value still overwrites the profile value here.
     */
    final TlvList snapshotTlvs() {
        try {
            // Works on the result of TlvList.clone rather than on the configuration's list itself.
            TlvList result = config.getProfileTlvs().clone();
            for (BerTlv berTlv : result.getListOfBerTlv()) {
                BerTlv tagData;
                try {
                    // Kernel lookup by numeric tag; a null result means the kernel holds no such
                    // tag.
                    tagData = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{berTlv.getNTag()});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                if (tagData != null) {
                    // Takes the kernel's byte wrapper as returned, without cloning it in this
                    // method.
                    berTlv.setRawBytes(tagData.getRawBytes());
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the list passed to tlvHolder for a new session: the selected profile's TLVs with
     * non-empty kernel values filled in, followed by the kernel's freshly incremented
     * SEQUENCE_COUNTER TLV. tlvHolder must already be set before this runs.
     */
    final void updateSequence() {
        try {
            // Reads config.getSelectedProfile, not config.getProfileTlvs used by snapshotTlvs.
            TlvList profileTlvs = config.getSelectedProfile().getTlvList().clone();

            for (BerTlv tagObject : profileTlvs.getListOfBerTlv()) {
                BerTlv kernelTlv;
                try {
                    kernelTlv = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{tagObject.getNTag()});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                // The kernel TLV is cloned before its bytes are taken.
                BerTlv clone = kernelTlv != null ? kernelTlv.clone() : null;

                // Zero-length kernel values are skipped so they do not blank out profile values: a
                // kernel TLV of length 0 leaves the profile bytes in place, one of length 6
                // replaces them.
                if (clone != null && clone.getNumericLength() != 0) {
                    tagObject.setRawBytes(clone.getRawBytes());
                }
            }

            // Pre-increment: the first call on an instance encodes 1, the second 2, each through
            // numberToHexFixed with width 4.
            byte[] sequenceBytes = ByteUtility.numberToHexFixed(++sequenceNumber, 4);
            // Written with flags true and false, unlike the configuration writes elsewhere, which
            // pass true twice.
            try {
                ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{TagCode.SEQUENCE_COUNTER.getTag(), true, sequenceBytes, false});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            BerTlv tagObject;
            try {
                // Reads the counter back so the appended TLV is the kernel's own object as it
                // stands after the write.
                tagObject = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.SEQUENCE_COUNTER.getNTag()});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            // Appended after all profile tags.
            profileTlvs.addTLVtoList(tagObject);

            // Passes the list in ArrayList form to the holder method that takes an ArrayList.
            try {
                ((Class) DexLoader.invokeObjectMethod(964, '\u86cb', 37)).getMethod("", ArrayList.class).invoke(tlvHolder, new Object[]{profileTlvs.getListOfBerTlv()});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Pushes every TLV of config.getTlvList into the kernel with both flags true, then passes a
     * fixed message on. It runs at construction and again when sendResponseData reloads the
     * dictionary, so configuration values are restored after a reload.
     */
    private void sendTags() {
        try {
            // Static no-argument call resolved through DexLoader; the same call opens many methods
            // below.
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            // An empty configuration list writes nothing, but the message below is still sent.
            for (BerTlv berTlv : config.getTlvList().getListOfBerTlv()) {
                try {
                    ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{berTlv.getTag(), true, berTlv.getRawBytes().getBytes(), true});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
            }
            // Most messages in this class are handed to the static one-String method resolved
            // through DexLoader, as here; this text is 28 chars from offset 0 of the table.
            String message = decodeString(0, 28, '\ud5e5').intern();
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Session setup run from run: creates a fresh pendingTlvs and tlvHolder, gives the fixed tags
     * new values, then hands tlvHolder first the sequence-updated profile list and then the
     * profile snapshot.
     */
    private void initialize() throws LibraryCheckedException {
        try {
            StringBuilder builder = new StringBuilder().append(decodeString(363, 29, '\u849e').intern());
            BerTlv transactionTag;
            try {
                // The kernel must already hold TRANSACTION_TYPE, since its value is appended to
                // the message without a null check.
                transactionTag = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.TRANSACTION_TYPE.getNTag()});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            String message = builder.append(transactionTag.getValue()).toString();
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            // A new list each session; finishOutcome empties it into the outcome.
            pendingTlvs = new ArrayList<>();

            try {
                // Built from config through a constructor resolved by DexLoader, so each session
                // starts with its own holder; a LibraryCheckedException from it surfaces as that
                // type after unwrapping.
                tlvHolder = ((Class) DexLoader.invokeObjectMethod(1001, '\0', 37)).getDeclaredConstructor(LibraryConfiguration.class).newInstance(new Object[]{config});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            // Fixed tags get their new values before the snapshot, so the snapshot carries those
            // values for any of them the profile lists.
            sendFixedTags();

            // Taken before updateSequence, so a sequence counter listed in the profile appears
            // here with its value from before the increment.
            TlvList clonedTlvList = snapshotTlvs();
            updateSequence();

            // Passed last, through the holder method taking a TlvList, after updateSequence has
            // already passed its ArrayList.
            try {
                ((Class) DexLoader.invokeObjectMethod(964, '\u86cb', 37)).getMethod("", TlvList.class).invoke(tlvHolder, new Object[]{clonedTlvList});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Lighter setup used by startWithData: marks the session started and rebuilds pendingTlvs and
     * tlvHolder with fresh fixed tags, but neither updates the sequence counter nor passes any
     * TLVs to the holder.
     */
    private void prepare() throws LibraryCheckedException {
        try {
            markStarted();
            pendingTlvs = new ArrayList<>();

            try {
                tlvHolder = ((Class) DexLoader.invokeObjectMethod(1001, '\0', 37)).getDeclaredConstructor(LibraryConfiguration.class).newInstance(new Object[]{config});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            sendFixedTags();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets the static flag, making isReaderBusy true for every instance until finishOutcome, and
     * forces the next connectAndExchange to connect the card again.
     */
    protected final void markStarted() {
        sessionActive = true;
        cardConnected = false;
    }

    /**
     * Sets tagsSent and, for a non-empty list, writes the concatenated encoded tags as the
     * kernel's TAGS_TO_READ value; tags of two and one bytes, for example, give a three-byte
     * value. An empty list changes only the flag and leaves TAGS_TO_READ as it was.
     */
    protected final void sendTagSet(ArrayList<Tag> tagList) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            // Set before the size check, so even an empty list makes the proceed flag later sent
            // by dekSignal or buildResponse zero.
            tagsSent = true;
            if (tagList.size() > 0) {
                ByteArrayOutputStream tagBuffer = new ByteArrayOutputStream();

                Iterator<Tag> tagIterator = tagList.iterator();
                while (tagIterator.hasNext()) {
                    Tag tag = tagIterator.next();
                    try {
                        tagBuffer.write(tag.getTag());
                    } catch (IOException ioException) {
                        // Stops appending at the first failed write; the tags written before it
                        // are still sent.
                        break;
                    }
                }

                BerTlv tagsToReadTlv;
                try {
                    // Fetched only for its tag bytes, which key the write below, so the kernel
                    // must already hold TAGS_TO_READ.
                    tagsToReadTlv = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.TAGS_TO_READ.getNTag()});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                // The second argument is false here, unlike the configuration writes, which pass
                // true.
                try {
                    ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{tagsToReadTlv.getTag(), false, tagBuffer.toByteArray(), true});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes each given TLV into the kernel with both flags true in list order, then passes a
     * fixed message on; an empty list writes nothing but still sends the message.
     */
    protected final void sendTlvs(ArrayList<BerTlv> tlvList) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            for (BerTlv berTlv : tlvList) {
                try {
                    ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{berTlv.getTag(), true, berTlv.getRawBytes().getBytes(), true});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
            }
            String message = decodeString(160, 38, '\u8a0b').intern();
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Replaces the kernel's TRANSACTION_TYPE value with the bytes ByteUtility.hexStringToByteArray
     * makes from transactionType.getCode; the existing kernel TLV supplies the tag bytes, so the
     * kernel must already hold that tag.
     */
    protected final void sendTransactionType(TransactionType transactionType) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            BerTlv transactionTag;
            try {
                transactionTag = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.TRANSACTION_TYPE.getNTag()});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            byte[] transactionTypeBytes = ByteUtility.hexStringToByteArray(transactionType.getCode());

            try {
                ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{transactionTag.getTag(), true, transactionTypeBytes, true});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * True while any instance has a session open, through the static sessionActive, or while this
     * instance is inside startTransaction.
     */
    protected final boolean isReaderBusy() {
        return sessionActive || transactionInProgress;
    }

    /**
     * Sends one command to the card and returns the response wrapped in an object built from its
     * bytes, connecting the card first when this session has not yet done so. Any L1RSPException
     * from connecting, from reading the command out of argsBundle or from sendReceive makes it
     * return null instead of throwing, so callers must treat null as a failed exchange.
     */
    protected final Object connectAndExchange(Object argsBundle) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            // Fetched on each call, so a provider replaced in the configuration is used from the
            // next exchange on.
            CardCommunicationProvider cardCommunication = config.getCardCommunication();

            if (!cardConnected) {
                try {
                    // A failed connect returns before cardConnected is set, so the next call tries
                    // to connect again.
                    cardCommunication.connectCard();
                } catch (L1RSPException connectException) {
                    return null;
                }
                cardConnected = true;
                String connectedMessage = decodeString(198, 24, '\0').intern();
                try {
                    ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{connectedMessage});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
            }

            // The text read from argsBundle is only used to build the message below; the command
            // bytes are read separately.
            StringBuilder requestBuilder = new StringBuilder().append(decodeString(222, 27, '\0').intern());
            String requestText;
            try {
                requestText = (String) ((Class) DexLoader.invokeObjectMethod(666, '\u59b7', 37)).getMethod("", null).invoke(argsBundle, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            String requestMessage = requestBuilder.append(requestText).toString();
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{requestMessage});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }

            byte[] sendAPDU;
            try {
                try {
                    // Reading the command can raise L1RSPException once the wrapped cause is
                    // unwrapped; that case also gives null.
                    sendAPDU = (byte[]) ((Class) DexLoader.invokeObjectMethod(666, '\u59b7', 37)).getMethod("", null).invoke(argsBundle, null);
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
            } catch (L1RSPException requestException) {
                return null;
            }

            Object wrappedResponse;
            try {
                // This L1RSPException handler covers only sendReceive and the construction of the
                // response wrapper.
                byte[] responseBytes = cardCommunication.sendReceive(sendAPDU);
                try {
                    // The wrapper class is resolved through DexLoader and built from the raw
                    // response bytes.
                    wrappedResponse = ((Class) DexLoader.invokeObjectMethod(703, '\u615e', 37)).getDeclaredConstructor(byte[].class).newInstance(new Object[]{responseBytes});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
            } catch (L1RSPException exchangeException) {
                return null;
            }

            // A failure while reading the response back for the message is ignored, so the
            // exchange still returns its response.
            try {
                StringBuilder responseBuilder = new StringBuilder().append(decodeString(249, 28, '\u8ee6').intern());
                byte[] responseArray;
                try {
                    responseArray = (byte[]) ((Class) DexLoader.invokeObjectMethod(703, '\u615e', 37)).getMethod("", null).invoke(wrappedResponse, null);
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                String responseMessage = responseBuilder.append(ByteUtility.byteArrayToHexString(responseArray)).toString();
                try {
                    ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{responseMessage});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
            } catch (L1RSPException ignored) {
            }

            return wrappedResponse;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rejects the call with ReaderBusyException while a session or another startTransaction on
     * this instance is active, then builds a new tlvHolder, gives the fixed tags new values and
     * passes clones of those two TLVs to the holder. transactionInProgress covers only this call
     * and is cleared on return and on any failure after the busy check.
     */
    protected final void startTransaction() throws ReaderBusyException, LibraryCheckedException {
        try {
            if (isReaderBusy()) {
                throw new ReaderBusyException(decodeString(842, 91, '\uc1ad').intern());
            }

            try {
                try {
                    // A LibraryCheckedException from the holder's constructor reaches the handler
                    // below because the reflective wrapper is unwrapped; it is reported with
                    // surrounding text and rethrown unchanged.
                    tlvHolder = ((Class) DexLoader.invokeObjectMethod(1001, '\0', 37)).getDeclaredConstructor(LibraryConfiguration.class).newInstance(new Object[]{config});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
            } catch (LibraryCheckedException lce) {
                String message = decodeString(933, 22, '\u235a').intern() + lce.getMessage() + decodeString(955, 15, '\0').intern();
                try {
                    ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                throw lce;
            }

            // Set only after the holder exists, so a failed construction never marks a transaction
            // in progress.
            transactionInProgress = true;
            // The two reads below collect the values written here.
            sendFixedTags();

            ArrayList tagList = new ArrayList();

            BerTlv fixedTlv;
            try {
                fixedTlv = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.FIXED_TAG.getNTag()});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            // The list gets the clone of each kernel TLV, not the kernel's object.
            tagList.add(fixedTlv.clone());

            try {
                fixedTlv = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.SECOND_FIXED_TAG.getNTag()});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            tagList.add(fixedTlv.clone());

            // Goes to the holder method taking an ArrayList, the same one updateSequence and
            // forwardTlvs use.
            try {
                ((Class) DexLoader.invokeObjectMethod(964, '\u86cb', 37)).getMethod("", ArrayList.class).invoke(tlvHolder, new Object[]{tagList});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            transactionInProgress = false;
        } catch (Throwable thrown) {
            // Only the busy check comes before the flag is set, and it must not clear another
            // transaction's flag.
            if (!(thrown instanceof ReaderBusyException)) {
                transactionInProgress = false;
            }
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Answers a data-needed request through the script provider. Kernel values for the requested
     * tags are captured first, the provider's additional TLVs override non-empty duplicates, and
     * the provider's write-before, write-after, proceed and tags-to-read choices are written into
     * the kernel for readTlvs to collect. Returns the merged TLVs serialized one after another.
     */
    private ByteArrayOutputStream buildResponse(ArrayList<BerTlv> dataToSend, ArrayList<BerTlv> responseTlvs) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            byte[] tagCodes = new byte[1];

            // Captured before the provider is called, so the values sent back reflect the kernel
            // as the request arrived.
            ArrayList<BerTlv> tlvList = cloneWithValues(responseTlvs);
            // config.getScriptProvider must be non-null here; dekSignal calls this method only
            // when it is.
            ApplicationInput userResponse = config.getScriptProvider().onDataReceived(dataToSend, responseTlvs);

            ArrayList<BerTlv> mergedTlvs = mergeTlvs(tlvList, userResponse.additionalTlvs());

            // Worked values: a provider that continues while no tag set has been sent gives 1; a
            // provider that stops, or a session where sendTagSet already ran, gives 0.
            tagCodes[0] = (byte) (userResponse.continueWithTransaction() && !tagsSent ? 1 : 0);

            boolean outcome;
            try {
                // The four writes all pass false as second argument, in the order
                // TAGS_TO_WRITE_AFTER_GEN_AC, TAGS_TO_WRITE_BEFORE_GEN_AC, PROCEED_FLAG,
                // TAGS_TO_READ; readTlvs reads the same tags back.
                outcome = (boolean) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{TagCode.TAGS_TO_WRITE_AFTER_GEN_AC.getTag(), false, serializeTlvs(userResponse.tlvsToWriteAfterGenAC()).toByteArray(), true});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }

            try {
                outcome = (boolean) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{TagCode.TAGS_TO_WRITE_BEFORE_GEN_AC.getTag(), false, serializeTlvs(userResponse.tlvsToWriteBeforeGenAC()).toByteArray(), true});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }

            try {
                outcome = (boolean) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{TagCode.PROCEED_FLAG.getTag(), false, tagCodes, true});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }

            try {
                // The provider's tagsToRead bytes are written as given, with no concatenation step
                // like the one in sendTagSet.
                outcome = (boolean) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{TagCode.TAGS_TO_READ.getTag(), false, userResponse.tagsToRead(), true});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }

            return serializeTlvs(mergedTlvs);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds one new TLV per template entry, keeping the template's tag but taking the value from
     * the kernel: a copy of the kernel bytes when non-empty, zero bytes of the tag's minimum
     * length when the kernel value is empty, and an empty value when the kernel lacks the tag.
     * Output order and size match the input.
     */
    private ArrayList<BerTlv> cloneWithValues(ArrayList<BerTlv> templateTlvs) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            ArrayList<BerTlv> rebuiltList = new ArrayList<>();
            Iterator<BerTlv> tlvIterator = templateTlvs.iterator();

            while (tlvIterator.hasNext()) {
                BerTlv originalTlv = tlvIterator.next();
                // The tag object is cloned and the value starts empty, so nothing of the
                // template's value is carried over.
                BerTlv cloneTlv = new BerTlv(originalTlv.getTagObject().clone(), new ByteArrayWrapper(new byte[0]));
                int tagId = cloneTlv.getNTag();

                BerTlv currentTlv;
                try {
                    currentTlv = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{tagId});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                // No kernel TLV for the tag leaves the empty value set above.
                if (currentTlv != null) {
                    boolean isEmpty = false;
                    if (currentTlv.getNumericLength() == 0) {
                        isEmpty = true;
                    }

                    if (isEmpty) {
                        // Example: a tag whose getMinLen is 2 and whose kernel value is empty
                        // comes back with the two bytes 00 00.
                        cloneTlv.setRawBytes(new ByteArrayWrapper(new byte[currentTlv.getTagObject().getMinLen()]));
                    } else {
                        cloneTlv.setRawBytes(currentTlv.getRawBytes().clone());
                    }
                }

                rebuiltList.add(cloneTlv);
            }

            return rebuiltList;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Combines two TLV lists keyed by numeric tag. A later primaryList entry replaces an earlier
     * one with the same tag; a secondaryList entry replaces a primary one only when its length is
     * above zero, while tags new to the map are added whatever their length. The result follows
     * HashMap iteration order, not the order of either input.
     */
    private ArrayList<BerTlv> mergeTlvs(ArrayList<BerTlv> primaryList, ArrayList<BerTlv> secondaryList) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            HashMap tagMap = new HashMap();
            Iterator<BerTlv> tlvIterator = primaryList.iterator();

            while (tlvIterator.hasNext()) {
                BerTlv tlv = tlvIterator.next();
                tagMap.put(Integer.valueOf(tlv.getNTag()), tlv);
            }

            tlvIterator = secondaryList.iterator();

            while (tlvIterator.hasNext()) {
                BerTlv tlv = tlvIterator.next();
                // Example: primary holds tag A with 4 bytes; a secondary A with 0 bytes is
                // dropped, while one with 3 bytes replaces it and produces a message holding both
                // hex forms.
                if (tagMap.containsKey(Integer.valueOf(tlv.getNTag()))) {
                    if (tlv.getNumericLength() > 0) {
                        // put returns the displaced entry, which is used only for the message.
                        Object existing = tagMap.put(Integer.valueOf(tlv.getNTag()), tlv);
                        String message = decodeString(741, 39, '\u43a7').intern() + ((BerTlv) existing).toHexString() + decodeString(780, 7, '\0').intern() + tlv.toHexString();
                        try {
                            ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                        } catch (Throwable cause) {
                            Throwable throwable = cause.getCause();
                            if (throwable != null) { throw throwable; } else { throw cause; }
                        }
                    }
                } else {
                    // A zero-length entry added here can still be replaced by a later secondary
                    // entry of the same tag with positive length, since the tag is then already in
                    // the map.
                    tagMap.put(Integer.valueOf(tlv.getNTag()), tlv);
                }
            }

            return new ArrayList(tagMap.values());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Concatenates the toByteArray encoding of each TLV in the collection's iteration order into a
     * new stream; a failed write skips that TLV after a fixed message, and an empty collection
     * gives an empty stream.
     */
    private ByteArrayOutputStream serializeTlvs(Collection<BerTlv> tlvCollection) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            ByteArrayOutputStream serializedOutput = new ByteArrayOutputStream();
            Iterator<BerTlv> tlvIterator = tlvCollection.iterator();

            while (tlvIterator.hasNext()) {
                BerTlv tlv = tlvIterator.next();
                try {
                    serializedOutput.write(tlv.toByteArray());
                } catch (IOException e) {
                    String message = decodeString(619, 68, '\0').intern();
                    try {
                        ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                    } catch (Throwable cause) {
                        Throwable throwable = cause.getCause();
                        if (throwable != null) { throw throwable; } else { throw cause; }
                    }
                }
            }
            return serializedOutput;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Parses a data-needed value as a tag list (ContentType.T) and drops TAGS_TO_READ, both
     * TAGS_TO_WRITE tags and PROCEED_FLAG, which readTlvs appends to the response separately. A
     * parse failure is reported and treated as an empty request.
     */
    private ArrayList<BerTlv> parseAndFilter(ByteArrayWrapper wrapper) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            ArrayList<BerTlv> result;
            try {
                ArrayList<BerTlv> tlvList = TLVUtility.parseTlv(wrapper.getBytes(), ContentType.T, decodeString(527, 1, '\0').intern());
                ArrayList<Integer> removeIndices = new ArrayList<>();

                int i = 0;

                // i follows each element's index alongside the iterator, so matches are only
                // recorded here and removed afterwards, not during iteration.
                for (Iterator<BerTlv> tlvIterator = tlvList.iterator(); tlvIterator.hasNext(); ++i) {
                    int tag = tlvIterator.next().getNTag();

                    if (tag == TagCode.TAGS_TO_READ.getNTag() || tag == TagCode.TAGS_TO_WRITE_BEFORE_GEN_AC.getNTag() || tag == TagCode.TAGS_TO_WRITE_AFTER_GEN_AC.getNTag() || tag == TagCode.PROCEED_FLAG.getNTag()) {
                        removeIndices.add(Integer.valueOf(i));
                    }
                }

                // Remove from the highest index down so earlier removals do not shift the later ones
                for (int index = removeIndices.size() - 1; index >= 0; index--) {
                    // intValue selects remove(int), which removes by position; with matches at 1
                    // and 3, element 3 goes first and then element 1.
                    tlvList.remove(removeIndices.get(index).intValue());
                }

                result = tlvList;
            } catch (LibraryUncheckedException exception) {
                String message = decodeString(787, 29, '\0').intern() + exception.getMessage();
                try {
                    ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                // An empty list means the request asks for no data.
                result = new ArrayList<>();
            }

            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Parses a data-to-send value as full TLVs, adds them all to pendingTlvs for the session
     * outcome, and updates the kernel's TLV for each tag the kernel already holds. Tags unknown to
     * the kernel are kept only in pendingTlvs and the returned list; on a parse failure nothing is
     * stored and an empty list is returned.
     */
    private ArrayList<BerTlv> parseAndStore(ByteArrayWrapper wrapper) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            ArrayList<BerTlv> tlvList;
            try {
                tlvList = TLVUtility.parseTlv(wrapper.getBytes(), ContentType.TLV, decodeString(527, 1, '\0').intern());
            } catch (LibraryUncheckedException exception) {
                String message = decodeString(816, 26, '\u782e').intern() + exception.getMessage();
                try {
                    ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                return new ArrayList<>();
            }

            if (tlvList.size() > 0) {
                // Requires pendingTlvs to exist, which initialize or prepare ensure.
                pendingTlvs.addAll(tlvList);
            }

            Iterator<BerTlv> tlvIterator = tlvList.iterator();

            while (tlvIterator.hasNext()) {
                BerTlv tlv = tlvIterator.next();
                BerTlv storedTlv;
                try {
                    storedTlv = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{tlv.getNTag()});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                if (storedTlv != null) {
                    // Changes the object the kernel returned in place through setRawBytes, not
                    // through the kernel's flagged write call.
                    storedTlv.setRawBytes(tlv.getRawBytes());
                }
            }

            return tlvList;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Completes a response for the DETListener: appends to the given buffer the kernel's
     * TAGS_TO_READ TLV, each TAGS_TO_WRITE TLV the kernel reports present, and PROCEED_FLAG, then
     * parses the whole buffer back into a TLV list. Each request tag except PROCEED_FLAG is
     * emptied in the kernel right after it is read, so it is sent only once.
     */
    private ArrayList<BerTlv> readTlvs(ByteArrayOutputStream responseBuffer) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            ArrayList<BerTlv> tlvList;
            try {
                BerTlv tlv;
                try {
                    tlv = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.TAGS_TO_READ.getNTag()});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                // Copied before being cleared; clearing first would send an empty value.
                responseBuffer.write(tlv.toByteArray());
                writeTagValue(TagCode.TAGS_TO_READ);

                boolean present;
                try {
                    present = (Boolean) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.TAGS_TO_WRITE_BEFORE_GEN_AC.getNTag()});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                // A TAGS_TO_WRITE tag the kernel reports absent is neither appended nor cleared.
                if (present) {
                    try {
                        tlv = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.TAGS_TO_WRITE_BEFORE_GEN_AC.getNTag()});
                    } catch (Throwable cause) {
                        Throwable throwable = cause.getCause();
                        if (throwable != null) { throw throwable; } else { throw cause; }
                    }
                    responseBuffer.write(tlv.toByteArray());
                    writeTagValue(TagCode.TAGS_TO_WRITE_BEFORE_GEN_AC);
                }

                try {
                    present = (Boolean) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.TAGS_TO_WRITE_AFTER_GEN_AC.getNTag()});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                if (present) {
                    try {
                        tlv = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.TAGS_TO_WRITE_AFTER_GEN_AC.getNTag()});
                    } catch (Throwable cause) {
                        Throwable throwable = cause.getCause();
                        if (throwable != null) { throw throwable; } else { throw cause; }
                    }
                    responseBuffer.write(tlv.toByteArray());
                    writeTagValue(TagCode.TAGS_TO_WRITE_AFTER_GEN_AC);
                }

                try {
                    tlv = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.PROCEED_FLAG.getNTag()});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                // Appended without being cleared, so it keeps its value until dekSignal or
                // buildResponse writes it again.
                responseBuffer.write(tlv.toByteArray());

                String responseHex = decodeString(687, 16, '\u3082').intern() + ByteUtility.byteArrayToHexString(responseBuffer.toByteArray());
                try {
                    ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{responseHex});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                // Parsing the whole buffer also re-parses the data the caller serialized into it,
                // so the result holds both those TLVs and the control TLVs.
                tlvList = TLVUtility.parseTlv(responseBuffer.toByteArray(), ContentType.TLV, decodeString(527, 1, '\0').intern());
            } catch (IOException | LibraryUncheckedException exception) {
                String message = decodeString(703, 38, '\0').intern() + exception.getMessage();
                try {
                    ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                tlvList = new ArrayList<>();
            }

            return tlvList;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Calls the holder's no-argument method; tlvHolder must already have been built by initialize,
     * prepare or startTransaction.
     */
    protected final void signalTlvHolder() {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(964, '\u86cb', 37)).getMethod("", null).invoke(tlvHolder, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Gives FIXED_TAG and SECOND_FIXED_TAG new values, each from its own call to the same static
     * no-argument method resolved through DexLoader. Both tags must already exist in the kernel,
     * since their TLVs supply the tag bytes.
     */
    private void sendFixedTags() throws LibraryCheckedException {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            BerTlv fixedTlv;
            try {
                fixedTlv = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.FIXED_TAG.getNTag()});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            Object tagValue;
            try {
                // The returned Object goes straight into the byte[] parameter of the kernel write,
                // so it must be a byte array.
                tagValue = ((Class) DexLoader.invokeObjectMethod(6526, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            try {
                ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{fixedTlv.getTag(), true, tagValue, true});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            try {
                fixedTlv = (BerTlv) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.SECOND_FIXED_TAG.getNTag()});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            try {
                tagValue = ((Class) DexLoader.invokeObjectMethod(6526, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            try {
                ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{fixedTlv.getTag(), true, tagValue, true});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Empties a kernel tag by writing a zero-length value with second argument false; readTlvs
     * uses it after copying a request tag into its response.
     */
    private void writeTagValue(TagCode tagCode) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            try {
                ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{tagCode.getTag(), false, new byte[0], true});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Loads a payment's tag values into the kernel against the configured profile. Null tag values
     * fail with LibraryCheckedException X0105; otherwise fixed tags are refreshed,
     * TRANSACTION_TYPE is set to one zero byte, and each profile tag is checked in turn. A tag
     * missing from the map but present in the kernel fails with X6F65, and a mapped tag the kernel
     * rejects fails with X6F66; map keys outside the profile are ignored.
     */
    protected final void applyPaymentData(PaymentData data) throws LibraryCheckedException {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            Map tagValues = data.getTagValues();
            if (tagValues != null) {
                sendFixedTags();
                try {
                    ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{TagCode.TRANSACTION_TYPE.getTag(), true, new byte[1], false});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                for (BerTlv tlv : config.getProfileTlvs().getListOfBerTlv()) {
                    // Map keys are Integer numeric tags and map values hex strings.
                    if (!tagValues.containsKey(Integer.valueOf(tlv.getNTag()))) {
                        boolean present;
                        try {
                            present = (Boolean) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{tlv.getNTag()});
                        } catch (Throwable cause) {
                            Throwable throwable = cause.getCause();
                            if (throwable != null) { throw throwable; } else { throw cause; }
                        }
                        if (present) {
                            String message = decodeString(329, 21, '\u503c').intern() + tlv.getTagObject().getName() + decodeString(350, 13, '\u4175').intern() + tlv.getNTag();
                            try {
                                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                            } catch (Throwable cause) {
                                Throwable throwable = cause.getCause();
                                if (throwable != null) { throw throwable; } else { throw cause; }
                            }
                            // Profile tags already written earlier in the loop stay in the kernel
                            // when this throws.
                            throw new LibraryUncheckedException(ExceptionCode.X6F65);
                        }
                    } else {
                        // A key mapped to null keeps the profile's own bytes; any other value is
                        // converted from its hex text.
                        byte[] value = tagValues.get(Integer.valueOf(tlv.getNTag())) != null
                                ? ByteUtility.hexStringToByteArray((String) tagValues.get(Integer.valueOf(tlv.getNTag())))
                                : tlv.getRawBytes().getBytes();
                        boolean accepted;
                        try {
                            accepted = (Boolean) ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{tlv.getTag(), true, value, true});
                        } catch (Throwable cause) {
                            Throwable throwable = cause.getCause();
                            if (throwable != null) { throw throwable; } else { throw cause; }
                        }
                        if (!accepted) {
                            String message = decodeString(306, 23, '\0').intern() + tlv.getTagObject().getName();
                            try {
                                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                            } catch (Throwable cause) {
                                Throwable throwable = cause.getCause();
                                if (throwable != null) { throw throwable; } else { throw cause; }
                            }
                            throw new LibraryUncheckedException(ExceptionCode.X6F66);
                        }
                    }
                }
                return;
            }
            String message = decodeString(277, 29, '\0').intern();
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            throw new LibraryCheckedException(ExceptionCode.X0105);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Passes TLVs to the open session's holder after swapping a too-short LENGTH_CHECKED_TAG entry
     * for the kernel's own TLV of that tag. Without a holder or an open session it fails with
     * LibraryCheckedException X0104. The caller's list is changed in place.
     */
    void forwardTlvs(ArrayList<BerTlv> tlvList) throws LibraryCheckedException {
        try {
            if (tlvHolder != null && sessionActive) {
                int index = -1;
                for (BerTlv tlv : tlvList) {
                    // Only the first entry shorter than two bytes is handled; with [X, L of 1
                    // byte, Y], index becomes 1 and the list turns into [X, Y, kernel L], the
                    // replacement moving to the end.
                    if (tlv.getNTag() == TagCode.LENGTH_CHECKED_TAG.getNTag() && tlv.getNumericLength() < 2) {
                        String message = decodeString(1022, 56, '\0').intern() + tlv.getNTag();
                        try {
                            ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                        } catch (Throwable cause) {
                            Throwable throwable = cause.getCause();
                            if (throwable != null) { throw throwable; } else { throw cause; }
                        }
                        index = tlvList.indexOf(tlv);
                        break;
                    }
                }
                Object kernelTlv;
                try {
                    kernelTlv = ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", int.class).invoke(kernel, new Object[]{TagCode.LENGTH_CHECKED_TAG.getNTag()});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                // When the kernel holds no such tag, the short entry is left in the list and
                // forwarded as is.
                if (index != -1 && kernelTlv != null) {
                    tlvList.remove(index);
                    ((ArrayList) tlvList).add(kernelTlv);
                }
                try {
                    ((Class) DexLoader.invokeObjectMethod(964, '\u86cb', 37)).getMethod("", ArrayList.class).invoke(tlvHolder, new Object[]{tlvList});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                return;
            }
            String message = decodeString(970, 52, '\u6c2e').intern();
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            throw new LibraryCheckedException(ExceptionCode.X0104);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Opens a session for supplied data: prepare resets the session state, then a
     * TlvDispatchThread built with this instance and the data is started, so the call returns
     * without waiting for it. prepare runs first so the new tlvHolder and pendingTlvs exist before
     * that thread starts.
     */
    protected final void startWithData(byte[] data) throws LibraryCheckedException {
        try {
            prepare();
            Thread thread = new TlvDispatchThread(this, data);
            String message = decodeString(392, 39, '\0').intern();
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            thread.start();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Thread entry point: marks the session started and runs initialize. A LibraryCheckedException
     * from initialize ends the session with an END_APPLICATION outcome, which clears sessionActive
     * again; any other throwable ends the thread with sessionActive still set.
     */
    @Override
    public final void run() {
        try {
            markStarted();

            try {
                initialize();
            } catch (LibraryCheckedException lce) {
                String message = decodeString(475, 18, '\u7f20').intern() + lce.getMessage() + decodeString(493, 34, '\0').intern();
                try {
                    ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                sendEndOutcome();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds an outcome whose parameter set has status END_APPLICATION and nothing else set here,
     * passes two messages on, then ends the session through finishOutcome so the observer receives
     * it.
     */
    private void sendEndOutcome() {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            ReaderOutcome outcome = new ReaderOutcome();

            OutcomeParameterSet paramSet = new OutcomeParameterSet();
            paramSet.setStatus(OutcomeParameterSet.Status.END_APPLICATION);
            outcome.setOutcomeParameterSet(paramSet);
            String endMessage = decodeString(431, 33, '\0').intern();
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{endMessage});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            String outcomeMessage = decodeString(464, 11, '\u503e').intern() + outcome.toString();
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{outcomeMessage});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }

            finishOutcome(outcome);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Handles a data-exchange signal whose TLVs carry DATA_TO_SEND with values to store and
     * DATA_NEEDED with tags to return; any other tag is only reported. Without a script provider
     * the requested values come from the kernel and the proceed flag follows tagsSent; with one,
     * buildResponse lets the provider shape the answer. Either way readTlvs appends the control
     * tags and the resulting list goes to detListener.
     */
    @Override
    public final void dekSignal(ByteArrayWrapper wrapper, DETListener detListener) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            ArrayList<BerTlv> rawTlvs;
            try {
                // A parse failure is reported with the raw hex and handled as a signal with no
                // TLVs, so detListener still receives a response.
                rawTlvs = TLVUtility.parseTlv(wrapper.getBytes(), ContentType.TLV, decodeString(527, 1, '\0').intern());
            } catch (LibraryUncheckedException lce) {
                String parseMessage = decodeString(528, 49, '\0').intern() + lce.getMessage();
                try {
                    ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{parseMessage});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                String contentMessage = decodeString(577, 13, '\0').intern() + wrapper.toHexString();
                try {
                    ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{contentMessage});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                rawTlvs = new ArrayList<>();
            }

            ArrayList<BerTlv> dataToSend = new ArrayList<>();
            ArrayList<BerTlv> dataNeeded = new ArrayList<>();

            for (BerTlv rawTlv : rawTlvs) {
                if (rawTlv.getNTag() == TagCode.DATA_TO_SEND.getNTag()) {
                    // A repeated DATA_TO_SEND replaces dataToSend with the later block, though
                    // every block's TLVs stay in pendingTlvs.
                    dataToSend = parseAndStore(rawTlv.getRawBytes());
                } else if (rawTlv.getNTag() != TagCode.DATA_NEEDED.getNTag()) {
                    String hexData = ByteUtility.byteArrayToHexString(rawTlv.toByteArray());
                    String message = decodeString(590, 29, '\0').intern() + hexData;
                    try {
                        ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                    } catch (Throwable cause) {
                        Throwable throwable = cause.getCause();
                        if (throwable != null) { throw throwable; } else { throw cause; }
                    }
                } else {
                    // A repeated DATA_NEEDED likewise replaces the earlier request.
                    dataNeeded = parseAndFilter(rawTlv.getRawBytes());
                }
            }

            ByteArrayOutputStream response;
            if (this.config.getScriptProvider() == null) {
                // Worked values: 17 (0x11) before sendTagSet has run in this session, 0 after it.
                byte[] proceedFlag = {(byte) (tagsSent ? 0 : 17)};
                try {
                    ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{TagCode.PROCEED_FLAG.getTag(), false, proceedFlag, true});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                // No TAGS_TO_WRITE or TAGS_TO_READ values are written on this path, so readTlvs
                // sends whatever the kernel still holds for them.
                response = serializeTlvs(cloneWithValues(dataNeeded));
            } else {
                response = buildResponse(dataToSend, dataNeeded);
            }
            // The listener is called on the thread that delivered this DEK signal.
            detListener.detSignal(readTlvs(response));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Closes the session and delivers the outcome. Flags are reset and pendingTlvs moved into the
     * outcome's discretionary data before the observer is called, so the observer sees
     * sessionActive already false and an outcome holding every TLV received during the session.
     */
    @Override
    public final void finishOutcome(ReaderOutcome outcome) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            sessionActive = false;
            tagsSent = false;
            DiscretionaryData discretionaryData = outcome.getDiscretionaryData();

            // pendingTlvs is null before the first initialize or prepare, hence the check;
            // clearing it afterwards keeps these TLVs out of the next outcome.
            if (pendingTlvs != null && !pendingTlvs.isEmpty()) {
                for (BerTlv tlv : pendingTlvs) {
                    discretionaryData.addContent(tlv);
                }
                pendingTlvs.clear();
            }

            Object executorOwner;
            try {
                executorOwner = ((Class) DexLoader.invokeObjectMethod(740, '\u644a', 37)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }

            ThreadPoolExecutor outcomeExecutor;
            try {
                outcomeExecutor = (ThreadPoolExecutor) ((Class) DexLoader.invokeObjectMethod(740, '\u644a', 37)).getMethod("", null).invoke(executorOwner, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            // shutdownNow interrupts running tasks and returns queued ones without running them,
            // before the observer is notified.
            outcomeExecutor.shutdownNow();
            // A further static no-argument call on the same resolved class follows the shutdown.
            try {
                ((Class) DexLoader.invokeObjectMethod(740, '\u644a', 37)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            // Called on whichever thread invoked finishOutcome.
            config.getOutcomeObserver().transactionOutcome(outcome);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Applies a reader profile to the kernel. With reloadDictionary the kernel first gets a fresh
     * issuer tag dictionary and the configuration TLVs are pushed again; then each entry of the
     * profile's tag map, keyed by tag name, is written when the kernel resolves the name and
     * reported otherwise. A null or empty map writes nothing and reports the profile name.
     */
    final void sendResponseData(ReaderProfile profile, boolean reloadDictionary) {
        try {
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", null).invoke(null, null);
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
            if (reloadDictionary) {
                HashMap<Integer, Tag> tagDictionary = TagDictionary.getInstance().getIssuerTags();
                // The same dictionary and true flag the constructor passes, without the interface
                // type.
                try {
                    ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", HashMap.class, boolean.class).invoke(kernel, new Object[]{tagDictionary, true});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
                // Re-pushes configuration TLVs after the dictionary change, before any profile
                // value is written.
                sendTags();
            }

            HashMap tagMap = profile.getTagMap();
            if (tagMap != null && !tagMap.isEmpty()) {
                // HashMap key order, so names are applied in no fixed order.
                Iterator tagNames = tagMap.keySet().iterator();
                while (tagNames.hasNext()) {
                    String tagName = (String) tagNames.next();
                    Object tag;
                    try {
                        // The name lookup's result is passed on as the tag argument of the write,
                        // which takes a byte array.
                        tag = ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", String.class).invoke(kernel, new Object[]{tagName});
                    } catch (Throwable cause) {
                        Throwable throwable = cause.getCause();
                        if (throwable != null) { throw throwable; } else { throw cause; }
                    }
                    // Map values must be byte arrays; they are written with both flags true.
                    if (tag != null) {
                        try {
                            ((Class) DexLoader.invokeObjectMethod(592, '\u1dcf', 37)).getMethod("", byte[].class, boolean.class, byte[].class, boolean.class).invoke(kernel, new Object[]{tag, true, (byte[]) tagMap.get(tagName), true});
                        } catch (Throwable cause) {
                            Throwable throwable = cause.getCause();
                            if (throwable != null) { throw throwable; } else { throw cause; }
                        }
                    } else {
                        String message = decodeString(71, 17, '\u6a17').intern() + tagName + decodeString(88, 36, '\u2560').intern();
                        try {
                            ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                        } catch (Throwable cause) {
                            Throwable throwable = cause.getCause();
                            if (throwable != null) { throw throwable; } else { throw cause; }
                        }
                    }
                }
            } else {
                String message = decodeString(28, 43, '\ud8d0').intern() + profile.getName();
                try {
                    ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{message});
                } catch (Throwable cause) {
                    Throwable throwable = cause.getCause();
                    if (throwable != null) { throw throwable; } else { throw cause; }
                }
            }

            String doneMessage = decodeString(124, 36, '\ua2ec').intern();
            try {
                ((Class) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, new Object[]{doneMessage});
            } catch (Throwable cause) {
                Throwable throwable = cause.getCause();
                if (throwable != null) { throw throwable; } else { throw cause; }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String toString() {
        // Thread's own format, which includes the thread name, priority and group.
        return super.toString();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is rethrown unchanged; T is inferred as
        // RuntimeException at each throw sneakyThrow site, so checked exceptions need no throws
        // clause. The method never returns, and its return type only lets callers write throw.
        throw (T) thrown;
    }
}
