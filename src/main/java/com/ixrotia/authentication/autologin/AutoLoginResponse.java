/*
 * Immutable result of a successful auto-login: the account's login, realm ID and replacement
 * token.
 */
package com.ixrotia.authentication.autologin;

public class AutoLoginResponse {
	private String login;
	private String realmid;
	private String autologinid;

	/**
	 * Package-private, so only code in this package creates responses.
	 */
	AutoLoginResponse(String login, String realmid, String autologinid) {
		this.login = login;
		this.realmid = realmid;
		this.autologinid = autologinid;
	}

	public String getLogin() {
		return this.login;
	}

	public String getRealmID() {
		return this.realmid;
	}

	public String getAutoLoginID() {
		return this.autologinid;
	}
}
