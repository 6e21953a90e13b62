/*
 * Wraps DirContext calls (search, attribute changes, subcontext create and destroy, rename,
 * lookup, name-in-namespace and binding lists) so each can log its arguments and how long the call
 * took. Logging happens only when the debug flag, read once from JNDIDictionary when the class
 * loads, is true and the logger accepts DEBUG; in that case a wrapper logs the request, records
 * the start time, calls the context and then logs the elapsed milliseconds. Before
 * modifyAttributes, createSubcontext, destroySubcontext and lookup, any name containing '/' is
 * wrapped in double quotes. search instead strips quotes from a single domain and escapes its
 * slashes, or folds several domains into the filter. The CompoundName overloads convert the name
 * with toString and delegate.
 */
package com.ixrotia.jndi;

import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

public final class JNDIUtils {

	/**
	 * jndiUtilsClass is still null here, so classForName runs and its result is stored in that
	 * field; the field's own declaration has no initializer, so the stored value is not reset
	 * afterwards.
	 */
	private static final LogWrapper LOG = new LogWrapper(
			(JNDIUtils.jndiUtilsClass == null ? (jndiUtilsClass = classForName("com.ixrotia.jndi.JNDIUtils")) : JNDIUtils.jndiUtilsClass),
			"com.ixrotia.jndi");
	/**
	 * Read once when the class loads; any value other than exactly "true" leaves logging off for
	 * the life of the class.
	 */
	private static boolean debug = JNDIDictionary.getDebug().equals("true");
	/**
	 * When set, search swaps an empty returning-attributes array for one that asks only for
	 * "idar".
	 */
	private static boolean idar = JNDIDictionary.getSupportIdar().equals("true");

	/**
	 * An empty name denotes the context itself, so a search with this base starts at the context
	 * passed in.
	 */
	public static final String EMPTY_SEARCH_CONTEXT = "";

	static Class jndiUtilsClass;

	public static boolean getDebug() {
		return debug;
	}

	public static NamingEnumeration search(DirContext context, String domain,
			String filter, SearchControls controls) throws NamingException {
		// A one-element array always takes the single-domain branch below, so the domain becomes
		// the search base.
		return search(context, new String[] { domain }, filter, controls);
	}

	/**
	 * The optional idar rewrite changes the caller's SearchControls object itself. Several domains
	 * become an OR clause inside the filter, searched from the context itself; one domain becomes
	 * the search base.
	 */
	public static NamingEnumeration search(DirContext context,
			String domains[], String filter, SearchControls controls)
			throws NamingException {
		NamingEnumeration retEnumeration = null;
		String domain = EMPTY_SEARCH_CONTEXT;
		long start = 0;
		long elapsed = 0;

		if (idar) {
			String[] retAttrs = controls.getReturningAttributes();
			// A null array means all attributes and is left alone; only an empty array, which asks
			// for none, is replaced.
			if (retAttrs != null && retAttrs.length == 0) {
				controls.setReturningAttributes(new String[] { "idar" });
			}
		}

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			StringBuffer domainString = new StringBuffer();

			// For logging, several domains are cut to the text before their first comma, so
			// "ou=a,o=x" shows as "(ou=a)"; a single domain shows whole, or not at all when empty.
			if (domains.length != 1) {
				for (int i = 0; i < domains.length; i++) {
					String tmp = domains[i];
					int idx = tmp.indexOf(",");
					if (idx != -1) {
						tmp = tmp.substring(0, idx);
					}
					domainString.append("(");
					domainString.append(tmp);
					domainString.append(")");
				}
			} else if (!domains[0].equals(EMPTY_SEARCH_CONTEXT)) {
				domainString.append("(");
				domainString.append(domains[0]);
				domainString.append(")");
			}

			StringBuffer retAttr = new StringBuffer();
			String[] retAttrs = controls.getReturningAttributes();
			if (retAttrs != null) {
				for (int i = 0; i < retAttrs.length; i++) {
					retAttr.append("(");
					retAttr.append(retAttrs[i]);
					retAttr.append(")");
				}
			} else {
				retAttr.append("ALL");
			}

			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.search: query ");
			msg.append(filter);
			msg.append(", domain ");
			msg.append(domainString.toString());
			int searchScope = controls.getSearchScope();
			// Any scope other than OBJECT_SCOPE or ONELEVEL_SCOPE is labelled SUBTREE_SCOPE.
			String searchScopeStr = "SUBTREE_SCOPE";
			if (searchScope == SearchControls.OBJECT_SCOPE)
				searchScopeStr = "OBJECT_SCOPE";
			else if (searchScope == SearchControls.ONELEVEL_SCOPE)
				searchScopeStr = "ONELEVEL_SCOPE";
			msg.append(", search Scope ");
			msg.append(searchScopeStr);
			msg.append(", return attrs ");
			msg.append(retAttr.toString());
			LOG.debug(msg.toString());

			start = System.currentTimeMillis();
		}

		// The filter is expected to contain "(&"; the OR clause is inserted right after its first
		// occurrence. Example: domains "ou=a,o=x" and "ou=b,o=x" with filter "(&(uid=j))" give
		// "(&(|(ou=a)(ou=b))(uid=j))". An empty domains array yields the clause "(|)".
		if (domains.length != 1) {
			StringBuffer filterDomains = new StringBuffer();

			filterDomains.append("(|");

			for (int i = 0; i < domains.length; i++) {
				String tmp = domains[i];
				int idx = tmp.indexOf(",");
				if (idx != -1) {
					tmp = tmp.substring(0, idx);
				}
				filterDomains.append("(");
				filterDomains.append(tmp);
				filterDomains.append(")");
			}
			filterDomains.append(")");
			int idx = filter.indexOf("(&");
			filter = new StringBuffer().append(filter.substring(0, idx + 2))
					.append(filterDomains)
					.append(filter.substring(idx + 2)).toString();
			domain = EMPTY_SEARCH_CONTEXT;
		} else {
			domain = domains[0];
			// Double quotes are removed and each '/' becomes "\/", so "\"ou=a/b\"" turns into
			// ou=a\/b as the search base.
			domain = StringUtils.replace(domain, "\"", "");
			domain = StringUtils.replace(domain, "/", "\\/");
		}

		retEnumeration = context.search(domain, filter, controls);

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			elapsed = System.currentTimeMillis() - start;
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.search: query ");
			msg.append(filter);
			msg.append(", domain ");
			msg.append(domain);
			msg.append(", took ");
			msg.append(elapsed);
			msg.append(" ms");
			LOG.debug(msg.toString());
		}
		return retEnumeration;
	}

	public static void modifyAttributes(DirContext context, CompoundName domain,
			ModificationItem[] mods) throws NamingException {
		modifyAttributes(context, domain.toString(), mods);
	}

	/**
	 * Logging shows the name before any quoting, because the quoting step comes after it.
	 */
	public static void modifyAttributes(DirContext context, String domain,
			ModificationItem[] mods) throws NamingException {
		long start = 0;
		long elapsed = 0;

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			StringBuffer smod = new StringBuffer();

			for (int i = 0; i < mods.length; i++) {
				smod.append("(");
				smod.append(mods[i].toString());
				smod.append(")");
			}

			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.modifyAttributes: domain ");
			msg.append(domain);
			msg.append(", mods ");
			msg.append(smod.toString());
			LOG.debug(msg.toString());

			start = System.currentTimeMillis();
		}

		// Names containing '/' are enclosed in quotes.
		if (containSpecialChar(domain)) {
			// Example: cn=a/b is passed on as "cn=a/b" with the quotes included.
			domain = '\"' + domain + '\"';
		}

		context.modifyAttributes(domain, mods);

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			elapsed = System.currentTimeMillis() - start;
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.modifyAttributes: took ");
			msg.append(elapsed);
			msg.append(" ms");
			LOG.debug(msg.toString());
		}
	}

	public static DirContext createSubcontext(DirContext context,
			CompoundName name, Attributes attrs) throws NamingException {
		return createSubcontext(context, name.toString(), attrs);
	}

	public static DirContext createSubcontext(DirContext context, String name,
			Attributes attrs) throws NamingException {
		DirContext retContext = null;
		long start = 0;
		long elapsed = 0;

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.createSubcontext: name ");
			msg.append(name);
			msg.append(", attributes");
			msg.append(attrs);
			LOG.debug(msg.toString());

			start = System.currentTimeMillis();
		}
		// Names containing '/' are enclosed in quotes.
		if (containSpecialChar(name)) {
			name = '\"' + name + '\"';
		}
		// Returns whatever the context returns for the new entry; attrs goes through unchanged.
		retContext = context.createSubcontext(name, attrs);

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			elapsed = System.currentTimeMillis() - start;
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.createSubcontext: took ");
			msg.append(elapsed);
			msg.append(" ms");
			LOG.debug(msg.toString());
		}
		return retContext;
	}

	public static void destroySubcontext(DirContext context,
			CompoundName name) throws NamingException {
		destroySubcontext(context, name.toString());
	}

	public static void destroySubcontext(DirContext context, String name)
			throws NamingException {
		long start = 0;
		long elapsed = 0;

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.destroySubcontext: name ");
			msg.append(name);
			LOG.debug(msg.toString());

			start = System.currentTimeMillis();
		}
		// Names containing '/' are enclosed in quotes, as in createSubcontext.
		if (containSpecialChar(name)) {
			name = '\"' + name + '\"';
		}
		// Uses the same quoting rule as lookup and createSubcontext, so a name built for one
		// resolves the same way here.
		context.destroySubcontext(name);

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			elapsed = System.currentTimeMillis() - start;
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.destroySubcontext: took ");
			msg.append(elapsed);
			msg.append(" ms");
			LOG.debug(msg.toString());
		}
	}

	public static void rename(DirContext context, CompoundName oldDn,
			CompoundName newDn) throws NamingException {
		rename(context, oldDn.toString(), newDn.toString());
	}

	/**
	 * Both names are passed unquoted.
	 */
	public static void rename(DirContext context, String oldDn, String newDn)
			throws NamingException {
		long start = 0;
		long elapsed = 0;

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.rename: old name ");
			msg.append(oldDn);
			msg.append(" new name ");
			msg.append(newDn);
			LOG.debug(msg.toString());

			start = System.currentTimeMillis();
		}

		// Neither name gets the '/' quoting applied by the other wrappers; callers pass names
		// exactly as the context should see them.
		context.rename(oldDn, newDn);

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			elapsed = System.currentTimeMillis() - start;
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.rename: took ");
			msg.append(elapsed);
			msg.append(" ms");
			LOG.debug(msg.toString());
		}
	}

	public static Object lookup(DirContext context, String name)
			throws NamingException {
		Object retObject = null;
		long start = 0;
		long elapsed = 0;

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.lookup: name ");
			msg.append(name);
			LOG.debug(msg.toString());

			start = System.currentTimeMillis();
		}
		// Names containing '/' are enclosed in quotes.
		if (containSpecialChar(name)) {
			name = '\"' + name + '\"';
		}
		retObject = context.lookup(name);

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			elapsed = System.currentTimeMillis() - start;
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.lookup: took ");
			msg.append(elapsed);
			msg.append(" ms");
			LOG.debug(msg.toString());
		}
		return retObject;
	}

	public static String getNameInNamespace(Context context)
			throws NamingException {
		// A Context that is not a DirContext makes this cast throw ClassCastException.
		return getNameInNamespace((DirContext) context);
	}

	public static String getNameInNamespace(DirContext context)
			throws NamingException {
		String ret = null;
		long start = 0;
		long elapsed = 0;

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			LOG.debug("JNDIUtils.getNameInNamespace");

			start = System.currentTimeMillis();
		}

		ret = context.getNameInNamespace();

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			elapsed = System.currentTimeMillis() - start;
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.getNameInNamespace: took ");
			msg.append(elapsed);
			msg.append(" ms");
			LOG.debug(msg.toString());
		}
		return ret;
	}

	public static NamingEnumeration listBindings(DirContext context, String name)
			throws NamingException {
		NamingEnumeration retEnumeration = null;
		long start = 0;
		long elapsed = 0;

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.listBindings: name ");
			msg.append(name);
			LOG.debug(msg.toString());

			start = System.currentTimeMillis();
		}

		// The name is passed as given, with no quoting and no slash escaping.
		retEnumeration = context.listBindings(name);

		if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
			elapsed = System.currentTimeMillis() - start;
			StringBuffer msg = new StringBuffer();
			msg.append("JNDIUtils.listBindings: took ");
			msg.append(elapsed);
			msg.append(" ms");
			LOG.debug(msg.toString());
		}
		return retEnumeration;
	}

	/**
	 * Logs at DEBUG without checking the debug flag. A null attribute logs the comment followed
	 * directly by "No attributes".
	 */
	public static void printAttribute(Attribute attr, String comment) {
		if (attr == null) {
			LOG.debug((new StringBuffer())
					.append("JNDIUtils.printAttribute: ").append(comment)
					.append("No attributes").toString());
		} else {
			try {
				StringBuffer msg = new StringBuffer();
				msg.append("JNDIUtils.printAttribute: ");
				msg.append(comment);
				msg.append(" attribute: ");
				msg.append(attr.getID());
				LOG.debug(msg.toString());
				// The update step of this for loop logs msg after the body has refilled it, so the
				// ID line is logged once and each value once; a NamingException while reading
				// values is printed to standard error, not rethrown.
				for (NamingEnumeration e = attr.getAll(); e.hasMore(); LOG
						.debug(msg.toString())) {
					msg.setLength(0);
					msg.append("JNDIUtils.printAttribute: ");
					msg.append(comment);
					msg.append(" value: ");
					msg.append(e.next());
				}
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only when the name contains '/'; no other character triggers quoting.
	 */
	private static boolean containSpecialChar(String name) {
		if ((name.indexOf('/') != -1)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so a failed lookup makes
	 * the class's static initialization fail.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
