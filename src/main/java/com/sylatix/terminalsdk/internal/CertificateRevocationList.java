/*
 * Holds one RID's revoked certificates. buildIndex() must run after unmarshalling and before
 * isRevoked(), which matches the string formed by joining the index and the serial number against
 * the stored certificate ids.
 */
package com.sylatix.terminalsdk.internal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class CertificateRevocationList {

	@SerializedName("rid")
	private String mRid;
	@SerializedName("CRL")
	private RevokedCertificate[] mCertToRevokeCollection;

	private List<String> revokedCertificates;

	final void buildIndex() {
		revokedCertificates = new ArrayList<String>();

		for (RevokedCertificate revoked : mCertToRevokeCollection) {
			revokedCertificates.add(revoked.getCertificateId());
		}
	}

	public final String getRid() {
		return mRid;
	}

	public final boolean isRevoked(String index, String serialNumber) {
		// The match is exact: index "F1" and serial "001122" match only the id "F1001122", so case
		// and padding must agree.
		return revokedCertificates.contains(index + serialNumber);
	}

	@Override
	public final String toString() {
		StringBuffer b = new StringBuffer();
		b.append("\n Certificate Revocation List \nRID: " + mRid + "\n");

		for (RevokedCertificate revoked : mCertToRevokeCollection) {
			b.append(revoked.toIndentedString(1));
		}

		return b.toString();
	}

}
