/*
 * Holds one exception-file record as Gson reads it and normalises it into the text
 * ExceptionFileModule concatenates.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;

final class PanEntry {

	@SerializedName("pan")
	private String mPan;
	
	@SerializedName("psn")
	private String mPanSeqNumber;
	
	public final String getPanSeqNumber() {
		// Lengths 0 and 2 pass through, "1" becomes "01" and "123" becomes "12"; a record without
		// psn leaves the field null, and this throws NullPointerException.
		if (this.mPanSeqNumber.length() == 0 || this.mPanSeqNumber.length() == 2 ) {
			return this.mPanSeqNumber;
		} 
		else if ( this.mPanSeqNumber.length() < 2 ) {
			return "0" + this.mPanSeqNumber;
		}
		else {
			return this.mPanSeqNumber.substring(0, 2);
		}
		
	}

	public final String getPan() {
		if( this.mPan.length() % 2 == 0) return this.mPan;
		else return this.mPan.concat("F");
	}
	
	@Override
	public final String toString() {
		
		StringBuffer data = new StringBuffer();
		
		data.append("PAN: " + this.getPan());
		data.append("PSN" + this.getPanSeqNumber());
		
		return data.toString();
	}
	
}
