package com.ixrotia.mail;

/**
 * Exception thrown when a message is not sent because of an unexpected response
 * code from a server (e.g. a "250" vs "540").
 */
class SendMailResponseException extends java.lang.Exception {

  SendMailResponseException(String smtp_host, String ServerResponseLine, String ExpectedResponseCode) {
	 super("The SMTP server " + smtp_host + " returned the following response:\n" + ServerResponseLine
		+ "\n. It did not start with the expected response code of " + ExpectedResponseCode);
  }

}
