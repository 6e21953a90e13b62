/*
 * Holds the bytes of one fetched HTTP response and derives lazily cached views of them: decoded
 * text, text with links expanded against the page URL, text with links encoded, and per-proxy
 * rewritten copies, each with its own link table. The static getWebData, getString, getStream and
 * getConnection overloads each narrow down to one core method. getWebData hands the request to a
 * WebDataFetcher thread and waits up to a timeout. The private getConnection opens the connection,
 * adds cookies, caller headers, User-Agent and proxy credentials, writes any POST body, then scans
 * the response headers to store cookies and follow redirects recursively. follow_redirects and the
 * default cookieState are static, so every instance and thread shares them.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.Base64Utils;
import com.garderen.portal.util.ByteUtils;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.StringUtils;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Utility class to facilitate access to web pages returned by HTTP servers. It
 * supports getting pages via GET or POST methods and will return a WebData
 * object which contains a "data" byte array, a "string" version of that byte
 * array, and links present on the returned page. HTTP cookie state may also be
 * passed in, but it is the responsibility of the application using WebData to
 * persist the state returned.
 * <p>
 * 
 * Note: There are no passwords stored here ... the applcation using WebData
 * will have to keep track of the authentication if needed.
 * <p>
 * 
 * @see CookieState
 */
public class WebData {
    /**
     * Logger used by both static and instance methods; it is created in the static initializer, so
     * it exists before any method runs.
     */
    private static final LogWrapper LOG;
    /**
     * Form-encoded body with empty text that getConnection uses when params_string is empty, so a
     * POST still has a stream to write to.
     */
    private static final WebDataStreamable EMPTY_STREAMABLE;
    /**
     * Can stay null when the String constructor cannot parse its argument; getURLString and getID
     * then return null.
     */
    private URL url;
    /**
     * Filled lazily from url by getURLString and reused by getID, so the URL is turned into text
     * only once per instance.
     */
    private String url_string;
    /**
     * Cached MD5 of the URL string from DigestUtils; it stays null while the URL is null.
     */
    private String id;
    /**
     * Raw response bytes; every derived view below is built from this array.
     */
    private byte[] data;
    /**
     * Digest of data, computed on first call to getMD5 and not recomputed if data is later
     * replaced.
     */
    private byte[] md5;
    private String md5_string;
    /**
     * Creation time in milliseconds since the epoch, set by each constructor.
     */
    private long timestamp;
    /**
     * Tested by substring in isHTML and isImage; the constructors default it to text/html.
     */
    private String content_type;
    /**
     * Decoded text cache shared by getContents and getContentsIndiscriminate; it is cleared
     * whenever a different character encoding is requested.
     */
    private String contents;
    /**
     * Link table parsed from contents by WebUtils.getLinks; it is filled once and kept.
     */
    private Hashtable hyperlinks;
    /**
     * contents with its links expanded against url by WebUtils.expandLinks; it is cleared together
     * with contents when the encoding changes.
     */
    private String absolute_contents;
    /**
     * Bytes of absolute_contents, or the raw data when there is no absolute text.
     */
    private byte[] absolute_data;
    private Hashtable absolute_hyperlinks;
    /**
     * The encoding that produced the cached contents; each getContents or getAbsoluteContents call
     * compares its argument with it to decide whether the caches are still valid.
     */
    private String content_encoding;
    /**
     * Stays "Unknown" unless a caller sets it with setCiphersuite.
     */
    private String ciphersuite;
    /**
     * absolute_contents passed through WebUtils.encodeLinks; cached after the first build.
     */
    private String encoded_contents;
    private byte[] encoded_data;
    private Hashtable encoded_hyperlinks;
    /**
     * Stays -1 until setResponseCode is called.
     */
    private int response_code;
    private String response_message;
    /**
     * Static, so setCookieState on any instance replaces the state seen by every instance.
     */
    private static CookieState cookieState;
    /**
     * Cache of rewritten copies of this page, keyed by proxy base URL; filled by getProxyVersion.
     */
    private Hashtable proxy_versions;
    /**
     * Static flag read by the private getConnection; each core getWebData call overwrites it
     * before starting its fetcher.
     */
    private static boolean follow_redirects;
    /** Redirects followed for one request; the last redirect response is returned after that. */
    private static final int MAX_REDIRECTS = 20;
    /**
     * Response headers that a caller stores with setHeaders; getHeaders hands out a copy.
     */
    private Hashtable headers;
    public static final int INITIAL_BUFFER_SIZE = 16384;
    public static final int BUFFER_INCREMENT = 2048;
    /**
     * ensureCapacity grows arrays by the same 4096 bytes, written there as a literal.
     */
    public static final int BUFFER_EXTRA_CAPACITY = 4096;
    public static boolean DEBUG;

    /**
     * Each constructor assigns the same defaults itself, then its own arguments; timestamp records
     * when the wrapper was built.
     */
    public WebData(URL url, byte[] data) {
        this.data = null;
        this.content_type = "text/html";
        this.hyperlinks = null;
        this.absolute_contents = null;
        this.absolute_data = null;
        this.absolute_hyperlinks = null;
        this.content_encoding = null;
        this.ciphersuite = "Unknown";
        this.encoded_contents = null;
        this.encoded_data = null;
        this.encoded_hyperlinks = null;
        this.response_code = -1;
        this.proxy_versions = new Hashtable();
        this.headers = new Hashtable();

        this.url = url;
        this.data = data;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Same as the URL constructor except that the text is parsed first.
     */
    public WebData(String url_string, byte[] data) {
        this.data = null;
        this.content_type = "text/html";
        this.hyperlinks = null;
        this.absolute_contents = null;
        this.absolute_data = null;
        this.absolute_hyperlinks = null;
        this.content_encoding = null;
        this.ciphersuite = "Unknown";
        this.encoded_contents = null;
        this.encoded_data = null;
        this.encoded_hyperlinks = null;
        this.response_code = -1;
        this.proxy_versions = new Hashtable();
        this.headers = new Hashtable();

        try {
            // A malformed string is ignored here, so url stays null and URL-based lookups such as
            // getID return null.
            this.url = new URL(url_string);
        } catch (MalformedURLException e) {
        }

        this.data = data;
        this.timestamp = System.currentTimeMillis();
    }

    public String getCiphersuite() {
        return this.ciphersuite;
    }

    public void setCiphersuite(String s) {
        this.ciphersuite = s;
    }

    public CookieState getCookieState() {
        return cookieState;
    }

    /**
     * Instance method that writes the static field, so the new state becomes the default for all
     * instances.
     */
    public void setCookieState(CookieState s) {
        cookieState = s;
    }

    public boolean getFollowRedirects() {
        return follow_redirects;
    }

    /**
     * Called by every core getWebData call, so a value set here lasts only until the next fetch.
     */
    public static void setFollowRedirects(boolean b) {
        follow_redirects = b;
    }

    public void setHeaders(Hashtable httpheaders) {
        this.headers = httpheaders;
    }

    public Hashtable getHeaders() {
        // Returns a new table holding the same entries, so adding or removing keys does not change
        // this instance's headers.
        return new Hashtable(this.headers);
    }

    /**
     * See if we need to transform the URL (a trailing slash is appended to a
     * URL ending in its host or port). If so, return a new URL object.
     * 
     * @param url
     *            The URL which is to be adusted.
     * @return a URL that corresponds to the original, modified so that a more
     *         specific lookup can be performed.
     */
    public static URL morph(URL url) {
        if (url == null) {
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                LOG.debug("WebData: Bypassing transformation of null URL.");
            }
            return url;
        }

        URL retVal = url;

        final String host = url.getHost();
        final int port = url.getPort();
        final StringBuffer testString = new StringBuffer(host);
        final String extForm = url.toExternalForm();

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            LOG.debug("WebData: Checking for transform on URL "
                    + extForm);
        }

        // getPort returns -1 when the URL gives no port, and then only the host is compared.
        if (port != -1) {
            testString.append(":");
            testString.append(String.valueOf(port));

            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                LOG.debug("WebData: Port was present in URL. Appending to test string...");
            }
        }

        if (extForm != null && extForm.endsWith(testString.toString())) {
            try {
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    LOG.debug("WebData: Appending trailing forward slash to URL...");
                }
                // A new URL object is built, so the caller's URL is never modified.
                retVal = new URL(extForm + "/");
            } catch (MalformedURLException mue) {
                // We had an error morphing the URL. No harm done, though, as we
                // will have just bypassed the transformation...
            }
        }

        return retVal;
    }

    /**
     * An empty content type, as judged by StringUtils.isEmpty, is replaced by the text/html
     * default.
     */
    public WebData(URL url, byte[] data, String content_type) {
        this.data = null;
        this.content_type = "text/html";
        this.hyperlinks = null;
        this.absolute_contents = null;
        this.absolute_data = null;
        this.absolute_hyperlinks = null;
        this.content_encoding = null;
        this.ciphersuite = "Unknown";
        this.encoded_contents = null;
        this.encoded_data = null;
        this.encoded_hyperlinks = null;
        this.response_code = -1;
        this.proxy_versions = new Hashtable();
        this.headers = new Hashtable();

        this.url = url;
        this.data = data;
        this.content_type = content_type;

        if (StringUtils.isEmpty(content_type)) {
            this.content_type = "text/html";
        }

        this.timestamp = System.currentTimeMillis();
    }

    public String toString() {
        // Returns null for any content type that isHTML rejects.
        return getContents();
    }

    public String toStringIndiscriminate() {
        // Decodes the bytes whatever the content type; see getContentsIndiscriminate.
        return getContentsIndiscriminate();
    }

    public URL getURL() {
        return this.url;
    }

    public String getURLString() {
        // Once built, the cached string is returned even if the url field were to change.
        if (this.url_string != null) {
            return this.url_string;
        }

        if (this.url != null) {
            this.url_string = this.url.toString();
        }

        return this.url_string;
    }

    public String getID() {
        // The ID is the MD5 of the URL text, so two instances for the same URL share an ID.
        if (this.id != null) {
            return this.id;
        }

        if (this.url_string == null) {
            getURLString();
        }

        if (this.url_string != null) {
            this.id = DigestUtils.getMD5(this.url_string);
        }

        return this.id;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getLen() {
        // Null data and an empty array both give 0.
        if (this.data != null) {
            return this.data.length;
        } else {
            return 0;
        }
    }

    public String getContentType() {
        return this.content_type;
    }

    public String getContentEncoding() {
        return this.content_encoding;
    }

    protected void setContentEncoding(String content_encoding) {
        this.content_encoding = content_encoding;
    }

    public long getTimeStamp() {
        return this.timestamp;
    }

    public byte[] getMD5() {
        if (this.md5 != null) {
            return this.md5;
        }

        if (this.data != null) {
            // Hashes the whole array; the result is cached on the first call.
            this.md5 = DigestUtils.calcMD5(this.data, this.data.length);
        }

        return this.md5;
    }

    public String getMD5String() {
        if (this.md5_string != null) {
            return this.md5_string;
        }

        if (this.md5 == null) {
            getMD5();
        }

        if (this.md5 != null) {
            // Hex text of the cached digest; it is null when data is null.
            this.md5_string = ByteUtils.byteArrayToHexString(this.md5);
        }

        return this.md5_string;
    }

    public String getContents() {
        // Passing null decodes with the platform default charset and drops any encoding set by an
        // earlier call.
        return getContents((String) null);
    }

    public String getContents(String character_encoding) {
        /*
         * if the old and new encoding match, our cached data is still good,
         * otherwise we need to replace the one we've got.
         */
        if ((this.content_encoding != null) || (character_encoding != null)) {
            // Three ways the cached text is invalidated: an encoding set for the first time, an
            // encoding removed, or a different encoding. Example: after getContents("UTF-8"), a
            // call to getContents() clears contents and absolute_contents and decodes again with
            // the default charset. Two equal names keep the cache.
            if ((this.content_encoding == null) && (character_encoding != null)) {
                this.absolute_contents = null;
                this.contents = null;

                this.content_encoding = character_encoding;
            } else if ((this.content_encoding != null)
                    && (character_encoding == null)) {
                this.absolute_contents = null;
                this.contents = null;

                this.content_encoding = null;
            } else if (!this.content_encoding.equals(character_encoding)) {
                this.absolute_contents = null;
                this.contents = null;

                this.content_encoding = character_encoding;
            }
        }

        // The cache is checked before the content-type test, so text left by
        // getContentsIndiscriminate is returned even for a non-HTML type.
        if (this.contents != null) {
            return this.contents;
        }

        // Non-HTML data leaves contents null, and the link methods built on it also return null.
        if (!isHTML()) {
            return null;
        }

        if (this.data != null) {
            // When the named encoding is not supported, the error is logged and decoding falls
            // through to the platform default, while content_encoding still holds the requested
            // name.
            if (character_encoding != null) {
                try {
                    this.contents = new String(this.data, character_encoding);
                    LOG.debug("Got webdata contents with ["
                            + character_encoding
                            + "] character encoding. Length of contents = ["
                            + this.contents.length() + "]");
                    return this.contents;
                } catch (UnsupportedEncodingException e) {
                    LOG.error(
                            "Exception trying to get WebData contents in this encoding: ["
                                    + character_encoding + "]", e);
                }
            }

            this.contents = new String(this.data);
            LOG.debug("Got webdata contents with no character encoding.");
        }

        return this.contents;
    }

    // this forces getting content string regardless of content type
    // this method should only be used in exceptional cases
    public String getContentsIndiscriminate() {
        // Returns whatever text is cached, whichever encoding produced it; otherwise it decodes
        // with the platform default and fills the same cache that getContents uses.
        if (this.contents != null) {
            return this.contents;
        }

        if (this.data != null) {
            this.contents = new String(this.data);
        }

        return this.contents;
    }

    public String getAbsoluteContents() {
        // Passing null drops any previously set encoding, as getContents() does.
        return getAbsoluteContents((String) null);
    }

    public String getAbsoluteContents(String character_encoding) {
        // Same invalidation rule as getContents; both methods share content_encoding, so either
        // can reset the other's cache.
        if ((this.content_encoding != null) || (character_encoding != null)) {
            if ((this.content_encoding == null) && (character_encoding != null)) {
                this.absolute_contents = null;
                this.contents = null;

                this.content_encoding = character_encoding;
            } else if ((this.content_encoding != null)
                    && (character_encoding == null)) {
                this.absolute_contents = null;
                this.contents = null;

                this.content_encoding = null;
            } else if (!this.content_encoding.equals(character_encoding)) {
                this.absolute_contents = null;
                this.contents = null;

                this.content_encoding = character_encoding;
            }
        }

        if (this.absolute_contents != null) {
            return this.absolute_contents;
        }

        if (!isHTML()) {
            return null;
        }

        if (this.contents == null) {
            // content_encoding now equals character_encoding, so getContents keeps its cache
            // instead of clearing it again.
            getContents(character_encoding);
        }

        if (this.contents != null) {
            // Relative links are resolved against url, which may be null when the String
            // constructor failed to parse.
            this.absolute_contents = WebUtils.expandLinks(this.url,
                    this.contents);
        }

        return this.absolute_contents;
    }

    public byte[] getAbsoluteData() {
        if (this.absolute_data != null) {
            return this.absolute_data;
        }

        if (this.absolute_contents == null) {
            // Calls the version without an encoding, so a previously set encoding is dropped and
            // the text is decoded again with the platform default.
            getAbsoluteContents();
        }

        if (this.absolute_contents != null) {
            // Encodes with the platform default charset.
            this.absolute_data = this.absolute_contents.getBytes();
        }

        // Non-HTML or empty pages fall back to the raw bytes, so the result is null only when data
        // is null.
        if (this.absolute_data == null) {
            this.absolute_data = this.data;
        }

        return this.absolute_data;
    }

    public String getEncodedContents() {
        if (this.encoded_contents != null) {
            return this.encoded_contents;
        }

        // Non-HTML pages have no encoded form; getEncodedData then falls back to the raw bytes.
        if (!isHTML()) {
            return null;
        }

        if (this.absolute_contents == null) {
            getAbsoluteContents();
        }

        if (this.absolute_contents != null) {
            // Single-argument encodeLinks, unlike the proxy rewrite in getProxyVersion, which also
            // passes a base URL.
            this.encoded_contents = WebUtils.encodeLinks(this.absolute_contents);
        }

        return this.encoded_contents;
    }

    public byte[] getEncodedData() {
        if (this.encoded_data != null) {
            return this.encoded_data;
        }

        if (this.encoded_contents == null) {
            getEncodedContents();
        }

        if (this.encoded_contents != null) {
            this.encoded_data = this.encoded_contents.getBytes();
        }

        if (this.encoded_data == null) {
            // Same fallback as getAbsoluteData: raw bytes when no encoded text exists.
            this.encoded_data = this.data;
        }

        return this.encoded_data;
    }

    public String getProxyContents(String proxy_base_url) {
        // getProxyVersion may return this instance itself, so proxy_data.getContents() can be this
        // page's plain contents.
        WebData proxy_data = getProxyVersion(proxy_base_url);

        if (proxy_data.getContents() != null) {
            return proxy_data.getContents();
        } else {
            // Reached when the proxy copy has no text, for example when its content type is not
            // HTML.
            return getAbsoluteContents();
        }
    }

    public byte[] getProxyData(String proxy_base_url) {
        WebData proxy_data = getProxyVersion(proxy_base_url);

        // The rewritten copy's data is its proxy text turned into bytes; when this instance itself
        // is returned, its raw data is used.
        if (proxy_data.getData() != null) {
            return proxy_data.getData();
        } else {
            return getAbsoluteData();
        }
    }

    public Hashtable getLinks() {
        if (this.hyperlinks != null) {
            return this.hyperlinks;
        }

        if (this.contents == null) {
            getContents();
        }

        if (this.contents != null) {
            // Parsed from the decoded text without link expansion, so relative links stay relative
            // here.
            this.hyperlinks = WebUtils.getLinks(this.contents);
        }

        return this.hyperlinks;
    }

    public Hashtable getAbsoluteLinks() {
        if (this.absolute_hyperlinks != null) {
            return this.absolute_hyperlinks;
        }

        if (this.absolute_contents == null) {
            getAbsoluteContents();
        }

        if (this.absolute_contents != null) {
            // Links taken after expansion, so relative links appear resolved against url.
            this.absolute_hyperlinks = WebUtils.getLinks(this.absolute_contents);
        }

        return this.absolute_hyperlinks;
    }

    public Hashtable getEncodedLinks() {
        if (this.encoded_hyperlinks != null) {
            return this.encoded_hyperlinks;
        }

        if (this.encoded_contents == null) {
            getEncodedContents();
        }

        if (this.encoded_contents != null) {
            // Links taken from the encoded text, so they appear in their encoded form.
            this.encoded_hyperlinks = WebUtils.getLinks(this.encoded_contents);
        }

        return this.encoded_hyperlinks;
    }

    public Hashtable getProxyLinks(String proxy_base_url) {
        WebData proxy_data = getProxyVersion(proxy_base_url);

        // A proxy copy is a full WebData, so its links come from its own cached getLinks.
        if (proxy_data.getLinks() != null) {
            return proxy_data.getLinks();
        } else {
            return getAbsoluteLinks();
        }
    }

    public boolean isEmpty() {
        // Null data and a zero-length array both count as empty.
        if (this.data == null) {
            return true;
        }

        if (this.data.length == 0) {
            return true;
        }

        return false;
    }

    public boolean isHTML() {
        // Case-insensitive substring tests, so text/plain counts as HTML through "text", and
        // image/svg+xml does too through "xml", while isImage also accepts it; application/json
        // matches none.
        if (StringUtils.indexOfIgnoreCase(this.content_type, "htm") >= 0) {
            return true;
        }

        if (StringUtils.indexOfIgnoreCase(this.content_type, "cdf") >= 0) {
            return true;
        }

        if (StringUtils.indexOfIgnoreCase(this.content_type, "xml") >= 0) {
            return true;
        }

        if (StringUtils.indexOfIgnoreCase(this.content_type, "rdf") >= 0) {
            return true;
        }

        if (StringUtils.indexOfIgnoreCase(this.content_type, "text") >= 0) {
            return true;
        }

        return false;
    }

    public boolean isImage() {
        // Substring tests like isHTML; a type such as image/png matches on the first test.
        if (StringUtils.indexOfIgnoreCase(this.content_type, "image") >= 0) {
            return true;
        }

        if (StringUtils.indexOfIgnoreCase(this.content_type, "gif") >= 0) {
            return true;
        }

        if (StringUtils.indexOfIgnoreCase(this.content_type, "jpeg") >= 0) {
            return true;
        }

        if (StringUtils.indexOfIgnoreCase(this.content_type, "jpg") >= 0) {
            return true;
        }

        if (StringUtils.indexOfIgnoreCase(this.content_type, "png") >= 0) {
            return true;
        }

        return false;
    }

    WebData getProxyVersion(String proxy_base_url) {
        // Each proxy base URL gets one rewritten copy, which is reused on later calls.
        WebData proxy_version = (WebData) this.proxy_versions.get(proxy_base_url);
        if (proxy_version != null) {
            return proxy_version;
        }

        if (this.absolute_contents == null) {
            getAbsoluteContents();
        }

        // Without expanded text, for example for non-HTML data, this instance is returned and
        // nothing is cached, so the next call tries again.
        if (this.absolute_contents == null) {
            return this;
        }

        String proxy_contents = WebUtils.encodeLinks(proxy_base_url,
                this.absolute_contents);
        if (proxy_contents == null) {
            return this;
        }

        // The copy keeps this page's URL and content type, but its bytes come from the proxy text
        // in the platform default charset, and it has fresh caches of its own.
        proxy_version = new WebData(getURL(), proxy_contents.getBytes(),
                getContentType());
        this.proxy_versions.put(proxy_base_url, proxy_version);

        return proxy_version;
    }

    public static String getString(String url_string) {
        // A zero timeout makes the fetch wait with no time limit; see the core getWebData.
        return getString(url_string, 0L, null);
    }

    public static String getString(String url_string, long timeout_in_millis) {
        return getString(url_string, timeout_in_millis, null);
    }

    public static String getString(String url_string, CookieState cookie_state) {
        // A null method name is not "POST", so the request goes out with the connection's default
        // method.
        return getString(url_string, 0L, null, null, cookie_state, null);
    }

    public static String getString(String url_string, long timeout_in_millis,
            CookieState cookie_state) {
        return getString(url_string, timeout_in_millis, null, null,
                cookie_state, null);
    }

    public static String getString(String url_string,
            String request_method_name, String params_string,
            CookieState cookie_state, Hashtable request_properties) {
        return getString(url_string, 0L, request_method_name, params_string,
                cookie_state, request_properties);
    }

    public static String getString(String url_string, long timeout_in_millis,
            String request_method_name, String params_string,
            CookieState cookie_state, Hashtable request_properties) {
        String value = null;

        try {
            // A malformed URL prints its stack trace and yields null rather than throwing.
            URL url = new URL(url_string);
            value = getString(url, timeout_in_millis, request_method_name,
                    params_string, cookie_state, request_properties);
        } catch (MalformedURLException mfe) {
            mfe.printStackTrace();
        }

        return value;
    }

    public static String getString(URL url) {
        return getString(url, 0L, null);
    }

    public static String getString(URL url, long timeout_in_millis) {
        return getString(url, timeout_in_millis, null);
    }

    public static String getString(URL url, CookieState cookie_state) {
        // Goes through the five-argument overload, which supplies the zero timeout.
        return getString(url, null, null, cookie_state, null);
    }

    public static String getString(URL url, long timeout_in_millis,
            CookieState cookie_state) {
        return getString(url, timeout_in_millis, null, null, cookie_state, null);
    }

    public static String getString(URL url, String request_method_name,
            String params_string) {
        return getString(url, request_method_name, params_string, null, null);
    }

    public static String getString(URL url, String request_method_name,
            String params_string, CookieState cookie_state,
            Hashtable request_properties) {
        return getString(url, 0L, request_method_name, params_string,
                cookie_state, request_properties);
    }

    public static String getString(URL url, long timeout_in_millis,
            String request_method_name, String params_string,
            CookieState cookie_state, Hashtable request_properties) {
        WebData page = getWebData(url, timeout_in_millis, request_method_name,
                params_string, cookie_state, request_properties);

        if (page != null) {
            // toString is getContents, so a fetched page whose type is not HTML still gives null.
            return page.toString();
        }

        return null;
    }

    public static WebData getWebData(URL url) {
        // An empty params string means no body text; only a POST would write one.
        return getWebData(url, 0L, null, "", null, null);
    }

    public static WebData getWebData(URL url, long timeout_in_millis) {
        return getWebData(url, timeout_in_millis, null, "", null, null);
    }

    public static WebData getWebData(URL url, String request_method_name,
            String params_string) {
        return getWebData(url, 0L, request_method_name, params_string, null,
                null);
    }

    public static WebData getWebData(URL url, long timeout_in_millis,
            String request_method_name, String params_string) {
        return getWebData(url, timeout_in_millis, request_method_name,
                params_string, null, null);
    }

    public static WebData getWebData(URL url, String request_method_name,
            String params_string, CookieState cookie_state) {
        return getWebData(url, 0L, request_method_name, params_string,
                cookie_state, null);
    }

    public static WebData getWebData(URL url, long timeout_in_millis,
            String request_method_name, String params_string,
            CookieState cookie_state) {
        return getWebData(url, timeout_in_millis, request_method_name,
                params_string, cookie_state, null);
    }

    public static WebData getWebData(URL url, String request_method_name,
            String params_string, CookieState cookie_state,
            Hashtable request_properties) {
        return getWebData(url, 0L, request_method_name, params_string,
                cookie_state, request_properties);
    }

    public static WebData getWebData(URL url, long timeout_in_millis,
            String request_method_name, String params_string,
            CookieState cookie_state, Hashtable request_properties) {
        // The params string is wrapped as a form-urlencoded body and redirects are enabled.
        return getWebData(url, timeout_in_millis, request_method_name,
                new WebDataStreamableString(
                        "application/x-www-form-urlencoded", params_string),
                cookie_state, request_properties, true);
    }

    public static WebData getWebData(URL url, long timeout_in_millis,
            String request_method_name, String params_string,
            CookieState cookie_state, Hashtable request_properties,
            boolean follow_redirects) {
        // Only this public overload lets a caller turn off redirect following, which it does
        // through the shared static flag.
        return getWebData(url, timeout_in_millis, request_method_name,
                new WebDataStreamableString(
                        "application/x-www-form-urlencoded", params_string),
                cookie_state, request_properties, follow_redirects);
    }

    public static WebData getWebData(URL url, long timeout_in_millis,
            WebDataStreamable params_stream, CookieState cookie_state,
            Hashtable request_properties) {
        // A caller-built stream always means a POST.
        return getWebData(url, timeout_in_millis, "POST", params_stream,
                cookie_state, request_properties);
    }

    private static WebData getWebData(URL url, long timeout_in_millis,
            String request_method_name, WebDataStreamable params_stream,
            CookieState cookie_state, Hashtable request_properties) {
        return getWebData(url, timeout_in_millis, request_method_name,
                params_stream, cookie_state, request_properties, true);
    }

    private static WebData getWebData(URL url, long timeout_in_millis,
            String request_method_name, WebDataStreamable params_stream,
            CookieState cookie_state, Hashtable request_properties,
            boolean follow_redirects) {
        // Writes the static flag that the private getConnection reads, so concurrent fetches with
        // different settings see whichever value was set last.
        setFollowRedirects(follow_redirects);

        WebDataFetcher fetcher = new WebDataFetcher(url, request_method_name,
                params_stream, cookie_state, request_properties);
        long fetcher_start_time = System.currentTimeMillis();

        // The fetch runs on its own thread so that the caller can stop waiting after the timeout.
        fetcher.start();

        try {
            // Thread.join(0) waits with no limit, so a negative timeout also means no time limit.
            if (timeout_in_millis < 0L) {
                timeout_in_millis = 0L;
            }

            fetcher.join(timeout_in_millis);
        } catch (InterruptedException e) {
            LOG.debug("WebData fetcher interrupted...");

            // When the waiting thread is interrupted, the fetcher is interrupted as well and the
            // result is read right away.
            fetcher.interrupt();
        }

        if (timeout_in_millis > 0L) {
            long fetcher_end_time = System.currentTimeMillis();
            long millis_elapsed = fetcher_end_time - fetcher_start_time;

            // Example: with a 5000 ms timeout, a fetcher still running when join returns after
            // 5000 ms is interrupted and the timeout is logged. getConnection checks the current
            // thread's interrupt flag between steps and returns null when it is set.
            if (millis_elapsed >= timeout_in_millis) {
                try {
                    fetcher.interrupt();
                    LOG
                            .info("WebData timed out (" + timeout_in_millis
                                    + " milliseconds) connecting to: " + url);
                } catch (Exception e) {
                    LOG.error(
                            "Error interrupting WebData fetcher thread.", e);
                }
            }
        }

        // Read after the wait whether or not the fetch finished.
        WebData web_data = fetcher.getWebData();

        return web_data;
    }

    protected void setResponseCode(int code) {
        this.response_code = code;
    }

    public int getResponseCode() {
        return this.response_code;
    }

    protected void setResponseMessage(String msg) {
        this.response_message = msg;
    }

    public String getResponseMessage() {
        return this.response_message;
    }

    /**
     * Never shrinks and keeps every old byte. Example: a 16384-byte array asked for 17000 grows to
     * 20480, which is 16384 plus 4096; asked for 30000 it grows to exactly 30000. A null array
     * gets exactly minimumCapacity.
     */
    public static byte[] ensureCapacity(byte[] data, int minimumCapacity) {
        if (data == null) {
            data = new byte[minimumCapacity];
        } else {
            int maxCapacity = data.length;

            if (minimumCapacity > maxCapacity) {
                int newCapacity = maxCapacity + 4096;

                if (minimumCapacity > newCapacity) {
                    newCapacity = minimumCapacity;
                }

                byte[] new_data = new byte[newCapacity];
                System.arraycopy(data, 0, new_data, 0, maxCapacity);
                data = new_data;
            }
        }

        return data;
    }

    /**
     * Shrinks to exactly len bytes and keeps the first len; an array already len bytes long or
     * shorter is returned as is. A negative len makes the array allocation throw
     * NegativeArraySizeException.
     */
    public static byte[] trimCapacity(byte[] data, int len) {
        if (data != null) {
            int maxCapacity = data.length;

            if (maxCapacity > len) {
                byte[] new_data = new byte[len];
                System.arraycopy(data, 0, new_data, 0, len);
                data = new_data;
            }
        }

        return data;
    }

    public static Hashtable supportBasicAuthorization(String login,
            String password, Hashtable request_properties) {
        // With an empty login or password the caller's table is returned untouched, and it can
        // still be null.
        if ((login == null) || (login.equals(""))) {
            LOG.info("Cannot  authorize an empty login. Basic Authorization Failed");
            return request_properties;
        }
        if ((password == null) || (password.equals(""))) {
            LOG.info("No password specified. Basic Authorization Failed");
            return request_properties;
        }
        if (request_properties == null) {
            request_properties = new Hashtable();
        }
        // The header value is "Basic " followed by the Base64 of login:password; it replaces any
        // Authorization entry already in the table.
        String cleartext_authorization = login + ":" + password;
        String encodedtext_authorization = "Basic "
                + Base64Utils.encode(cleartext_authorization);
        // The caller's table is changed in place and returned, or a new one when null was passed.
        request_properties.put("Authorization", encodedtext_authorization);
        return request_properties;
    }

    public static Hashtable supportProxyAuthorization(String login,
            String password, Hashtable request_properties) {
        // Same checks and encoding as supportBasicAuthorization, but the value is stored under
        // Proxy-Authorization.
        if ((login == null) || (login.equals(""))) {
            LOG.info("Cannot  authorize an empty login. Proxy Authorization Failed");
            return request_properties;
        }
        if ((password == null) || (password.equals(""))) {
            LOG.info("No password specified. Proxy Authorization Failed");
            return request_properties;
        }
        if (request_properties == null) {
            request_properties = new Hashtable();
        }
        String cleartext_authorization = login + ":" + password;
        String encodedtext_authorization = "Basic "
                + Base64Utils.encode(cleartext_authorization);
        request_properties.put("Proxy-Authorization", encodedtext_authorization);
        return request_properties;
    }

    public static InputStream getStream(String url_string) {
        URL url = null;
        try {
            // A malformed string prints its stack trace and yields null.
            url = new URL(url_string);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return getStream(url);
    }

    public static InputStream getStream(URL url) {
        return getStream(url, null, null, null, null);
    }

    public static InputStream getStream(URL url, String request_method_name,
            String params_string) {
        return getStream(url, request_method_name, params_string, null, null);
    }

    public static InputStream getStream(URL url, String request_method_name,
            String params_string, CookieState cookie_state) {
        return getStream(url, request_method_name, params_string, cookie_state,
                null);
    }

    public static InputStream getStream(URL url, String request_method_name,
            String params_string, CookieState cookie_state,
            Hashtable request_properties) {
        // The empty-params path uses the shared empty body; a null params_string is also empty to
        // StringUtils.isEmpty.
        URLConnection url_connection = getConnection(url,
                request_method_name, params_string, cookie_state,
                request_properties);
        InputStream input_stream = null;

        // getConnection gives no connection for an invalid response code or an interrupted thread.
        if (url_connection == null) {
            return null;
        }

        try {
            // Any failure to open the stream is logged at debug level and gives null, so callers
            // must check for null.
            input_stream = url_connection.getInputStream();
        } catch (UnknownHostException e) {
            LOG.debug("WebData could not find host [" + url + "]");
        } catch (IOException e) {
            LOG
                    .debug("Failed to load page data from "
                            + url.toString());
        }

        return input_stream;
    }

    public static URLConnection getConnection(String url_string) {
        URL url = null;
        try {
            // A malformed string prints its stack trace and yields null.
            url = new URL(url_string);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return getConnection(url);
    }

    public static URLConnection getConnection(URL url) {
        // Null method and empty params mean a plain request with no body.
        return getConnection(url, null, "", null, null);
    }

    public static URLConnection getConnection(URL url,
            String request_method_name, String params_string) {
        return getConnection(url, request_method_name, params_string, null,
                null);
    }

    public static URLConnection getConnection(URL url,
            String request_method_name, String params_string,
            CookieState cookie_state) {
        return getConnection(url, request_method_name, params_string,
                cookie_state, null);
    }

    public static URLConnection getConnection(URL url,
            String request_method_name, String params_string,
            CookieState cookie_state, Hashtable request_properties) {
        // Empty params reuse EMPTY_STREAMABLE; otherwise the text becomes a form-urlencoded body.
        // The redirect count starts at 0.
        if (StringUtils.isEmpty(params_string)) {
            return getConnection(url, request_method_name, EMPTY_STREAMABLE,
                    cookie_state, request_properties, 0);
        } else {
            WebDataStreamable streamable = new WebDataStreamableString(
                    "application/x-www-form-urlencoded", params_string);
            return getConnection(url, request_method_name, streamable,
                    cookie_state, request_properties, 0);
        }
    }

    public static URLConnection getConnection(URL url,
            WebDataStreamable params_stream, CookieState cookie_state,
            Hashtable request_properties) {
        // A caller-built stream always means a POST, with the redirect count starting at 0.
        return getConnection(url, "POST", params_stream, cookie_state,
                request_properties, 0);
    }

    private static URLConnection getConnection(URL url,
            String request_method_name, WebDataStreamable params_stream,
            CookieState cookie_state, Hashtable request_properties, int redirects) {
        // Check for the possibility of morphing the URL ...
        url = WebData.morph(url);

        // Set while scanning the headers when a Location header parses to a URL; redirectTo keeps
        // its raw value.
        boolean redirect = false;
        String redirectTo = "";
        // Filled from the https.proxyUsername system property further down.
        String usernameValue = null;

        URLConnection url_connection = null;
        HttpURLConnection http_connection = null;
        // Only "POST", in any case, changes the request method or writes a body; any other name
        // leaves the connection's default.
        boolean do_post = "POST".equalsIgnoreCase(request_method_name);

        // A fresh state is used when none is given, and it is passed on through redirects, so
        // cookies set by a redirect response are sent on the next hop.
        if (cookie_state == null) {
            cookie_state = new CookieState();
        }

        try {
            // For https the properties table is always non-null from here on.
            if (url.getProtocol().equalsIgnoreCase("https")) {
                if (request_properties == null) {
                    request_properties = new Hashtable();
                }

				// The Props flag, false by default, chooses the HTTPSURLConnection wrapper over
				// the platform's own connection.
				if (Boolean.valueOf(Props.getProperty("https.use.proxy-authorization", "false")).booleanValue()) {
					LOG.debug("[WebData] Proxy-Authorization required.");
					try {
						// If construction fails, the error is logged here and url_connection stays
						// null; its next use throws NullPointerException, the outer catch-all logs
						// it, and null is returned.
						url_connection = new HTTPSURLConnection(url);
					} catch (Exception se) {
						if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
							LOG.error("HTTPS failed: " + se, se);
						} else {
							LOG.error("HTTPS failed: " + se);

						}
					} catch (Throwable t) {
						if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
							LOG.error("HTTPS failed: " + t, t);
						} else {
							LOG.error("HTTPS failed: " + t);

						}
					}
				} else {
					url_connection = url.openConnection();
				}
            } else {
                url_connection = url.openConnection();
            }

            // Returns early when the running thread has been interrupted, for example by the
            // timeout in getWebData.
            if (Thread.currentThread().isInterrupted()) {
                LOG
                        .debug("[WebData][getURLConnection] Thread interrupted before setting URL connection to use caches.");
                return null;
            }

            // With caching off, every request goes to the server instead of a local cache.
            url_connection.setUseCaches(false);

            // Only HTTP connections get a method; for other protocols http_connection stays null
            // and the HTTP-only steps below are skipped.
            if (url_connection instanceof HttpURLConnection) {
                http_connection = (HttpURLConnection) url_connection;

                if (do_post) {
                    http_connection.setRequestMethod("POST");
                }
            }

            HttpURLConnection connection = http_connection;

            /*
             * Redirects are handled here, so turn them off globally and, on
             * JDKs newer than 1.2, for this instance through reflection.
             */
            HttpURLConnection.setFollowRedirects(false);

            // A missing java.version reads as "1.0", which skips the reflective call.
            String javaVersion = System.getProperty("java.version", "1.0");

            if (!javaVersion.startsWith("1.0") && !javaVersion.startsWith("1.1")
                    && !javaVersion.startsWith("1.2")) {
                try {
                    @SuppressWarnings("rawtypes")
                    Class clazz = http_connection.getClass();

                    @SuppressWarnings("unchecked")
                    Method method = clazz.getMethod("setInstanceFollowRedirects",
                            new Class[] { Boolean.TYPE });

                    // Runs on http_connection; for non-HTTP connections it is null, and the
                    // resulting NullPointerException is caught and ignored along with a missing
                    // method.
                    method.invoke(http_connection, new Object[] { Boolean.FALSE });
                } catch (Exception X) {
                    // Ignored: the method is simply not available here.
                }
            }

            // Always true here because a null cookie_state was replaced above; an empty cookie
            // string adds no header.
            if (cookie_state != null) {
                String cookie_request = cookie_state.getCookieRequest(url);

                if (!StringUtils.isEmpty(cookie_request)) {
                    url_connection.setRequestProperty("Cookie", cookie_request);
                }

                LOG.debug("HEADER Cookie: " + cookie_request);
            }

            if (request_properties != null) {
                Enumeration e = request_properties.keys();

                // Keys and values are cast to String, so any other type throws ClassCastException,
                // which the outer catch-all logs. Empty names or values are skipped.
                while (e.hasMoreElements()) {
                    String name = (String) e.nextElement();

                    if (!StringUtils.isEmpty(name)) {
                        String value = (String) request_properties.get(name);

                        if (!StringUtils.isEmpty(value)) {
                            url_connection.setRequestProperty(name, value);

                            if (http_connection != null) {
                                http_connection.setRequestProperty(name, value);
                            }

                            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                                // Header names containing "authorization" have their values masked
                                // in the debug log.
                                LOG.debug("HEADER " + name + " = "
                                        + (name.toLowerCase().indexOf("authorization") >= 0 ? "****" : value));
                            }
                        }
                    }
                }
            }

            // The Hashtable lookup is case-sensitive, so only the exact key "User-Agent" stops the
            // system http.agent value from being used.
            if ((request_properties == null)
                    || !request_properties.containsKey("User-Agent")) {
                // Let's set a user_agent
                String userAgentValue = System.getProperty("http.agent");

                if (!StringUtils.isEmpty(userAgentValue)) {
                    url_connection.setRequestProperty("User-Agent",
                            userAgentValue);

                    if (http_connection != null) {
                        http_connection.setRequestProperty("User-Agent",
                                userAgentValue);
                    }
                }
            }

            if (usernameValue == null) {
                // Proxy credentials come only from system properties, never from the caller's
                // table.
                usernameValue = System.getProperty("https.proxyUsername");
            }

            String encodedPassword = null;

            String paramString;

            if ((usernameValue != null)
                    && !StringUtils.isEmpty(usernameValue)) {
                // Password lookup order: encryptedProxyPassword, then
                // https.encryptedProxyPassword, both Base64-decoded; if neither is set,
                // proxyPassword, then https.proxyPassword, both used as they are.
                String passwordValue = System
                        .getProperty("encryptedProxyPassword");

                if (passwordValue == null) {
                    passwordValue = System
                            .getProperty("https.encryptedProxyPassword");
                }

                if ((passwordValue != null)
                        && !StringUtils.isEmpty(passwordValue)) // encoded
                // property
                // exists
                {
                    encodedPassword = Base64Utils.decode(passwordValue);
                    passwordValue = encodedPassword;
                } else {
                    passwordValue = System.getProperty("proxyPassword");

                    if (passwordValue == null) {
                        passwordValue = System
                                .getProperty("https.proxyPassword");
                    }
                }

                // A missing password only logs a warning; the header is still built below.
                if ((passwordValue == null)
                        || StringUtils.isEmpty(passwordValue)) {
                    LOG
                            .info("Warning: proxyPassword and encodedProxyPassword are not set !");
                }

                paramString = "Basic "
                        + Base64Utils.encode(usernameValue + ":"
                                + passwordValue);
                // Set after the caller's properties, so it replaces any Proxy-Authorization the
                // caller supplied.
                url_connection.setRequestProperty("Proxy-Authorization",
                        paramString);

                if (http_connection != null) {
                    http_connection.setRequestProperty("Proxy-Authorization",
                            paramString);
                }

                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    LOG.debug("HEADER Proxy-Authorization = ****");
                }
            }

            if (Thread.currentThread().isInterrupted()) {
                LOG
                        .debug("[WebData][getURLConnection] Thread interrupted before checking for POST.");
                return null;
            }

            // The body is written only for POST; after a 301, 302 or 303 the recursive call passes
            // "GET", so this step is skipped on the next hop.
            if (do_post) {
                url_connection.setDoOutput(true);
                url_connection.setDoInput(true);

                url_connection.setRequestProperty("Content-Type",
                        params_stream.getContentType());

                // Opening the output stream sends the request headers, so every request property
                // must be set before this point.
                OutputStream output_stream = url_connection.getOutputStream();

                params_stream.writeContents(output_stream);

                // Closing finishes the body before the response is read.
                output_stream.close();
            }

            // Check the response code before looking at the response headers.
            int response_code = -1;

            // getResponseCode performs the request and reads the status line; -1 means the
            // response could not be read as valid HTTP, and null is returned.
            if (http_connection != null) {

                http_connection.getResponseCode();
                response_code = http_connection.getResponseCode();

                if (response_code == -1) {
                    LOG
                            .debug("[WebData][getURLConnection] Invalid response code received [-1]");
                    return null;
                }

                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    LOG
                            .debug("[WebData][getURLConnection] Received HTTP response code of ["
                                    + response_code + "].");
                }
            }

            if (Thread.currentThread().isInterrupted()) {
                LOG
                        .debug("[WebData][getURLConnection] Thread interrupted before looking for redirection.");
                return null;
            }
            // Keeps the URL that was asked for, because url is reassigned to the redirect target
            // below and propertiesForRedirect needs both.
            URL request_url = url;
            // Key index 0 is the HTTP status line, which has no key, so the scan starts at 1 and
            // stops at the first missing key.
            int index = 1;
            String key = url_connection.getHeaderFieldKey(index);

            boolean gotCookie = false;

            while (key != null) {
                if (key.equalsIgnoreCase("location")) {
                    redirectTo = url_connection.getHeaderField(index);

                    if (!StringUtils.isEmpty(redirectTo)) {
                        // Drops a leading "location:" that some servers repeat inside the value;
                        // it is nine characters long.
                        if (redirectTo.toLowerCase().startsWith("location:")) {
                            redirectTo = redirectTo.substring(9).trim();
                        }

                        try {
                            url = new URL(url, redirectTo);
                            redirect = true;
                        } catch (MalformedURLException mue) {
                            LOG.info("WebData: Unable to create redirection URL: "
                                    + mue);
                        }

                        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                            LOG.debug("[" + follow_redirects
                                    + "] Corrected URL: " + redirectTo);
                        }
                    }
                }

                if (key.equalsIgnoreCase("set-cookie")) {
                    // Only records that a cookie appeared; the CookieState reads every header
                    // itself below.
                    gotCookie = true;
                }

                index++;
                key = url_connection.getHeaderFieldKey(index);
            }

            if (gotCookie) {
                // Cookies are stored before any redirect, so the next hop sends them.
                cookie_state.processCookieHeaders(url_connection);
            }

            // The flag tested here is the static one that every getWebData call overwrites before
            // starting its fetcher. It therefore reflects the most recent call on any thread.
            // Direct getConnection callers get whatever was last set, which is true by default.
            // Only a 3xx status redirects; the Location of a 201 Created names the new resource.
            if (WebData.follow_redirects && redirect && (response_code / 100 == 3)
                    && (redirects < MAX_REDIRECTS)) {
                // Authorization is dropped when the redirect goes to another scheme, host or port.
                request_properties = propertiesForRedirect(request_url, url,
                        request_properties);

                // After a 301, 302 or 303 the follow-up request is a GET, so do_post is false on
                // the next pass and params_stream is not written. Any other 3xx status carrying a
                // Location header repeats the original method and body.
                if ((response_code == HttpURLConnection.HTTP_MOVED_TEMP) || (response_code == HttpURLConnection.HTTP_MOVED_PERM)
                        || (response_code == HttpURLConnection.HTTP_SEE_OTHER)) {
                    LOG.debug("[WebData] redirecting with GET");

                    // The redirect count grows by one per hop; once it reaches 20, the 3xx
                    // connection itself is returned.
                    return getConnection(url, "GET", params_stream,
                            cookie_state, request_properties, redirects + 1);
                } else {
                    LOG.debug("[WebData] redirecting with same method.");

                    return getConnection(url, request_method_name,
                            params_stream, cookie_state, request_properties, redirects + 1);
                }
            }
        } catch (NoRouteToHostException e) {
            // Each failure is logged and control falls through to the return below, so the
            // connection opened before the failure is still returned; a non-null result does not
            // by itself mean the request succeeded.
            LOG.debug("No Route to Host: " + url.toString());
        } catch (FileNotFoundException e) {
            LOG.debug("No data returned from host: " + url.toString());
        } catch (UnknownHostException e) {
            LOG.debug("Unknown Host: " + url.toString());
        } catch (IOException e) {
            LOG.debug("IOException while talking to host: " + url.toString()
                    + "\n" + e.toString());
        } catch (Exception e) {
            LOG.error("Unexpected exception talking to host: "
                    + url.toString(), e);
        }

        // After a redirect is followed, the recursive call's result has already been returned, so
        // this is the last hop's connection or a non-redirecting one.
        return url_connection;
    }

    private static Hashtable propertiesForRedirect(URL from, URL to,
            Hashtable request_properties) {
        // A null table, or a missing URL on either side, is returned unchanged.
        if ((request_properties == null) || (from == null) || (to == null)) {
            return request_properties;
        }

        int from_port = (from.getPort() == -1) ? from.getDefaultPort() : from.getPort();
        int to_port = (to.getPort() == -1) ? to.getDefaultPort() : to.getPort();

        // String.valueOf turns a null host into "null", so the comparison itself never throws.
        if (from.getProtocol().equalsIgnoreCase(to.getProtocol())
                && String.valueOf(from.getHost()).equalsIgnoreCase(String.valueOf(to.getHost()))
                && (from_port == to_port)) {
            return request_properties;
        }

        // Changes only a copy, so the caller's table still holds Authorization for its own later
        // use. A change such as http to https ends up here.
        Hashtable copy = new Hashtable(request_properties);
        Enumeration keys = request_properties.keys();

        while (keys.hasMoreElements()) {
            Object name = keys.nextElement();

            // Only the Authorization name is removed, in any case; Proxy-Authorization and all
            // other headers carry over.
            if ((name instanceof String)
                    && "Authorization".equalsIgnoreCase((String) name)) {
                copy.remove(name);
            }
        }

        return copy;
    }

    static {
        // Runs once when the class loads, before any static method can log.
        LOG = new LogWrapper(WebData.class, "com.ixrotia.common");
        EMPTY_STREAMABLE = new WebDataStreamableString(
                "application/x-www-form-urlencoded", "");
        // Default shared cookie state, reachable through getCookieState and replaced by
        // setCookieState.
        cookieState = new CookieState();
        // Redirects are followed until a getWebData call or setFollowRedirects changes this.
        follow_redirects = true;
        WebData.DEBUG = true;
    }

    /**
     * Fixed request body: a content type plus text, written as it is on each call to
     * writeContents.
     */
    private static class WebDataStreamableString implements WebDataStreamable {
        private String contentType;
        private String parms;

        public WebDataStreamableString(String contentType, String parms) {
            this.contentType = contentType;
            this.parms = parms;
        }

        public String getContentType() {
            return this.contentType;
        }

        /**
         * DataOutputStream.writeBytes keeps only the low eight bits of each char, so parms should
         * already be ASCII, as URL-encoded form text is. A null parms throws NullPointerException,
         * which only a POST reaches.
         */
        public void writeContents(OutputStream out) throws IOException {
            DataOutputStream output_stream = new DataOutputStream(out);
            // The wrapper is not closed here; getConnection closes the underlying stream after
            // this returns.
            output_stream.writeBytes(this.parms);
        }
    }
}
