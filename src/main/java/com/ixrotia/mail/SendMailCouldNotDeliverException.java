package com.ixrotia.mail;

/**
 * Exception thrown when a mail message fails to be sent.
 */
class SendMailCouldNotDeliverException extends Exception {

  SendMailCouldNotDeliverException(String smtp_host, String Reason) {
	 super("Your message could not be delivered using the SMTP server " + smtp_host + " because:\n" + Reason);
  }

}
