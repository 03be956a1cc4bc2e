package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.utility.ByteUtility;

import java.util.Arrays;

/**
 * An RID can have multiple capks associated with it
 */
public final class CaPublicKey {

	@SerializedName("CA_Hash_Algorithm_Indicator")
	private String mHashAlgorithm;
	@SerializedName("CA_Public_Key_Algorithm_Indicator")
	private String mPublicKeyAlgorithm;
	@SerializedName("CA_Public_Key_Index")
	private String mPublicKeyIndex;
	@SerializedName("CA_Public_Key_Modulus")
	private String mModulus;
	@SerializedName("CA_Public_Key_Checksum")
	private String mChecksum;
	@SerializedName("CA_Public_Key_Exponent")
	private String mExponent;

	/**
	 * Gets the modulus of CA Public key
	 * 
	 * @return Hex Binary rendition of the modulus
	 * @throws LibraryCheckedException
	 *             when there is a format error in the stored CAP key
	 */
	public final byte[] getModulus() throws LibraryCheckedException {
		// Non-hex characters come up as LibraryUncheckedException and map to XCA02. Any other
		// exception maps to XCA03. Both paths log the key index first.
		try {
			return ByteUtility.hexStringToByteArray(mModulus);
		} catch (LibraryUncheckedException e) {
			String error = "Non Hex character in CA Public Key Modulus for index " + mPublicKeyIndex;
			logError(error);
			throw new LibraryCheckedException(ExceptionCode.XCA02);
		} catch (Exception e) {
			String error = "Invalid CA Public Key Modulus for index " + mPublicKeyIndex;
			logError(error);
			throw new LibraryCheckedException(ExceptionCode.XCA03);
		}
	}

	/**
	 * Verifies the checksum for this cap key
	 * 
	 * @param rid
	 *            the RID the key is associated with
	 * @throws LibraryCheckedException
	 *             when the key data is malformed or the checksum does not
	 *             match
	 */
	final void verifyChecksum(String rid) throws LibraryCheckedException {

		// The checked input is the hex concatenation of RID, key index, modulus and exponent,
		// decoded to bytes, hashed and compared with mChecksum.
		try {

			// Set up the data that we need and string concat them
			StringBuffer inputBuf = new StringBuffer();
			// The append order is fixed. Reordering changes the hashed bytes, and every stored
			// checksum would then fail with XCA04.
			inputBuf.append(rid);
			inputBuf.append(mPublicKeyIndex);
			inputBuf.append(mModulus);
			inputBuf.append(mExponent);

			// The hash algorithm and the hashing engine are resolved at runtime
			Object algorithm = ((Class<?>) DexLoader.invokeObjectMethod(6912, '\u30cd', 40)).getField("d").get(null);
			Object hasher;
			try {
				hasher = ((Class<?>) DexLoader.invokeObjectMethod(6756, '\uf94c', 38))
						.getMethod("e", (Class<?>) DexLoader.invokeObjectMethod(6912, '\u30cd', 40))
						.invoke(null, algorithm);
			} catch (Throwable t) {
				// Reflection wraps the thrown exception, so the underlying cause is rethrown
				// unchanged when there is one.
				Throwable cause = t.getCause();
				throw sneakyThrow(cause != null ? cause : t);
			}

			byte[] digest;
			try {
				// Here digest holds the raw input bytes. The hash call below replaces it with the
				// hash result.
				digest = ByteUtility.hexStringToByteArray(inputBuf.toString());
			} catch (LibraryUncheckedException e) {
				throw new LibraryCheckedException(ExceptionCode.XCA02);
			} catch (Exception e) {
				String error = "Invalid CA Public Key Data for index " + mPublicKeyIndex;
				logError(error);
				throw new LibraryCheckedException(ExceptionCode.XCA03);
			}

			try {
				// The length passed is the hex length halved, two characters per byte. For
				// example, a 10-char RID, 2-char index, 2048-char modulus and 2-char exponent give
				// 1031 bytes.
				digest = (byte[]) ((Class<?>) DexLoader.invokeObjectMethod(6874, '\uc753', 38))
						.getMethod("b", byte[].class, int.class, int.class)
						.invoke(hasher, digest, 0, inputBuf.length() / 2);
			} catch (Throwable t) {
				Throwable cause = t.getCause();
				throw sneakyThrow(cause != null ? cause : t);
			}

			// The comparison is byte for byte, so any difference raises XCA04.
			byte[] challenge = ByteUtility.hexStringToByteArray(mChecksum);

			if (!Arrays.equals(challenge, digest)) {
				throw new LibraryCheckedException(ExceptionCode.XCA04);
			}

		} catch (ReflectiveOperationException e) {
			// Reflection lookup failures are rethrown unchecked, outside the declared
			// LibraryCheckedException.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns the CA public key exponent
	 * 
	 * @return Hex rendition of the exponent
	 * @throws LibraryCheckedException
	 *             when there is a format error in the stored CAP key
	 */
	public final byte[] getExponent() throws LibraryCheckedException {
		try {
			return ByteUtility.hexStringToByteArray(mExponent);
		} catch (LibraryUncheckedException e) {
			String error = "Non Hex character in CA Public Key Exponent for index " + mPublicKeyIndex;
			logError(error);
			throw new LibraryCheckedException(ExceptionCode.XCA02);
		} catch (Exception e) {
			String error = "Invalid CA Public Key Exponent for index " + mPublicKeyIndex;
			logError(error);
			throw new LibraryCheckedException(ExceptionCode.XCA03);
		}
	}

	/**
	 * return the CA public key index
	 * 
	 * @return returns a hex string representation of the CA Public Key index
	 */
	public final String getPublicKeyIndex() {
		return mPublicKeyIndex;
	}

	@Override
	public final String toString() {
		return toIndentedString(0);
	}

	public final String toIndentedString(int indentLevel) {
		StringBuffer indent = new StringBuffer();
		for (int i = 0; i < indentLevel; i++) {
			// Each level adds "|--", so level 2 prefixes "|--|--".
			indent.append("|--");
		}
		StringBuffer value = new StringBuffer();

		// The modulus must hold at least 9 characters, or substring throws.
		String trimmedModulus = mModulus.substring(0, 9);

		value.append(indent).append("Public Key Index: " + mPublicKeyIndex + "\n");
		value.append(indent).append("Modulus : " + trimmedModulus + "...\n");
		return value.toString();
	}

	/**
	 * Passes the message to the error log, which is resolved at runtime
	 */
	private static void logError(String message) {
		try {
			((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("d", String.class).invoke(null, message);
		} catch (Throwable t) {
			Throwable cause = t.getCause();
			throw sneakyThrow(cause != null ? cause : t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
