/*
 * Caches rendered portlet markup in a portal cache that has a time-to-live strategy, a
 * broadcasting strategy and a size-based strategy. put splits the markup into static fragments
 * around dynamic sections marked by a token. get rebuilds the markup by putting the caller's
 * current dynamic content between those fragments, or returns the stored string unchanged when
 * that content matches what was cached. The constructor must succeed before any other method is
 * used, since it creates the cache and the time-based strategy whose property names put reads.
 * Cache failures are only logged in get and invalidate, but put rethrows them as
 * MarkupCacheException.
 */
package com.garderen.portal.portlet.management.internal.implementation.cache.markup.implementation;

import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.CacheStrategy;
import com.garderen.portal.cache.TimeBasedStrategy;
import com.garderen.portal.cache.TimeToLiveStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.internal.implementation.cache.markup.Markup;
import com.garderen.portal.portlet.management.internal.implementation.cache.markup.MarkupCache;
import com.garderen.portal.portlet.management.internal.implementation.cache.markup.MarkupCacheException;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletManagementSizeBasedStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public class MarkupCacheImpl implements MarkupCache {

	/**
	 * The Class object is loaded by name through loadClass and kept in markupCacheImplClass; that
	 * field is still null when this initializer runs, so the load always happens here.
	 */
	private static final LogWrapper LOG = new LogWrapper(MarkupCacheImpl.markupCacheImplClass == null ? (MarkupCacheImpl.markupCacheImplClass = loadClass("com.garderen.portal.portlet.management.internal.implementation.cache.markup.implementation.MarkupCacheImpl")) : MarkupCacheImpl.markupCacheImplClass, "com.garderen.portal.portlet.management.internal.implementation.cache.markup.implementation");

	private final String MARKUP_CACHE_NAME = "Portlet Markup Cache";

	private int MARKUP_CACHE_EXPIRATION;

	private boolean DEBUG = false;

	private Cache cache;

	//token used to tag dynamic section when storing markup
	//before and after dynamic content
	private static final String beginToken = "com.garderen.cachetoken";
	/**
	 * Both tokens are the same string, so getMarkupFragments pairs occurrences in turn: the first
	 * opens a dynamic section, the next closes it, the third opens another, and so on.
	 */
	private static final String endToken = "com.garderen.cachetoken";
	
	/**
	 * Kept after construction because put reads its never-expire and override-timeout property
	 * names from it.
	 */
	private TimeBasedStrategy timeBasedCacheStrategy;

	public MarkupCacheImpl() {
		super();
		
		DEBUG = System.getProperty("markupCache.debug", "false").equals("true");
		// A non-numeric value makes parseInt throw NumberFormatException, so no instance is
		// created; the value becomes the default time to live of the TimeToLiveStrategy.
		MARKUP_CACHE_EXPIRATION = Integer.parseInt(System.getProperty("markupCache.expiration", "1000"));

		try {
			PortalInitialContext context = new PortalInitialContext();
			CacheFactory cacheFactory = (CacheFactory) context.lookup(CacheFactory.CONTEXT_URI);

			List strategies = new ArrayList();

			// Use Time Based Cache Strategy
			timeBasedCacheStrategy = new TimeToLiveStrategy(MARKUP_CACHE_EXPIRATION);
			strategies.add(timeBasedCacheStrategy);

			// Use Broadcast Strategy
			strategies.add(cacheFactory.createBroadcastingStrategy());

			// Use Smart Size Strategy
			CacheStrategy cacheStrategy = new PortletManagementSizeBasedStrategy();
			strategies.add(cacheStrategy);

			// Create Cache
			cache = cacheFactory.createCache(MARKUP_CACHE_NAME, strategies);
			LOG.debug("MarkupCacheImpl: cache expiration(" + MARKUP_CACHE_EXPIRATION + ")");
		} catch (NamingException nex) {
			LOG.error("Cannot initialize manager because the cache could not be looked up.", nex);
			// Without this rethrow the instance would exist with a null cache, and every later
			// call would fail with NullPointerException.
			throw new IllegalStateException("markup cache unavailable", nex);
		} catch (CacheException e) {
			LOG.debug("Cannot initialize manager because the cache specified already exists. " + e);
			throw new IllegalStateException("markup cache unavailable", e);
		}
	}
	
	public void invalidate (Object key) {
		long start = System.currentTimeMillis();
		try {
			cache.invalidate(key);
		} catch (CacheException e) {
			// The failure is only logged, so the caller gets no signal that the entry may still be
			// cached.
			LOG.error("MarkupCacheImpl.invalidate: CacheException(" + e.getMessage() + ")");
		}
		long elapsed = System.currentTimeMillis()-start;
		LOG.debug("MarkupCacheImpl.invalidate: took " + elapsed + " ms");
	}

	public Markup get(Object key, String dynamicContent) {

		long start = System.currentTimeMillis();
		Markup ret = null;

		MarkupFragments markupFragments = null;
		try {
			// The cast holds because put only stores MarkupFragments; a miss or a logged
			// CacheException leaves null here, and get then returns null.
			markupFragments = (MarkupFragments)cache.get(key);
		} catch (CacheException e) {
			LOG.error("MarkupCacheImpl.get: CacheException(" + e.getMessage() + ")");
		}

		if (markupFragments != null) {
			ret = new Markup(this.getMarkup(markupFragments, dynamicContent));
		}

		long elapsed = System.currentTimeMillis()-start;
		if (markupFragments == null) {
			LOG.debug("MarkupCacheImpl.get: cache miss took " + elapsed + " ms");
		} else {
			LOG.debug("MarkupCacheImpl.get: cache hit took " + elapsed + " ms");
		}
		return ret;
	}

	public void put (Object key, Markup markup) throws MarkupCacheException {
		// -1 marks the entry as never expiring instead of using the default time to live.
		put (key, markup, -1);
	}

	public void put (Object key, Markup markup, int expiration) throws MarkupCacheException {
		long start = System.currentTimeMillis();

		if (markup == null) {
			throw new MarkupCacheException("MarkupCacheImpl.put: Markup object can't be null");
		}
		// Splitting happens once here so that each get only concatenates; a null markup string
		// throws MarkupCacheException before anything is stored.
		MarkupFragments markupFragments = getMarkupFragments(markup.getMarkup());

		Map properties = new HashMap();
		
		if(expiration == -1) {
			Boolean neverExpires = new Boolean(true);
			properties.put(timeBasedCacheStrategy.getNeverExpireProperty(), neverExpires);
		} else {
			//Specific time to live, override default time
			Long exp = new Long(expiration*1000L);
			properties.put(timeBasedCacheStrategy.getOverrideTimeoutProperty(), exp);
		}
		
		try {
			cache.put(key, markupFragments, properties);
		} catch (CacheException e) {
			throw new MarkupCacheException("MarkupCacheImpl.put: CacheException(" + e.getMessage() + ")");
		}
		long elapsed = System.currentTimeMillis()-start;
		LOG.debug("MarkupCacheImpl.put: expiration(" + expiration + ") took " + elapsed + " ms");
	}

	private MarkupFragments getMarkupFragments(String markupString) throws MarkupCacheException {
		long start = System.currentTimeMillis();
		MarkupFragments ret = null;

		List fragments = new ArrayList();

		int idx, count = 0;

		String tmp = markupString;
		String fragment = null;
		String dynamic = null;

		if (markupString == null) {
			throw new MarkupCacheException("MarkupCacheImpl.getMarkupFragments: markupString is null");
		}

		// Example with T as the token: A T x T B T y T C gives fragments A, B and C, count 3, and
		// dynamic x; only the first dynamic section is stored, so getMarkup later puts one content
		// into every gap.
		while (true) {
			idx = tmp.indexOf(beginToken);
			if (idx == -1) {
				fragments.add(tmp);
				count++;
				if (DEBUG) LOG.debug("MarkupCacheImpl.getMarkupFragments: final fragment(" +tmp+")");
				break;
			} //idx == -1
			fragment = tmp.substring(0, idx);
			fragments.add(fragment);
			count++;
			if (DEBUG) LOG.debug("MarkupCacheImpl.getMarkupFragments: fragment(" +fragment+")");
			tmp = tmp.substring(idx+beginToken.length());
			idx = tmp.indexOf(endToken);
			if (idx == -1) {
				// With no closing token the loop stops, so the fragment list ends with the text
				// before the unmatched opening token.
				LOG.error("MarkupCacheImpl.getMarkupFragments: ERROR Something wrong here, missing end token(" +endToken+")");
				break;
			} // idx == -1
			if (dynamic == null) {
				dynamic = tmp.substring(0, idx);
				if (DEBUG) LOG.debug("MarkupCacheImpl.getMarkupFragments: dynamic(" +dynamic+")"); 
			}
			tmp = tmp.substring(idx+endToken.length());
		} //while(true)

		ret = new MarkupFragments(markupString, fragments, count, dynamic);

		long elapsed = System.currentTimeMillis()-start;
		LOG.debug("MarkupCacheImpl.getMarkupFragments: took " + elapsed + " ms, processed " + count + " fragments");
		return ret;
	}

	private String getMarkup(MarkupFragments markup, String dynamicContent) {
		long start = System.currentTimeMillis();
		String ret = "";
		int count = 0;

		String oldDynamicContent = markup.getDynamicContent();
		String oldMarkup = markup.getMarkupString();

		// The stored string is reused only when the caller's content equals the first dynamic
		// section recorded at put; otherwise the markup is rebuilt from the fragments.
		if (oldMarkup == null || dynamicContent == null || dynamicContent.equals(oldDynamicContent) == false) {
			StringBuffer msg = null;
			int size = markup.getSize();
			msg = new StringBuffer(size);

			List cachedFragmentsList = markup.getFragments();
			String dynamic = dynamicContent;
			String dynamicString = beginToken + dynamic + endToken;

			int fragmentsCount = markup.getCount();
			while (count < fragmentsCount) {
				msg.append(cachedFragmentsList.get(count));
				count++;
				// With fragments A, B and C and content z, this builds A T z T B T z T C: three
				// fragments and two insertions.
				if (count < fragmentsCount) { //don't insert dynamic content after last fragment
					msg.append(dynamicString);
				}
			}
			ret = msg.toString();
		} else { //dynamicContent = oldDynamicContent
			ret = oldMarkup;
		}

		long elapsed = System.currentTimeMillis()-start;
		LOG.debug("MarkupCacheImpl.getmarkup: took " + elapsed + " ms, processed " + count + " fragments");

		return ret;
	}
        /**
         * Set by LOG's initializer during class initialization; because this declaration has no
         * initializer, it keeps that value.
         */
        static Class markupCacheImplClass;

	 static Class loadClass(String className) {
                try {
                    return Class.forName(className);
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            }
}
