/*
 * Finds the friendly IDs of the segments whose membership test accepts a user, given that user's
 * UID. The UID is resolved to a User through the standard user entity manager. Segments are then
 * fetched from the internal segment manager as one page and filtered one at a time. Failures to
 * resolve the user or to list segments are logged and rethrown as CannotFindResourceException. The
 * logger's class object is resolved once through classForName and cached in a static field.
 */
package com.ixrotia.segment.internal.cps;

import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.segment.external.cps.CannotFindResourceException;
import com.ixrotia.segment.internal.Segment;
import com.ixrotia.uid.UIDException;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SegmentManagerImpl implements com.ixrotia.segment.external.cps.SegmentManager {
    /** Variable for the <code>LogWrapper</code> instance. */
    private static final LogWrapper LOG = new LogWrapper((SegmentManagerImpl.segmentManagerImplClass == null) ? (SegmentManagerImpl.segmentManagerImplClass = classForName("com.ixrotia.segment.internal.cps.SegmentManagerImpl")) : SegmentManagerImpl.segmentManagerImplClass, "com.ixrotia.segment.internal.cps");

    /**
     * Cache filled by classForName the first time LOG is built, so the class lookup runs only once.
     */
    static Class segmentManagerImplClass;

    /** <code>SegmentManagerImpl</code> constructor. */
    @SuppressWarnings("unchecked")
    public SegmentManagerImpl() {
    }

    /** Method for initializing <code>SegmentManagerImpl</code>. */
    public void init() {
    }

    /**
     *
     * @see com.ixrotia.segment.external.cps.SegmentManager#getFriendlyIDOfSegmentsForUser(String)
     */
    @SuppressWarnings("unchecked")
    public String[] getFriendlyIDOfSegmentsForUser(String userUID) throws CannotFindResourceException {
        // A null or empty UID is rejected before any lookup, with the same exception type used for
        // lookup failures.
        if (StringUtils.isEmpty(userUID)) {
            LOG.error("uid for user cannot be null");
            throw new CannotFindResourceException("uid for user cannot be null");
        }

        try {
            ArrayList temp = new ArrayList();

            EntityManager entityMgr = EntityManager.getEntityManager("epi:user.standard");
            User user = UserManager.getInstance().castToUser((Entity) entityMgr.getObjectFromUID(userUID));

            // No filter, an empty sort list and a page size of Integer.MAX_VALUE ask for all
            // segments in a single page, so only the first page is read.
            PagedIterator pageIter = com.ixrotia.segment.internal.SegmentManager.getInstance().getList(null, false, Collections.EMPTY_LIST, Integer.MAX_VALUE);
            if (pageIter.hasNextPage()) {
                Iterator segmentsIter = pageIter.nextPage().iterator();

                while (segmentsIter.hasNext()) {
                    Segment segment = (Segment) segmentsIter.next();

                    // Each Segment's own contains test decides membership, so a user in no segment
                    // yields an empty array rather than null.
                    if (segment.contains(user)) {
                        temp.add(segment.getFriendlyID());
                    }
                }
            }

            // The array keeps the order in which the page returned the segments.
            return ((String[]) temp.toArray(new String[temp.size()]));
        } catch (UIDException ex) {
            // Only the message reaches the caller, because the UIDException cause is logged but
            // not attached to the thrown exception.
            LOG.error("Could not retrieve the user for uid " + userUID, ex);
            throw new CannotFindResourceException("Could not retrieve the user for uid " + userUID);
        } catch (ListGeneratorException ex) {
            LOG.error("Could not retrieve the segments in the system", ex);
            throw new CannotFindResourceException("Could not retrieve the segments in the system");
        }
    }

    /** Method to get the class of a name as string argument. */
    static Class classForName(String className) {
        Class targetClass = null;

        try {
            targetClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The failure becomes an Error, so building LOG in the static initialiser fails at
            // once instead of leaving a checked exception to handle.
            throw new NoClassDefFoundError(e.getMessage());
        }

        return targetClass;
    }
}
