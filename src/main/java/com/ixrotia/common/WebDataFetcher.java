/*
 * Fetches a URL's content on a shared thread pool and wraps it as a WebData. A caller constructs
 * it, calls start to queue run on the pool, join to wait with a timeout, and getWebData to collect
 * the result. start must come before join or interrupt because both use the job ticket it creates.
 * run gets a connection from WebData.getConnection, reads the body, cookies and response headers,
 * and builds the WebData. interrupt sets a volatile flag that run checks between steps, and run
 * returns early without a result when it sees it.
 */
package com.ixrotia.common;

import com.ixrotia.threadpool.ThreadPool;
import com.ixrotia.threadpool.ThreadPoolSource;
import com.ixrotia.threadpool.Ticket;
import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Hashtable;

class WebDataFetcher implements Runnable {

  private final static LogWrapper LOG = new LogWrapper(WebDataFetcher.class, "com.ixrotia.common");

  /**
   * Shared by every fetcher and created lazily on the first call to start.
   */
  private static ThreadPool threadPool;
  private Ticket jobTicket;
  /**
   * Volatile so that a flag set by interrupt on the caller's thread is seen by run on the pool
   * thread.
   */
  private volatile boolean interrupted;

  private static final int PACKET_SIZE = 101;

  private URL url;
  private String request_method;
  private WebDataStreamable parmsStream;
  private CookieState cookie_state;
  private Hashtable request_properties;
  private WebData web_data;

  /**
   * Stays -1 when the connection is not an HttpURLConnection.
   */
  private int response_code = -1;
  private String response_msg;

  public WebDataFetcher(URL url, String request_method, WebDataStreamable parmsStream, CookieState cookie_state, Hashtable request_properties) {
    this.url = url;
    this.request_method = request_method;
    this.parmsStream = parmsStream;
    this.cookie_state = cookie_state;
    this.request_properties = request_properties;
  }

  public void run() {
      
    int contentLength = -1;
    URLConnection url_connection = null;
    HttpURLConnection http_connection = null;
    InputStream input_stream = null;
    byte[] data = null;
    String content_type = null;
    try {
      // Try up to ten times to obtain a content type or content length;
      // the connection may be null, so the request is retried.
      for (int i = 0; (i < 10) && ((contentLength == -1) && (content_type == null)); i++) {

          if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
              LOG.debug("WebDataFetcher try: " + (i + 1));
          }

          // Only POST sends parmsStream as the body; every other method passes null parameters
          // along with request_method.
          if ("POST".equalsIgnoreCase(request_method)) {
              url_connection = WebData.getConnection(url, parmsStream, cookie_state, request_properties);
          } else {
              url_connection = WebData.getConnection(url, request_method, null, cookie_state, request_properties);
          }

          if (url_connection != null) {
              // Sometimes the connection automatically follows redirects.
              url = url_connection.getURL();
              if (url_connection instanceof HttpURLConnection) {
                  http_connection = (HttpURLConnection)url_connection;
              }
              HttpURLConnection connection = http_connection;
              // This is a static HttpURLConnection setting, so it applies to every later HTTP
              // connection in the JVM, not just this one.
              HttpURLConnection.setFollowRedirects(true);

              input_stream = url_connection.getInputStream();
              // Each interrupted check returns with web_data still null; the finally block closes
              // any open stream.
              if (interrupted) {
                    LOG.debug("[WebDataFetcher] Fetcher interrupted after getting input stream.");
                  return;
              }
              if (input_stream != null) {
                  if (http_connection != null) {
                      response_code = http_connection.getResponseCode();
                      response_msg = http_connection.getResponseMessage();
                  }

                  content_type = url_connection.getContentType();

                  if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                      LOG.debug("Input Stream type: " + input_stream);
                      LOG.debug("Content-type: " + content_type);
                  }
                    
                  if (interrupted) {
                      LOG.debug("[WebDataFetcher] Fetcher interrupted after getting content type.");
                      return;
                  }

                  /* If there is no content type, try to figure out the type */
                  if (content_type == null) {
                      // guessContentTypeFromStream needs mark and reset to peek at the first
                      // bytes, so a stream without mark support falls back to text/plain.
                      if (input_stream.markSupported()) {
                          content_type = URLConnection.guessContentTypeFromStream(input_stream);
                      } else {
                          content_type = "text/plain";
                      }
                  }

                  String content_encoding = null;
                
                  contentLength = url_connection.getContentLength();
					if (LOG.willLogAtLevel(LogWrapper.DEBUG)){
						LOG.debug("Content-length: " + contentLength);
						LOG.debug("WebDataFetcher - content length: " + contentLength);
						LOG.debug("WebDataFetcher - content type: " + content_type); 
					}

                  // A zero length skips reading, cookie processing and the content encoding
                  // lookup, so content_encoding stays null.
                  if (contentLength == 0) {
                      LOG.debug("[WebDataFetcher] Skipping the reading of data: content length is 0.");
                      data = new byte[0];
                  } else {
                      if (cookie_state != null) {
                          cookie_state.processCookieHeaders(url_connection);
                      }

                      int total = 0;
                      int chunkCount = 0;
                      ByteArrayOutputStream buff = null;
                      // An unknown length (-1) starts the buffer at 16 KB and lets it grow; a
                      // known length sizes it exactly.
                      if (contentLength <= 0) {
                          buff = new ByteArrayOutputStream(16 * 1024);
                      } else {
                          buff = new ByteArrayOutputStream(contentLength);
                      }
                      byte[] chunk = new byte[PACKET_SIZE];
                      int effectiveContentLength = contentLength;
                      // With an unknown length only end of stream stops the read loop.
                      if (effectiveContentLength == -1) {
                          effectiveContentLength = Integer.MAX_VALUE;
                      }
                      int chunkSize = input_stream.read(chunk);
                      // The loop stops once total reaches the declared length or read returns -1.
                      // Whole chunks are written, so with a declared length of 250 and reads of
                      // 101, 101 and 101 bytes, all 303 bytes are kept. The read made after total
                      // reaches the length is discarded, and zero-byte reads add nothing.
                      while ((total < effectiveContentLength) && (chunkSize > -1)) {
                          buff.write(chunk, 0, chunkSize);
                          if (chunkSize > 0) {
                              total += chunkSize;
                              chunkCount++;
                          }
                          chunkSize = input_stream.read(chunk);
                      }
                      data = buff.toByteArray();
                      // The real byte count replaces the header value, and because it is no longer
                      // -1 the retry loop ends.
                      contentLength = data.length;
                      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                          LOG.debug("Total actually read: " + total + ". In " + chunkCount + " blocks of " + PACKET_SIZE + " bytes.");
                      }

                      content_encoding = url_connection.getContentEncoding();
                      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                          LOG.debug("webdata content encoding: [" + content_encoding + "]");
                      }
                  }

                  if (interrupted) {
                      LOG.debug("[WebDataFetcher] Fetcher interrupted before creating new WebData object.");
                      return;
                  }
                  // url now holds the connection's final URL, so the WebData records where any
                  // redirects led.
                  web_data = new WebData(url, data, content_type);

                  web_data.setResponseCode(response_code);
                  web_data.setResponseMessage(response_msg);
                    
                  web_data.setContentEncoding(content_encoding);
                    
                  web_data.setCiphersuite(url_connection.getHeaderField("Ciphersuite"));
                                    
                  if (cookie_state != null) {
                      web_data.setCookieState(cookie_state);
                  }
                  
                  // Pass the HTTP response headers on with the data
                  web_data.setHeaders(getHTTPHeaders(http_connection));
                  input_stream.close();
              }
          } else {
              if (interrupted) {
                    LOG.debug("[WebDataFetcher] Fetcher interrupted after url connection was null.");
                  return;
              }
          }
      }
      } catch(UnknownHostException e) {
          // A failed host lookup ends the fetch with no further tries, and any other exception
          // also ends the tries; either way web_data stays null unless it was already built.
          LOG.debug("WebData could not find host [" + url + "]");
          return;
      } catch (Exception e) {
          LOG.debug("Failed to load page data from " + url.toString());
    } finally {
          if (input_stream != null) {
              try {
                  input_stream.close();
              } catch (IOException e) {
                  LOG.debug("[WebDataFetcher] Could not close input stream.");
              }
          }
    }

  }

  // Collects the HTTP response headers of the connection
    private Hashtable getHTTPHeaders(HttpURLConnection conn) 
    {
        Hashtable res = new Hashtable();
        // A non-HTTP connection yields an empty table.
        if (conn == null)
            return res;

        // Index 0 is skipped because it holds the HTTP status line. The loop ends at the first
        // index with no key. A repeated header name keeps only its last value, and null values
        // become empty strings because Hashtable rejects null.
        int index = 1;
        String key = conn.getHeaderFieldKey(index);
        String value = "";
        while (key != null) 
        {
            value = conn.getHeaderField(index);
            if (value == null)
                value = "";

            res.put(key,value);
            key = null;
            value = null;
            index++;
            key = conn.getHeaderFieldKey(index);
        }

        return res;
    }
  
  /**
   * Returns null until run has finished successfully, and also after any failure or interruption.
   */
  public WebData getWebData() {
    if (web_data==null) LOG.debug("WebDataFetcher.getWebData() web_data==null");
    return web_data;
  }

  void start() {
    if (threadPool==null) threadPool = ThreadPoolSource.getThreadPool("webdata", Integer.MAX_VALUE);
    // The job runs at the caller's thread priority.
    jobTicket = threadPool.addJob(this, Thread.currentThread().getPriority());
  }

  /**
   * Needs start to have been called, since jobTicket is assigned there.
   */
  void join(long millis) throws InterruptedException {
    jobTicket.join(millis);
  }

  void interrupt()  {
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
          LOG.debug("[WebDataFetcher] Interrupting WebDataFetcher...");
      }
      // run polls this flag only at fixed points, so the fetch stops at its next check rather than
      // immediately.
      interrupted = true;
      jobTicket.interrupt();
    }

};
