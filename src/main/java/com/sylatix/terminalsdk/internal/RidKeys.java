package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;

import java.util.HashMap;

/**
 * Represents an association of an RID and one or more CA Keys
 */
final class RidKeys {

	@SerializedName("rid")
	private String mRid;

	@SerializedName("CAPublicKeys")
	private CaPublicKey[] mCapKeyCollection;

	private HashMap<String, CaPublicKey> keysByIndex;

	/**
	 * returns the RID associated with this group of keys
	 * 
	 * @return a 10 digit string representing the RID
	 */
	public final String getRid() {
		return mRid;
	}

	/**
	 * Looks up a key by its index and verifies its checksum
	 * 
	 * @param index
	 *            the CA public key index
	 * @return the verified key
	 * @throws LibraryCheckedException
	 *             if the key is not found or its checksum fails
	 */
	protected final CaPublicKey getPublicKey(String index) throws LibraryCheckedException {
		// keysByIndex is null until buildIndex runs. The lookup is an exact string match, so the
		// index case must match the stored data.
		CaPublicKey key = keysByIndex.get(index);

		if (null == key) {
			throw new LibraryCheckedException(ExceptionCode.XCA01);
		}

		// The checksum is recomputed on every call. A mismatch throws XCA04 instead of returning
		// the key.
		key.verifyChecksum(mRid);

		return key;
	}

	/**
	 * Builds the index to allow quick access. Needs to be called from the
	 * unmarshalling code
	 */
	protected final void buildIndex() {
		keysByIndex = new HashMap<String, CaPublicKey>();

		// A duplicate index replaces the earlier key.
		for (CaPublicKey k : mCapKeyCollection) {
			keysByIndex.put(k.getPublicKeyIndex(), k);
		}
	}

	@Override
	public final String toString() {
		StringBuffer b = new StringBuffer();
		b.append("\n RID: " + mRid + "\n");

		for (CaPublicKey key : mCapKeyCollection) {
			b.append(key.toIndentedString(1));
		}

		return b.toString();
	}

}
