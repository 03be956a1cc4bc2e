/*
 * Describes one card reader profile loaded through Gson and derives run-time lookups from it after
 * loading. initTransactionConfigs groups each ProfileConfig's AID configurations into a
 * ProfileRegistry keyed by transaction type, and parseTerminalTags turns the terminal tag strings
 * into a map of tag name to bytes. The TLV list is supplied through setTlvList. cloneProfile makes
 * a shallow copy that rebuilds its own transaction map. Transaction lookups and toString depend on
 * initTransactionConfigs having run.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.iso8825.TlvList;
import com.sylatix.terminalsdk.objects.TransactionType;
import com.sylatix.terminalsdk.utility.ByteUtility;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Set;

public final class ReaderProfile implements Cloneable {
	@SerializedName("name") private String mName;
	@SerializedName("transactionData") private ProfileConfig[] mTransactionData;
	/**
	 * Gson uses the no-argument constructor when one exists, so these empty defaults remain when
	 * the JSON omits a key.
	 */
	@SerializedName("contactProfile") private String mContactProfile="";
	@SerializedName("contactlessMCProfile") private String mContactlessMCProfile="";
	@SerializedName("contactlessMSProfile") private String mContactlessMSProfile="";
	@SerializedName("type") private String mType;
	@SerializedName("basedOn") private String mBasedOn="";
	@SerializedName("initReaderData") private String mInitReaderData="";
	/**
	 * Each entry has the form name:value, parsed by parseTerminalTags.
	 */
	@SerializedName("terminalTags") private String[] mTerminalTags;

	private HashMap<String, byte[]> tagMap;
	/**
	 * Null until initTransactionConfigs runs, so getTransactionConfig, getTransactionTypes and
	 * toString fail before then.
	 */
	private EnumMap<TransactionType, ProfileRegistry> transactionConfigs;
	
	private TlvList tlvList;

	public ReaderProfile() {
	}
	
	public HashMap<String, byte[]> getTagMap() {
		return tagMap;
	}

    public ProfileRegistry getTransactionConfig(TransactionType type) {
    	// Returns null for a transaction type that has no entry.
    	return transactionConfigs.get(type);
    }
    
    public String getType() {
    	return mType;
    }

    public String getBasedOn() {
    	return mBasedOn;
    }
    
	public String getContactProfile() {
		return mContactProfile;
	}

	public String getContactlessMCProfile() {
		return mContactlessMCProfile;
	}
	
	public String getContactlessMSProfile() {
		return mContactlessMSProfile;
	}
	
	void initTransactionConfigs() {
		// Empty transaction data is rejected only for the Single type, compared
		// case-insensitively; other types keep an empty map.
		if(mTransactionData.length == 0 && "Single".equalsIgnoreCase(mType)) {
			log("Empty Transaction data for profile: "+mName+" in ProfileReader.json");
			throw new LibraryUncheckedException(ExceptionCode.X012E);
		}

		// An existing map is kept, so calling this again overwrites entries rather than starting
		// over.
		if(transactionConfigs == null)
			transactionConfigs = new EnumMap<TransactionType, ProfileRegistry>(TransactionType.class);

		for(ProfileConfig data : mTransactionData) {
			// One registry serves every transaction type in this ProfileConfig; a config listing
			// two types maps both keys to the same instance.
			ProfileRegistry curConfiguration = new ProfileRegistry();

			for(AidConfig config : data.getSupportedCombinations()) {
				curConfiguration.addProfile(config);
			}

			for(TransactionType type : data.getTransactionTypes()) {
				// A later ProfileConfig that repeats a type replaces the earlier registry for it,
				// after logging.
				if(transactionConfigs.containsKey(type))
					log("Duplicate transaction type entry in "+mName+". Overwriting initial value");
				transactionConfigs.put(type, curConfiguration);
			}
		}
	}

	public TlvList getTlvList() {
		return this.tlvList;
	}
	
	public Set<TransactionType> getTransactionTypes() {
		// keySet is a live view of the map, not a copy.
		return transactionConfigs.keySet();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {

		return cloneProfile();
	}
	
	public ReaderProfile cloneProfile() {
		ReaderProfile copy = null;

		try {
			// The copy shares the arrays, tagMap and tlvList, but gets new ProfileRegistry objects
			// rebuilt from the same mTransactionData.
			copy = (ReaderProfile) super.clone();
			copy.transactionConfigs = new EnumMap<TransactionType, ProfileRegistry>(TransactionType.class);
			copy.initTransactionConfigs();
		}
		catch(CloneNotSupportedException e) {
			// On failure the method logs and returns null.
			log("Cloning ReaderProfile failed: "+e.getMessage());
		}

		return copy;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}

	String getInitReaderData() {
		return mInitReaderData;
	}

	void setTlvList(TlvList tlvList) {
		this.tlvList = tlvList;
	}	
	
	void parseTerminalTags() {
		//Initialize  tagMap
		tagMap = new HashMap<String, byte[]>();
		
		if(mTerminalTags == null)
			return;
		
		for(String tags : mTerminalTags) {
			// Each entry must contain a colon; any text after a second colon is dropped.
			String[] tagEntries = tags.split(":");
			
			// The key is matched case-insensitively, but the value must equal an enum constant
			// name exactly; the value is then replaced by that type's code before hex decoding.
			if(tagEntries[0].equalsIgnoreCase("Transaction Type")) {
				TransactionType type = null;
				for (TransactionType known : TransactionType.values()) {
					if (known.name().equals(tagEntries[1]))
						type = known;
				}
				if(type == null) {
					log("Unknown transaction type "+tagEntries[1]+"in Reader Profile"+mName);
					throw new LibraryUncheckedException(ExceptionCode.X012F);
				}
				tagEntries[1] = type.getCode();
			}
			
			// Keys keep their casing as written, and a repeated key overwrites the earlier bytes.
			tagMap.put(tagEntries[0], ByteUtility.hexStringToByteArray(tagEntries[1]));
		}
	}

	@Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        // Parts are appended with no separator between them.
        sb.append("Name " + mName);
        sb.append("TransactionData " + transactionConfigs.toString());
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
