/*
 * Stand-in for the client library of the security (sign-in) server, which cannot be had: a plain
 * stand-in with only the members this project calls. The session, challenge and certificate that start a sign-in.
 */
package com.nortafen.security.client;

public class InitializationResult {

	private String mSessionIdentifier;
	private String mChallenge;
	private byte[] mCert;

	public InitializationResult() {
	}

	public InitializationResult(String sessionIdentifier, String challenge, byte[] cert) {
		mSessionIdentifier = sessionIdentifier;
		mChallenge = challenge;
		mCert = cert;
	}

	public String getSessionIdentifier() {
		return mSessionIdentifier;
	}

	public String getChallenge() {
		return mChallenge;
	}

	public byte[] getCert() {
		return mCert;
	}
}
