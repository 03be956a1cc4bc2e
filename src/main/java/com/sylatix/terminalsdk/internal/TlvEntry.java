/*
 * Holds one TLV definition as Gson reads it from a profile file, and renders it as indented text
 * for TlvProfile.toString.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

final class TlvEntry {

	/**
	 * Each of the seven lines is prefixed by "|--" repeated indent times, so indent 2 gives
	 * "|--|--Name: ...", and indent 0 or below gives no prefix.
	 */
	public final String describe(int indent) {
		
		StringBuffer indentSegment = new StringBuffer();
		
		for( int i = 0; i < indent; i++ ) {
			indentSegment.append("|--");
		}
		
		StringBuffer entryDescription = new StringBuffer();
		entryDescription.append( indentSegment + "Name: " + mName + "\n");
		entryDescription.append( indentSegment + "Tag: " + mTag + "\n");
		entryDescription.append( indentSegment + "Implementations: " + Arrays.toString(mImplementations) + "\n");
		entryDescription.append( indentSegment + "Update: " + mUpdate + "\n");
		entryDescription.append( indentSegment + "Value: " + mValue + "\n");
		entryDescription.append( indentSegment + "Default Value: " + mDefaultValue + "\n");
		entryDescription.append( indentSegment + "Remove: " + mRemove + "\n");
		
		return entryDescription.toString();
		
	}
	
	@Override
	public final String toString() {
		
		return describe( 0 );
	}
	
	/**
	 * Gson builds the object through its no-argument constructor, so a key missing from the JSON
	 * keeps these defaults; tag alone has none and stays null.
	 */
	@SerializedName("name")
	String mName = "";
	
	@SerializedName("tag")
	String mTag;
	
	@SerializedName("implementations")
	String[] mImplementations = new String[0];
	
	@SerializedName("update")
	String mUpdate = "";
	
	@SerializedName("value")
	String mValue = null;
	
	@SerializedName("defaultValue")
	String mDefaultValue = null;

	@SerializedName("remove")
	boolean mRemove = false;
	
}
