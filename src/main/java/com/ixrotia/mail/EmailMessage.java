package com.ixrotia.mail;

import com.ixrotia.common.StringMatcher;
import com.garderen.portal.util.StringUtils;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * This class represents an internet SMTP Message.
 */
public class EmailMessage {

  private LinkedList headerLines = new LinkedList();
  private String encoding = null;
  private String headers = "";
  private String body = "";
  private String from = "";
  private String to = "";
  private String subject = "";
  

  /**
   * Constructor.
   */
  public EmailMessage () {
  }


  /**
   * Constructor.
   */
  public EmailMessage(String to, String from, String subject, String body) {
	 setTo(to);
	 setFrom(from);
	 setSubject(subject);
	 setBody(body);
  }


  /**
   * Constructor.
   */
  public EmailMessage(String to, String from, String headers, String subject, String body) {
	 setTo(to);
	 setFrom(from);
	 setHeaders(headers);
	 setSubject(subject);
	 setBody(body);
  }


  /**
   * Return the "From" value of this message.
   */
  public String getFrom() {
	 return from;
  }


  /**
   * Parse and return the "from" address of this message.
   */
  public String getFromAddress() {
	 String from_address = StringMatcher.matchString(from,"<","<",">");
	 if (StringUtils.isEmpty(from_address)) {
		return from;
	 } else {
		return from_address;
	 }
  }


  /**
   * Set the "From" value of this message's header.
   */
  public void setFrom(String from) {
	 this.from = from;
  }


  /**
   * Parse and return the "To" address in the header of this message.
   */
  public String getToAddress() {
	 String to_address = StringMatcher.matchString(to,"<","<",">");
	 if (StringUtils.isEmpty(to_address)) {
		return to;
	 } else {
		return to_address;
	 }
  }


  /**
   * Return the "To" value from the header of this message.
   */
  public String getTo() {
	 return to;
  }


  /**
   * Set the "To" value in the header of this message.
   */
  public void setTo(String to) {
	 this.to = to;
  }


  /**
   * Return the "Subject" value from the header of this message.
   */
  public String getSubject() {
	 return subject;
  }


  /**
   * Set the "Subject" value in the header of this message.
   */
  public void setSubject(String subject) {
	 this.subject = subject;
  }
 

  /**
   * Return the raw header text of this message.
   */
  public String getHeaders() {
	 return headers;
  }


  /**
   * Set the header of this message. The header will be added as headers to the
   * message.
   */
  public void setHeaders(String headers) {
	 this.headers = headers;
  }


  /**
   * Return an array of header lines for this message.
   */
  public String[] getHeaderLines() {
	 if (headerLines == null) {
		 return new String[0];
	 } else {
		String[] results = new String[headerLines.size()];
		return (String[])headerLines.toArray(results);
	 }
  }

  /**
   * Set the header lines for this message. The header lines will be added as headers to the
   * message.
   */
  public void setHeaderLines(String[] headerLines) {
    if (headerLines == null) {
      this.headerLines = new LinkedList();
    } else {
      this.headerLines = new LinkedList (Arrays.asList(headerLines));
    }
  }

  /**
   * Return the header character encoding (UTF-8 by default)
   */
  public String getCharacterEncoding() {
    return (encoding == null ? "UTF-8" : encoding);
  }


  /**
   * Set the header character encoding (defaults to UTF-8)
   */
  public void setCharacterEncoding(String encoding) {
    this.encoding = encoding;
  }


  /**
   * Return the body text of this message.
   */
  public String getBody() {
	 return body;
  }


  /**
   * Set the body text of this message.
   */
  public void setBody(String body) {
	this.body = body ;
  }


  /**
   * Return a string representation of this message.
   */
  public String toString () {
	 return new StringBuffer()
		.append("To: ").append(to).append("\n")
		.append("From: ").append(from).append("\n")
		.append("Subject: ").append(subject).append("\n")
		.append("MAIL TO: <").append(getToAddress()).append(">").append("\n")
		.append("MAIL FROM: <").append(getFromAddress()).append(">\n")
		.toString();
  }

}
