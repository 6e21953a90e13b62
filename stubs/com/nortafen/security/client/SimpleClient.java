/*
 * Stand-in for the client library of the security (sign-in) server, which cannot be had: a plain
 * stand-in with only the members this project calls. With no security server behind it, it opens
 * a sign-in session but refuses every sign-in, and every subject or credential request fails.
 */
package com.nortafen.security.client;

public class SimpleClient {

	private static final String NO_SERVER = "No security server is available.";

	protected String mUrl;

	public SimpleClient() {
	}

	public SimpleClient(String url) {
		mUrl = url;
	}

	public InitializationResult initAuthentication(int encryptionMode) throws Exception {
		return new InitializationResult(Long.toHexString(System.nanoTime()),
			Long.toHexString(Double.doubleToLongBits(Math.random())), null);
	}

	public AuthenticationResult authenticate(String app, String user, byte[] password, String sessionId)
			throws Exception {
		return new AuthenticationResult(AuthenticationResult.REFUSED, null, NO_SERVER);
	}

	public void add(String subject, String ticket) throws Exception {
		throw new Exception(NO_SERVER);
	}

	public void remove(String subject, String ticket) throws Exception {
		throw new Exception(NO_SERVER);
	}

	public Property[] get(String subject, String ticket) throws Exception {
		throw new Exception(NO_SERVER);
	}

	public String[] getAll(String ticket) throws Exception {
		throw new Exception(NO_SERVER);
	}

	public String[] findSubject(Property[] props, String ticket) throws Exception {
		throw new Exception(NO_SERVER);
	}

	public Property[] getCredential(String subject, Property[] props, String ticket) throws Exception {
		throw new Exception(NO_SERVER);
	}

	public void putCredential(String subject, Property[] props, String ticket) throws Exception {
		throw new Exception(NO_SERVER);
	}

	public void removeCredential(String subject, Property[] props, String ticket) throws Exception {
		throw new Exception(NO_SERVER);
	}

	public String admin(String[] commands) throws Exception {
		throw new Exception(NO_SERVER);
	}

	public void changePassword(String app, String user, byte[] oldPassword, byte[] newPassword,
			byte[] confirmPassword, String sessionId, String ticket) throws Exception {
		throw new Exception(NO_SERVER);
	}
}
