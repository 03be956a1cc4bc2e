/*
 * Carries one pair of hex strings read by Gson and their integer forms. parseHexValues() maps an
 * empty string to 0, which callers and toString() treat as not requested.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;

/* package */class CaptureSpec {

	protected int gpoValue;
	protected int generateAcValue;

	/*
	 * Fields populated through unmarshalling
	 */
	@SerializedName("generateAc")
	protected String mGenerateAc = "";

	@SerializedName("gpo")
	protected String mGpo = "";

	protected final void parseHexValues() {

		if (mGenerateAc.length() != 0) {
			// E.g. "AE" gives 174; a value above 7FFFFFFF or a non-hex character throws
			// NumberFormatException.
			generateAcValue = Integer.parseInt(mGenerateAc, 16);
		} else {
			generateAcValue = 0;
		}

		if (mGpo.length() != 0) {
			gpoValue = Integer.parseInt(mGpo, 16);
		} else {
			gpoValue = 0;
		}
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\nX-APDU to capture").append("\n\t")
				.append("GenerateAc: " + (generateAcValue != 0 ? mGenerateAc : "!Requested")).append("\n\t")
				.append("GPO: " + (gpoValue != 0 ? mGpo : "!Requested"));

		return buf.toString();
	}

}
