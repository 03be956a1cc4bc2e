/*
 * Collects the providers and callbacks that a host application registers through chained with*
 * calls, checks that the required ones are present, and then starts the library. initializeLibrary
 * needs at least one card communication provider, a transaction observer and a resource provider.
 * It loads profile, tag, certificate, revocation, exception-file and additional-info data from
 * that resource provider, creates the TransactionThread session and returns a TransactionFacade
 * over it. Profile and contact-behaviour changes need that session and are refused while the
 * reader is busy. The parsed manifest is kept in a static field, so every instance shares it.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sylatix.terminalsdk.ConfigurationInterface;
import com.sylatix.terminalsdk.TransactionInterface;
import com.sylatix.terminalsdk.exception.ConfigurationException;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.exception.ReaderBusyException;
import com.sylatix.terminalsdk.iso8825.BerTlv;
import com.sylatix.terminalsdk.iso8825.TlvList;
import com.sylatix.terminalsdk.listeners.CardCommunicationProvider;
import com.sylatix.terminalsdk.listeners.CardholderConfirmationProvider;
import com.sylatix.terminalsdk.listeners.DEKListener;
import com.sylatix.terminalsdk.listeners.DisplayProvider;
import com.sylatix.terminalsdk.listeners.ResourceProvider;
import com.sylatix.terminalsdk.listeners.ScriptProvider;
import com.sylatix.terminalsdk.listeners.TransactionOutcomeObserver;
import com.sylatix.terminalsdk.listeners.TransactionProcessLogger;
import com.sylatix.terminalsdk.listeners.VerificationMethodProvider;
import com.sylatix.terminalsdk.objects.ContactBehavior;
import com.sylatix.terminalsdk.objects.ContentType;
import com.sylatix.terminalsdk.utility.TLVUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation of the configuration interface
 */
public final class LibraryConfiguration implements ConfigurationInterface {

    /**
     * Manifest read from the resource provider
     */
    public static ConfigHashes manifest;

    /**
     * All the card communication providers, by description
     */
    private HashMap<String, CardCommunicationProvider> communicationProviders = new HashMap<String, CardCommunicationProvider>();

    /**
     * Provider of the library resources
     */
    private ResourceProvider resourceProvider;

    /**
     * Transaction outcome observer
     */
    private TransactionOutcomeObserver outcomeObserver;

    /**
     * Transaction profile that we are currently using
     */
    private ReaderProfile activeProfile;

    /**
     * Communication provider that we are currently using
     */
    private CardCommunicationProvider cardCommunication;

    /**
     * Contact behaviour object
     */
    private ContactBehavior contactBehavior;

    /**
     * Message displays manager
     */
    private DisplayProvider displayProvider;

    /**
     * Cardholder confirmation manager
     */
    private CardholderConfirmationProvider confirmationProvider;

    /**
     * Verification method confirmation manager
     */
    private VerificationMethodProvider verificationProvider;

    /**
     * Script provider manager
     */
    private ScriptProvider scriptProvider;

    /**
     * DEK Listener manager
     */
    private DEKListener dekListener;

    /**
     * Kernel Listener manager
     */
    private KernelListener context;

    /**
     * Data loaded from the resource provider during initialization
     */
    private CaptureConfig processor;

    /**
     * TLV list of the activated profile
     */
    private TlvList profileTlvs;

    /**
     * Current reader profile
     */
    private ReaderProfile selectedProfile;

    /**
     * Transaction session
     */
    private TransactionThread session;

    /**
     * Character table filled once by the static initializer and read only by decode.
     */
    private static char[] encodedChars;

    /**
     * Mixed, together with each character's index, into every character that decode produces.
     */
    private static long cipherKey = 8196676969062223014L;

    static {
        try {
            char[] chars = new char[1665];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1665);
            encodedChars = chars;
        } catch (Throwable e) {
            // Any failure while filling the table is rethrown unchanged through sneakyThrow, which
            // makes initialization of this class fail.
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds a string of length characters starting at offset in the table. Character i is the
     * table entry XORed with i times cipherKey and with key, then narrowed back to 16 bits, so at
     * index 0 only key changes the entry. Callers intern the result, so repeated calls with the
     * same arguments share one String instance.
     */
    private static String decode(int offset, int length, char key) {
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            result[index] = (char) (encodedChars[offset + index] ^ index * cipherKey ^ key);
        }
        return new String(result);
    }

    /**
     * Invokes a static method, resolved at runtime, with the given parameter
     * types and arguments, rethrowing the cause of any failure
     */
    private static void invokeResolvedMethod(Class<?>[] parameterTypes, Object[] arguments) {
        try {
            ((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", parameterTypes).invoke(null, arguments);
        } catch (Throwable e) {
            // Reflection wraps an exception thrown by the invoked method in an
            // InvocationTargetException. Unwrapping its cause lets callers see the original
            // exception, while a failure with no cause, such as a lookup error, is rethrown as it
            // is.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
    }

    /**
     * Hands the message to the runtime-resolved method as its single String argument, so any
     * exception that method throws reaches the caller of this one.
     */
    private static void logToCallingActivity(String message) {
        invokeResolvedMethod(new Class<?>[] {String.class}, new Object[] {message});
    }

    @Override
    public TransactionInterface initializeLibrary() throws ConfigurationException, LibraryCheckedException {
        // All three checks run before any module is loaded, so a missing provider fails fast and
        // this call initialises nothing.
        if (this.communicationProviders.size() == 0) {
            throw new ConfigurationException(decode(840, 82, (char) 0).intern());
        }
        if (this.outcomeObserver == null) {
            throw new ConfigurationException(decode(922, 93, (char) 0).intern());
        }
        if (this.resourceProvider == null) {
            throw new ConfigurationException(decode(1015, 88, (char) 0).intern());
        }
        // Every module below reads from the provider set by withResourceProvider. ProfileManager
        // is initialised first because selectProfile and selectActProfile later look profiles up
        // through its instance.
        ProfileManager.initialise(getResourceProvider());
        TagDictionary.initialize(getResourceProvider());
        CertificationAuthorityModule.initialize(getResourceProvider());
        RevocationListModule.initialize(getResourceProvider());
        ExceptionFileModule.initialise(getResourceProvider());
        this.processor = AdditionalInfoModule.load(getResourceProvider());
        // The session must exist before the profile selection below, because selectProfile and
        // selectActProfile throw X0120 while it is null.
        session = new TransactionThread(this);
        // Runs after the session is created and fills in a display and a contact behaviour only
        // where the host supplied none.
        initDefaults();
        try {
            // The provider check above guarantees that withCardCommunication has set
            // cardCommunication, which refreshProfile inside selectProfile relies on.
            this.selectProfile(decode(1103, 10, (char) 46307).intern());
            this.selectActProfile(decode(1113, 14, (char) 0).intern());
        } catch (ReaderBusyException e) {
            // Ignored during library initialization, only logged
            logToCallingActivity(decode(1127, 66, (char) 4563).intern());
        }
        // The facade wraps the same session that this configuration sends profile data and TLVs
        // to.
        return new TransactionFacade(session);
    }

    /**
     * Initialize the default values of private members
     */
    private void initDefaults() {
        // The null checks keep a display set by withMessageDisplayProvider or a behaviour set by
        // updateContactBehaviour. The default display receives this configuration.
        if (this.displayProvider == null) {
            this.displayProvider = new DefaultDisplay(this);
        }
        if (contactBehavior == null) {
            contactBehavior = new ContactBehavior();
        }
    }

    /**
     * Selects the reader profile matching the current communication interface
     * 
     * @throws LibraryUncheckedException
     */
    private void refreshProfile() throws LibraryUncheckedException {
        // Acts only for active profiles of one particular type; for any other type,
        // selectedProfile keeps what selectProfile assigned. It needs activeProfile and
        // cardCommunication to be non-null.
        if (this.activeProfile.getType().equalsIgnoreCase(decode(1304, 5, (char) 0).intern())) {
            String requestedProfile;
            switch (this.cardCommunication.getInterfaceType()) {
            case CONTACT:
                requestedProfile = this.activeProfile.getContactProfile();
                break;
            case CONTACTLESS:
                requestedProfile = this.activeProfile.getContactlessMCProfile();
                break;
            case MAGSTRIPE:
                requestedProfile = this.activeProfile.getContactlessMSProfile();
                break;
            // Any other interface type falls back to an empty profile name.
            default:
                requestedProfile = "";
                break;
            }
            this.selectedProfile = ProfileManager.getInstance().getReaderProfile(requestedProfile);
            // Sent with false, whereas selectProfile sends the base profile with true.
            this.session.sendResponseData(this.selectedProfile, false);
        }
    }

    public final TlvList getTlvList() {
        // Terminal data is fetched from ProfileManager under a fixed name on every call, not taken
        // from profileTlvs.
        return ProfileManager.getInstance().getTerminalData(decode(1650, 15, (char) 18089).intern());
    }

    public final CardCommunicationProvider getCardCommunication() {
        return cardCommunication;
    }

    public final ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public final TransactionOutcomeObserver getOutcomeObserver() {
        return outcomeObserver;
    }

    public final DisplayProvider getDisplayProvider() {
        return displayProvider;
    }

    @Override
    public final ConfigurationInterface withVerificationMethodProvider(VerificationMethodProvider verificationProvider) {
        // A null provider is only logged and ignored, which leaves any earlier provider in place.
        // The display, confirmation and script setters follow the same pattern.
        if (verificationProvider == null) {
            logToCallingActivity(decode(485, 78, (char) 32502).intern());
            return this;
        }
        this.verificationProvider = verificationProvider;
        invokeResolvedMethod(null, null);
        return this;
    }

    public final VerificationMethodProvider getVerificationProvider() {
        return verificationProvider;
    }

    @Override
    public final ConfigurationInterface withMessageDisplayProvider(DisplayProvider displayProvider) {
        if (displayProvider == null) {
            logToCallingActivity(decode(751, 89, (char) 0).intern());
            return this;
        }
        this.displayProvider = displayProvider;
        invokeResolvedMethod(null, null);
        return this;
    }

    public final DEKListener getDekListener() {
        return this.dekListener;
    }

    @Override
    public final ConfigurationInterface withResourceProvider(ResourceProvider resourceProvider) throws ConfigurationException {
        if (resourceProvider == null) {
            // The provider is stored before the manifest is read, so it stays set even when the
            // read below throws.
            throw new ConfigurationException(decode(147, 70, (char) 22520).intern());
        }
        this.resourceProvider = resourceProvider;
        // try-with-resources closes the reader, and with it the provider's stream, on both success
        // and failure.
        try (BufferedReader reader = openResource(ResourceNames.MANIFEST.getFileName())) {
            Gson gson = new Gson();
            // Gson maps the top-level MANIFEST key onto ManifestHolder. The static field is
            // replaced on every call, so the last resource provider configured wins for all
            // instances.
            manifest = gson.fromJson(reader, ManifestHolder.class).MANIFEST;
            if (manifest == null) {
                throw new ConfigurationException(decode(217, 35, (char) 25808).intern());
            }
        } catch (JsonSyntaxException | JsonIOException | IOException e) {
            // Parse and read errors become a ConfigurationException without their cause. A
            // ConfigurationException from openResource is not among the caught types and passes
            // through unchanged.
            throw new ConfigurationException(decode(252, 54, (char) 13705).intern());
        }
        return this;
    }

    @Override
    public final ConfigurationInterface withTransactionObserver(TransactionOutcomeObserver outcomeObserver) throws ConfigurationException {
        if (outcomeObserver == null) {
            throw new ConfigurationException(decode(80, 67, (char) 0).intern());
        }
        this.outcomeObserver = outcomeObserver;
        return this;
    }

    @Override
    public final ConfigurationInterface withCardholderApplicationConfirmation(final CardholderConfirmationProvider provider) {
        if (provider == null) {
            logToCallingActivity(decode(644, 107, (char) 7249).intern());
            return this;
        }
        this.confirmationProvider = provider;
        invokeResolvedMethod(null, null);
        return this;
    }

    public final CardholderConfirmationProvider getConfirmationProvider() {
        return confirmationProvider;
    }

    public final ReaderProfile getSelectedProfile() {
        return selectedProfile;
    }

    @Override
    public final ConfigurationInterface withScriptProvider(ScriptProvider scriptProvider) {
        if (scriptProvider == null) {
            logToCallingActivity(decode(563, 81, (char) 0).intern());
            return this;
        }
        this.scriptProvider = scriptProvider;
        invokeResolvedMethod(null, null);
        return this;
    }

    /**
     * Gets the script provider set on the library configuration
     * 
     * @return the script provider
     */
    public final ScriptProvider getScriptProvider() {
        return this.scriptProvider;
    }

    public final ContactBehavior getContactBehavior() {
        return contactBehavior;
    }

    @Override
    public final ConfigurationInterface withDekListner(DEKListener dekListener) {
        // Unlike the other optional providers, a null listener is accepted here and clears any
        // earlier one.
        this.dekListener = dekListener;
        return this;
    }

    @Override
    public final void update(BerTlv... tlvs) throws ConfigurationException {
        try {
            // Entries are checked one by one: only tag 0xFF8111 is acted on, 0xDF8371 is skipped
            // silently, and any other tag is logged and skipped.
            for (int i = 0; i < tlvs.length; ++i) {
                BerTlv tlv = tlvs[i];
                if (tlv.getNTag() != 0xFF8111) {
                    if (tlv.getNTag() != 0xDF8371) {
                        logToCallingActivity(decode(1519, 19, (char) 0).intern() + tlv.getTagObject().toString()
                                + decode(1538, 36, (char) 0).intern());
                    }
                    continue;
                }
                // The value bytes of an 0xFF8111 entry are parsed as a nested TLV list and handed
                // to the session at once, so entries handled before a later failure stay applied.
                ArrayList<BerTlv> parsed = TLVUtility.parseTlv(tlv.getBytes(),
                        ContentType.TLV, decode(1461, 1, (char) 0).intern());
                this.session.sendTlvs(parsed);
                logToCallingActivity(decode(1462, 57, (char) 25904).intern());
            }
        } catch (Exception e) {
            // Any failure ends the loop and is reported as a ConfigurationException that carries
            // the original message. This includes a null array or a call made before
            // initializeLibrary has created the session.
            throw new ConfigurationException(decode(1574, 33, (char) 0).intern() + e.getMessage());
        }
    }

    public final TlvList getProfileTlvs() {
        return this.profileTlvs;
    }

    @Override
    public final ConfigurationInterface withCardCommunication(
            CardCommunicationProvider... cardCommunicationProviders)
            throws ConfigurationException {
        invokeResolvedMethod(null, null);
        if (cardCommunicationProviders == null || cardCommunicationProviders.length == 0) {
            throw new ConfigurationException(decode(0, 80, (char) 50551).intern());
        }
        // The first provider becomes the current interface before the loop validates the rest. A
        // null at a later index therefore throws with this field already replaced and the earlier
        // providers already registered.
        this.cardCommunication = cardCommunicationProviders[0];
        for (int index = 0, implementation_size = cardCommunicationProviders.length; index < implementation_size; index++) {
            CardCommunicationProvider availableInterface = cardCommunicationProviders[index];
            if (availableInterface == null) {
                throw new ConfigurationException(decode(0, 80, (char) 50551).intern());
            }
            // Providers are keyed by description: a repeated description replaces the earlier
            // entry, and providers from earlier calls stay registered.
            this.communicationProviders.put(availableInterface.getDescription(), availableInterface);
        }
        return this;
    }

    @Override
    public final boolean setInterface(String description) throws ConfigurationException {
        // Check to see if the interface is available
        if (this.communicationProviders.containsKey(description)) {
            logToCallingActivity(decode(1193, 37, (char) 3210).intern() + description);
            // Re-running refreshProfile makes the selected profile follow the new interface type.
            cardCommunication = communicationProviders.get(description);
            this.refreshProfile();
            return true;
        }
        // An unknown description always throws, so this method never returns false.
        throw new ConfigurationException(decode(1230, 25, (char) 0).intern() + description + decode(1255, 49, (char) 0).intern());
    }

    @Override
    public final void selectProfile(String profileName) throws ReaderBusyException {
        if (this.session == null) {
            // X0120 reports a call made before initializeLibrary has created the session.
            throw new LibraryUncheckedException(ExceptionCode.X0120);
        }
        // Do not allow configuration changes while the reader is busy
        if (this.session.isReaderBusy()) {
            throw new ReaderBusyException(decode(1309, 60, (char) 0).intern());
        }
        // Set the reader profile that should be used by default when a card is
        // selected
        this.activeProfile = ProfileManager.getInstance().getReaderProfile(profileName);
        // selectedProfile starts as the base profile, and refreshProfile may then replace it with
        // the interface-specific one.
        this.selectedProfile = this.activeProfile;
        this.session.sendResponseData(this.activeProfile, true);
        this.refreshProfile();
        logToCallingActivity(decode(1369, 41, (char) 62732).intern() + profileName);
    }

    @Override
    public final void selectActProfile(String profileName) throws ReaderBusyException, LibraryUncheckedException {
        if (this.session == null) {
            throw new LibraryUncheckedException(ExceptionCode.X0120);
        }
        // Do not allow configuration changes while the reader is busy
        if (this.session.isReaderBusy()) {
            throw new ReaderBusyException(decode(1309, 60, (char) 0).intern());
        }
        // Only stores the activated profile's TLVs; unlike selectProfile, nothing is sent to the
        // session here.
        this.profileTlvs = ProfileManager.getInstance().getActivateProfile(profileName);
        logToCallingActivity(decode(1607, 43, (char) 0).intern() + profileName);
    }

    @Override
    public final String toString() {
        return super.toString();
    }

    @Override
    public final ConfigurationInterface withLogger(TransactionProcessLogger logger) {
        if (logger != null) {
            // The logger is passed to the runtime-resolved method, while a null logger is only
            // logged.
            invokeResolvedMethod(new Class<?>[] {TransactionProcessLogger.class}, new Object[] {logger});
            logToCallingActivity(decode(439, 46, (char) 0).intern());
            return this;
        } else {
            logToCallingActivity(decode(348, 91, (char) 0).intern());
            return this;
        }
    }

    @Override
    public void updateContactBehaviour(ContactBehavior contactBehaviour) throws ReaderBusyException, LibraryCheckedException {
        if (this.session == null) {
            throw new LibraryUncheckedException(ExceptionCode.X0120);
        }
        if (this.session.isReaderBusy()) {
            throw new ReaderBusyException(decode(1309, 60, (char) 0).intern());
        }
        // This null check comes after the session and busy checks, so those errors take
        // precedence. On null, the current behaviour is kept and a checked exception is thrown.
        if (contactBehaviour != null) {
            this.contactBehavior = contactBehaviour;
        } else {
            logToCallingActivity(decode(1410, 51, (char) 0).intern());
            throw new LibraryCheckedException(ExceptionCode.X6F42);
        }
    }

    public final KernelListener getContext() {
        return this.context;
    }

    /**
     * Sets the kernel listener, only if none has been set yet
     */
    protected final void setContext(KernelListener kernelContext) {
        // The first non-null listener wins and later calls are ignored. Passing null while none is
        // set leaves the field unset.
        if (this.context == null) {
            this.context = kernelContext;
        }
    }

    public final CaptureConfig getProcessor() {
        return this.processor;
    }

    /**
     * Holder used to read the manifest with Gson.
     */
    class ManifestHolder {
        /**
         * The field name must match the JSON key exactly, because Gson maps fields by name by
         * default.
         */
        ConfigHashes MANIFEST;
    }

    /**
     * Opens a resource through a digest stream
     */
    private BufferedReader openResource(String name) throws ConfigurationException {
        DigestInputStream stream;
        try {
            // The digest stream updates its MessageDigest with each byte as the reader consumes
            // the resource.
            stream = new DigestInputStream(
                    resourceProvider.getResource(name), MessageDigest.getInstance(decode(306, 5, (char) 36100).intern()));
        } catch (NoSuchAlgorithmException e) {
            // The missing-algorithm cause is dropped, and only a fixed message is reported.
            throw new ConfigurationException(decode(311, 37, (char) 0).intern());
        }
        // InputStreamReader without a charset argument decodes with the platform default charset.
        return new BufferedReader(new InputStreamReader(stream));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable, checked or not, is thrown
        // without being declared. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e), so the compiler sees the path end.
        throw (T) thrown;
    }
}
