/*
 * Builds a ProfileManager without running its constructor, fills its profile maps from JSON
 * strings, and checks how getReaderProfile resolves profiles. A Single profile with empty
 * transaction data is refused, while a Multi profile without any resolves. A profile with an empty
 * basedOn still resolves. Resolving a derived profile must not change the stored base it builds
 * on.
 */
package com.sylatix.terminalsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.reflect.TypeToken;
import com.sylatix.terminalsdk.iso8825.TlvList;
import com.sylatix.terminalsdk.objects.TransactionType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reader profiles as ProfileReader.json gives them, resolved by a manager whose files are
 * already read (their digests are hidden in this build).
 */
public class ProfileManagerTest {

    /**
     * JSON fragment that gives one transaction type, purchase, with no supported combinations; it
     * is spliced into the profiles below.
     */
    private static final String PURCHASE = "\"transactionData\": [{\"transactionType\": [\"TRANSACTION_TYPE_PURCHASE\"], "
            + "\"supportedCombinations\": []}]";

    private static ProfileManager manager(String readerProfiles) throws Exception {
        // UnsafeAllocator creates the object without running any constructor, so no profile files
        // are read and the fields are set directly.
        ProfileManager manager = UnsafeAllocator.INSTANCE.newInstance(ProfileManager.class);
        manager.readerProfiles = new Gson().fromJson(readerProfiles, new TypeToken<HashMap<String, ReaderProfile>>() { }.getType());
        manager.readerInitialiseProfiles = new HashMap<>();
        // The TLV list that the profiles' initReaderData value INIT refers to.
        manager.readerInitialiseProfiles.put("INIT", new TlvList("INIT", new ArrayList<>()));
        return manager;
    }

    @Test
    public void profilesWithAnEmptyBasedOnResolveAndSingleOnesNeedTransactionData() throws Exception {
        ProfileManager manager = manager("{"
                + "\"SINGLE\": {\"name\": \"SINGLE\", \"type\": \"Single\", \"basedOn\": \"\", \"initReaderData\": \"INIT\", " + PURCHASE + "},"
                + "\"MULTI\": {\"name\": \"MULTI\", \"type\": \"Multi\", \"basedOn\": \"\"},"
                + "\"EMPTY\": {\"name\": \"EMPTY\", \"type\": \"Single\", \"initReaderData\": \"INIT\", \"transactionData\": []}}");

        ReaderProfile single = manager.getReaderProfile("SINGLE");
        assertNotNull(single.getTransactionConfig(TransactionType.TRANSACTION_TYPE_PURCHASE));
        assertNotNull(single.getTlvList());
        assertEquals("MULTI", manager.getReaderProfile("MULTI").getName());
        // EMPTY is Single with an empty transactionData array, and resolving it throws.
        assertThrows(RuntimeException.class, () -> manager.getReaderProfile("EMPTY"));
    }

    @Test
    public void derivedProfileLeavesItsBaseAsStored() throws Exception {
        ProfileManager manager = manager("{"
                + "\"BASE\": {\"name\": \"BASE\", \"type\": \"Single\", \"initReaderData\": \"INIT\", " + PURCHASE + "},"
                + "\"DERIVED\": {\"name\": \"DERIVED\", \"type\": \"Single\", \"basedOn\": \"BASE\", " + PURCHASE + "}}");

        ReaderProfile derived = manager.getReaderProfile("DERIVED");
        assertEquals("DERIVED", derived.getName());
        assertNotNull(derived.getTransactionConfig(TransactionType.TRANSACTION_TYPE_PURCHASE));
        assertEquals("BASE", manager.getReaderProfile("BASE").getName());
        // Checked again after BASE is resolved, so resolving the base must not rename the derived
        // profile already returned.
        assertEquals("DERIVED", derived.getName());
    }
}
