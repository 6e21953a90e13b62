package com.garderen.portal.website.admin.internal.control;

import com.ixrotia.common.WebUtils;
import com.ixrotia.common.website.CharacterEncodingUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.display.DisplayException;
import com.garderen.portal.website.admin.external.display.DisplayState;
import com.garderen.portal.website.admin.internal.component.ComponentRegistry;
import com.garderen.portal.website.admin.internal.display.DisplayStateManager;
import com.garderen.portal.website.form.FormBean;
import com.garderen.portal.website.form.FormPopulationException;
import com.garderen.portal.website.form.ValidationDeployment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.apache.commons.validator.ValidatorResources;

/**
 * This is one admin request over an HttpServletRequest. It holds a merged, charset-adjusted
 * parameter map built once at construction, plus a per-request form bean cache mirrored into the
 * session.
 */
public class AdminRequestImpl implements AdminRequest {
	
	/**
	 * This static final String represents a namespace used as a prefix to
	 * form bean names when stored in the session.
	 */
	public static final String FORM_BEAN_NAMESPACE = "__EPI_FORM_BEANS:";
	
	/**
	 * The incoming request.
	 */
	protected HttpServletRequest request = null;	

	/**
	 * The incoming request's session.
	 */
	protected HttpSession session = null;
	
	/**
	 * This field represents a means of storing form data between
	 * requests without the need to explicitly get and set form
	 * beans in the user's session.
	 */
	protected Map forms = null;
	
	/**
	 * The current AdminURL instance.
	 */
	protected AdminURLImpl adminURLImpl = null;
	
	/**
	 * The path to the component asset directory for the
	 * current component.
	 */
	protected String componentFileAssetPath = null;
	
	/**
	 * The path to the system asset directory for the Admin
	 * Console.
	 */
	protected static String systemFileAssetPath = null;
	
	protected Map parameterMap = null;
	
	private static final LogWrapper LOG =
		new LogWrapper(getAdminRequestImplClass(), "com.garderen.portal.website.admin.internal.control");
		
	public AdminRequestImpl(HttpServletRequest request) { 
		super();
		this.request = request;
		
		// The AdminURL is read once here. All component, display, action and flag getters use this
		// copy.
		this.adminURLImpl = ControlUtils.getCurrentAdminURL(request);
		forms = new HashMap(3);

		// Create consolidated params Map (normal request params + query string params)
		parameterMap = new HashMap(11);
		Map paramMap = request.getParameterMap();
		Iterator keys = paramMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String)keys.next();
			String[] values = (String[])paramMap.get(key);			
			// If we are not processing a multipart form, augment values with charset encoding
			if (!isMultipartRequest()) {
				// Keys and values are charset-adjusted only for non-multipart requests. Multipart
				// values are stored as the container returned them.
				key = CharacterEncodingUtils.accountForCharset(request, key);
			}
			String newValues[] = null;
			if (!isMultipartRequest()) {
				// A new array is filled so the container's own parameter arrays are not written
				// to.
				newValues = new String[values.length];
				for (int i = 0; i < values.length; i++) {
					newValues[i] = CharacterEncodingUtils.accountForCharset(request, values[i]);	
				}
			} else {
				newValues = values;
			}
			
			parameterMap.put(key, newValues);
		}
		
		// The query string is parsed again by hand, and its pairs are merged into the map built
		// above.
		String qs = request.getQueryString();
		if (qs != null) {
			StringTokenizer tokenizer = new StringTokenizer(qs, "&");
			while (tokenizer.hasMoreTokens()) {
				String queryStringExp = tokenizer.nextToken();
				int separatorIndex = queryStringExp.indexOf("=");
				// Tokens without '=' or starting with '=' are logged and skipped. For example,
				// "a=1&b&=2" keeps a=1, skips "b" and "=2", and "c=" yields an empty value.
				if (separatorIndex > 0) {
					String name = queryStringExp.substring(0, separatorIndex);
					name = WebUtils.decodeURL(name, false);
					String value = queryStringExp.substring(separatorIndex + 1);
					value = WebUtils.decodeURL(value, false);
					if (!isMultipartRequest()) {
						name = CharacterEncodingUtils.accountForCharset(request, name);
						value = CharacterEncodingUtils.accountForCharset(request, value);
					}
					if (parameterMap.get(name) == null) {
						// This param is not in the parameterMap so simply
						// add it (as a String[] of length 1).
						String[] valueArr = new String[]{value};
						parameterMap.put(name, valueArr);
					} else {
						// This param has already been added to the param map
						// (this means that it appears in both the QS and in a
						// name/value pair from the normal request params).  To
						// store the complete set of values for this parameter,
						// we add all values (from param map and query string) to
						// a List.  When complete, instantiate a String[] (from
						// the combined list) and put it into the param map (over-
						// writing the existing value).
						Object o = parameterMap.get(name);
						// The Servlet API already lists query-string parameters in
						// getParameterMap, so a name can arrive twice. Existing values keep
						// their order and count, and a query-string value is appended only when
						// it is not already present. For example, body x=2 plus query x=1 keeps
						// the container's order, and "x=1&x=1" keeps both values.
						ArrayList newValues = new ArrayList();
						if (o instanceof String[]) {
							String[] oldValues = (String[])parameterMap.get(name);
							for (int i = 0; i < oldValues.length; i++) {
								newValues.add(oldValues[i]);
							}
						} else {
							// If the existing value is not a String[], it is dropped and only the
							// query-string value is kept.
							LOG.warning(
								"AdminRequestImpl: parameter map is corrupt (contains values other than Strings and String[]s).");
						}
						if (!newValues.contains(value)) {
							newValues.add(value);
						}
						String[] addValues = (String[])newValues.toArray(new String[newValues.size()]);
						parameterMap.put(name, addValues);
					}
				} else {
					LOG.warning(new StringBuffer().append("AdminRequestImpl: bad query string expression found in query string [").append(
							qs).append("] (bad expression [").append(queryStringExp).append(
							"]); expression skipped").toString());
				}
			}
		}
	}
	
	/*
	 * @see AdminRequest#getRequest()
	 */
	public HttpServletRequest getRequest() {
		return request;
	}
	
	/* 
	 * @see AdminRequest#getSession()
	 */
	public HttpSession getSession() {
		if (session == null) {
			// The session is fetched lazily. HttpServletRequest.getSession() creates one if none
			// exists.
			session = request.getSession();
		}
		return session;
	}
	
	/*
	 * @see AdminRequest#getAttribute(String)
	 */
	public Object getAttribute(String name) {
		return request.getAttribute(name);
	}

	/*
	 * @see AdminRequest#removeAttribute(String)
	 */
	public void removeAttribute(String name) {
		request.removeAttribute(name);
	}

	/*
	 * @see AdminRequest#setAttribute(String, Object)
	 */
	public void setAttribute(String name, Object attribute) {
		request.setAttribute(name, attribute);
	}
	
	/*
	 * @see AdminRequest#getAttributeNames()
	 */
	public Enumeration getAttributeNames() {
		return request.getAttributeNames();
	}

	/*
	 * @see AdminRequest#getParameter(String)
	 */
	public String getParameter(String name) {
		String value = null;
		// A map value may be a String or a String[]. The constructor only stores String[], but
		// both forms are accepted.
		Object o = parameterMap.get(name);
		if (o != null) {
			// This param only has one value
			if (o instanceof String) {
				value = (String)o;
			} else if (o instanceof String[]) {
				// This param has multiple values - for now,
				// just return the first index in the array.
				String[] values = (String[])o;
				// An empty array yields null, the same as a missing parameter.
				if (values.length > 0) {
					value = values[0];
				}
			}
		}
		return value;
	}
		
	/*
	 * @see AdminRequest#getParameter(String, String)
	 */
	public String getParameter(String name, String defaultValue) {
		String value = getParameter(name);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/*
	 * @see AdminRequest#getParameterMap()
	 */
	public Map getParameterMap() {
		// Callers get a read-only view and cannot change the merged parameters.
		return Collections.unmodifiableMap(parameterMap);
	}

	/*
	 * @see AdminRequest#getParameterNames()
	 */
	public Enumeration getParameterNames() {
		Set names = new HashSet();
		Iterator i = getParameterMap().keySet().iterator();
		while (i.hasNext()) {
			names.add(i.next());
		}
		// HashSet iteration gives the names in no fixed order.
		return new Vector(names).elements();
	}

	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#getParameterNamesByPrefix(java.lang.String)
	 */
	public Enumeration getParameterNamesByPrefix(String prefix) {
		if (prefix == null) {
			throw new IllegalArgumentException("prefix parameter cannot be null");
		}
		Vector values = new Vector(20);
		Enumeration e = getParameterNames();
		String name = null;
		while (e.hasMoreElements()) {
			name = (String)e.nextElement();
			if (name.startsWith(prefix)) {
				values.add(name);
			}
		}
		return values.elements();		
	}

	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#getParameterValues(java.lang.String)
	 */
	public String[] getParameterValues(String name) {
		String[] values = null;
		Object o = parameterMap.get(name);
		if (o != null) {
			// This param only has one value
			if (o instanceof String) {
				values = new String[]{(String)o};
			} else if (o instanceof String[]) {
				// This param has multiple values
				String[] vals = (String[])o;
				if (vals.length > 0) {
					values = (String[])o;
				}
			}
		}
		return values;
	}

	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#getParameterValuesByPrefix(java.lang.String)
	 */
	public Enumeration getParameterValuesByPrefix(String prefix) {
		if (prefix == null) {
			throw new IllegalArgumentException("prefix parameter cannot be null");
		}
		Vector values = new Vector(20);
		Enumeration e = getParameterNames();
		while (e.hasMoreElements()) {
			String name = (String)e.nextElement();
			String[] paramValues = getParameterValues(name);
			if (name.startsWith(prefix)) {
				values.addAll(Arrays.asList(paramValues));
			}
		}
		return values.elements();		
	}

	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#getComponentID()
	 */
	public String getComponentID() {
		return adminURLImpl.getComponentID();
	}

	/*
	 * @see AdminRequest#getDisplayID()
	 */
	public String getDisplayID() {
		return adminURLImpl.getDisplayID();
	}
	
	/*
	 * @see AdminRequest#getActionID()
	 */
	public String getActionID() {
		return adminURLImpl.getActionID();
	}
			
	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#getDisplayState()
	 */
	public DisplayState getDisplayState() throws DisplayException {
		return getDisplayState(adminURLImpl.getDisplayID());
	}

	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#getDisplayState(java.lang.String)
	 */
	public DisplayState getDisplayState(String displayID) throws DisplayException {
		// displayID is checked against the current component first. An unknown ID becomes an
		// IllegalArgumentException, and the ComponentException is dropped.
		if (displayID == null) {
			throw new IllegalArgumentException("displayID parameter cannot be null");
		}
		try {
			ComponentRegistry.getInstance().getComponent(getComponentID()).getDisplay(displayID);
		} catch (ComponentException e) {
			throw new IllegalArgumentException(
				new StringBuffer().append("displayID [").append(displayID).append(
					"] does not refer to a valid display in the current component [").append(
					getComponentID()).append("].").toString());
		}
				
		return DisplayStateManager.getInstance().getDisplayState(
					this, getComponentID(), displayID);
	}

	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#putDisplayState(java.lang.String, com.garderen.portal.website.admin.external.display.DisplayState)
	 */
	public void putDisplayState(String displayID, DisplayState ds) throws DisplayException {
		if (displayID == null || ds == null) {
			throw new IllegalArgumentException("displayID and ds parameters cannot be null");
		}
		// Check explicitly for this error case
		try {
			ComponentRegistry.getInstance().getComponent(getComponentID()).getDisplay(displayID);
		} catch (ComponentException e) {
			throw new IllegalArgumentException(
				new StringBuffer().append("displayID [").append(displayID).append(
					"] does not refer to a valid display in the current component [").append(
					getComponentID()).append("].").toString());
		}
		DisplayStateManager.getInstance().putDisplayState(
							this, getComponentID(), displayID, ds);		
	}

	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#getForm(java.lang.String)
	 */
	public FormBean getForm(String formBeanClassName) throws FormPopulationException {
		FormBean form = null;
		if (formBeanClassName != null) {
			// Check the in-memory form cache first
			form = (FormBean)forms.get(formBeanClassName);
			// If the form bean was not in the cache check the session for
			// this form bean (meaning FormTag was used).  If it is in the
			// session, populate the form with the newly-submitted values.
			if (form == null) {
				form = (FormBean)getSession().getAttribute(
					new StringBuffer().append(FORM_BEAN_NAMESPACE).append(
						formBeanClassName).toString());
				if (form != null) {
					form.populate(this);
					// Now place this form in the in-memory form cache.
					setForm(form);					
				}				
			}			
		}
		return form;			
	}

	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#setForm(com.garderen.portal.website.form.FormBean)
	 */
	public void setForm(FormBean formBean) {
		if (formBean != null) {
			// The runtime class name is the key, so getForm and removeForm must be given that
			// exact name. The bean goes to both the cache and the session.
			String formBeanClassName = formBean.getClass().getName();
			forms.put(formBeanClassName, formBean);
			getSession().setAttribute(
				new StringBuffer().append(FORM_BEAN_NAMESPACE).append(formBeanClassName).toString(),
				formBean);
		}
	}

	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#removeForm(java.lang.String)
	 */
	public void removeForm(String formBeanClassName) {
		if (formBeanClassName != null) {
			forms.remove(formBeanClassName);
			getSession().removeAttribute(
				new StringBuffer().append(FORM_BEAN_NAMESPACE).append(formBeanClassName).toString());
		}
	}

	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#clearForms()
	 */
	public void clearForms() {
		// Remove form beans from session
		HttpSession session = getSession();
		// Names are collected first and removed afterwards, so the session's attribute enumeration
		// is not modified while it is being walked.
		ArrayList formIDs = new ArrayList();
		Enumeration e = session.getAttributeNames();
		// Collect the form IDs (as indicated by the presence of the form bean namespace),
		// so we do not concurrently modify the session attribute collection
		while (e.hasMoreElements()) {
			String attrName = (String)e.nextElement();
			if (attrName.startsWith(FORM_BEAN_NAMESPACE)) {
				formIDs.add(attrName);
			}
		}
		// Remove all of the forms that were found
		Iterator i = formIDs.iterator();
		while (i.hasNext()) {
			session.removeAttribute((String)i.next());
		}
		// Remove form beans from cache by clearing the cache
		forms.clear();		
	}	
	
	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#isMultipartRequest()
	 */
	public boolean isMultipartRequest() {
		return (getMultipartWrapperIfExists() != null);		
	}
	
	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#getFileNames()
	 */
	public Enumeration getFileNames() {
		Enumeration e = null;
		
		MultipartWrapper multiPartRequest = getMultipartWrapperIfExists();
		if (multiPartRequest != null) {
			e = multiPartRequest.getFileNames();
		} else {
			e = new Vector(0).elements();
		}
		
		return e;
	}
	
	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#getFile(java.lang.String)
	 */	
	public File getFile(String name) {
		File f = null;
		
		MultipartWrapper multiPartRequest = getMultipartWrapperIfExists();
		if (multiPartRequest != null) {
			f = multiPartRequest.getFile(name);
		}
		
		return f;
	}
	
	private MultipartWrapper getMultipartWrapperIfExists() {
		MultipartWrapper wrapper = null;
		// Check if this is a multipart request
		if (request instanceof MultipartWrapper) {
			wrapper = (MultipartWrapper)request;
		} else {
			// Unwrap the ServletRequest until we find a MultipartWrapper
			// or until we reach the actual HttpServletRequest.
			ServletRequest tempRequest = request;
			// The walk stops at the first request that is not a wrapper. The outermost
			// MultipartWrapper found wins.
			while (wrapper == null && tempRequest instanceof HttpServletRequestWrapper) {
				tempRequest = ((HttpServletRequestWrapper)tempRequest).getRequest();
				if (tempRequest instanceof MultipartWrapper) {
					wrapper = (MultipartWrapper)tempRequest;
				}
			}
		}
		return wrapper;
	} 
	
	/*
	 * @see AdminRequest#getAdminContext()
	 */
	public AdminContext getAdminContext() {
		return ControlUtils.getAdminContext(request);
	}
	
	/*
	 * @see AdminRequest#isClearContextFlagSet()
	 */
	public boolean isClearContextFlagSet() {
		return adminURLImpl.isClearContextFlagSet();
	}
	
	/*
	 * @see AdminRequest#isResetListStateFlagSet()
	 */
	public boolean isResetListStateFlagSet() {
		return adminURLImpl.isResetListStateFlagSet();
	}

	/*
	 * @see AdminRequest#isRetainFormBeanFlagSet()
	 */
	public boolean isRetainFormBeanFlagSet() {
		return adminURLImpl.isRetainFormBeanFlagSet();
	}

	/*
	 * @see AdminRequest#isProcessingFramedRequestFlagSet()
	 */
	public boolean isProcessingFramedRequestFlagSet() {
		return adminURLImpl.isProcessingFramedRequestFlagSet();
	}		
	
	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#getPathToFileAsset(java.lang.String)
	 */
	public String getPathToFileAsset(String fileAsset) {
		if (fileAsset == null) {
			throw new IllegalArgumentException(
				new StringBuffer().append("getPathToFileAsset: can't generate path to null file asset.").toString());
		}
		
		// Only a leading "/" or "../" is rejected. The result is the cached base plus the asset as
		// given. For example, with HTTP root "/portal" and component "c1", "img/a.gif" gives
		// "/portal/admin/components/c1/img/a.gif".
		if (fileAsset.indexOf('/') == 0) {
			throw new IllegalArgumentException(
				new StringBuffer().append("getPathToFileAsset: file asset path cannot begin with '/'").toString());
		}
		
		if (fileAsset.indexOf("../") == 0) {
			throw new IllegalArgumentException(
				new StringBuffer().append("getPathToFileAsset: file asset path cannot begin with '../'").toString());
		}	
		
		if (getComponentID() == null) {
			throw new NullPointerException(
				new StringBuffer().append("getPathToFileAsset: ").append(
					"can't generate path to file asset when component ID is null.").toString());
		}
		
		// The component path is cached per instance and built once. That is valid because the
		// component ID comes from this request's fixed AdminURL.
		if (componentFileAssetPath == null) {
			StringBuffer buffer = new StringBuffer(100);
			buffer.append(PortalServicesComponent._getPortalHttpRoot());
			buffer.append("/admin/components/");
			buffer.append(getComponentID());
			buffer.append("/");
			componentFileAssetPath = buffer.toString();
		}
		
		return new StringBuffer().append(componentFileAssetPath).append(fileAsset).toString();
	}
	
	/*
	 * @see com.garderen.portal.website.admin.external.control.AdminRequest#getPathToSystemFileAsset(java.lang.String)
	 */
	public String getPathToSystemFileAsset(String fileAsset) {
		if (fileAsset == null) {
			throw new IllegalArgumentException(
				new StringBuffer().append("getPathToSystemFileAsset: can't generate path to null file asset.").toString());
		}
		
		if (fileAsset.indexOf('/') == 0) {
			throw new IllegalArgumentException(
				new StringBuffer().append("getPathToSystemFileAsset: file asset path cannot begin with '/'").toString());
		}
		
		if (fileAsset.indexOf("../") == 0) {
			throw new IllegalArgumentException(
				new StringBuffer().append("getPathToSystemFileAsset: file asset path cannot begin with '../'").toString());
		}
		
		// This cache is static and shared by all instances. The first caller builds it from the
		// portal HTTP root.
		if (systemFileAssetPath == null) {
			StringBuffer buffer = new StringBuffer(100);
			buffer.append(PortalServicesComponent._getPortalHttpRoot());
			buffer.append("/admin/");		
			systemFileAssetPath = buffer.toString();
		}
		
		return new StringBuffer().append(systemFileAssetPath).append(fileAsset).toString();
	}
	
	/*
	 * @see AdminRequest#getFormattingContext()
	 */
	public FormattingContext getFormattingContext() {
		return FormattingContext.getFormattingContext(request);
	}
	
	/*
	 * @see AdminRequest#getAttributeFormattingContext()
	 */
	public AttributeFormattingContext getAttributeFormattingContext() {
		return new AttributeFormattingContext(getFormattingContext());
	}
	
	/*
	 * @see AdminRequest#getValidatorResources()
	 */
	public ValidatorResources getValidatorResources() {
		// A null array means only the current component's resources are used.
		return getValidatorResources(null);
	}
	
	/*
	 * @see AdminRequest#getValidatorResources(String[])
	 */
	public ValidatorResources getValidatorResources(String[] componentIDs) {
		ValidatorResources resources = null;
		try {
			resources = ComponentRegistry.getInstance().getComponent(getComponentID()).getValidatorResources();
			if (componentIDs != null) {
				// Retrieve ValidatorResources for the supplemental components
				// If the resources object is null, use the ValidatorResources
				// from the first component that has one as the ValidatorResources
				// for the current component.
				int i = 0;
				// If the current component has no resources, the first supplemental component that
				// has some supplies the base. i then points past it, so only the remaining IDs add
				// XML bytes. For example, with own null and IDs [a,b,c] where a has resources, the
				// base is a's and b and c are added. With own non-null, all three are added.
				for (; resources == null && i < componentIDs.length; i++) {
					resources = ComponentRegistry.getInstance().getComponent(componentIDs[i]).getValidatorResources();
				}	
							
				// Retrieve validation XML objects from remaining
				// supplemental component IDs.
				ArrayList additionalResources = new ArrayList(componentIDs.length);
				while (i < componentIDs.length) {
					byte[] resourceBytes = ComponentRegistry.getInstance().getComponent(componentIDs[i]).getValidationXMLBytes();
					if (resourceBytes != null) {
						additionalResources.add(resourceBytes);
					} else {
						LOG.warning(
							new StringBuffer().append("getValidationResources: component with ID [").append(
								componentIDs[i]).append("] does not have any validation resources.").toString());
					}
					i++;
				}
			
				byte[][] additionalResourceBytes = new byte[additionalResources.size()][];
				i = 0;
				Iterator bytes = additionalResources.iterator();
				while (bytes.hasNext()) {
					additionalResourceBytes[i] = (byte[])bytes.next();
					i++;
				}
				// And add these resources to the base object
				ValidationDeployment.addResources(resources, additionalResourceBytes);
			}
		} catch (Exception e) {
			LOG.error(
				new StringBuffer().append("getValidationResources").append(
					": unable to add additional validation resources to resources retrieved from component [").append(
					getComponentID()).append("].").toString(), e);
		}		
		return resources;
	}
	
	/**
	 * This method is equivalent to <code>Class.forName(name)</code>, except that it throws a
	 * <code>NoClassDefFoundError</code> if the class cannot be found.
	 * 
	 * @param name The class name to load.
	 * @return The <code>Class</code> represented by <code>name</code>.
	 */	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} 
	}

	static Class adminRequestImplClass;

	static Class getAdminRequestImplClass() {
		return adminRequestImplClass == null ? (adminRequestImplClass =
			classForName("com.garderen.portal.website.admin.internal.control.AdminRequestImpl"))
			: adminRequestImplClass;
	}	
}
