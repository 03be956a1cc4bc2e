/*
 * Parses the revocation list resource with Gson, checks its digest, then indexes each list by RID
 * into one static instance that getInstance() returns. Parse failures are logged and mapped to
 * checked exception codes. isCertificateRevoked() cuts the RID to 10 characters and reports false
 * for an RID that has no list.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.listeners.ResourceProvider;

import java.util.HashMap;

/**
 * Unmarshalling interface for the Revocation List model data object
 */
public final class RevocationListModule extends DigestCheckedResourceReader {

	class RevocationListHolder {
		private CertificateRevocationList[] CERTIFICATION_REVOCATION_LIST_K;
	}

	/**
	 * Keyed by RID; if two lists share an RID, the later one replaces the earlier.
	 */
	private HashMap<String, CertificateRevocationList> revocationLists = new HashMap<String, CertificateRevocationList>();

	/**
	 * Set only by initialize(); it stays null if the constructor throws, so initialize can be
	 * called again.
	 */
	private static RevocationListModule instance;

	private RevocationListModule(ResourceProvider provider)
			throws LibraryCheckedException {
		super(provider);
		RevocationListModule.RevocationListHolder db;

		try {
			Gson g = new Gson();
			db = g.fromJson(openReader(ResourceNames.REVOCATION_LIST),
					RevocationListHolder.class);

		} catch (JsonIOException e) {
			String error = e.getMessage();
			logError(error);
			throw new LibraryCheckedException(ExceptionCode.X0132);
		} catch (JsonSyntaxException e) {
			String error = e.getMessage();
			logError(error);
			throw new LibraryCheckedException(ExceptionCode.X0133);
		} catch (NullPointerException e) {
			// A NullPointerException raised while opening or parsing is mapped to its own code.
			String error = e.getMessage();
			logError(error);
			throw new LibraryCheckedException(ExceptionCode.X6F52);
		}

		verifyDigest(ResourceNames.REVOCATION_LIST);

		// The digest check runs before any list is indexed.
		loadLists(db.CERTIFICATION_REVOCATION_LIST_K);
	}

	public final static RevocationListModule getInstance() {
		if (null != instance) {
			return instance;
		}
		String error = "Revocation List Module is not initialised";
		logError(error);
		// Unchecked, so callers need not declare it.
		throw new LibraryUncheckedException(ExceptionCode.X0120);
	}

	public final static void initialize(ResourceProvider provider)
			throws LibraryCheckedException {
		// The first successful call wins, and later calls with another provider are ignored.
		if (null == instance) {
			instance = new RevocationListModule(provider);
		}
	}

	private final void loadLists(CertificateRevocationList[] lists) {

		for (CertificateRevocationList list : lists) {
			// pre-build the internal indexes
			list.buildIndex();
			revocationLists.put(list.getRid(), list);
		}
	}

	public final boolean isCertificateRevoked(String rid, String index,
			String serialNumber) {

		if (rid.length() > 10) {
			// E.g. "A0000000031010" becomes "A000000003".
			rid = rid.substring(0, 10);
		}

		CertificateRevocationList list = revocationLists.get(rid);

		if (null == list) {
			// An RID with no loaded list counts as not revoked.
			return false;
		}

		return list.isRevoked(index, serialNumber);
	}

	/**
	 * Passes the message to the error log, which is resolved at runtime
	 */
	private static void logError(String message) {
		// Any failure, including one from the reflective call, is rethrown undeclared, unwrapped
		// to its cause when it has one.
		try {
			((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("d", String.class).invoke(null, message);
		} catch (Throwable t) {
			Throwable cause = t.getCause();
			throw sneakyThrow(cause != null ? cause : t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The generic cast lets a checked throwable escape without a throws clause, and the return
		// type lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}
}
