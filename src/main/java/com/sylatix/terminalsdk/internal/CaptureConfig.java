/*
 * Holds the tag and APDU capture settings that Gson fills from hex strings and that load() then
 * converts to integers. load() must run before getTags() or toString(), since tagList stays null
 * until then. The get methods return the converted values, and a value of 0 means nothing was
 * requested, which the has methods test for.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing the capture config, suitable for unmarshalling
 */
public class CaptureConfig {

	/**
	 * Null until load() builds it; later load() calls keep the existing list.
	 */
	private List<Integer> tagList;

	/*
	 * Fields populated through unmarshalling
	 */
	@SerializedName("captureTags")
	private String[] mTags = new String[0];

	/**
	 * Gson runs the field initializers through the implicit constructor, so a missing key leaves
	 * an empty spec rather than null.
	 */
	@SerializedName("captureCommand")
	private CaptureSpec mCommandsToCapture = new CaptureSpec();

	@SerializedName("captureResponse")
	private CaptureSpec mResponsesToCapture = new CaptureSpec();

	/**
	 * Getter for the list of capture tags, converted to integer form
	 * 
	 * @return the tags to be captured
	 */
	public final List<Integer> getTags() {
		return tagList;
	}

	public final int getCommandGenerateAc() {
		return mCommandsToCapture.generateAcValue;
	}

	public final boolean hasCommandGenerateAc() {
		// Zero counts as absent, so a configured "00" reads the same as no entry.
		return mCommandsToCapture.generateAcValue != 0;
	}

	public final int getResponseGenerateAc() {
		return mResponsesToCapture.generateAcValue;
	}

	public final boolean hasCommandGpo() {
		return mCommandsToCapture.gpoValue != 0;
	}

	public final boolean hasResponseGenerateAc() {
		return mResponsesToCapture.generateAcValue != 0;
	}

	public final int getCommandGpo() {
		return mCommandsToCapture.gpoValue;
	}

	public final int getResponseGpo() {
		return mResponsesToCapture.gpoValue;
	}

	public final boolean hasResponseGpo() {
		return mResponsesToCapture.gpoValue != 0;
	}

	protected void load() {
		/*
		 * Convert the hex values into integers.
		 */

		if (null == tagList) {
			tagList = new ArrayList<Integer>();
			for (String tag : mTags) {
				// Each tag is parsed as base-16, e.g. "9F26" becomes 40742; a non-hex string
				// throws NumberFormatException.
				tagList.add(Integer.parseInt(tag, 16));
			}
		}
		// Unlike tagList, both specs are re-parsed on every call.
		mCommandsToCapture.parseHexValues();
		mResponsesToCapture.parseHexValues();
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Tags to be captured: ");
		for (String tag : mTags) {
			buf.append(tag + ", ");
		}
		buf.append("\nInt Tags to be captured: ");
		for (Integer tag : tagList) {
			buf.append(tag + ", ");
		}
		buf.append(mCommandsToCapture.toString());
		buf.append(mResponsesToCapture.toString());
		return buf.toString();
	}
}
