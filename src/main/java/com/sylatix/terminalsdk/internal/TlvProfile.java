/*
 * Pairs a profile name with its TLV entries as read by Gson, and lists them for display.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;

final class TlvProfile {

	@Override
	public final String toString() {
		
		StringBuffer description = new StringBuffer();
		
		description.append("Profile: " + mName + "\n");
		description.append("Data:\n");
		
		// Entries print at indent 1, each followed by a blank line.
		for(	TlvEntry anEntry : mData ) {
			
			description.append(anEntry.describe(1) + "\n");
		}
		
		return description.toString();
		
		
	}

	@SerializedName("name")
	String	mName;

	@SerializedName("data")
	TlvEntry[] mData;
	
}
