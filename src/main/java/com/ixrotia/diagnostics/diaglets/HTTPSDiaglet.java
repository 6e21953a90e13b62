/*
 * Runs HTTPS diagnostics for a single system ID, "singleton", and reports each finding as a
 * DiagnosticResult with a level and title. The constructor loads Props and then registers three
 * inner diagnostics in order: property, functional, then proxy. The property diagnostic reads JVM
 * system properties and lists SSL providers. The proxy diagnostic reads Props values. The
 * functional one matches provider vendors against the URL handler package, probes for JSSE classes
 * and fetches public HTTPS sites; its helpers share the outer IBM, SUN and OTHER vendor codes.
 */
package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.common.CookieState;
import com.ixrotia.common.Props;
import com.ixrotia.common.WebData;
import com.ixrotia.crypto.internal.EncryptionBootstrap;
import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;
import com.garderen.portal.log.LogWrapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This diaglet includes diagnostics for HTTPS connections.
 *
 */
public class HTTPSDiaglet extends GenericDiaglet {
	/**
	 * The class reference is cached in httpsDiagletClass and resolved through classForName only
	 * when that field is still null.
	 */
	private static final LogWrapper LOG = new LogWrapper(HTTPSDiaglet.httpsDiagletClass == null ? (HTTPSDiaglet.httpsDiagletClass = HTTPSDiaglet
																																									.classForName("com.ixrotia.diagnostics.diaglets.HTTPSDiaglet"))
																																:  HTTPSDiaglet.httpsDiagletClass, "com.ixrotia.diagnostics.diaglets");

	/**
	 * Holds the single ID "singleton" added in the constructor, which getAvailableSystemIDs
	 * exposes.
	 */
	Set                availableSystemIDs = new HashSet();
	/**
	 * A TreeMap, so iteration over its keys follows their natural sort order.
	 */
	Map                propsBySystemID    = new TreeMap();

	/**
	 * Vendor codes returned by getVendor; checkProvider uses -1 alongside them to mean no provider
	 * was found.
	 */
	private final static int IBM = 0;
	private final static int SUN = 1;
	private final static int OTHER = 2;

	//Cached class reference used when creating the logger
	static Class httpsDiagletClass;

	public HTTPSDiaglet(){
		super("HTTPS connection");
		availableSystemIDs.add("singleton");
		// A failed Props.load is only printed, so construction continues and all three diagnostics
		// are still registered.
		try {
			Props.load();
		} catch (Exception e){
			e.printStackTrace();
		}
		addDiagnostic(new HTTPSPropertyDiagnostic());
		addDiagnostic(new HTTPSFunctionalDiagnostic());
		addDiagnostic(new HTTPSProxyConfigDiagnostic());
	}

	public Iterator getAvailableSystemIDs() {
		return availableSystemIDs.iterator();
	}


	class HTTPSProxyConfigDiagnostic extends GenericDiagnostic{
		HTTPSProxyConfigDiagnostic(){
			super("HTTPS Proxy Configuration", 0);
		}

		/**
		 * A missing or blank value is reported at CONFIG level as "not configured", never as an
		 * error, because these settings are optional.
		 */
		private DiagnosticResult getOptionalPropertyMessage(String property){
			String propertyValue = Props.getProperty(property);
			if (propertyValue == null || propertyValue.trim().length() == 0){
				return new DiagnosticResult(DiagnosticErrorLevel.CONFIG, property, "not configured");
			}
			return new DiagnosticResult(DiagnosticErrorLevel.CONFIG, property, propertyValue);
		}

		protected List runDiag0(String systemID){
			List resultMessages = new ArrayList();
			// Boolean.valueOf yields true only for "true" in any case, so a value such as "yes" is
			// reported as "false".
			String proxyAuthorization = Props.getProperty("https.use.proxy-authorization", "false");
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "https.use.proxy-authorization", Boolean.valueOf(proxyAuthorization).toString()));
			resultMessages.add(getOptionalPropertyMessage("https.proxyUsername"));
			resultMessages.add(getOptionalPropertyMessage("https.proxyHost"));
			resultMessages.add(getOptionalPropertyMessage("https.proxyPort"));
			return resultMessages;
		}

	}

	class HTTPSPropertyDiagnostic extends GenericDiagnostic{
		HTTPSPropertyDiagnostic(){
			super("HTTPS Properties", 0);
		}

		private DiagnosticResult getRequiredPropertyMessage(String property){
			// Reads JVM system properties rather than Props, so a value counts only if it has
			// reached System properties.
			String propertyValue = System.getProperty(property);
			if (propertyValue == null || propertyValue.trim().length() == 0){
				return new DiagnosticResult(DiagnosticErrorLevel.ERROR, property, "This property is required but has not been specified in any properties file: " + property);
			}
			return new DiagnosticResult(DiagnosticErrorLevel.CONFIG, property, propertyValue);
		}


		protected List runDiag0(String systemID){
			List resultMessages = new ArrayList();
			resultMessages.add(getRequiredPropertyMessage("https.cacert.directory"));
			resultMessages.add(getRequiredPropertyMessage("java.protocol.handler.pkgs"));
			resultMessages.add(getRequiredPropertyMessage("https.init.timeout"));
			// Security.getProviders with a filter returns null rather than an empty array when no
			// provider matches, hence the null check.
			Provider[] providers = Security.getProviders("SSLContext.SSL");
			if (providers == null || providers.length == 0)	{
				resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CRITICAL, "JSSE Provider", "No installed provider found to support SSL."));
			}
			else {
				for (int i = 0; i < providers.length; i++){
					// Providers are numbered from 1 in the JVM's preference order; for example,
					// the second matching provider is titled "JSSE Provider 2".
					String title = "JSSE Provider " + (i + 1);
					resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, title + " name", providers[i].getName()+ " (version: " + providers[i].getVersion() + ")"));
					String info = providers[i].getInfo();
					if (info == null || info.trim().length() == 0){
						resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, title + " info", "none provided"));
					}
					else {
						resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, title + " info", info));
					}
				}
			}
			return resultMessages;
		}
	}

	class HTTPSFunctionalDiagnostic extends GenericDiagnostic{
		HTTPSFunctionalDiagnostic(){
			super("HTTPS Functionality", 2);
		}


		/**
		 * checkProvider may add several entries, while each URL and response-code check adds
		 * exactly one.
		 */
		protected List runDiag0(String systemID){
			List resultMessages = new ArrayList();
			resultMessages.addAll(checkProvider());
			resultMessages.add(checkURL("https://www.verisign.com"));
			resultMessages.add(checkURL("https://www.thawte.com"));
			resultMessages.add(checkResponseCode("https://www.verisign.com/"));
			resultMessages.add(checkResponseCode("https://www.thawte.com/"));
			return resultMessages;
		}

		/**
		 * Matching is by lowercase substring, and "sun" is tested first, so a name containing both
		 * "sun" and "ibm" counts as SUN. getProviderVendor lowercases class names before calling
		 * this; the URL handler value is passed unchanged.
		 */
		private int getVendor(String identifier){
			int result = 0;
			if (identifier.indexOf("sun") >= 0)
				result = SUN;
			else if (identifier.indexOf("ibm") >= 0)
				result = IBM;
			else
				result = OTHER;
			return result;

		}

		private int getProviderVendor(Provider provider){
			String packageName = provider.getClass().getName().toLowerCase();
			return getVendor(packageName);
		}

		/**
		 * Any code other than IBM or SUN, including OTHER and -1, is named "Unknown".
		 */
		private String getVendorName(int vendor){
			switch(vendor){
			case IBM:   return "IBM";
			case SUN:   return "Sun";
			default:    return "Unknown";
			}
		}

	/*
	 * Check that current providers are installed properly
	 */
		public List checkProvider(){
			// Each of these starts at -1 and is set only by the first provider, in preference
			// order, that offers the service. Each service is therefore reported once at most, and
			// an unmatched service stays -1.
			int jsse    = -1;
			int jce     = -1;
			int jca     = -1;
			ArrayList results = new ArrayList();

			Provider[] providers = Security.getProviders();
			for (int i=0; i<providers.length; i++){
				if (providers[i].get("MessageDigest.MD5") != null && jca == -1) {
					jca = getProviderVendor(providers[i]);
					results.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "JCE Architecture Provider", "Provider's vendor is " + getVendorName(jca)));
				}
				if (providers[i].get("KeyFactory.RSA") != null && jce == -1) {
					jce = getProviderVendor(providers[i]);
					results.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "JCE Provider", "Provider's vendor is " + getVendorName(jce)));
				}
				if (providers[i].get("SSLContext.SSL") != null && jsse == -1){
					jsse = getProviderVendor(providers[i]);
					results.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "JSSE Provider", "Provider's vendor is " + getVendorName(jsse)));
				}
			}

			//Check that URL handler matches
			String urlHandler = System.getProperty("java.protocol.handler.pkgs");
			// When a handler is set but no JSSE provider was found, jsse is -1, which getVendor
			// never returns, so the mismatch error is always added.
			if (urlHandler == null || urlHandler.length() == 0){
				results.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR,"Provider Installation", "No URL handler installed"));
			}
			else {
				int handler = getVendor(urlHandler);
				if (handler != jsse){
					StringBuffer errorMessage = new StringBuffer();
					errorMessage.append("URL handler does not match installed JSSE provider.  ");
					errorMessage.append("Please edit properties.txt and add the line \"java.protocol.handler.pkgs=");
					// The suggested value comes from EncryptionBootstrap, based on the current
					// system properties.
					errorMessage.append(EncryptionBootstrap.getDefaultProtocolHandlerPackage(System.getProperties()));
					errorMessage.append("\"");
					results.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR,"Provider Installation", errorMessage.toString()));
				}
			}
			//Check that Sun or Ibm JSSE is in class path
			boolean hasSunJSSE = false;
			// Two IBM class names are probed. Finding either one, or getting an Error while
			// loading it, sets hasIBMJSSE.
			boolean hasIBMJSSE = false;
			try {
				Class clazz = Class.forName("com.sun.net.ssl.SSLContextSpi");
				if (clazz != null)
					hasSunJSSE = true;
				}
			catch (Error e){
				//An Error while loading is taken to mean the class is present
				hasSunJSSE = true;
			}
			catch (Exception e){
				//Class is not available
			}

			try {
				Class clazz = Class.forName("com.ibm.jsse.SSLContext");
				if (clazz != null)
					hasIBMJSSE = true;
				}
			catch (Error e){
				//An Error while loading is taken to mean the class is present
				e.printStackTrace();
				hasIBMJSSE = true;
			}
			catch (Exception e){
				//Class is not available
			}

			try {
				Class clazz = Class.forName("com.ibm.jsse.SSLContextImpl");
				if (clazz != null)
					hasIBMJSSE = true;
				}
			catch (Error e){
				//An Error while loading is taken to mean the class is present
				e.printStackTrace();
				hasIBMJSSE = true;
			}
			catch (Exception e){
				//Class is not available
			}

			// Only the first SSL provider's vendor is judged. For example, a SUN provider with no
			// loadable com.sun.net.ssl.SSLContextSpi adds the Sun error, while an unrecognised
			// vendor adds "Unknown JSSE provider".
			if (jsse == SUN && !hasSunJSSE)
				results.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR,"Provider Installation", "Sun provider specified, but we can't load the Sun JSSE"));
			if (jsse == IBM && !hasIBMJSSE)
				results.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR,"Provider Installation", "IBM provider specified, but we can't load the IBM JSSE"));
			if (jsse == -1)
				results.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR,"Provider Installation", "No JSSE provider"));
			if (jsse == OTHER)
				results.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR,"Provider Installation", "Unknown JSSE provider"));

			return results;
		}


		/**
		 * Reading the input stream first makes the request actually happen, so getResponseCode
		 * then reports the parsed status. A result of -1 means no valid HTTP status line was read.
		 */
		public DiagnosticResult checkResponseCode(String urlString){
			HttpURLConnection con = null;
			URL url = null;
			try {
				url = new URL(urlString);
				con = (HttpURLConnection)url.openConnection();
				con.getInputStream();
				int responseCode = con.getResponseCode();
				if (responseCode == -1)
					return new DiagnosticResult(DiagnosticErrorLevel.ERROR,"ResponseCode Bug", "ResponseCode == -1 bug detected");
			}
			catch (Exception e){
				// Any failure, including a non-2xx status that makes getInputStream throw, is
				// reported as an ERROR carrying the exception message, which may be null.
				return new DiagnosticResult(DiagnosticErrorLevel.ERROR,"ResponseCode Bug", e.getMessage());
			}
			finally {
				// disconnect runs on every path, including the early -1 return and the exception
				// path.
				if (con != null)
					con.disconnect();
			}
			return new DiagnosticResult(DiagnosticErrorLevel.STATUS,"ResponseCode Bug", "No ResponseCode bug detected");
		}

		/**
		 * Prints the level, title, message and stack trace to standard error. The returned
		 * result's message gets the exception's own message appended.
		 */
		private DiagnosticResult createDiagResult(DiagnosticErrorLevel level, String title, String message, Exception error){
			System.err.println(level + ": Diagnostic Error in HTTPSDiaglet: ");
			System.err.println(new StringBuffer().append("\t").append(title).toString());
			System.err.println(new StringBuffer().append("\t").append(message).toString());
			error.printStackTrace();
			return new DiagnosticResult(level, title, new StringBuffer().append(message).append(".  Exception was ").append(error.getMessage()).toString());
		}

		/**
		 * Connects with the default SSL socket factory, sends a bare HTTP/1.0 GET and counts
		 * response bytes until end of stream. Each stage returns its own ERROR result as soon as
		 * it fails.
		 */
		public DiagnosticResult checkSocket(String hostname, int port) {
			SSLSocketFactory factory = null;
			SSLSocket socket = null;
			InputStream in = null;
			OutputStream out = null;
			int totalSize = 0;

			//Check factory
			try {
				factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
			}
			catch (Exception e){
				return createDiagResult(DiagnosticErrorLevel.ERROR, "Test Socket", "Failed to create socket factory", e);
			}

			//Connect
			try {
				socket = (SSLSocket) factory.createSocket(hostname, port);
			}
			catch (Exception e){
				return createDiagResult(DiagnosticErrorLevel.ERROR, "Test Socket", "Failed to connect to " + hostname + ":" +  port, e);
			}

			// The outer try starts only after the socket exists, so the finally block can always
			// close it.
			try {
			//Input stream
			try {
				in  = socket.getInputStream();
			}
			catch (Exception e){
				return createDiagResult(DiagnosticErrorLevel.ERROR, "Test Socket", "Failed to create input stream", e);
			}

			//Output stream
			try{
				out = socket.getOutputStream();
			}
			catch (Exception e){
				return createDiagResult(DiagnosticErrorLevel.ERROR, "Test Socket", "Failed to create output stream", e);
			}

			//Write
			try {
				out.write("GET / HTTP/1.0\n\n".getBytes());
			}
			catch (Exception e){
				return createDiagResult(DiagnosticErrorLevel.ERROR, "Test Socket", "Failed to write request", e);
			}

			//Read
			try {
				byte[] buffer = new byte[1024];
				int size = 0;
				// read returns -1 at end of stream, which ends the loop. For example, 2500 bytes
				// arriving in 1024-byte reads give 1024 + 1024 + 452.
				while ((size = in.read(buffer)) >= 0) {
					totalSize += size;
				}
			}
			catch (Exception e){
				return createDiagResult(DiagnosticErrorLevel.ERROR, "Test Socket", "Failed to read response", e);
			}

			return new DiagnosticResult(DiagnosticErrorLevel.STATUS, "Test Socket", new StringBuffer().append("Read ").append(totalSize).append(" bytes from the socket").toString());
			}
			finally {
				try {
					socket.close();
				}
				catch (Exception e){
					//Nothing more to do if the socket cannot be closed
				}
			}
		}

		/**
		 * Fetches the URL through WebData, retrying when no content comes back, and grades the
		 * result by length: null content gives WARNING, under 1000 characters gives WARNING,
		 * anything else gives STATUS.
		 */
		public DiagnosticResult checkURL(String url){
			WebData webData = null;
			String vData = null;
			long  httpsTimeout;
			try {
				// Missing or non-numeric https.init.timeout falls back to 60000, passed to WebData
				// as its timeout.
				httpsTimeout = Long.parseLong(Props.getProperty("https.init.timeout", "60000"));
			}
			catch (Exception e){
				httpsTimeout = 60000;
			}
			// The loop resets this to 0 and increments it after each fetch, so it ends equal to
			// the number of fetches made. Content on the first try gives 1; three empty results
			// give 3, which are then reported as "retrieved only 0bytes".
			int attempts = 1;
			try {
				//Retry up to three times while no content has been retrieved
				for (attempts = 0; attempts < 3 && (vData == null || vData.length() == 0);attempts++){
					URL httpsURL = new URL(url);
					// A fresh CookieState and empty headers are used on each attempt, so no state
					// carries over between retries.
					webData = WebData.getWebData(httpsURL, httpsTimeout, "GET", "", new CookieState(), new Hashtable());
					if (webData == null) {
						vData = null;
					}
					else  {
						vData = webData.getAbsoluteContents();
					}
				}
				if (vData == null) {
					return new DiagnosticResult(DiagnosticErrorLevel.WARNING, "Test Connection","Failed connection to: " + url + " after " + attempts + " attempts.");
				}
				if (vData.length() < 1000){
					return new DiagnosticResult(DiagnosticErrorLevel.WARNING, "Test Connection", "Failed connection to: " + url + " (retrieved only " + vData.length() + "bytes) after " + attempts + " attempts.");
				}
				return new DiagnosticResult(DiagnosticErrorLevel.STATUS,   "Test Connection", "Successful connection to: " + url + "  (retrieved " + vData.length() + " bytes) after " + attempts + " attempt(s).");
			}
			catch (MalformedURLException e){
				return new DiagnosticResult(DiagnosticErrorLevel.CRITICAL, "Test Connection", "HTTPS protocol not recognized.  Check provider configuration.");
			}
			catch (NullPointerException npe){
				return new DiagnosticResult(DiagnosticErrorLevel.WARNING, "Test Connection", "Could not connect to test url: " + url);
			}
			catch (Exception e){
				// Only unexpected exceptions are logged; the returned ERROR points to the logs for
				// the stack trace.
				LOG.error("HTTPS Diaglet testing HTTPS Connection", e);
				return new DiagnosticResult(DiagnosticErrorLevel.ERROR, "Test Connection", "Unexpected exception thrown (" + e.toString() + ").  Please refer to logs files.");
			}
		}
	}

	//Like java's Class.forName(..), but an Error instead of a checked exception
	static Class classForName(String className){
		// A missing class surfaces as NoClassDefFoundError, an unchecked Error, so this can be
		// called where checked exceptions cannot be thrown, such as a static field initializer.
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
