/*
 * Keeps the portal's display settings as a table of string names to string values. The constructor
 * loads hard-coded defaults, then overlays twelve display properties from the "display" folder of
 * the default MetaStore's system folder. save writes those twelve back to that folder and
 * broadcasts an "application_changed" event through the portal broadcaster. On its first call,
 * reload registers a listener for that event, so each later broadcast triggers another reload.
 * reload and save are synchronized on the instance; get and put rely on Hashtable's own per-call
 * locking.
 */
package com.ixrotia.components;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.NoArgEvent;
import com.ixrotia.common.StringUtils;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.garderen.portal.log.LogWrapper;

import java.util.Hashtable;

public class ApplicationComponent {
	/**
	 * Logger keyed by this class. The Class is looked up once by name through classForName and cached in
	 * the static field at the end of the class.
	 */
	private static final LogWrapper LOG = new LogWrapper(ApplicationComponent.applicationComponentClass == null ? (ApplicationComponent.applicationComponentClass = classForName("com.ixrotia.components.ApplicationComponent")) : ApplicationComponent.applicationComponentClass, "com.ixrotia.components");
	private static final String APPLICATION_CHANGED = "application_changed";
	/**
	 * Values are always strings and put never stores null, so a null from get means the name is
	 * absent.
	 */
	private Hashtable hash;
	/**
	 * Set only after addListener succeeds, so a failed registration is tried again on the next
	 * reload.
	 */
	private BroadcastListener listener;

	ApplicationComponent() {
		hash = new Hashtable();
		// The following are as close to "low level" defaults as
		// possible.
		put("server_name", "Test Server");
		put("text_color", "#000000"); // black
		put("link_color", "#ff0000"); // red
		put("border_color", "#00ff00"); // green
		put("bg_color1", "#ffffff"); // white
		put("bg_color2", "#ffffff"); // white
		put("header_color", "#000000"); // black
		put("page_color", "#ffffff"); // white
		put("font_main", "verdana");
		put("font_size1", "2");
		put("font_size2", "1");
		put("default_pageBackgroundColor", "#FFFFFF");
		put("default_moduleTitleColor", "#000000");
		put("default_pageTextColor", "#000000");
		put("default_pageLinkColor", "#000066");
		put("default_pageActiveLinkColor", "#FF0000");
		put("default_pageVisitedLinkColor", "#660066");
		put("default_moduleBannerColor", "#9999CC");
		put("default_moduleSubBannerColor", "#CCCCCC");
		put("default_moduleBackgroundColor", "#FFFFFF");
		put("default_moduleFrameColor", "#000000");
		put("default_mainSystemFont", "Verdana");
		put("default_primaryFontSize", "2");
		// If the store has no system folder, displayFolder stays null and the else branch copies
		// each default_* value into the live name.
		MetaStoreFolder systemFolder = MetaStore.getDefaultMetaStore().getSystemFolder();
		MetaStoreFolder displayFolder = systemFolder != null ? systemFolder.getFolder("display", true) : null;
		if (displayFolder != null) {
			// A property missing from the display folder falls back to its default_* value.
			put("pageBackgroundColor", displayProperty(displayFolder, "pageBackgroundColor"));
			put("moduleTitleColor", displayProperty(displayFolder, "moduleTitleColor"));
			put("pageTextColor", displayProperty(displayFolder, "pageTextColor"));
			put("pageLinkColor", displayProperty(displayFolder, "pageLinkColor"));
			put("pageActiveLinkColor", displayProperty(displayFolder, "pageActiveLinkColor"));
			put("pageVisitedLinkColor", displayProperty(displayFolder, "pageVisitedLinkColor"));
			put("moduleBannerColor", displayProperty(displayFolder, "moduleBannerColor"));
			put("moduleSubBannerColor", displayProperty(displayFolder, "moduleSubBannerColor"));
			put("moduleBackgroundColor", displayProperty(displayFolder, "moduleBackgroundColor"));
			put("moduleFrameColor", displayProperty(displayFolder, "moduleFrameColor"));
			put("mainSystemFont", displayProperty(displayFolder, "mainSystemFont"));
			put("primaryFontSize", displayProperty(displayFolder, "primaryFontSize"));

		} else {
			put("pageBackgroundColor", get("default_pageBackgroundColor"));
			put("moduleTitleColor", get("default_moduleTitleColor"));
			put("pageTextColor", get("default_pageTextColor"));
			put("pageLinkColor", get("default_pageLinkColor"));
			put("pageActiveLinkColor", get("default_pageActiveLinkColor"));
			put("pageVisitedLinkColor", get("default_pageVisitedLinkColor"));
			put("moduleBannerColor", get("default_moduleBannerColor"));
			put("moduleSubBannerColor", get("default_moduleSubBannerColor"));
			put("moduleBackgroundColor", get("default_moduleBackgroundColor"));
			put("moduleFrameColor", get("default_moduleFrameColor"));
			put("mainSystemFont", get("default_mainSystemFont"));
			put("primaryFontSize", get("default_primaryFontSize"));
		}
	}

	/**
	 * Returns the folder's value, or else the matching default_* entry already in the table. For
	 * example, a folder without moduleFrameColor yields get("default_moduleFrameColor"), which is
	 * "#000000". Because the fallback reads the table, the default_* entries must be put before
	 * this is called.
	 */
	private String displayProperty(MetaStoreFolder folder, String name) {
		String value = folder.getProperty(name);
		return value != null ? value : get("default_" + name);
	}

	/**
	 * A null name returns null instead of reaching Hashtable.get, which throws
	 * NullPointerException on a null key.
	 */
	public String get(String propName) {
		String value = null;
		if (null != propName)
			value = (String) hash.get(propName);
		return value;
	}

	/**
	 * When the property is absent, StringUtils.getInt receives null.
	 */
	public int getInt(String propName) {
		return StringUtils.getInt(get(propName));
	}

	/**
	 * A null value removes the name, so putting null clears a setting. A null name with a non-null
	 * value is ignored.
	 */
	public void put(String propName, String value) {
		if (null != propName && null != value)
			hash.put(propName, value);
		else if (null == value) {
			hash.remove(propName);
		}
	}

	/**
	 * Stores the decimal text, e.g. 12 becomes "12", so get and getInt read it back.
	 */
	public void putInt(String propName, int propValue) {
		put(propName, String.valueOf(propValue));
	}

	/**
	 * Registers the listener before reading, so this component hears later changes even when this
	 * reload fails to find the folder. Always returns true.
	 */
	public synchronized boolean reload() {
		installListener();
		MetaStoreFolder systemFolder;
		systemFolder = MetaStore.getDefaultMetaStore().getSystemFolder();
		MetaStoreFolder displayFolder;
		displayFolder = systemFolder != null ? systemFolder.getFolder("display", true) : null;
		if (displayFolder != null) {
			put("pageBackgroundColor", displayProperty(displayFolder, "pageBackgroundColor"));
			put("moduleTitleColor", displayProperty(displayFolder, "moduleTitleColor"));
			put("pageTextColor", displayProperty(displayFolder, "pageTextColor"));
			put("pageLinkColor", displayProperty(displayFolder, "pageLinkColor"));
			put("pageActiveLinkColor", displayProperty(displayFolder, "pageActiveLinkColor"));
			put("pageVisitedLinkColor", displayProperty(displayFolder, "pageVisitedLinkColor"));
			put("moduleBannerColor", displayProperty(displayFolder, "moduleBannerColor"));
			put("moduleSubBannerColor", displayProperty(displayFolder, "moduleSubBannerColor"));
			put("moduleBackgroundColor", displayProperty(displayFolder, "moduleBackgroundColor"));
			put("moduleFrameColor", displayProperty(displayFolder, "moduleFrameColor"));
			put("mainSystemFont", displayProperty(displayFolder, "mainSystemFont"));
			put("primaryFontSize", displayProperty(displayFolder, "primaryFontSize"));
		} else {
			put("pageBackgroundColor", "#FFFFFF");
			put("moduleTitleColor", "#000000");
			put("pageTextColor", "#000000");
			put("pageLinkColor", "#000066");
			put("pageActiveLinkColor", "#FF0000");
			put("pageVisitedLinkColor", "#660066");
			put("moduleBannerColor", "#9999CC");
			put("moduleSubBannerColor", "#CCCCCC");
			put("moduleBackgroundColor", "#FFFFFF");
			put("moduleFrameColor", "#000000");
			put("mainSystemFont", "Verdana");
			put("primaryFontSize", "2");
		}
		return true;
	}

	public synchronized boolean save() {
		MetaStoreFolder systemFolder = MetaStore.getDefaultMetaStore()
				.getSystemFolder();
		MetaStoreFolder displayFolder = systemFolder != null ? systemFolder
				.getFolder("display", true) : null;
		// Without a display folder nothing is written, but the change is still announced and true
		// is returned.
		if (displayFolder != null) {
			displayFolder.setProperty("pageBackgroundColor", get("pageBackgroundColor"));
			displayFolder.setProperty("moduleTitleColor", get("moduleTitleColor"));
			displayFolder.setProperty("pageTextColor", get("pageTextColor"));
			displayFolder.setProperty("pageLinkColor", get("pageLinkColor"));
			displayFolder.setProperty("pageActiveLinkColor", get("pageActiveLinkColor"));
			displayFolder.setProperty("pageVisitedLinkColor", get("pageVisitedLinkColor"));
			displayFolder.setProperty("moduleBannerColor", get("moduleBannerColor"));
			displayFolder.setProperty("moduleSubBannerColor", get("moduleSubBannerColor"));
			displayFolder.setProperty("moduleBackgroundColor", get("moduleBackgroundColor"));
			displayFolder.setProperty("moduleFrameColor", get("moduleFrameColor"));
			displayFolder.setProperty("mainSystemFont", get("mainSystemFont"));
			displayFolder.setProperty("primaryFontSize", get("primaryFontSize"));
		}
		// Announcing only after all properties are written means listeners that reload will read
		// the new values.
		announceChange();
		return true;
	}

	/**
	 * A send failure is logged and swallowed, so save still reports success.
	 */
	private void announceChange() {
		PortalServicesComponent portal = PortalServicesComponent.getInstance();
		try {
			Broadcaster b = portal.getBroadcaster();
			b.send(new NoArgEvent("application_changed"));
		} catch (BroadcasterException e) {
			LOG.error("application_changed event not sent", e);
		}

	}

	/**
	 * Synchronized with the null check so two concurrent reloads cannot register two listeners.
	 * The callback's own call to reload comes back here and returns at once, because listener is
	 * already set.
	 */
	private synchronized void installListener() {
		if (listener != null)
			return;
		try {
			PortalServicesComponent portal = PortalServicesComponent
					.getInstance();
			Broadcaster b = portal.getBroadcaster();
			BroadcastListener l = new BroadcastListener() {
				public void broadcastReceived(BroadcastEvent ev) {
					try {
						// Any event that is not a NoArgEvent fails this cast and is logged by the
						// catch below rather than propagating into the broadcaster.
						NoArgEvent event = (NoArgEvent) ev;
						String eventType = event.getEventType();
						LOG.debug(new StringBuffer().append("ApplicationComponent: got event: ").append(eventType).toString());
						if ("application_changed".equals(eventType))

							reload();
					} catch (Exception e) {
						ApplicationComponent.LOG.error("exception while handling event", e);
					}
				}

			};
			b.addListener("application_changed", l);
			listener = l;
		} catch (BroadcasterException e) {

			LOG.error("listener not installed due to exception", e);
		}
	}

	/**
	 * Converts the checked ClassNotFoundException into NoClassDefFoundError, so the call can sit
	 * in a static field initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Cache for the Class object used to build LOG.
	 */
	static Class applicationComponentClass;
}
