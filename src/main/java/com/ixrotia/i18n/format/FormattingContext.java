/*
 * Carries the site ID, user, locale and document type that formatting reads, plus a resource cache
 * keyed by namespace and locale. getFormattingContext(HttpServletRequest) builds one context per
 * request, from the admin context or from the session, and keeps it as a request attribute;
 * getDefaultFormattingContext builds a plain-text US one. getFormattingContext(Locale) wraps an
 * existing context under another locale, and the wrapper sends resource reads and writes to the
 * wrapped context's cache under its own locale. isSignificantLocaleChange decides whether two
 * locales differ enough to need switch markup.
 */
package com.ixrotia.i18n.format;

import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.common.website.Localizer;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.doctype.BasicMarkupSource;
import com.ixrotia.doctype.DocumentType;
import com.ixrotia.doctype.DocumentTypeManager;
import com.ixrotia.doctype.MarkupSource;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.internal.control.ControlUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FormattingContext {
	static Class formattingContextClass;
	private static final LogWrapper LOG = new LogWrapper(formattingContextClass == null ? (formattingContextClass = classForName("com.ixrotia.i18n.format.FormattingContext")) : formattingContextClass, "com.ixrotia.i18n.format");
	/**
	 * Request attribute name under which the context is stored, so later calls in the same request
	 * reuse one instance and its resource cache.
	 */
	private static final String REQUEST_CACHE_KEY = "vignette_formatting_context";
	/**
	 * A single plain-text document type shared by every default context.
	 */
	private static final DocumentType DEFAULT_DOCUMENT_TYPE = new DefaultDocumentType();
	private String siteID;
	private User user;
	private Locale locale;
	private DocumentType documentType;
	/**
	 * Set only by the wrapping constructor; when present, resources are stored in this wrapped
	 * context instead of in resourceCache.
	 */
	private FormattingContext innerFormattingContext = null;
	/**
	 * Maps a key from buildResourceKey to a map from resource name to resource.
	 */
	private Map resourceCache = new HashMap();

	public static FormattingContext getFormattingContext(HttpServletRequest request) {

		FormattingContext c = (FormattingContext) request.getAttribute(REQUEST_CACHE_KEY);

		if (c == null) {
			// A null admin URL selects the site path, which reads the user, site and locale from
			// the session. The admin path takes user and locale from the admin context, leaves the
			// site ID null and always uses the HTML document type.
			if (ControlUtils.getCurrentAdminURL(request) == null) {
				// Get the user and site.
				HttpSession session = request.getSession();
				User user = SessionUtils.getCurrentUser(session);
				String siteID = SessionUtils.getSiteID(session, request);

				// Get the locale.
				Localizer localizerForPage = I18nUtils.getLocalizer(session, request);
				// special case for the userregister and create profile page.
				String pageContent = request.getParameter("epi-content");
				// On these three pages, a locale stored in the session under epi-locale, when
				// present, replaces the localizer's locale.
				if ("REGISTER".equals(pageContent) || "CREATE_PROFILE".equals(pageContent) || "REALM_PICKER".equals(pageContent)) {

					Locale tempLocale = (Locale) session.getAttribute("epi-locale");
					if (tempLocale != null)
						localizerForPage.setLocale(tempLocale);
				}
				
				Locale locale = localizerForPage.getLocale();

				// Get the document type.
				String docTypeID = (String) request.getSession().getAttribute("com.ixrotia.system.DocumentType");
				DocumentTypeManager dtm = DocumentTypeManager.getInstance();
				// An empty session value falls back to the HTML document type, and an ID the
				// manager does not know is logged and replaced by the HTML type as well.
				if (StringUtils.isEmpty(docTypeID))
					docTypeID = DocumentTypeManager.getHTMLDocumentTypeID();
				DocumentType documentType = dtm.getDocumentType(docTypeID);
				if (documentType == null) {
					LOG.warning(new StringBuffer().append("[FormattingContext] Document type requested (").append(docTypeID).append(") was requested, but not found in document ").append("type manager.").toString());
					documentType = dtm.getDocumentType(DocumentTypeManager.getHTMLDocumentTypeID());
				}
				c = new FormattingContext(siteID, user, locale, documentType);
				request.setAttribute(REQUEST_CACHE_KEY, c);
			} else {
				AdminRequest adminRequest = ControlUtils.getCurrentAdminRequest(request);
				String siteID = null;
				User user = adminRequest.getAdminContext().getUser();
				Locale locale = adminRequest.getAdminContext().getLocale();
				DocumentType docType = DocumentTypeManager.getInstance().getDocumentType(DocumentTypeManager.getHTMLDocumentTypeID());
				c = new FormattingContext(siteID, user, locale, docType);
				request.setAttribute(REQUEST_CACHE_KEY, c);
			}
		}
		return c;
	}

	/**
	 * The copy keeps site, user and document type and records this context as its inner one, so
	 * only the locale changes and resources still land in this context's cache.
	 */
	public FormattingContext getFormattingContext(Locale alternateLocale) {
		FormattingContext fc = new FormattingContext(this);
		fc.locale = alternateLocale;
		return fc;
	}

	public static FormattingContext getDefaultFormattingContext() {
		// No site or user, US English and the plain-text type; each call returns a new context
		// with an empty cache.
		return new FormattingContext(null, null, Locale.US, DEFAULT_DOCUMENT_TYPE);
	}

	private FormattingContext(String siteID, User user, Locale locale, DocumentType documentType) {
		this.siteID = siteID;
		this.user = user;
		this.locale = locale;
		this.documentType = documentType;
	}

	protected FormattingContext(FormattingContext innerFormattingContext) {
		this(innerFormattingContext.getSiteID(), innerFormattingContext.getCurrentUser(), innerFormattingContext.getLocale(), innerFormattingContext.getDocumentType());
		this.innerFormattingContext = innerFormattingContext;
	}

	public String getSiteID() {
		return siteID;
	}

	public User getCurrentUser() {
		return user;
	}

	public Locale getLocale() {
		return locale;
	}

	public DocumentType getDocumentType() {
		return documentType;
	}

	/**
	 * A wrapper stores into its inner context under its own locale, so resources set while
	 * formatting in another locale are kept apart from those of the outer locale, yet remain in
	 * the inner cache after the wrapper is gone.
	 */
	public void setResource(String namespace, String name, Object resource) {
		if (innerFormattingContext != null) {
			innerFormattingContext.setResource(getLocale(), namespace, name, resource);
		} else {
			setResource(getLocale(), namespace, name, resource);
		}
	}

	/**
	 * The map for a key is created on first use; a second put with the same name replaces the
	 * earlier resource.
	 */
	protected void setResource(Locale localLocale, String namespace, String name, Object resource) {
		Object resourceKey = buildResourceKey(namespace, localLocale);
		Map map = (Map) resourceCache.get(resourceKey);
		if (map == null) {
			map = new HashMap();
			resourceCache.put(resourceKey, map);
		}

		map.put(name, resource);
	}

	/**
	 * Returns null when nothing was stored for this namespace, locale and name.
	 */
	public Object getResource(String namespace, String name) {
		if (innerFormattingContext != null) {
			return innerFormattingContext.getResource(getLocale(), namespace, name);
		}

		return getResource(getLocale(), namespace, name);
	}

	protected Object getResource(Locale localLocale, String namespace, String name) {
		Map map = (Map) resourceCache.get(buildResourceKey(namespace, localLocale));
		if (map != null) {
			return map.get(name);
		}

		return null;
	}

	/**
	 * A null namespace uses the Locale itself as the key; otherwise the key is the namespace, a
	 * colon and the locale text, so msgs with Locale.US gives msgs:en_US. The two kinds of key
	 * never collide, since one is a Locale and the other a String.
	 */
	private Object buildResourceKey(String namespace, Locale localLocale) {
		if (namespace == null) {
			return localLocale;
		}
		return new StringBuffer().append(namespace).append(':').append(localLocale.toString()).toString();
	}

	/**
	 * True only when the inner locale is set, differs from the outer one and is neither empty nor
	 * base, and in addition the outer locale is null, empty or base, or the two differ in language
	 * or country. For example en_US against en_GB is a change, while en_US against en_US with a
	 * variant is not.
	 */
	public static boolean isSignificantLocaleChange(Locale outerLocale, Locale innerLocale) {
		boolean significantLocaleChange = false;
		if (innerLocale != null) {
			if (innerLocale.equals(outerLocale)) {
				significantLocaleChange = false;
			} else {
				String innerString = innerLocale.toString();

				if (StringUtils.isEmpty(innerString) || "base".equalsIgnoreCase(innerString)) {
					significantLocaleChange = false;
				} else {
					if (outerLocale == null) { // Inner is not null therefore this is a change
						significantLocaleChange = true;
					} else {
						// Now compare if the language or country has changed
						String outerString = outerLocale.toString();
						if (StringUtils.isEmpty(outerString) || "base".equalsIgnoreCase(outerString)) {
							significantLocaleChange = true;
						} else {
							if (!outerLocale.getLanguage().equals(innerLocale.getLanguage())) {
								significantLocaleChange = true;
							} else {
								if (!outerLocale.getCountry().equals(innerLocale.getCountry())) {
									significantLocaleChange = true;
								} else {
									significantLocaleChange = false;
								}
							}
						}
					}
				}
			}
		} else {
			significantLocaleChange = false;
		}
		return significantLocaleChange;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Minimal document type for contexts not tied to a request: it reports text/plain and encodes
	 * through a BasicMarkupSource created with the instance.
	 */
	private static class DefaultDocumentType implements DocumentType {
		private static final long serialVersionUID = -5501712618891601335L;
		private MarkupSource markupSource;

		private DefaultDocumentType() {
			markupSource = new BasicMarkupSource();
		}

		public String getID() {
			return "default";
		}

		public String getTitle() {
			return "default";
		}

		public String getMime() {
			return "text/plain";
		}

		public MarkupSource getMarkupSource() {
			return markupSource;
		}
	}
}
