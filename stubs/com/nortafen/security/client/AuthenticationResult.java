/*
 * Stand-in for the client library of the security (sign-in) server, which cannot be had: a plain
 * stand-in with only the members this project calls. The outcome of a sign-in: a state, a ticket when accepted, and a note.
 */
package com.nortafen.security.client;

public class AuthenticationResult {

	/** State of a refused sign-in. */
	public static final int REFUSED = 1;

	private int mState;
	private String mTicket;
	private String mAdditionalInformation;

	public AuthenticationResult() {
	}

	public AuthenticationResult(int state, String ticket, String additionalInformation) {
		mState = state;
		mTicket = ticket;
		mAdditionalInformation = additionalInformation;
	}

	public int getState() {
		return mState;
	}

	public String getTicket() {
		return mTicket;
	}

	public String getAdditionalInformation() {
		return mAdditionalInformation;
	}

	public String toString() {
		return "[AuthenticationResult state=" + mState + " ticket=" + mTicket + "]";
	}
}
