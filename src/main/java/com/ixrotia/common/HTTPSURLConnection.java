/*
 * Implements an HTTPS client connection by hand over an SSLSocket. connect opens the socket,
 * either through a CONNECT tunnel to the proxy named in system properties or directly to the URL's
 * host, runs the TLS handshake with HTTPS host-name checking, and blocks until the handshake
 * listener records the cipher suite. getInputStream then sends the request in a fixed order:
 * request line, headers, optional buffered body. It then reads the response header lines into a
 * list that the header getters parse. Server certificates come from a Base64 string given to the
 * constructor, not from the handshake.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HTTPSURLConnection extends HttpsURLConnection
{
  /**
   * Cache for the Class object, filled lazily by the LOG initializer through classForName.
   */
  static Class hTTPSURLConnectionClass;
  /**
   * classForName turns a missing class into NoClassDefFoundError, so a lookup failure here fails
   * class initialization.
   */
  private static final LogWrapper LOG = new LogWrapper((hTTPSURLConnectionClass == null ? (hTTPSURLConnectionClass = classForName("com.ixrotia.common.HTTPSURLConnection")) : hTTPSURLConnectionClass), "com.ixrotia.common");
  private URL url;
  /**
   * Request body buffer created by getOutputStream before connecting; while it is null,
   * sendAnyData sends no body.
   */
  private ByteArrayOutputStream cacheOS = null;
  /**
   * connect builds a socket only while in or out is still null.
   */
  private InputStream in = null;
  private OutputStream out = null;
  /**
   * Raw response header lines in arrival order, starting with the status line; the header getters
   * index into this list.
   */
  private Vector headerFields;
  /**
   * Kept here rather than in the superclass; the Proxy-Authorization entry is sent only to the
   * proxy.
   */
  private Hashtable requestProps;
  /**
   * Set only from the constructor's certificate string, so it stays null when none is given.
   */
  private Certificate[] chain;
  private String ciphersuite;
  /**
   * True only when handleProxy returned a tunnelled socket.
   */
  private boolean proxied = false;

  public HTTPSURLConnection(URL url)
    throws IOException
  {
    this(url, null);
  }

  public HTTPSURLConnection(URL url, String cert)
    throws IOException
  {
    super(url);

    this.url = url;
    // Stays as the answer for getCipherSuite until a handshake completes.
    this.ciphersuite = "Unknown";
    // Only a non-null string is parsed; otherwise chain stays null and getServerCertificates
    // returns null.
    if (cert != null)
      this.chain = parseCertificate(cert);
    else
      cert = null;

    this.headerFields = new Vector();
    this.requestProps = new Hashtable();
  }

  public String getCipherSuite()
  {
    return this.ciphersuite;
  }

  public Certificate[] parseCertificate(String cert)
  {
    // Always a one-element array; the slot stays null when cert is null or parsing fails.
    Certificate[] result = new Certificate[1];
    if (cert == null) {
      LOG.warning("No Certificates available in Request Header.");
      return result;
    }
    // Splitting on whitespace and rejoining removes line breaks and spaces, so Base64 text spread
    // over several lines becomes one string before decoding.
    StringTokenizer certTokenizer = new StringTokenizer(cert);
    StringBuffer certBuffer = new StringBuffer();
    while (certTokenizer.hasMoreTokens()) {
      certBuffer.append(certTokenizer.nextToken());
    }

    try
    {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      byte[] derEncodedCert = com.garderen.portal.util.Base64Utils.decodeGetBytes(certBuffer.toString());
      result[0] = cf.generateCertificate(new ByteArrayInputStream(derEncodedCert));
    }
    catch (CertificateException ce) {
      // Parse errors are logged, not thrown, and the caller gets the array with a null entry.
      LOG.error(ce);
    }
    return result;
  }

  public void setRequestProperty(String key, String value)
  {
    // Values set after the request has been sent are stored but never transmitted.
    this.requestProps.put(key, value);
  }

  private String readLine(InputStream in)
    throws IOException
  {
    return readLine(in, false);
  }

  private String readLine(InputStream in, boolean full_read)
    throws IOException
  {
    int ch = -1;
    StringBuffer line = new StringBuffer();
    // In full_read mode every byte up to end of stream is kept, line breaks included.
    if (full_read) {
      for (ch = in.read(); ch != -1; ch = in.read())
        line.append((char)ch);
    }
    else
    {
      // Each byte becomes one char, so multi-byte text is not decoded; LF (10) ends the line and
      // CR (13) is dropped. End of stream also ends it, so a closed stream yields "".
      for (ch = in.read(); ch != -1; ch = in.read()) {
        if (ch == 10)
          break;
        if (ch != 13)
        {
          line.append((char)ch);
        }
      }
    }
    return line.toString();
  }

  private void readResponseHeaders()
    throws IOException
  {
    String s;
    // Stops at the blank line that ends the headers, or at end of stream; the body is left unread
    // in this.in for the caller.
    while (!(s = readLine(this.in)).equals("")) {
      this.headerFields.addElement(s);
      LOG.debug(new StringBuffer().append("[HTTPSURLConnection] resp: ").append(s).toString());
    }
  }

  public void connect()
    throws IOException
  {
    SSLSocketFactory factory = null;

    // Calling connect again on an open connection does nothing.
    if ((this.out == null) || (this.in == null)) {
      factory = (SSLSocketFactory)SSLSocketFactory.getDefault();

      // A null result means either no proxy applies or tunnelling failed, and both cases fall
      // through to a direct socket.
      SSLSocket socket = handleProxy(factory);
      this.proxied = (socket != null);
      int port = this.url.getPort();
      // A URL without a port reports -1, which becomes 443.
      if (port < 0) {
        port = 443;
      }

      if (socket == null)
      {
        if (factory == null) {
          LOG.debug("SSLSocketFactory was null, getting default one");
          factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
        } else {
          LOG.debug("Custom SSLSocketFactory will be used [no proxy].");
        }
        socket = (SSLSocket)factory.createSocket(this.url.getHost(), port);
        LOG.debug("Socket created.");
      }

      LOG.debug("[HTTPSURLConnection] Creating handshake listener");
      // The listener is registered before startHandshake so the completion callback cannot be
      // missed.
      LockableHandshakeCompletedListener lock = new LockableHandshakeCompletedListener();

      socket.addHandshakeCompletedListener(lock);

      SSLParameters sslParams = socket.getSSLParameters();
      // HTTPS endpoint identification makes the handshake check the server certificate against the
      // URL's host name.
      sslParams.setEndpointIdentificationAlgorithm("HTTPS");
      socket.setSSLParameters(sslParams);

      LOG.debug("[HTTPSURLConnection] Starting handshake");
      try {
        // On failure the socket is closed before rethrowing, so in and out stay null and connected
        // stays false.
        socket.startHandshake();
      } catch (IOException handshakeException) {
        socket.close();
        throw handshakeException;
      }

      // The completion callback may run on another thread; waiting here makes sure ciphersuite is
      // set before the streams are used.
      lock.waitForFinish();
      LOG.debug("[HTTPSURLConnection] handshake completed.");

      this.in = socket.getInputStream();
      this.out = socket.getOutputStream();

      // connected is the superclass flag that getInputStream and getOutputStream test.
      this.connected = true;
    }
  }

  // Opens a CONNECT tunnel through the configured proxy; null means connect directly.
  private SSLSocket handleProxy(SSLSocketFactory factory)
  {
    SSLSocket socket = null;
    String httpProxyHost = System.getProperty("http.proxyHost", "");
    String httpProxyPort = System.getProperty("http.proxyPort", "");
    // The https.* host and port each override the http.* value when set.
    String httpsProxyHost = System.getProperty("https.proxyHost", "");
    String httpsProxyPort = System.getProperty("https.proxyPort", "");
    if (!com.garderen.portal.util.StringUtils.isEmpty(httpsProxyHost)) {
      httpProxyHost = httpsProxyHost;
      LOG.debug(new StringBuffer().append("[HTTPSURLConnection] Proxy Host: ").append(httpProxyHost).toString());
    }
    if (!com.garderen.portal.util.StringUtils.isEmpty(httpsProxyPort)) {
      httpProxyPort = httpsProxyPort;
      LOG.debug(new StringBuffer().append("[HTTPSURLConnection] Proxy Port: ").append(httpProxyPort).toString());
    }

    int port = this.url.getPort();
    if (port < 0) {
      port = 443;
    }
    Socket rsocket = null;
    try
    {
      // The connection goes direct when no proxy host is set or the target host matches
      // http.nonProxyHosts.
      if ((com.garderen.portal.util.StringUtils.isEmpty(httpProxyHost)) || (bypassProxyFor(this.url))) {
        return socket;
      }

      LOG.debug(new StringBuffer().append("[HTTPSURLConnection] creating tunnel through: ").append(httpProxyHost).append(":").append(httpProxyPort).toString());
      // A blank or non-numeric port makes parseInt throw; the catch below then returns null and
      // the caller connects directly.
      rsocket = new Socket(httpProxyHost, Integer.parseInt(httpProxyPort));
      if (rsocket == null) {
        LOG.debug("[HTTPSURLConnection] Failed to open socket to proxy");
      }
      InputStream ins = rsocket.getInputStream();
      if (ins == null) {
        LOG.debug("[HTTPSURLConnection] Failed to open inputStream");
      }
      OutputStream outs = rsocket.getOutputStream();
      if (outs == null) {
        LOG.debug("[HTTPSURLConnection] Failed to open outputStream");
      }
      LOG.debug(new StringBuffer().append("[HTTPSURLConnection] Sending the CONNECT ").append(this.url.getHost()).append(":").append(port).append(" to proxy").toString());

      // Sends a request such as "CONNECT example.com:443 HTTP/1.0", followed by a Host header.
      outs.write("CONNECT".getBytes());
      outs.write(new StringBuffer().append(" ").append(this.url.getHost()).append(":").append(port).toString().getBytes());
      outs.write(" HTTP/1.0\n".getBytes());
      LOG.debug(new StringBuffer().append("[HTTPSURLConnection] Sending the Host: ").append(this.url.getHost()).append(":").append(port).append(" to proxy").toString());

      outs.write("Host:".getBytes());
      outs.write(new StringBuffer().append(" ").append(this.url.getHost()).append(":").append(port).append("\n").toString().getBytes());

      // Proxy credentials are read from requestProps; sendRequestHeaders skips this key so they
      // never reach the target server.
      String val = (String)this.requestProps.get("Proxy-Authorization");
      if (val != null) {
        String cmd = new StringBuffer().append("Proxy-Authorization: ").append(val).toString();
        LOG.debug("[HTTPSURLConnection] Sending Proxy-Authorization header");
        outs.write(cmd.getBytes());
      }
      outs.write("\r\n\r\n".getBytes());
      outs.flush();

      LOG.debug("[HTTPSURLConnection] Reading response from proxy");
      boolean proxy_valid = false;
      String s;
      // A status line starting with "HTTP/1." and containing "200" accepts the tunnel. Any line
      // read before that acceptance closes the proxy socket and returns null; lines after
      // acceptance are only logged.
      while (!(s = readLine(ins, false)).equals("")) {
        LOG.debug(new StringBuffer().append("[HTTPSURLConnection] proxy resp: ").append(s).toString());
        if ((s.startsWith("HTTP/1.")) && (s.indexOf("200") != -1)) {
          LOG.debug("The proxy allowed the connection");
          proxy_valid = true;
        }
        else if (!proxy_valid) {
          LOG.debug("The proxy rejected the connection, trying without proxy.");

          rsocket.close();
          return null;
        }

      }

      LOG.debug(new StringBuffer().append("[HTTPSURLConnection] Creating the secure connection to ").append(this.url.getHost()).append(":").append(port).toString());

      if (factory == null) {
        LOG.debug("SSLSocketFactory was null, getting default one");
        factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
      } else {
        LOG.debug("Custom SSLSocketFactory will be used [proxy].");
      }
      // TLS runs over the tunnel socket; the true flag closes the tunnel socket when the TLS
      // socket is closed.
      socket = (SSLSocket)factory.createSocket(rsocket, this.url.getHost(), port, true);
      LOG.debug("Socket created.");
    }
    catch (Exception any)
    {
      // Any failure closes the proxy socket and yields null, so connect falls back to a direct
      // connection.
      LOG.debug(new StringBuffer().append("Exception: ").append(any.toString()).toString());
      if (rsocket != null) {
        try {
          rsocket.close();
        } catch (IOException anyIOException) {
        }
      }
      socket = null;
    }
    return socket;
  }

  // Matches the host against http.nonProxyHosts, comparing domain labels from the right.
  private boolean bypassProxyFor(URL u)
  {
    boolean res = false;
    String raw = System.getProperty("http.nonProxyHosts", "");
    if (com.garderen.portal.util.StringUtils.isEmpty(raw)) {
      res = false;
    } else {
      StringTokenizer tok_dest = new StringTokenizer(u.getHost(), ".");
      Vector sorted_dest = new Vector();

      while (tok_dest.hasMoreElements()) {
        sorted_dest.insertElementAt(tok_dest.nextElement(), 0);
      }

      StringTokenizer values = new StringTokenizer(raw, "|");
      while ((values.hasMoreElements()) && (!res)) {
        String deb = (String)values.nextElement();
        StringTokenizer val_n = new StringTokenizer(deb, ".");

        Vector sorted_tok = new Vector();
        while (val_n.hasMoreElements()) {
          sorted_tok.insertElementAt(val_n.nextElement(), 0);
        }
        boolean maybe = sorted_tok.size() <= sorted_dest.size();
        for (int i = 0; (i < sorted_dest.size()) && (maybe); i++) {
          String v1 = null;
          if (sorted_tok.size() > i) {
            v1 = (String)sorted_tok.elementAt(i);
          }
          String v2 = (String)sorted_dest.elementAt(i);
          if (v1 == null)
            maybe = false;
          else if ((!v1.equals("*")) && 
            (!v1.equals(v2)))
          {
            maybe = false;
          }
        }
        if (maybe) {
          LOG.debug(new StringBuffer().append("Bypassing proxy for <").append(u.getHost()).append("> by <").append(deb).append(">").toString());
        }

        // Once an entry matches, res ends the outer loop.
        res = maybe;
      }
    }
    return res;
  }

  public void disconnect()
  {
    try
    {
      // Only the streams are closed; connected stays true, so getInputStream will not reconnect.
      if (this.out != null)
        this.out.close();
      if (this.in != null)
        this.in.close();
    }
    catch (IOException anyIOException)
    {
    }
  }

  public InputStream getInputStream()
    throws IOException
  {
    // On the first call the whole exchange runs in this order; later calls return the same stream,
    // positioned after the headers.
    if (!this.connected) {
      connect();
      if (!this.connected) {
        return null;
      }
      sendURL();
      sendRequestHeaders();
      sendAnyData();
      readResponseHeaders();
    }
    // With doInput false the request is still sent, but null is returned.
    if (this.doInput) {
      return this.in;
    }
    return null;
  }

  public OutputStream getOutputStream()
    throws IOException
  {
    // After connecting, writes go straight to the socket, past the request that was already sent.
    if (this.connected) {
      return this.out;
    }
    if (this.doOutput) {
      // Asking for a body stream switches the method to POST.
      if (!getRequestMethod().equals("POST")) {
        setRequestMethod("POST");
      }
      if (this.cacheOS == null) {
        this.cacheOS = new ByteArrayOutputStream(1024);
      }
      return this.cacheOS;
    }
    throw new ProtocolException("cannot write to a URLConnection if doOutput=false - call setDoOutput(true)");
  }

  private void sendURL()
    throws IOException
  {
    sendURL(this.out);
  }

  private void sendURL(OutputStream outp)
    throws IOException
  {
    outp.write(getRequestMethod().getBytes());
    outp.write(" ".getBytes());
    // getFile gives path plus query, e.g. "/a/b?x=1".
    outp.write(this.url.getFile().getBytes());
    outp.write(" HTTP/1.0\n".getBytes());
  }

  private void sendRequestHeaders()
    throws IOException
  {
    sendRequestHeaders(this.out);
  }

  private void sendRequestHeaders(OutputStream outp)
    throws IOException
  {
    // The port is added only when the URL names one, e.g. "Host: example.com:8443".
    outp.write(new StringBuffer().append("Host: ").append(this.url.getHost()).toString().getBytes());
    if (this.url.getPort() > 0) {
      outp.write(new StringBuffer().append(":").append(this.url.getPort()).toString().getBytes());
    }
    outp.write("\n".getBytes());
    outp.write("Accept: */*".getBytes());
    outp.write("\n".getBytes());
    for (Enumeration keys = this.requestProps.keys(); keys.hasMoreElements(); ) {
      String key = (String)keys.nextElement();
      // Already sent to the proxy in the CONNECT request.
      if (key.equalsIgnoreCase("Proxy-Authorization"))
        continue;
      String val = (String)this.requestProps.get(key);
      String cmd = new StringBuffer().append(key).append(": ").append(val).toString();
      outp.write(cmd.getBytes());
      outp.write("\n".getBytes());
    }
  }

  private void sendAnyData()
    throws IOException
  {
    sendAnyData(this.out);
  }

  private void sendAnyData(OutputStream outp)
    throws IOException
  {
    // When doOutput is set and getOutputStream created cacheOS, the buffered body is sent. A
    // 5-byte body sends "Content-Length: 5", a blank line, then the bytes.
    if (this.doOutput && this.cacheOS != null) {
      byte[] cache = this.cacheOS.toByteArray();
      int cacheLen = cache.length;
      outp.write(new StringBuffer().append("Content-Length: ").append(cacheLen).append("\n\n").toString().getBytes());

      outp.write(cache, 0, cacheLen);
      outp.write("\n".getBytes());
    } else {
      // With no body, the LF after the last header plus this one form the blank line that ends the
      // header block.
      outp.write(10);
      outp.write(10);
    }

    // Needed because readResponseHeaders reads from the socket right after this.
    outp.flush();
  }

  public String getContentType()
  {
    // If the superclass returns nothing, the lookup falls back to the parsed header list.
    String type = super.getContentType();
    if (type == null)
      type = getHeaderField("content-type");
    return type;
  }

  public String getHeaderField(String key)
  {
    String result = null;
    int index = 0;

    // "Ciphersuite" is answered from the handshake result and is matched case-sensitively.
    if (key.equals("Ciphersuite")) {
      return this.ciphersuite;
    }

    while (index < this.headerFields.size()) {
      String header = (String)this.headerFields.elementAt(index);
      // Takes the first header whose name starts with key, ignoring case. The value is the text
      // after the first colon, trimmed, so "Content-Type: text/html" gives "text/html".
      if (header.toLowerCase().startsWith(key.toLowerCase())) {
        result = header.substring(header.indexOf(":") + 1, header.length()).trim();

        break;
      }
      index++;
    }

    return result;
  }

  public String getHeaderField(int index)
  {
    // Index 0 is the status line, e.g. "HTTP/1.0 200 OK", which has no colon and is returned
    // whole.
    if (index >= this.headerFields.size()) {
      return "";
    }

    String result = "";

    String header = (String)this.headerFields.elementAt(index);
    if (header.indexOf(":") >= 0)
      result = header.substring(header.indexOf(":") + 1, header.length()).trim();
    else {
      result = header;
    }

    return result;
  }

  public String getHeaderFieldKey(int index)
  {
    String result = "";

    if (index >= this.headerFields.size()) {
      return null;
    }

    String header = (String)this.headerFields.elementAt(index);
    // The status line and any other line without a colon have a null key.
    result = (header.indexOf(":") >= 0) ? header.substring(0, header.indexOf(":")) : null;

    return result;
  }

  public boolean usingProxy()
  {
    return this.proxied;
  }

  public Certificate[] getLocalCertificates()
  {
    // No client certificates are reported.
    return new Certificate[0];
  }

  public Certificate[] getServerCertificates()
    throws SSLPeerUnverifiedException
  {
    // Returns the constructor-parsed chain, which may be null or hold a null entry.
    return this.chain;
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Links the handshake callback to connect: the callback records the cipher suite and sets
   * finished, and waitForFinish blocks until then.
   */
  private class LockableHandshakeCompletedListener
    implements HandshakeCompletedListener
  {
    boolean finished;

    private LockableHandshakeCompletedListener()
    {
      this.finished = false; } 
    public void handshakeCompleted(HandshakeCompletedEvent event) { HTTPSURLConnection.LOG.debug("Handshake finished!");
      // Written before finished is set under the lock, so the waiting thread sees it once it
      // wakes.
      HTTPSURLConnection.this.ciphersuite = event.getCipherSuite();
      HTTPSURLConnection.LOG.debug(new StringBuffer().append("  CipherSuite:").append(HTTPSURLConnection.this.ciphersuite).toString());
      HTTPSURLConnection.LOG.debug(new StringBuffer().append("  SessionId ").append(event.getSession()).toString());
      HTTPSURLConnection.LOG.debug(new StringBuffer().append("  PeerHost ").append(event.getSession().getPeerHost()).toString());
      synchronized (this) {
        this.finished = true;
        notifyAll();
      }
    }

    public synchronized void waitForFinish() {
      // The loop covers spurious wakeups and a callback that ran before waiting began; an
      // interrupt returns early with finished still false.
      while (!this.finished)
        try {
          wait();
        } catch (InterruptedException anyInterruptedException) {
          return;
        }
    }
  }
}
