package com.ixrotia.mws.service;

import java.io.Serializable;

/**
 * MWSAddress is used to track generic target URI addresses for the MWS Service. URIs are used identify the location of the MWS Server. For CORBA services, this will be a URI like
 * "corbaloc::machine.host.example:port/someobject". For TCP socket communications, this will be a regular URI "tcp://machine.host.example:port". URIs do not indicate the protocol that is used to
 * access them. That is determined by the communications service.
 * 
 * In addition to tracking the MWS Server URI, MWSAddress is also used to track which communications service the MWS Module should be called with since the MWS Service is pluggable and
 * multiple instances of the service can be set at a time, each using a different protocol.
 * 
 */
public class MWSAddress implements Serializable {
	
	/**
	 * Fixed so that serialized addresses stay readable after the class changes.
	 */
	private static final long serialVersionUID = 3940736444585991679L;
	public static final String DEFAULT_SERVICE_NAME = "default";
	private String uri;
	private String serviceName;

	private MWSAddress() {
	}
	
	/**
	* Constructor
	* 
	* @param allInOne A "uri|serviceName" string; without a "|" the whole
	*        string is the URI and the default service name is used
	*/
	public MWSAddress(String allInOne) {
		if (allInOne.indexOf("|") == -1) {
			uri = allInOne;
			serviceName = DEFAULT_SERVICE_NAME;
		} else {
			uri = allInOne.substring(0, allInOne.indexOf("|"));
			serviceName = allInOne.substring(allInOne.indexOf("|") + 1);
		}
	}
	
	/**
	 * @param uri MWS Server URI
	 * @param serviceName MWS Communications Service Name
	 */
	public MWSAddress(String uri, String serviceName) {
		this.uri = uri;
		this.serviceName = serviceName;
	}

	/**
	 * @return MWS Server URI
	 */
	public String getURI() {
		return uri;
	}

	/**
	 * @return Service Name
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * String representation of MWSAddress object
	 */
	public String toString() {
		return new StringBuffer().append("URI=").append(uri).append(":Service=").append(serviceName).toString();
	}

	/**
	 * Compares one MWSAddress object to another by URI and service name.
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (this == o)
			return true;
		if (o instanceof  MWSAddress) {
			MWSAddress addr = (MWSAddress) o;
			// Each field matches when both values are null or both are equal strings, so two
			// addresses with null URIs and the same service name are equal.
			if (!(addr.uri == uri || (addr.uri != null && addr.uri.equals(uri))))
				return false;
			if (!(addr.serviceName == serviceName || (addr.serviceName != null && addr.serviceName.equals(serviceName))))
				return false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Hash code consistent with equals, based on URI and service name.
	 */
	public int hashCode() {
		int h = (uri == null) ? 0 : uri.hashCode();
		return 31 * h + ((serviceName == null) ? 0 : serviceName.hashCode());
	}
}
