/*
 * Keeps one shared list of PAN entries read from the exception file resource and answers whether a
 * PAN and sequence number are on it. initialise builds the single instance: the constructor parses
 * the JSON into PanEntry records, turns each into one PAN-plus-sequence text through buildEntries,
 * then verifies the resource digest. getInstance returns that instance and throws until initialise
 * has succeeded, and isListed scans the built list.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.listeners.ResourceProvider;
import com.sylatix.terminalsdk.utility.ByteArrayWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ExceptionFileModule extends DigestCheckedResourceReader {

	/**
	 * Assigned only after a constructor call completes, so a failed initialise leaves it null and
	 * can be tried again.
	 */
	static ExceptionFileModule instance;
	
	private List<ByteArrayWrapper> entries;
	
	private ExceptionFileModule(ResourceProvider theResourceProvider) throws LibraryCheckedException {
		
		super( theResourceProvider );
		
		entries = new ArrayList<ByteArrayWrapper>();
		
		try (BufferedReader reader = openReader(ResourceNames.EXCEPTION_FILE)) {
			// Entries are built before the digest is checked. JSON read errors, and a failure to
			// close the file, map to X0132 and syntax errors map to X0133. Other exceptions
			// propagate unmapped.
			ExceptionFileConfig config = new Gson().fromJson(reader,
					ExceptionFileModule.ExceptionFileConfig.class);

			buildEntries(config.EXCEPTION_FILE);

			verifyDigest(ResourceNames.EXCEPTION_FILE);

		} catch (JsonIOException | IOException e) {
			log("d", e.getMessage());
			throw new LibraryCheckedException(ExceptionCode.X0132);
		} catch (JsonSyntaxException e) {
			log("d", e.getMessage());
			throw new LibraryCheckedException(ExceptionCode.X0133);
		}
		
	}

	public final static ExceptionFileModule getInstance()
			throws LibraryCheckedException {
		if (instance != null) {
			return instance;
		}

		log("d", "Exception File Module is not initialised");
		throw new LibraryCheckedException(ExceptionCode.XCA00);
	}

	/**
	 * One buffer is reused and emptied after each record, so pan "12345" with psn "1" is stored as
	 * "12345F01". Duplicate records are kept twice.
	 */
	private final void buildEntries(PanEntry[] panEntries) {
		
		StringBuffer entryConstructor = new StringBuffer();
		
		for( PanEntry aPanEntry : panEntries ) {
			
			entryConstructor.append(aPanEntry.getPan());
			entryConstructor.append(aPanEntry.getPanSeqNumber());
			
			this.entries.add(new ByteArrayWrapper(entryConstructor.toString()));
				
			entryConstructor.delete(0, entryConstructor.length());

		}
	}

	/**
	 * Later calls keep the first instance and ignore their provider.
	 */
	public final static void initialise(ResourceProvider theResourceProvider)
			throws LibraryCheckedException {

		if (instance == null) {
			instance = new ExceptionFileModule(theResourceProvider);
		}
	}

	/**
	 * The probe is the PAN bytes, with the sequence number appended when one is given, matched by
	 * ByteArrayWrapper equality in a linear scan of the list.
	 */
	public final boolean isListed( byte[] pan, byte[] panSeqNumber) {

		ByteArrayWrapper entry = new ByteArrayWrapper(pan);
		
		if ( panSeqNumber != null ) {
			entry.append(panSeqNumber);
		}

		return this.entries.contains(entry);

	}

	// Resolves the logger class at run time and invokes its static method of the given name;
	// anything the logger throws is passed on unchanged.
	private static void log(String method, String message) {
		try {
			((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod(method, String.class)
					.invoke(null, new Object[] { message });
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw sneakyThrow(cause);
			}
			throw sneakyThrow(e);
		}
	}

	/**
	 * The cast to T is erased, so a checked Throwable leaves without a throws clause; the
	 * RuntimeException return type only lets callers write throw sneakyThrow(x).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	final class ExceptionFileConfig {

		private PanEntry[] EXCEPTION_FILE;

	}

}
