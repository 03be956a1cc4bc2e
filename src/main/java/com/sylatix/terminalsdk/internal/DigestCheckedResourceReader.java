/*
 * Base class for reading a bundled resource while computing a digest over its bytes, then
 * comparing that digest with the expected hash held in the library manifest. Subclasses call
 * openReader, read the resource through the returned reader, then call verifyDigest for the same
 * resource. The digest stream is shared state, so only one resource can be checked at a time.
 */
package com.sylatix.terminalsdk.internal;

import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.listeners.ResourceProvider;
import com.sylatix.terminalsdk.utility.ByteArrayWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class DigestCheckedResourceReader {
	private static long decodeKey = -8972446474055207403L;
	private static char[] encodedChars = {};
	private ResourceProvider resourceProvider;
	/**
	 * Set by openReader and read by verifyDigest; it is null until the first openReader call.
	 */
	private DigestInputStream digestStream;

	protected DigestCheckedResourceReader(ResourceProvider resourceProvider) {
		this.resourceProvider = resourceProvider;
	}

	// Decodes a string stored in encodedChars
	private static String decode(int offset, int length, char mask) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
		}
		return new String(chars);
	}

    protected final boolean hasValidHashLength(ResourceNames resource) {
		ByteArrayWrapper correctHash = LibraryConfiguration.manifest.getHash(resource);
    	// Checks only that the manifest hash is 20 bytes long, not its content.
    	return correctHash.length() == 20;
    }
	
	protected final BufferedReader openReader(ResourceNames resource) throws LibraryCheckedException {
		BufferedReader reader;
		
		try {
			// The digest updates as bytes pass through, including bytes that BufferedReader reads
			// ahead, so it covers only what was actually read.
			digestStream = new DigestInputStream(resourceProvider.getResource(resource.getFileName()), MessageDigest.getInstance(decode(0, 5, '\ucb22').intern()));
		} catch (NoSuchAlgorithmException e) {
			throw new LibraryCheckedException(ExceptionCode.XCE14);
		}

		// The digest is taken over raw bytes before character decoding, so the charset does not
		// affect the check.
		reader = new BufferedReader(new InputStreamReader(digestStream));

		return reader;
	}

	protected final void verifyDigest(ResourceNames resource) throws LibraryCheckedException {
		ByteArrayWrapper correctHash = LibraryConfiguration.manifest.getHash(resource);
		// digest() resets the MessageDigest, so a second call without further reading would
		// compare the digest of no data.
		byte[] actualHashByteArr = digestStream.getMessageDigest().digest();
		ByteArrayWrapper actualHash = new ByteArrayWrapper(actualHashByteArr);

		// Hex strings are compared case-insensitively; a mismatch raises XCE24.
		if (!correctHash.toHexString().equalsIgnoreCase(actualHash.toHexString())) {
			throw new LibraryCheckedException(ExceptionCode.XCE24);
		}
	}

	@Override
	public final String toString() {
		return super.toString();
	}

}
