/*
 * Wraps an SMTPHost so callers can set the mail server and send messages, with or without extra
 * headers, each built as an EmailMessage and passed to deliver.
 */
package com.ixrotia.components;

import com.ixrotia.mail.EmailMessage;
import com.ixrotia.mail.SMTPHost;

public class SMTPComponent {
	private SMTPHost smtp_host;

	public SMTPComponent() {
		smtp_host = new SMTPHost();
	}

	public SMTPComponent(String host) {
		smtp_host = new SMTPHost(host);
	}

	public void setSMTPServer(String host) {
		smtp_host.setSMTPServer(host);
	}

	/**
	 * Any exception from delivery is caught and discarded, here and in the five-argument form, so
	 * callers get no sign of failure.
	 */
	public void sendMessage(String toAddress, String fromAddress, String subject, String messageBody) {
		try {
			smtp_host.deliver(new EmailMessage(toAddress, fromAddress, subject, messageBody));
		} catch (Exception e) {
		}
	}

	public void sendMessage(String toAddress, String fromAddress, String headers, String subject, String body) {
		try {
			smtp_host.deliver(new EmailMessage(toAddress, fromAddress, headers, subject, body));
		} catch (Exception e) {
		}
	}
}
