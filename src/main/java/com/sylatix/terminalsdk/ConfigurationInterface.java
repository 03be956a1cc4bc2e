/*
 * Declares the library's setup steps as chained calls: each with-method returns the interface so
 * that providers and listeners can be set in one expression ending in initializeLibrary, which
 * gives the TransactionInterface used for payments. Further methods change the data, interface,
 * profile or contact behaviour of an already set-up library. Several calls declare checked
 * exceptions, ReaderBusyException among them for profile and behaviour changes.
 */
package com.sylatix.terminalsdk;

import com.sylatix.terminalsdk.exception.ConfigurationException;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.exception.ReaderBusyException;
import com.sylatix.terminalsdk.iso8825.BerTlv;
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

/**
 * Sets the library up: its providers and listeners, then initializeLibrary.
 */
public interface ConfigurationInterface {

    /**
     * The call that ends the chain; it may fail with a configuration or checked library exception.
     */
    TransactionInterface initializeLibrary() throws ConfigurationException, LibraryCheckedException;

    ConfigurationInterface withResourceProvider(ResourceProvider resourceProvider) throws ConfigurationException;

    /**
     * Takes any number of providers as varargs.
     */
    ConfigurationInterface withCardCommunication(CardCommunicationProvider... cardCommunicationProviders)
            throws ConfigurationException;

    /**
     * The resource, card, and observer setters may throw ConfigurationException; the other
     * with-methods declare no checked exception.
     */
    ConfigurationInterface withTransactionObserver(TransactionOutcomeObserver outcomeObserver) throws ConfigurationException;

    ConfigurationInterface withMessageDisplayProvider(DisplayProvider displayProvider);

    ConfigurationInterface withCardholderApplicationConfirmation(CardholderConfirmationProvider provider);

    ConfigurationInterface withVerificationMethodProvider(VerificationMethodProvider provider);

    ConfigurationInterface withScriptProvider(ScriptProvider scriptProvider);

    ConfigurationInterface withDekListner(DEKListener dekListener);

    ConfigurationInterface withLogger(TransactionProcessLogger logger);

    /**
     * Takes BER-TLV objects as varargs.
     */
    void update(BerTlv... tlvs) throws ConfigurationException;

    /**
     * Chooses a card interface by its description text and reports the result as a boolean.
     */
    boolean setInterface(String description) throws ConfigurationException;

    /**
     * Profile and contact behaviour changes may throw ReaderBusyException.
     */
    void selectProfile(String profileName) throws ReaderBusyException;

    void selectActProfile(String profileName) throws ReaderBusyException, LibraryUncheckedException;

    void updateContactBehaviour(ContactBehavior contactBehaviour) throws ReaderBusyException, LibraryCheckedException;
}
