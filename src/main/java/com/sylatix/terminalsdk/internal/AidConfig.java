/*
 * Holds one AID's configuration as deserialized through Gson field names and turns its data
 * entries into two TLV lists: one for tags that have a format and one for tags without. buildTlvs
 * fills both lists from ProfileManager data profiles; until it runs, the getters hand back new
 * empty lists instead. copyConfig, reached through clone, gives a shallow copy whose TLV lists are
 * replaced by their own clones. Messages go to a static method of a class resolved at run time.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;
import com.sylatix.terminalsdk.iso8825.BerTlv;
import com.sylatix.terminalsdk.iso8825.TlvList;
import com.sylatix.terminalsdk.utility.ByteArrayWrapper;
import com.sylatix.terminalsdk.utility.ByteUtility;

import java.util.ArrayList;
import java.util.Iterator;

public final class AidConfig implements Cloneable {
	private static long decodeKey = -161460792282175049L;
	private static char[] encodedChars = {};
	@SerializedName("aid") private String mAid;
	@SerializedName("minlen") private int mMinimumLength;
	@SerializedName("product") private String mProduct;
	@SerializedName("asi") private boolean mApplicationSelectionIndicator;
	@SerializedName("kernelID") private String mKernelID;
	/**
	 * Each entry is either a data profile name or a profile name and a hex value joined by a
	 * separator; buildTlvs reads these and requires the array to be non-null.
	 */
	@SerializedName("data") private String[] mData;

	private TlvList tlvs;
	private TlvList tlvsWithoutFormat;

	// Decodes a string stored in encodedChars
	private static String decode(int offset, int length, char mask) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			// Each stored char is XORed with its position times decodeKey and with the mask, so
			// the same offset, length and mask always give the same string.
			chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
		}
		return new String(chars);
	}

	protected AidConfig copyConfig() {
		AidConfig copy;

		try {
			copy = (AidConfig) super.clone();
			// super.clone copies only references, so each TLV list is swapped for its own clone; a
			// null list stays null, while mData and the other fields remain shared.
			copy.tlvs = tlvs != null ? tlvs.clone() : null;
			copy.tlvsWithoutFormat = tlvsWithoutFormat != null ? tlvsWithoutFormat.clone() : null;
		}
		catch(CloneNotSupportedException e) {
			log(decode(60, 56, '\0').intern());
			// If cloning fails, the failure is logged and the original instance itself is
			// returned, so callers cannot assume they received a separate object.
			return this;
		}

		return copy;
	}
	
	protected void buildTlvs() {
		ProfileManager profileManager = ProfileManager.getInstance();
		// tlvsWithoutFormat is replaced at once, but tlvs is assigned only after the loop, so an
		// exception from a profile lookup leaves the old tlvs in place.
		TlvList tmpTlvs = new TlvList(decode(0, 33, '\u6ee3').intern()+mAid, new ArrayList<>());
		tlvsWithoutFormat =  new TlvList(decode(33, 26, '\u71be').intern(), new ArrayList<>());
		
		for(String tag : mData) {
			// Entries with the separator replace the value of a copy of the data profile's first TLV
			if(tag.contains(decode(59, 1, '\0').intern())) {
				// The entry must carry a hex value after the separator, or parts[1] does not
				// exist.
				String[] parts = tag.split(decode(59, 1, '\0').intern());
				// Only the first TLV of the named profile is used; it is cloned so that setting
				// the new value does not change the profile's shared TLV.
				BerTlv newTag = profileManager.getDataProfile(parts[0]).getListOfBerTlv().get(0).clone();
				newTag.setRawBytes(new ByteArrayWrapper(ByteUtility.hexStringToByteArray(parts[1])));
				tmpTlvs.addTLVtoList(newTag);
			}
			else {
				// The profile is cloned before iterating, and each TLV is routed by whether its
				// tag has a format.
				Iterator<BerTlv> iterator = profileManager.getDataProfile(tag).clone().getListOfBerTlv().iterator();
				while(iterator.hasNext()) {
					BerTlv tlv = iterator.next();
					if(tlv.getTagObject().getFormat() != null) {
						tmpTlvs.addTLVtoList(tlv);
					}
					else {
						tlvsWithoutFormat.addTLVtoList(tlv);
					}
				}
			}
		}

		tlvs = tmpTlvs;
	}

	public String getKernelId() {
		return mKernelID!=null ? mKernelID : "";
	}
	
	public boolean isApplicationSelectionIndicator() {
		return mApplicationSelectionIndicator;
	}
	
	public TlvList getTlvs() {
		// The fallback list is not stored, so anything added to it is lost on the next call.
		return tlvs == null ? new TlvList(decode(0, 33, '\u6ee3').intern(), new ArrayList<>()) : tlvs;
	}
	
	public TlvList getTlvsWithoutFormat() {
		return tlvsWithoutFormat != null ? tlvsWithoutFormat : new TlvList(decode(116, 12, '\u5ac2').intern(), new ArrayList<>());
	}

	public String getAid() {
		return mAid;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return copyConfig();
	}
	
	@Override
	public String toString() {
		final String fieldEnd = decode(133, 1, '\0').intern();
        final StringBuffer sb = new StringBuffer();
        sb.append(decode(128, 5, '\0').intern()).append(mAid).append(fieldEnd);
        sb.append(decode(134, 32, '\0').intern()).append(mMinimumLength).append(fieldEnd);
        sb.append(decode(166, 17, '\ufac7').intern()).append(mProduct).append(fieldEnd);
        sb.append(decode(183, 5, '\ubd24').intern()).append(mApplicationSelectionIndicator).append(fieldEnd);
        sb.append(decode(188, 11, '\u0e4c').intern()).append(mKernelID).append(fieldEnd);
        sb.append(getTlvs().toIndentedString(0)).append(fieldEnd);
        sb.append(getTlvsWithoutFormat().toIndentedString(0)).append(fieldEnd);
        return sb.toString();
	}

	// Logs the message through a class resolved at runtime
	private static void log(String message) {
		try {
			((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, message);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			throw sneakyThrow(cause != null ? cause : e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
