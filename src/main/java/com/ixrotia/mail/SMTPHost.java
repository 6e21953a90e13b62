package com.ixrotia.mail;

import com.ixrotia.common.StringMatcher;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * This class represents an SMTP host.
 */
public class SMTPHost {

	private static final LogWrapper LOG = new LogWrapper(SMTPHost.class, "com.ixrotia.mail");

	static final boolean DEBUG = false;
	static final int smtp_port = 25;
	static String default_smtp_host = "localhost";
	static int max_connections = 4;
	static int active_connections = 0;

	String smtp_host = default_smtp_host;
	
	public SMTPHost() {
	}

	/**
	 * Constructor.
	 */
	public SMTPHost(String host) {
		this.setSMTPServer(host);
	}

	/**
	 * Get the name of the default SMTP host.
	 */
	public static String getDefaultSMTPServer() {
		return default_smtp_host;
	}

	/**
	 * Set the name of the default SMTP host.
	 */
	public static void setDefaultSMTPServer(String host) {
		default_smtp_host = host;
	}

	/**
	 * Get the name of this SMTP host.
	 */
	public String getSMTPServer() {
		return this.smtp_host;
	}

	/**
	 * Set the name of this SMTP host.
	 */
	public void setSMTPServer(String host) {
		this.smtp_host = host;
	}

	/**
	 * Get the SMTPHost object corresponding to the system "smtp.server.hostname"
	 * system property.
	 */
	public static SMTPHost getSMTPServerFromProperties() {
		String hostName = System.getProperty("smtp.server.hostname");
		
		// fall back to default SMTPHost name if not defined via properties
		if(hostName == null)
			hostName = getDefaultSMTPServer();

		SMTPHost host = new SMTPHost(hostName);

		return host;
	}

	/**
	 * Check the response code and throw an exception if it doesn't match the one
	 * in the server response.
	 */
	static boolean checkServerResponse(String smtp_host,String ServerResponseLine, String ExpectedResponseCode) throws SendMailResponseException{
		return checkServerResponse(smtp_host, ServerResponseLine, ExpectedResponseCode, true);
	}

    /**
     * Check the response code and throw an exception if it doesn't match the one
     * in the server response.
     * 
     * @param throw_exception throw an exception if code does not match?
     * @return true => the response 'startsWith' ExpectedResponseCode; false => it does not
     * @throws SendMailResponseException if the code does not match and the last parameter is true
     */
	static boolean checkServerResponse(String smtp_host,String ServerResponseLine, String ExpectedResponseCode, boolean throw_exception) throws SendMailResponseException{
		
		boolean response_matches = false;

		response_matches = ServerResponseLine.startsWith(ExpectedResponseCode);
		
		if (!response_matches && throw_exception) {
			throw new SendMailResponseException(smtp_host,ServerResponseLine,ExpectedResponseCode);
		}
		return response_matches;
	}

	/**
	 * Check for available connections.
	 */
	public boolean availableConnections() {
		synchronized (SMTPHost.class) {
			return (active_connections < max_connections);
		}
	}

	/**
	 * Get a connection.
	 */
	public void getConnection() {
		synchronized (SMTPHost.class) {
			while (!availableConnections()) {
				try {
					SMTPHost.class.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			active_connections++;
		}
	}

	/**
	 * Release a connection.
	 */
	public void releaseConnection() {
		synchronized (SMTPHost.class) {
			if (active_connections > 0) {
				active_connections--;
			}
			SMTPHost.class.notifyAll();
		}
	}

	/**
	 * Remove carriage returns and line feeds from a single-line protocol value.
	 */
	private static String stripLineBreaks(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c != '\r' && c != '\n') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Deliver the specified mail message over a plain SMTP socket. Throws an
	 * exception if the message can't be delivered or the socket can't be closed.
	 */
	private void deliverLegacy(EmailMessage message)
			throws SendMailCouldNotDeliverException {

		Socket SMTPSocket = null;

		getConnection();

		try {
			String ServerResponseLine;

			SMTPSocket = new Socket(smtp_host, smtp_port);
			PrintWriter ClientSays = new PrintWriter(SMTPSocket
					.getOutputStream(), true);
			InputStream is = SMTPSocket.getInputStream();
			BufferedReader ServerResponds = new BufferedReader(new InputStreamReader(is));

			ClientSays.println("HELO " + smtp_host);

			// skip the greeting lines until the reply to HELO arrives
			ServerResponseLine = ServerResponds.readLine();
			while (ServerResponseLine.startsWith("220")) {
				checkServerResponse(smtp_host, ServerResponseLine, "220");
				ServerResponseLine = ServerResponds.readLine();
			}
			checkServerResponse(smtp_host, ServerResponseLine, "250");

			ClientSays.println("MAIL FROM: <" + stripLineBreaks(message.getFromAddress()) + ">");

			ServerResponseLine = ServerResponds.readLine();

			checkServerResponse(smtp_host, ServerResponseLine, "250");
			ClientSays.println("RCPT TO: <" + stripLineBreaks(message.getToAddress()) + ">");

			ServerResponseLine = ServerResponds.readLine();
			checkServerResponse(smtp_host, ServerResponseLine, "250");
			ClientSays.println("DATA");

			ServerResponseLine = ServerResponds.readLine();

			checkServerResponse(smtp_host, ServerResponseLine, "354");
			if (!StringUtils.isEmpty(message.getFrom()))
				ClientSays.println("From: " + stripLineBreaks(message.getFrom()));
			if (!StringUtils.isEmpty(message.getTo()))
				ClientSays.println("To: " + stripLineBreaks(message.getTo()));
			if (!StringUtils.isEmpty(message.getSubject()))
				ClientSays.println("Subject: " + stripLineBreaks(message.getSubject()));
			if (!StringUtils.isEmpty(message.getHeaders())) {
				ClientSays.println(message.getHeaders());
			    if (!message.getHeaders().endsWith("\n"))
		    	  ClientSays.println("\n");
			}
			ClientSays.println();
			ClientSays.println(message.getBody().replaceAll("(?m)^\\.", ".."));
			if (!message.getBody().endsWith("\n"))
			  ClientSays.println("\n");
			ClientSays.println(".");

			ServerResponseLine = ServerResponds.readLine();
			checkServerResponse(smtp_host, ServerResponseLine, "250");
			ClientSays.println("QUIT");

			ServerResponseLine = ServerResponds.readLine();
			checkServerResponse(smtp_host, ServerResponseLine, "221");

		} catch (SendMailResponseException e) {
			e.printStackTrace();
			throw new SendMailCouldNotDeliverException(smtp_host, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new SendMailCouldNotDeliverException(smtp_host, e.getMessage());
		} finally {
			try {
				releaseConnection();
				if (SMTPSocket != null)
					SMTPSocket.close();
			} catch (Exception e) {
				throw new SendMailCouldNotDeliverException(
						smtp_host,
						"Could not close socket, but mail may have been sent ok.");
			}
		}

	}

	/**
	 * Deliver the specified mail message. Throws an exception if the message can't
	 * be delivered.
	 */
	public void deliver(EmailMessage message)
			throws SendMailCouldNotDeliverException {
		deliver(message, null, null);
	}

	/**
	 * Deliver the specified mail message. Throws an exception if the message can't
	 * be delivered.
	 */
	public void deliver(EmailMessage message, String login, String password)
			throws SendMailCouldNotDeliverException {

		if (message == null) {
			throw new SendMailCouldNotDeliverException(smtp_host,
					"EmailMessage is null");
		}

		if (!StringUtils.isEmpty(message.getHeaders())) {
			deliverLegacy(message);
			return;
		}

		try {
			Properties props = System.getProperties();
			props.put("mail.host", smtp_host);			
			Session session = Session.getInstance(props, null);
			MimeMessage msg = new MimeMessage(session);
			
			InternetAddress sender = convertAddress(message.getFrom(), message.getCharacterEncoding());
			
			msg.setFrom(sender);
			msg.setRecipients(Message.RecipientType.TO, InternetAddress
					.parse(message.getTo()));
			msg.setSubject(message.getSubject(), message.getCharacterEncoding());
			
			String[] headers = message.getHeaderLines();

			if(headers != null) {
				for(int i = 0; i < headers.length; i++) {
					msg.addHeaderLine(headers[i]);
				}
			}
				
			msg.setText(message.getBody().trim(), message.getCharacterEncoding());
			// Port -1: JavaMail takes the port from mail.smtp.port (default 25).
			URLName urlName = new URLName("smtp", smtp_host, -1, "INBOX",
					login, password);
			Transport transport = session.getTransport(urlName);
			msg.saveChanges();
			transport.connect();
			try {
				transport.sendMessage(msg, msg.getAllRecipients());
			} finally {
				transport.close();
			}
			
		} catch (MessagingException ex) {
			throw new SendMailCouldNotDeliverException(smtp_host, ex.getMessage());
		} catch (Throwable t) {
			if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
				LOG.error(t.getMessage(), t);
			}
			
			throw new SendMailCouldNotDeliverException(smtp_host, t.getMessage());
		}
	}

	
	/**
	 * Converts from a String to an InternetAddress instance:
	 * <ol>
	 * <li>Search for an address within angle brackets; if none is found, the whole
	 *     string is parsed as the address</li>
	 * <li>The text before the angle brackets is used as the display name</li>
	 * <li>If the address contains a quoted string, it is used as the display name</li>
	 * <li>If the address can't be built, the whole string is parsed as the address</li>
	 * </ol>
	 * @param addressString - externalized address String
	 * @param charSet - encoding of the display name
	 * @return instance of InternetAddress or null if none could be created
	 */
	private InternetAddress convertAddress(String addressString, String charSet) {
		InternetAddress ia = null;
		
		try {
			String address = StringMatcher.matchString(addressString,"<","<",">");			
			String displayName = StringMatcher.matchString(addressString,null,null,"<");
				
			if(StringUtils.isEmpty(address)) {
				return new InternetAddress(addressString);
			} else {
				String quotedString = StringMatcher.matchString(address,"\"", "\"",  "\"");
			
				if(!StringUtils.isEmpty(quotedString)) {
					displayName = quotedString;
				}
		
				ia = new InternetAddress(address, displayName, charSet);
			}
		} catch(Exception ex) {
			try {
				return new InternetAddress(addressString);
			} catch(Exception ex2) {}
			
			return null;
		}

		return ia;
	}
	
}
