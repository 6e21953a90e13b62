/*
 * Rewrites portlet markup. A RewriteTokenizer splits the markup into plain text, namespace markers
 * and marked URL sections, and rewriteURLs consumes those tokens in order. Namespace tokens and
 * URL sections are replaced with text from the URLGenerator, so setURLGenerator must be called
 * first. processURL parses a URL section into a parameter table and chooses the generator call
 * from its wsrp-urlType value. Any failure puts "#" in place of the rewritten URL.
 */
package com.garderen.portal.portlet.wsrpconsumer.internal;

import com.garderen.portal.log.LogWrapper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.wsrp4j.consumer.URLGenerator;
import org.apache.wsrp4j.consumer.URLRewriter;

/**
 * A class for rewriting URLs, parts of URLs, and namespaced tags.
 */
public class URLRewriterImpl implements URLRewriter {

  private static final LogWrapper LOG = 
      new LogWrapper(URLRewriterImpl.class, "com.garderen.portal.portlet.wsrpconsumer.internal");
  /**
   * Parameter names looked up in the table that processURL builds from a URL section.
   */
  public static final String urlType = "wsrp-urlType";
  public static final String URL = "wsrp-url";
  public static final String rewrite = "wsrp-requiresRewrite";
  public static final String token = "wsrp-token";
  public static final String navState = "wsrp-navigationalState";
  public static final String interactionState = "wsrp-interactionState";
  public static final String mode = "wsrp-mode";
  public static final String window = "wsrp-windowState";
  public static final String fragment = "wsrp-fragmentID";
  /**
   * The wsrp-urlType values processURL accepts, compared ignoring case; any other value leaves the
   * URL null and yields "#".
   */
  public static final String blockingType = "blockingAction"; 
  public static final String renderType = "render"; 
  public static final String resourceType = "resource";
  public static final String namespaceType = "namespace";
  /**
   * The namespace marker begins with the start marker, so the tokenizer checks for the namespace
   * marker before it looks for an end marker.
   */
  public static final String rewriteStart = "wsrp_rewrite"; 
  public static final String rewriteEnd = "/wsrp_rewrite";
  public static final String namespaceMarker = "wsrp_rewrite_";
  
  /**
   * Stays null until setURLGenerator is called; markup with markers then causes a
   * NullPointerException in rewriteURLs or processURL.
   */
  private URLGenerator urlGenerator;
  
  /**
   * Constructor
   */
  public URLRewriterImpl() {
  }

  /**
   * Set the URL Generator
   * @param urlGenerator the URLGenerator
   */
  public void setURLGenerator(URLGenerator urlGenerator) {
    this.urlGenerator = urlGenerator;
  }
  
  /**
   * A method to rewrite urls and tags
   * @param markup
   */
  public String rewriteURLs(String markup) {
    StringBuffer output = new StringBuffer();
    // The tokenizer does all splitting in its constructor, so the loop below only drains its
    // queue.
    RewriteTokenizer rewriteTokenizer = new RewriteTokenizer(markup);
    while (rewriteTokenizer.hasToken()) {
      RewriteToken token = rewriteTokenizer.nextToken();
      if (token.getType() == RewriteToken.TEXT_TYPE ||
          token.getType() == RewriteToken.ERROR_TYPE) {
        output.append(token.getValue());
      } else if (token.getType() == RewriteToken.NS_TYPE) {
        // Namespace tokens carry an empty value, so the generator is asked for the namespace
        // prefix alone.
        output.append(urlGenerator.getNamespacedToken(token.getValue()));
      } else if (token.getType() == RewriteToken.URL_TYPE) {
        String url = processURL(token.getValue());
        output.append(url);
      } else {
        LOG.warning("Unknown RewriteToken Type: " + token);
        // Discards everything appended so far; the whole result becomes "#".
        return URLError("Unknown RewriteToken Type");
      }
    }
    return output.toString();
  }
  
  private String URLError(String msg) {
    return "#";
  }
  
  /*
   * process a url string
   */
  private String processURL(String tokenText) {
    // Splitting on ?, =, /, & and ; makes names and values alternate; the rewrite marker words and
    // the "amp" left from "&amp;" are skipped. Example: "wsrp-urlType=render&amp;wsrp-mode=view"
    // gives wsrp-urlType=render and wsrp-mode=view.
    Hashtable params = new Hashtable();
    StringTokenizer tokenizer = new StringTokenizer(tokenText,"?=/&;", true);
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      if ("?=/&;".indexOf(token) >= 0) continue;
      if(token.equalsIgnoreCase("wsrp-rewrite") || 
          token.equalsIgnoreCase("wsrp_rewrite") ||
          token.equalsIgnoreCase("amp")) continue;
      String value = "";
      // Skips the delimiter that follows the name.
      if (tokenizer.hasMoreTokens()) tokenizer.nextToken();
      if (tokenizer.hasMoreTokens()) {
        value = tokenizer.nextToken();
        // A delimiter here means the name had no value, for example "wsrp-mode&", so nothing is
        // stored for it.
        if ("?=/&;".indexOf(value) >= 0) value = "";
      }
      if (value == null || value == "") {
        LOG.error("Token: " + token + " is missing a corosponding value.");
      } else {
        // Decodes %xx escapes and turns '+' into a space. A later duplicate name overwrites the
        // earlier value.
        value = URLDecoder.decode(value);
        params.put(token, value);
      }
    }
    String type = (String)params.get(urlType);
    String url = null;
    if (type == null) {
      String error = "url type is null";
      LOG.error(error);
      return URLError(error);
    } else if (type.equalsIgnoreCase(resourceType)) {
      url = urlGenerator.getResourceURL(params);
      
    } else if (type.equalsIgnoreCase(renderType)) {
      url = urlGenerator.getRenderURL(params);
      
    } else if (type.equalsIgnoreCase(blockingType)) {
      url = urlGenerator.getBlockingActionURL(params);
      
    } else if (type.equalsIgnoreCase(namespaceType)) {
      String token;
      token = (String)params.get(URLRewriterImpl.token);
      if (token == null) {
        String error = "namespace token is null";
        LOG.error(error);
        return URLError(error);
      }
      // For the namespace type, the result is the namespaced token rather than a URL.
      url = urlGenerator.getNamespacedToken(token);
    }
    // Also covers a type that matched no branch above, since url is still null then.
    if (url == null || url == "") {
      String error = "url type " + type + "cannot be processed";
      LOG.error(error);
      return URLError(error);
    } else {
      return url;
    }
  }
  
  
  /*
   * Tokenizer
   */
  class RewriteTokenizer {
    private ArrayList tokens = new ArrayList();
    private String markup;
    
    /*
     * Constructor 
     */
    RewriteTokenizer(String inputMarkup) {
      markup = inputMarkup;
      // Empty input leaves the queue empty, so rewriteURLs returns an empty string.
      if (markup == null || markup == "") return;

      int location = 0;
      int end = 0;
      int start = markup.indexOf(rewriteStart);
      if (start < 0) {
        RewriteToken token = new RewriteToken(markup, RewriteToken.TEXT_TYPE);
        tokens.add(token);
      } else {
        while (start >= 0) { 
          RewriteToken text = new RewriteToken(
              markup.substring(location,start), RewriteToken.TEXT_TYPE);
          tokens.add(text);
          
          // For a namespace marker, only the marker is consumed and scanning resumes right after
          // it.
          if(markup.startsWith(namespaceMarker, start)) {
            RewriteToken nsToken = new RewriteToken("", RewriteToken.NS_TYPE);
            tokens.add(nsToken);
            location = start + namespaceMarker.length();
          } else {
            // The end marker is searched from the start position, so the first end marker after
            // the start closes the section.
            end = markup.indexOf(rewriteEnd, start);
            if (end < 0) {
              // Stops tokenizing. Text before the start marker is kept and the rest becomes "#":
              // "a wsrp_rewrite?x" gives "a " followed by "#".
              String error = URLError("Missing end tag for start tag at position " + start);
              RewriteToken token = new RewriteToken(error, RewriteToken.ERROR_TYPE);
              tokens.add(token);
              return;
            }
            end += rewriteEnd.length();
            // The URL token ends where the end marker begins; the text from the end marker on is
            // not part of it.
            RewriteToken token = new RewriteToken(
                markup.substring(start + rewriteEnd.length(),
                                 end - rewriteEnd.length()),
                RewriteToken.URL_TYPE);
            tokens.add(token);
            location = end;
          }
          // Searches resume after the consumed marker or section; a result of -1 ends the loop.
          start = markup.indexOf(rewriteStart, location);
        }
        //last string
        RewriteToken text = new RewriteToken(
            markup.substring(location), RewriteToken.TEXT_TYPE);
        tokens.add(text);
      }
    }
    
    /*
     * Returns true if there is another token
     */
    boolean hasToken() {
      return (!tokens.isEmpty());
    }
    
    /*
     * Return the next token in the list of tokens
     */
    RewriteToken nextToken() {
      // Returns null once the queue is empty; callers check hasToken first.
      if (tokens.isEmpty()) return null;
      // Tokens come out in the order the constructor produced them.
      RewriteToken t = (RewriteToken)tokens.get(0);
      tokens.remove(0);
      return t;
    }    
  }

  /*
   * RewriteToken 
   */
  class RewriteToken {
    static final int TEXT_TYPE = 1;
    static final int ERROR_TYPE = 2;
    static final int NS_TYPE = 3;
    static final int URL_TYPE = 4;
    
    private int type;
    private String value;
    
    RewriteToken(String value, int type) {
      this.value = value;
      this.type = type;
    }
    
    int getType() {
      return type;
    } 
    
    String getValue() {
      return value;
    }
  }
}
