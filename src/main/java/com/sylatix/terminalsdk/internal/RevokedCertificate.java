package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;

/**
 * One revoked issuer certificate: the CA key index it was signed under and its serial number.
 */
final class RevokedCertificate {

	@SerializedName("index")
	private String mIndex;

	@SerializedName("serialNumber")
	private String mSerialNumber;

	/**
	 * The index followed by the serial number, as CertificateRevocationList.isRevoked looks it up.
	 */
	final String getCertificateId() {
		return mIndex + mSerialNumber;
	}

	final String toIndentedString(int indentLevel) {
		StringBuffer indent = new StringBuffer();
		for (int i = 0; i < indentLevel; i++) {
			indent.append("|--");
		}
		return indent + "Index: " + mIndex + " Serial: " + mSerialNumber + "\n";
	}
}
