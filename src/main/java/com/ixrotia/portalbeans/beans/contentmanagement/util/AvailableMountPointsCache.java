/*
 * Caches the current user's available mount points as a document in a Content folder under that
 * user's system folder, so the content manager is asked only when no document exists.
 * getAvailableMountPoints reads the document, or builds and stores it, and
 * refreshAvailableMountPoints replaces it. A background RefreshThread runs the refresh. While it
 * runs, a session attribute holds this server instance's GUID, and isRefreshThreadDone reads that
 * flag, restarting the refresh when another instance left it.
 */
package com.ixrotia.portalbeans.beans.contentmanagement.util;

import com.ixrotia.common.Installation;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentManager;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalBeanView;
import com.garderen.portal.log.LogWrapper;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpSession;

public class AvailableMountPointsCache {
	private static final LogWrapper LOG = new LogWrapper(AvailableMountPointsCache.class, "com.garderen.cam.cmm");
	private static String USER_CONTENT_FOLDER = "Content";
	private static String DOCUMENT_NAME = "AvailableMountPoints";

	public static SortedSet getAvailableMountPoints(ContentManager mgr, PortalBeanView view) throws ContentException {
		// A null view yields an empty set, and nothing is stored.
		if (view == null) return new TreeSet();

		MetaStoreFolder folder = getUserContentFolder(view);
		MetaStoreDocument document = folder.getDocument(DOCUMENT_NAME);
		SortedSet mountPoints = null;

		// On a miss, the manager builds the set and it is written back, so later calls read the
		// document instead. When no manager is passed, it comes from the current user.
		if (document == null) {
			if (mgr == null) {
				mgr = ContentManager.getContentManager(view.getPortalPageContext().getCurrentUser());
			}

			mountPoints = mgr.getAvailableMountPoints();
			folder.storeDocument(DOCUMENT_NAME, mountPoints);
		} else {
			mountPoints = (SortedSet) document.getObject();
		}

		return mountPoints;
	}

	public static void refreshAvailableMountPoints(PortalBeanView view) throws ContentException {
		refreshAvailableMountPoints(ContentManager.getContentManager(view.getPortalPageContext().getCurrentUser()), view);
	}

	public static void refreshAvailableMountPoints(ContentManager mgr, PortalBeanView view) throws ContentException {
		if (view == null) return;
		if (mgr == null) {
			mgr = ContentManager.getContentManager(view.getPortalPageContext().getCurrentUser());
		}

		MetaStoreFolder folder = getUserContentFolder(view);
		MetaStoreDocument document = folder.getDocument(DOCUMENT_NAME);

		// With an existing document, the manager's mount points are refreshed before storing. With
		// none, the current set is stored without that refresh.
		if (document != null) {
			document.delete();
			mgr.refreshMountPoints();
			folder.storeDocument(DOCUMENT_NAME, mgr.getAvailableMountPoints());
		} else {
			folder.storeDocument(DOCUMENT_NAME, mgr.getAvailableMountPoints());
		}

	}

	public static boolean areMountPointsCached(PortalBeanView view) {
		boolean cached = false;
		MetaStoreFolder folder = getUserContentFolder(view);
		MetaStoreDocument document = folder.getDocument(DOCUMENT_NAME);
		if (document != null) cached = true;
		return cached;
	}

	private static MetaStoreFolder getUserContentFolder(PortalBeanView view) {
		return EntityUtils.getUserSystemFolder(view.getPortalPageContext().getCurrentUser(), true).getFolder(USER_CONTENT_FOLDER, true);
	}

	public static void startRefreshThread(PortalBeanView view, ContentManager contentManager) throws ContentException {
		ContentManager cManager = contentManager;
		if (cManager == null) {
			cManager = ContentManager.getContentManager(view.getPortalPageContext().getCurrentUser());
		}

		Thread thread = new RefreshThread(view, cManager);
		// The flag is set before start, so isRefreshThreadDone reports not done even before run
		// sets it again.
		view.getPortalPageContext().getSession().setAttribute(RefreshThread.REFRESH_THREAD_GUID, Installation.getInstanceGUID());
		thread.start();
	}

	public static boolean isRefreshThreadDone(PortalBeanView view) {
		String guid = (String) view.getPortalPageContext().getSession().getAttribute(RefreshThread.REFRESH_THREAD_GUID);
		if (guid == null) return true;
		// A matching GUID means a refresh on this instance is still running, since run removes the
		// attribute when it ends.
		if (Installation.getInstanceGUID().equals(guid)) return false; // not yet done
		// Flag was left by another server instance
		// Restart refresh thread and return false
		view.getPortalPageContext().getSession().removeAttribute(RefreshThread.REFRESH_THREAD_GUID);

		// A failed restart is only logged and false is still returned. With the flag then removed,
		// the next call reports done.
		try {
			startRefreshThread(view, null);
		} catch (ContentException ce) {
			LOG.error("AvailableMountPointsCache.isRefreshThreadDone(): Unable to start refresh thread.", ce);
		}
		return false;
	}

	/**
	 * Thread class to update the metastore with the available mount points
	 */
	private static class RefreshThread extends Thread {
		/**
		 * Session key holding the GUID of the server instance whose refresh is running.
		 */
		static final String REFRESH_THREAD_GUID = "CMM_refresh_thread_guid";

		private PortalBeanView view;
		private ContentManager contentManager;
		/**
		 * Captured at construction so run can set and clear the flag directly.
		 */
		private HttpSession session;

		RefreshThread(PortalBeanView view, ContentManager contentManager) {
			this.view = view;
			this.contentManager = contentManager;
			this.session = view.getPortalPageContext().getSession();
		}

		public void run() {
			session.setAttribute(REFRESH_THREAD_GUID, Installation.getInstanceGUID());

			try {
				refreshAvailableMountPoints(contentManager, view);
			} catch (ContentException ce) {
				LOG.error("AvailableMountPointsCacheThread.RefreshThread.run(): Unable to refresh mount points.", ce);
			} finally {
				// Clearing in finally lets isRefreshThreadDone report done even when the refresh
				// fails.
				session.removeAttribute(REFRESH_THREAD_GUID);
			}
		}
	}
}
