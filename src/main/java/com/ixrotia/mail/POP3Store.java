/*
 * Reads mail from a POP3 server over a plain socket, with one text reader and one auto-flushing
 * writer shared by every command. protocolConnect stores the host, port and credentials, then
 * startMetaTransaction opens the socket, logs in with USER and PASS and sends STAT. The
 * package-level methods send STAT, TOP, RETR and DELE on that same session, and they synchronize
 * on the store so replies are not interleaved. getResponse checks each reply's status line, and
 * close sends QUIT. Every folder lookup returns one lazily created root folder.
 */
package com.ixrotia.mail;

import com.garderen.portal.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.InternetHeaders;

/**
 * Implements a POP3 Message store for JavaMail.
 */
public class POP3Store extends Store {

  public static final int DEFAULT_PORT = 110;
  Socket socket;
  BufferedReader in;
  PrintWriter out;
  int port;
  String host;
  String user;
  String password;
  POP3Folder root;

  /**
   * Constructor.
   */
  public POP3Store(Session session, URLName urlname) {
	 super(session,urlname);
  }

  /**
   * Connect to the specified POP3 host.
   */
  protected boolean protocolConnect(String host, int port, String user, String password) throws MessagingException {
	 // A non-null socket means a session is already open, so a repeated connect reports success
	 // without reconnecting.
	 if (socket != null) {
		return true;
	  }
	  
	  // A negative port, such as -1 when none was given, falls back to 110.
	  if (port < 0) {
		port = DEFAULT_PORT;
	  }
	  
	 // A missing host, user or password yields false instead of an exception, which JavaMail's
	 // Store.connect treats as a failed authentication.
	 if (StringUtils.isEmpty(host) || StringUtils.isEmpty(user) || StringUtils.isEmpty(password)) {
		return false;
	 }
	 
	 this.host = host;
	 this.port = port;
	 this.user = user;
	 this.password = password;

	 // The fields must be assigned first because startMetaTransaction reads them. The message
	 // count it returns is discarded here.
	 startMetaTransaction ();
		 
	 return true;
  }

  /**
   * Initiate a POP3 Transaction.
   */
  protected synchronized int startMetaTransaction() throws MessagingException {
	 if (StringUtils.isEmpty(user)) {
		throw new MessagingException ("User Not Specified");
	 }
	 if (StringUtils.isEmpty(password)) {
		throw new MessagingException ("Password Not Specified");
	 }
	 if (StringUtils.isEmpty(host)) {
		throw new MessagingException ("Host Not Specified");
	 }

	 try {
		socket = new Socket(host,port);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = new PrintWriter(socket.getOutputStream(), true);
	 } catch (IOException e) {
		throw new MessagingException (e.toString());
	 }

	 // The server greeting, the USER reply and the PASS reply must each start with +OK, or
	 // getResponse throws.
	 try {
		getResponse (in);

		out.println("USER " + user);
		getResponse (in);

		out.println("PASS " + password);
		getResponse (in);
	 } catch (MessagingException e) {
		// The socket is closed and nulled so that a later connect opens a new session instead of
		// taking the early return in protocolConnect.
		try {
		  socket.close();
		} catch (IOException ignored) {}
		socket = null;
		throw e;
	 }
	 
	 // A reply of "+OK 2 320" gives a message count of 2. The size token is parsed and dropped, so
	 // a non-numeric size throws NumberFormatException.
	 out.println("STAT");
	 StringTokenizer st = new StringTokenizer(getResponse (in));
	 int msg_count = Integer.parseInt(st.nextToken());
	 Integer.parseInt(st.nextToken());

	 return msg_count;
  }

  /**
   * End a POP3 Transaction.
   */
  protected synchronized void endMetaTransaction() {
	 if (socket == null) {
		return;
	  }
	  
	try {
	  out.println("QUIT");
	  socket.close();
	  socket = null;
	} catch (IOException e) {}
  }

  /**
   * Close the POP3 object.
   */
  public synchronized void close() throws MessagingException {
	 endMetaTransaction ();
	 
	 super.close();
  }

  /**
   * Get the response to a POP3 request.
   */
  public String getResponse (BufferedReader in) throws MessagingException {
	 String str = "";
	 try {
		str = in.readLine ();
	} catch (IOException e) {
	  throw new MessagingException (e.toString ());
	}
		
	 if (str == null) {
		throw new MessagingException ("Connection closed");
	 }
	 // The first token is the status, compared case-insensitively. Switching the delimiters to CR
	 // and LF returns the rest of the line, so "+OK 2 320" yields " 2 320" with its leading space.
	 StringTokenizer st = new StringTokenizer(str);
	 String response = st.nextToken();
	 String msg= "";
	 if (st.hasMoreTokens()) {
		msg = st.nextToken("\r\n");
	  }
	
	 if (!response.equalsIgnoreCase("+OK")) {
		throw new MessagingException("POP3 Error: " + msg);
	 }

	 return msg;
  }

  /**
   * Get the name of the POP3 host.
   */
  public String getHostName () {
	 return host;
  }

  /**
   * Get the count of messages in the POP3 folder.
   */
  synchronized int getMessageCount() throws MessagingException {
	 out.println("STAT");
	 StringTokenizer st = new StringTokenizer(getResponse (in));
	 int msg_count = Integer.parseInt(st.nextToken());
	 Integer.parseInt(st.nextToken());

	 return msg_count;
  }

  /**
   * Returns a POP3 message object.
   */
  synchronized Message getMessage(POP3Folder folder, int msgnum) throws MessagingException {
	 // TOP with 0 lines returns only the headers. The multi-line reply ends at a line holding a
	 // single "." and is read until then, while a null line means the server hung up.
	 out.println("TOP " + msgnum + " 0");
	 getResponse (in);
	 
	 InternetHeaders headers = new InternetHeaders();
	 try {
		String header_line = in.readLine ();
		while (!".".equals(header_line)) {
		  if (header_line == null) {
			throw new MessagingException ("Connection closed");
		  }
		  headers.addHeaderLine(header_line);
		  header_line = in.readLine ();
		}

		return new POP3Message(folder,headers,msgnum);
	} catch (IOException e) {
	  throw new MessagingException (e.toString ());
	}
  }

  /**
   * Returns the contents of a message inside a POP3 folder.
   */
  synchronized String getMessageContents(int msgnum) throws MessagingException {
	 out.println("RETR "+msgnum);
	 getResponse (in);
	 StringBuffer contents = new StringBuffer ();
	 try {
		String input_line = in.readLine ();
		while (!".".equals(input_line)) {
		  if (input_line == null) {
			throw new MessagingException ("Connection closed");
		  }
		  // POP3 doubles a leading dot on body lines, so "..x" is restored to ".x". Lines are
		  // rejoined with CRLF.
		  if (input_line.startsWith(".")) {
			input_line = input_line.substring(1);
		  }
		  contents.append(input_line).append("\r\n");
		  input_line = in.readLine ();
		}
		return contents.toString();
	} catch (IOException e) {
	  throw new MessagingException (e.toString ());
	}
  }

  /**
   * Delete a message in the POP3 folder.
   */
  synchronized void delete(int msgnum) throws MessagingException {
	 // POP3 only marks the message here. The server removes it after the QUIT sent by
	 // endMetaTransaction.
	 out.println("DELE " + msgnum);
	 getResponse (in);
  }

  /**
   * Get the default POP3 folder.
   */
  public Folder getDefaultFolder() throws MessagingException {
	 // The check and creation happen under the store's lock, so concurrent callers receive the
	 // same root instance.
	 synchronized (this) {
		if (root == null) {
		  root = new POP3Folder(this,Folder.HOLDS_FOLDERS);
		}
	  }
	  
	 return root;
  }

  /**
   * Get the folder with the specified name. Ignores the name completely.
   */
  public Folder getFolder(String name) throws MessagingException {
	 // Every name maps to the single root folder.
	 return getDefaultFolder ();
  }

  /**
   * Get the folder with the specified url name. Ignores the name completely.
   */
  public Folder getFolder(URLName urlname) throws MessagingException {
	 return getDefaultFolder ();
  }

}
