/*
 * Manages portal bean instances behind a static facade, and every lookup and write goes to one
 * PortalBeanUIDManager found through the naming context. That manager indexes lightweight
 * PortalBeanHarness records by numeric ID, UID and string ID. The bean objects themselves sit in a
 * cache that PortalBeanDataSource fills by deserializing the PortalBeans contents column. Harness
 * saves and deletes write through PortalBeanDBManager, invalidate the cache and broadcast created,
 * changed or deleted events; PortalBeanBroadcastListener on other nodes turns those into a harness
 * load, refresh or unload. PortalBeanUIDManager.init must run after its two setters; it builds the
 * cache, loads and converts every stored bean, then applies pending type upgrades.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.filter.AbstractUIDFilter;
import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.filter.MultiFilter;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.sql.JoinDefinition;
import com.ixrotia.common.listgenerator.implementations.sql.JoinedSQLFilter;
import com.ixrotia.common.listgenerator.implementations.sql.JoinedSQLSortSpecification;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilter;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilteredIterator;
import com.ixrotia.conversion.UpgradeUtils;
import com.ixrotia.i18n.EditableLocalizedBundle;
import com.ixrotia.permission.GenericPermissionCatalog;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.portalbeans.categories.DisplayCategory;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import com.ixrotia.portalbeans.internal.UpgradePortalBeanTypePermissions;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.servlets.stackable.ServletDispatcherServlet;
import com.ixrotia.servlets.stackable.ServletRegistrationException;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.adapters.OracleConnection;
import com.ixrotia.sql.schema.conversions.ConversionManager;
import com.ixrotia.task.ClusteredTask;
import com.ixrotia.task.TaskException;
import com.ixrotia.task.TaskManager;
import com.ixrotia.topic.TopicManager;
import com.ixrotia.topic.TopicMessage;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.internal.implementation.provider.portalbean.PortalBeanPortletManagerSpiImpl;
import com.garderen.portal.util.DateUtils;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.concurrent.DipolarMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.StreamCorruptedException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * The PortalBeanManager is responsible for managing the lifecycle and
 * coordinating the distribution of PortalBeans.
 */
public class PortalBeanManager
{
    private static final LogWrapper LOG = new LogWrapper(PortalBeanManager.class, "com.ixrotia.portalbeans");
    /**
     * Topic name published in this VM after every harness save, with the saved bean's UID in the
     * subjectUID property. It is separate from the cluster broadcast events below.
     */
    public static final String PORTALBEAN_CHANGED_EVENT = "epi.portalbean.changed";

    /** useful constant for sorting methods. @see sortBeans() */
    public static final int SORT_BY_TITLE = 1;

    /** useful constant for sorting methods. @see sortBeans() */
    public static final boolean ASCENDING_ORDER = true;

    /** useful constant for sorting methods. @see sortBeans() */
    public static final boolean DESCENDING_ORDER = false;

    /**
     * Cluster event types, each sent by PortalBeanBroadcastListener with the bean UID as its
     * argument. broadcastReceived maps created to a harness load from the database, changed to a
     * string-ID refresh, and deleted to a local unload.
     */
    private static final String PORTALBEAN_CREATED = "portalbean_created";
    private static final String PORTALBEAN_CHANGED = "portalbean_changed";
    private static final String PORTALBEAN_DELETED = "portalbean_deleted";

    /** constant category. */
    public static final String CATEGORY_ADMIN = "ADMIN";

    /** constant category. */
    public static final String CATEGORY_ADMIN_MENU = "ADMIN_MENU";

    /** constant category. */
    public static final String CATEGORY_SYSTEM = "SYSTEM";

    /** constant category. */
    public static final String CATEGORY_MANAGER = "MANAGER";

    /** constant category. */
    public static final String CATEGORY_END_USER = "ENDUSER";

    /** constant category. */
    public static final String CATEGORY_BUILDING_BLOCK = "BUILDINGBLOCK";

    /**
     * Mutable backing set, filled once by the static block. Callers only see it through the
     * unmodifiable HIDDEN_CATEGORIES view, so its three entries cannot change after class load.
     */
    private static final Set INNER_HIDDEN_CATEGORIES = new HashSet();
    static
    {
        INNER_HIDDEN_CATEGORIES.add(CATEGORY_ADMIN);
        INNER_HIDDEN_CATEGORIES.add(CATEGORY_ADMIN_MENU);
        INNER_HIDDEN_CATEGORIES.add(CATEGORY_MANAGER);
    }

    /**
     * Holds ADMIN, ADMIN_MENU and MANAGER. Beans in these categories are left out of
     * getGeneralBeans, getInstanceOfEachBeanType and the paged list's VisibilityFilter.
     * createFromDescriptorID, and upgradeBean for old API versions, give them an empty display
     * category. SYSTEM, ENDUSER and BUILDINGBLOCK are not in the set.
     */
    public static final Set HIDDEN_CATEGORIES = Collections.unmodifiableSet(INNER_HIDDEN_CATEGORIES);

    public static final String BINARY_PAGE_ID = "binary";

    /**
     * Assigned in PortalBeanUIDManager.init before any bean is loaded. Harness construction with
     * registration, string-ID-changing saves and primary deletes all call its broadcast methods,
     * so those paths need init to have created it.
     */
    private static PortalBeanBroadcastListener listener = null;

    /**
     * Built lazily by getStandardPermissionCatalog. It is volatile so that a thread reading a
     * non-null reference in the unlocked check also sees the fully filled catalog.
     */
    private static volatile PermissionCatalog standardPermissionCatalog = null;
    /**
     * Lock object for the second, locked check while the catalog is built; being private, no
     * outside code can hold this monitor.
     */
    private static final Object standardPermissionCatalogMutex = new Object();

    /**
     * Startup switches set through the package methods below and read by loadAllModules through
     * interceptShouldBeRun and interceptLoad. Once set, they stay true for the life of the class.
     */
    private static boolean upgradeOnStartup = false;
    private static boolean extractPluginPermissionsOnStartup = false;

    /**
     * Private so the class cannot be instantiated; all behaviour is in static methods or nested
     * classes.
     */
    private PortalBeanManager()
    {
        // Static only
    }

    /**
     * Looks the manager up on every call under this class's fully qualified name, so each public
     * accessor performs a fresh naming lookup. A NamingException becomes an unchecked
     * IllegalStateException that keeps the naming failure as its cause.
     */
    private static PortalBeanUIDManager getPortalBeanUIDManager()
    {
        try {
            PortalInitialContext ic = new PortalInitialContext();
            return (PortalBeanUIDManager)ic.lookup(PortalBeanManager.class.getName());
        } catch (NamingException ne) {
            IllegalStateException ise = new IllegalStateException("PortalBeanManager lookup failed.");
            ise.initCause(ne);
            throw ise;
        } // end of try-catch
    } // end of getPortalBeanUIDManager()

    /**
     * Returns the portalbean with the specified ID
     * @param beanID the ID of the portalbean to return
     * @return the portalbean with the specified ID or null if there is no
     * portalbean with that ID
     */
    public static PortalBean getBean( int beanID )
    {
        // Goes through the numeric-ID harness index and then the cache. A null result means either
        // no loaded harness for that ID or a cache failure that the harness logged.
        return getPortalBeanUIDManager().getBeanByID(beanID);
    }

    /**
     * Returns the portalbean with the specified UID
     * @param uid the UID of the portalbean to return
     * @return the portalbean with the specified UID or null if there is no
     * portalbean with that UID
     */
    public static PortalBean getBeanByUID( String uid )
    {
        // Always reads through the cache, which needs a loaded harness. A bean that is still
        // stored in the database but was unloaded, or skipped at startup, yields null here.
        return getPortalBeanUIDManager().getBeanByUID(uid, true);
    }

    /**
     * Returns the portalbean with the specified title or null
     * if no portalbean exists with that title
     * @param title the title of the portalbean to return
     * @return the portalbean with the specified title or null if there is no
     * portalbean with that title
     */
    public static PortalBean getBeanByTitle( String title )
    {
        // Null or empty titles are logged and rejected before any database query.
        if (StringUtils.isEmpty(title))
        {
            LOG.error("PortalBeanManager.getBeanByTitle() got empty title!");
            return null;
        } // end of if ()

        // Only the first UID with this exact title is used, so when several beans share a title
        // the others cannot be reached through this method. A UID with no loaded harness also ends
        // in null.
        String uid = PortalBeanDBManager.getFirstUIDByTitle(title);
        if (uid != null)
        {
            return getBeanByUID(uid);
        }
        else
        {
            return null;
        }
    } // end of getBeanByTitle()


    public static PortalBean getBeanByStringID( String stringID )
    {
        // Resolved through the string-ID index, which harness save and refreshState keep in step.
        // The result is null when no loaded bean holds that string ID.
        return getPortalBeanUIDManager().getBeanByStringID(stringID);
    } // end of getBeanByStringID()

    /** Returns a Vector of zero or more PortalBeans that were created from the PortalBeanDescriptor
        with that descriptorID.

        @param descriptorID is the descriptor ID to search for  */
    public static Vector getBeansByDescriptorID(String descriptorID)
    {
        // An empty descriptor ID gives an empty Vector rather than null, so callers can iterate
        // without a null check.
        if (StringUtils.isEmpty(descriptorID))
        {
            LOG.error("PortalBeanManager.getBeansByDescriptorID() got empty descriptorID!");
            return new Vector(0);
        } // end of if ()

        // The Vector is sized to the UID count, but UIDs that no longer resolve are skipped, so
        // the result can be shorter. For example, five UIDs with one unloaded bean give four
        // beans.
        List uids = PortalBeanDBManager.getUIDsByDescriptorID(descriptorID);
        Vector beans = new Vector(uids.size());

        Iterator iter = uids.iterator();
        PortalBean bean = null;
        while (iter.hasNext())
        {
            bean = getBeanByUID((String)iter.next());
            if (bean != null)
            {
                beans.add(bean);
            } // end of if ()
        } // end of while ()
        return beans;
    }

    /**
     * Returns the number of portalbeans.
     */
    public static int getNumBeans()
    {
        // Counts loaded harnesses, not database rows, so beans skipped at startup or unloaded
        // later are not included.
        return getPortalBeanUIDManager().getBeanCount();
    }

    /** 
     * Convenience method that will give you a sorted Enumeration of all PortalBeans.
     * @return an Enumeration of PortalBeans */
    public static Enumeration getBeans()
    {
        // Always asks for sorted UIDs; the sorting itself is done by
        // PortalBeanDBManager.getAllUIDs.
        return getBeans(true);
    } // end of getBeans()

    /**
     * Returns an enumeration (optionally sorted) of all portalbeans
     * @param sort whether or not to sort
     * @return an Enumeration of portalbeans
     */
    public static Enumeration getBeans(boolean sort)
    {
        // Only the UID list is fetched up front. UIDEnumeration resolves each bean through the
        // cache as it is reached and silently drops UIDs that resolve to null.
        List allUIDs = PortalBeanDBManager.getAllUIDs(sort);
        return new UIDEnumeration(allUIDs.iterator());
    }     // getBeans(boolean)

    /**
     * Returns a subset (based on offset, paging) of all of the portalbeans.
     * @param offset the position of the first portalbean to be included in the
     * subset.
     * @param numBeans the number of portalbeans to include in the subset.
     * @return an Enumeration of portalbeans (whose size is less than or equal
     * to <code>numBeans</code> or an empty Enumeration if there are no
     * applicable portalbeans.
     * @throws IllegalArgumentException if either <code>offset</code> or
     * <code>numBeans</code> are less than zero.
     */
    public static Enumeration getBeans(int offset, int numBeans)
    {
        // Negative arguments are rejected before the manager lookup, so argument errors surface
        // even when the naming context is unavailable.
        if (offset < 0) throw new IllegalArgumentException("offset must be greater than or equal to 0");
        if (numBeans < 0) throw new IllegalArgumentException("numBeans must be greater than or equal to 0");
        // Fails fast with IllegalStateException if the manager cannot be found; the looked-up
        // manager itself is not used.
        verifyInitialization();

        Enumeration allBeans = null;
        // There is nothing to return when no rows are asked for or when the offset is at or past
        // the loaded-bean count. With 10 beans, an offset of 10 already gives an empty
        // enumeration.
        if ((numBeans == 0) || (offset >= getNumBeans())) return Collections.enumeration(Collections.EMPTY_LIST);

        int allBeanCount = getNumBeans();
        ArrayList list = null;

        // adjust numBeans based on count of all beans minus offset
        if (allBeanCount < (offset + numBeans))
        {
            // Clamps the page to the beans that remain. With 10 loaded beans, offset 8 and
            // numBeans 5, the sum 13 exceeds 10, so numBeans becomes 10 - 8 = 2; this also sizes
            // the list below.
            numBeans = allBeanCount-offset;
        } // end of if ()

        // Starts from the full sorted enumeration and walks it from the beginning. Every skipped
        // bean is still resolved through the cache, so the cost grows with the offset.
        allBeans = getBeans();
        list = new ArrayList(numBeans);
        int count = 0;

        // advance to right position in paged set
        for (; ((count < offset) && allBeans.hasMoreElements()); count ++)
        {
            // Both loops also stop when the enumeration runs out. It can hold fewer beans than the
            // harness count when some stored UIDs no longer resolve.
            allBeans.nextElement();
        } // end of for ()

        // grab elements needed
        for (count = 0; ((count < numBeans) && allBeans.hasMoreElements()); count++)
        {
            list.add(allBeans.nextElement());
        } // end of for ()

        return Collections.enumeration(list);
    } // end of getBeans()

    /**
     * Gets all of the portalbeans for a particular category.  A common
     * category to check would be "BUILDINGBLOCK".
     * @param category the category of portalbeans to include in the vector.
     * @see PortalBeanManager#getAdminBeans()
     */
    public static Vector getBeansByCategory(String category)
    {
        // Same empty-input rule as getBeansByDescriptorID: the error is logged and an empty Vector
        // is returned.
        if (StringUtils.isEmpty(category))
        {
            LOG.error("PortalBeanManager.getBeansByCategory() got empty category!");
            return new Vector(0);
        } // end of if ()

        // The category match is done in the database query. Each UID is then resolved through the
        // cache, and unresolved ones are dropped.
        List uids = PortalBeanDBManager.getUIDsByCategory(category);
        Vector beans = new Vector(uids.size());

        Iterator iter = uids.iterator();
        PortalBean bean = null;
        while (iter.hasNext())
        {
            bean = getBeanByUID((String)iter.next());
            if (bean != null)
            {
                beans.add(bean);
            } // end of if ()
        } // end of while ()
        return beans;
    } // end of getBeansByCategory()

    /**
     * A Vector of admin-only beans.  Will make an instance of it if there isn't one.
     * @return a Vector of admin-only beans.  
     * @see PortalBeanDescriptor
     */
    public static Vector getAdminBeans()
    {
        // Starts from the ADMIN beans already stored, then checks every descriptor in the ADMIN
        // category and creates one instance for each descriptor that has none. Calling this method
        // can therefore add beans as a side effect.
        Vector adminBeans = getBeansByCategory(PortalBeanManager.CATEGORY_ADMIN);
        Enumeration descriptorEnum = PortalBeanDescriptor.getDescriptorEnum();
        PortalBeanDescriptor pbd;
        String pbdID;

        // Check to see if each admin bean has an instance;  if not, make one.
        while (descriptorEnum.hasMoreElements())
        {
            pbd = (PortalBeanDescriptor)descriptorEnum.nextElement();

            // The category comparison is exact and case-sensitive against the ADMIN constant.
            if (PortalBeanManager.CATEGORY_ADMIN.equals(pbd.getCategory()))
            {
                pbdID = pbd.getDescriptorID();

                // Descriptors without an ID cannot be matched against instances and are skipped.
                if ( !StringUtils.isEmpty(pbdID))
                {
                    boolean descriptorHasInstance = false;
                    Enumeration adminBeanEnum = adminBeans.elements();
                    PortalBean adminBean;

                    while (adminBeanEnum.hasMoreElements())
                    {
                        adminBean = (PortalBean)adminBeanEnum.nextElement();
                        // Linear scan over the collected beans for each admin descriptor, so the
                        // cost is descriptors times beans. Beans appended below are also seen by
                        // later descriptors.
                        descriptorHasInstance = pbdID.equals(adminBean.getDescriptorID());

                        // short-circuit out of the while loop as soon as we find an instance for this descriptor
                        if (descriptorHasInstance)
                        {
                            break;
                        }
                    } // end of while ()

                    // If this descriptor didn't have an instance, then create one
                    if ( !descriptorHasInstance)
                    {
                        try
                        {
                            LOG.info("Did not find any admin beans with descriptor id ["
                                      + pbdID
                                      + "], creating one.");
                            // Creation goes through the descriptor. A null result is ignored, and
                            // any exception is logged so the remaining descriptors are still
                            // handled.
                            PortalBean newBean = pbd.createBeanInstance();

                            if (newBean != null)
                            {
                                adminBeans.addElement(newBean);
                            }
                        }
                        catch (Exception e)
                        {
                            LOG.error("ERROR creating admin bean with descriptor id ["
                                      + pbdID
                                      + "]",
                                      e);
                        }
                    } // end of if ()
                }

            } // end of if ()
        } // end of while ()


        return adminBeans;
    } // end of getAdminBeans()

    public static Vector getGeneralBeans()
    {
        // Passes the three hidden categories to the category filter in the database query. Unlike
        // getNonAdminBeans, this list also includes MANAGER.
        List uids = PortalBeanDBManager.getUIDsByFilteredCategory(HIDDEN_CATEGORIES);
        Vector beans = new Vector(uids.size());

        Iterator iter = uids.iterator();
        PortalBean bean = null;
        while (iter.hasNext())
        {
            // Beans are resolved one by one through the cache and unresolved UIDs are dropped, so
            // the Vector can end up smaller than its initial capacity.
            bean = getBeanByUID((String)iter.next());
            if (bean != null)
            {
                beans.add(bean);
            } // end of if ()
        } // end of while ()
        return beans;
    } // end of getGeneralBeans()

    /**
     * A Vector of exclusively non-admin portal beans.
     * @see PortalBeanDescriptor
     */
    public static Vector getNonAdminBeans()
    {
        // Fixed-size list holding only ADMIN and ADMIN_MENU. MANAGER is not in it, which is what
        // sets this method apart from getGeneralBeans.
        List list = Arrays.asList(new Object[]
        {
            PortalBeanManager.CATEGORY_ADMIN,
            PortalBeanManager.CATEGORY_ADMIN_MENU
        });
        List uids = PortalBeanDBManager.getUIDsByFilteredCategory(list);
        Vector beans = new Vector(uids.size());

        Iterator iter = uids.iterator();
        PortalBean bean = null;
        while (iter.hasNext())
        {
            bean = getBeanByUID((String)iter.next());
            if (bean != null)
            {
                beans.add(bean);
            } // end of if ()
        } // end of while ()
        return beans;
    } // end of getNonAdminBeans()


    /**
     * Returns a vector of manager beans, creating an instance for each
     * manager descriptor that has none.
     */
    public static Vector getManagerBeans()
    {
        // Mirrors getAdminBeans for the MANAGER category. It takes the existing MANAGER beans
        // first, then adds one new instance for each MANAGER descriptor whose ID matches none of
        // them.
        PortalBeanDescriptor pbd = null;
        Enumeration descriptors = PortalBeanDescriptor.getDescriptorEnum();
        Vector managerBeans = PortalBeanManager.getBeansByCategory(PortalBeanManager.CATEGORY_MANAGER);

        while (descriptors.hasMoreElements())
        {
            pbd = (PortalBeanDescriptor)descriptors.nextElement();

            if (PortalBeanManager.CATEGORY_MANAGER.equals(pbd.getCategory()))
            {
                String pbdID = pbd.getDescriptorID();

                if ( !StringUtils.isEmpty(pbdID))
                {
                    Enumeration managerBeansEnum = managerBeans.elements();
                    boolean descriptorHasInstance = false;
                    PortalBean managerBean;

                    while (managerBeansEnum.hasMoreElements())
                    {
                        managerBean = (PortalBean)managerBeansEnum.nextElement();
                        // Stops at the first instance whose descriptor ID matches. Beans added for
                        // earlier descriptors are part of this scan as well.
                        descriptorHasInstance = pbdID.equals(managerBean.getDescriptorID());

                        if (descriptorHasInstance)
                            break;
                    } // end of while ()

                    // If this descriptor didn't have an instance, then create one
                    if ( !descriptorHasInstance)
                    {
                        try
                        {
                            LOG.info("Did not find any manager beans with descriptor id ["
                                      + pbdID
                                      + "], creating one.");
                            // A failed creation is logged and skipped, so the returned Vector can
                            // lack an instance for that descriptor.
                            PortalBean newBean = pbd.createBeanInstance();

                            if (newBean != null)
                            {
                                managerBeans.addElement(newBean);
                            }
                        }
                        catch (Exception e)
                        {
                            LOG.error("ERROR creating manager bean with descriptor id ["
                                      + pbdID
                                      + "]",
                                      e);
                        }
                    } // end of if ()
                } // end of if ()
            } // end of if ()
        } // end of while ()

        return managerBeans;
    } // end of getManagerBeans()

    /**
     * A shortcut method for sorting Vectors of beans.
     * Takes an (unsorted) Hashtable and returns a sorted Vector.
     * The Hashtable, in its keys, must map all beans to their unique titles.
     * @param unsorted_beans Hashtable of beans mapped against their titles (keys)
     * @param sort_style type of sorting to use. Currently, only { @link #SORT_BY_TITLE } is implemented.
     * @param ascending direction of sort.  { @link #ASCENDING_ORDER } and { @link #DESCENDING_ORDER }
     * @return sorted Vector of beans
     */
    public static Vector sortBeans(Hashtable unsorted_beans, int sort_style, boolean ascending)
    {
        // Copied into a final local because the anonymous comparator below captures it, and only
        // final locals can be captured here.
        final boolean dir = ascending;

        // Orders beans by title and then by UID, in the chosen direction. The TreeSet uses it both
        // to order beans and to decide which ones are duplicates.
        Comparator comp = new Comparator() {
                
                public int compare(Object o1, Object o2)
                {
                    if (o1 == o2)
                    {
                        return 0;
                    } else if (o1 == null)
                    {
                        return accountForDirection(1);
                    } else if (o2 == null)
                    {
                        return accountForDirection(1);
                    } // end of else if ()

                    PortalBean b1 = (PortalBean)o1;
                    PortalBean b2 = (PortalBean)o2;

                    // Ties on title fall back to UID so that two distinct beans with the same
                    // title both survive in the TreeSet; a result of 0 would make the set drop the
                    // second. Two beans titled News with UIDs a and b are kept in the order a, b
                    // when ascending.
                    int res = b1.getTitle().compareTo(b2.getTitle());
                    if (res == 0)
                        res = b1.getUID().compareTo(b2.getUID());

                    return accountForDirection(res);
                }

                public int accountForDirection(int value)
                {
                    // Descending order negates the result, so a compareTo of -3 becomes 3 and the
                    // two beans swap places.
                    return dir ? value : value * -1;
                }
            };

        
        // Only the Hashtable's values are sorted. Its keys are never read, so the ordering comes
        // entirely from the comparator.
        TreeSet sortedset = new TreeSet(comp);
        sortedset.addAll(unsorted_beans.values());
        return new Vector(sortedset);
    } // end of sortBeans()

    /**
     * Returns an Enumeration containing all the portal beans that belong to a particular visualDisplayCategory
     * @param displayCategoryID the display category ID to search on
     * @return an Enumeration of the PortalBeans that belong to the category
     */
    public static synchronized Enumeration getBeansByDisplayCategory(String displayCategoryID)
    {
        // Synchronized on the class. Copies every module the display category manager lists for
        // this category into a fresh list, so the returned enumeration is a snapshot that later
        // membership changes do not alter.
        DisplayCategoryManager dcm = DisplayCategoryManager.getInstance();
        DisplayCategory cat = dcm.getCategoryByID(displayCategoryID);
        List list = new ArrayList();
        for (Iterator modulesInCategory = dcm.listModulesInCategory(cat.getUID()); modulesInCategory.hasNext(); )
        {
            list.add(modulesInCategory.next());
        } // end of for ()
        return Collections.enumeration(list);
    } // end of getBeansByDisplayCategory()

    /**
     * The beans that we search on are only "non-admin beans".
     * When searching for a bean title and description, if any part matches,
     * the bean is returned.
     */
    public static Enumeration getBeansByMultipleFields(String searchStr)
    {
        // Searches the general beans, meaning those outside the hidden categories, and then
        // applies the title and description match.
        return getBeansByMultipleFields(searchStr, getGeneralBeans().elements());
    }

    /**
     * Keeps beans whose title or description contains searchStr, then still drops ADMIN and
     * ADMIN_MENU beans, so a caller-supplied enumeration is filtered the same way. A null
     * enumeration or a null element is skipped and produces no match.
     */
    public static Enumeration getBeansByMultipleFields(String searchStr, Enumeration beanEnum)
    {
        Vector v = new Vector();

        if (beanEnum != null)
        {
            PortalBean bean;

            while (beanEnum.hasMoreElements())
            {
                bean = (PortalBean)beanEnum.nextElement();

                if (bean != null)
                {
                    if (StringUtils.contains(bean.getTitle(), searchStr) || StringUtils.contains(bean.getDescription(), searchStr))
                    {
                        String category = bean.getCategory();

                        if (category.equals(CATEGORY_ADMIN) || category.equals(CATEGORY_ADMIN_MENU))
                        {
                            // do nothing
                        }
                        else
                        {
                            v.addElement(bean);
                        }
                    } // end of if ()
                } // end of if ()
            }    // endwhile

        } // end of if ()

        return v.elements();
    }    // end of getBeansByMultipleFields()

    /**
     * Returns the non-admin beans in the server's 'Other' display category.
     */
    public static Enumeration getUnCategorizedNonAdminBeans()
    {
        // Uses the server's Other display category. It filters out ADMIN and ADMIN_MENU beans by
        // the bean's own category, not by its display category.
        DisplayCategoryManager dcm = DisplayCategoryManager.getInstance();
        DisplayCategory cat = dcm.getOtherCategoryForServer();
        List list = new ArrayList();
        // Set built on each call, only for the membership test below.
        Set adminCategories = new HashSet(Arrays.asList(new Object[] {CATEGORY_ADMIN,CATEGORY_ADMIN_MENU}));
        for (Iterator modulesInCategory = dcm.listModulesInCategory(cat.getUID()); modulesInCategory.hasNext(); )
        {
            PortalBean bean = (PortalBean)modulesInCategory.next();
            if (!adminCategories.contains(bean.getCategory()))
            {
                list.add(bean);
            }
        } // end of for ()
        return Collections.enumeration(list);
    } // end of getUnCategorizedNonAdminBeans()

    /**
     * Owner filtering happens in the UID query. Beans are resolved lazily, and UIDEnumeration
     * skips any UIDs that do not resolve.
     */
    public static Enumeration getBeansByOwnerID(int ownerID)
    {
        List uids = PortalBeanDBManager.getUIDsByOwnerID(ownerID);
        return new UIDEnumeration(uids.iterator());
    } // end of getBeansByOwnerID()

    /**
     * Creates the editable localized bundle keyed by the bean's UID and adds title and description
     * keys taken from the bean's current values. It is called only after a bean has been created
     * and read back.
     */
    private static void createBundle( PortalBean bean )
    {
        EditableLocalizedBundle elb = EditableLocalizedBundle.getBundle(bean.getUID());
        elb.addKey("title", bean.getTitle(), "title");
        elb.addKey("description", bean.getDescription(), "description");
        // A save failure is only logged, so bean creation still succeeds without a stored bundle.
        try
        {
            elb.save();
        }
        catch (SettingsException se)
        {
            LOG.error(se);
        }
    }

    /**
     * Only checks that the manager can be looked up, throwing IllegalStateException otherwise; the
     * returned manager is not used.
     */
    private static void verifyInitialization()
    {
        getPortalBeanUIDManager();
    }

    /**
     * Draws fresh UIDs until one has a positive String.hashCode. A UID whose hash is 0 or negative
     * would, if used as a numeric ID, fail the greater-than-zero ID checks in reloadBean and
     * importBean.
     */
    static String generateSafeUID()
    {
        String newUID = UniqueIDFactory.makeUID();

        while (newUID.hashCode() <= 0)
        {
            newUID = UniqueIDFactory.makeUID();
        } // end of while ()
        return newUID;
    } // end of generateSafeUID()

    public synchronized static void initBeansByDisplayCategory()
    {}

    /* ---------------------------------- */
    /* ---- PortalBean Manipulation ----- */
    /* ---------------------------------- */
    public static boolean reloadBean(int beanID)
    {
        LOG.debug("[PortalBeanManager].[reloadBean] Request for bean ID " + beanID);

        // IDs of zero or below are never looked up and report false.
        if (beanID <= 0)
        {
            return false;
        } // end of if ()

        // Drops only the cached bean for this ID's UID while the harness stays. The getBean below
        // therefore has to go back to the cache's data source, and the result is true when that
        // produced a bean.
        getPortalBeanUIDManager().invalidateByID(beanID);
        PortalBean bean = getBean(beanID);

        return bean != null;
    }


    /* ---------------------------------- */
    /* ------- ^PortalBean manip. ------- */
    /* ---------------------------------- */

    /* ---------------------------------- */
    /* ----- PortalBean Persistance ----- */
    /* ---------------------------------- */
    static PortalBean deserializeBean(Connection conn, ResultSet resultset)
        throws SQLException, ObjectStreamException, ClassNotFoundException
    {
        // Wraps the JDBC connection in the platform's SQLConnection so the contents column can be
        // read back as an object. The id column is read only for the debug log.
        SQLConnection sqlC = SQLConnectionManager.getSQLConnection(conn);
        int beanID = resultset.getInt("id");
        LOG.debug("Deserializing module [" + beanID + "]");
        try
        {
            Object beanObj = sqlC.getColumnObject(resultset, "contents");
            return (PortalBean)beanObj;
        }
        catch (NoClassDefFoundError ncdfe)
        {
            // A class missing at link time is turned into the checked ClassNotFoundException, so
            // callers such as loadAllModules can skip the row as class-not-available.
            throw new ClassNotFoundException(ncdfe.getMessage());
        }
        catch (Error error)
        {
            LOG.debug("[PortalBeanManager].[deserializeBean] Unexpected fault.", error);
            // Any other Error during reading is reported as a StreamCorruptedException, which is
            // an ObjectStreamException. loadAllModules treats that as malformed content and skips
            // the row.
            throw new StreamCorruptedException(error.toString());
        } // end of try-catch
    } // end of deserializeBean()

    static PortalBean importExportedBean(InputStream in)
            throws PortalBeanPersistificationException
    {
        try
        {
            // Reads exactly one serialized bean. Closing the ObjectInputStream also closes the
            // caller's stream.
            ObjectInputStream oin = new ObjectInputStream(in);

            PortalBean bean = (PortalBean)oin.readObject();
            oin.close();

            // Rejects the bean before anything is written when its descriptor is not deployed
            // here, because harness creation calls into that descriptor.
            if (bean.getDescriptor() == null)
            {
                throw new PortalBeanPersistificationException("Error during import: Unknown descriptor related to bean.  Module Type may not have yet been deployed.");
            }

            // Unlike importBean, there is no ID check and no upgrade here. saveBean updates the
            // bean if its UID is already loaded and otherwise creates it.
            saveBean(bean);

            return bean;
        }
        catch (NoClassDefFoundError ncdfe)
        {
            LOG.error("[PortalBeanManager].[importExportedBean] Error during module instance import.", ncdfe);
            throw new PortalBeanPersistificationException("Error during import.", ncdfe);
        }
        catch (ClassNotFoundException cnfe)
        {
            LOG.error("[PortalBeanManager].[importExportedBean] Error during module instance import.", cnfe);
            throw new PortalBeanPersistificationException("Error during import.", cnfe);
        }
        catch (IOException ioe)
        {
            LOG.error("[PortalBeanManager].[importExportedBean] Error during module instance import.", ioe);
            throw new PortalBeanPersistificationException("Error during import.", ioe);
        }
    } // end of importExportedBean()


    public static void saveBean( PortalBean bean )
        throws PortalBeanPersistificationException
    {
        try
        {
            // The cast is done up front. A ClassCastException anywhere in this block, including
            // one from save or create, is reported as an unsupported bean type.
            GenericPortalBean genericBean = (GenericPortalBean)bean;

            // A UID with a loaded harness is an update. Anything else is a create, which inserts
            // the row, builds a harness, registers the UID and broadcasts the creation.
            if (getPortalBeanUIDManager().containsBean(bean.getUID()))
            {
                getPortalBeanUIDManager().save(genericBean);
            }
            else
            {
                getPortalBeanUIDManager().create(genericBean);
            } // end of else

        } // end of try
        catch (ClassCastException cce)
        {
            throw new PortalBeanPersistificationException("Non GenericPortalBean classes are not supported.");
        } // end of try-catch
    }    // end of saveBean()    

    static ByteArrayInputStream serializeBean(PortalBean bean)
        throws IOException
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        ObjectOutput out = new ObjectOutputStream(byteOut);

        out.writeObject(bean);
        // Closing flushes the object stream into the byte buffer, so the bytes must only be taken
        // afterwards.
        out.close();

        // Returns the serialized form as an in-memory stream holding one object, the same shape
        // importExportedBean reads.
        return new ByteArrayInputStream(byteOut.toByteArray());
    } // end of serializeBean()

    public static boolean removeBean(PortalBean bean) throws PortalBeanPersistificationException
    {
        // Only beans with a loaded harness on this node are removed. Otherwise false is returned
        // and nothing in the database changes.
        if (getPortalBeanUIDManager().containsBean(bean.getUID()))
        {
            // Primary delete: deregisters the UID, unloads the harness, deletes the row,
            // invalidates the cache, broadcasts the deletion and queues a BeanRemovalTask for the
            // bean's remaining data.
            getPortalBeanUIDManager().delete(bean, true);
            return true;
        }
        else
        {
            return false;
        }

    } // end of removeBean()


    /**
     *  Gets an instance of each possible PortalBean type currently known by this system.
     */
    public static Vector getInstanceOfEachBeanType()
    {
        // Keyed by title, so when two descriptors produce beans with the same title, only the
        // later one is kept.
        Hashtable portalBeanHash = new Hashtable();
        PortalBeanDescriptor descriptor;
        PortalBean bean;

        for (Enumeration descripEnum = PortalBeanDescriptor.getDescriptorEnum();
                 descripEnum.hasMoreElements(); )
        {
            descriptor = (PortalBeanDescriptor)descripEnum.nextElement();

            // Types in hidden categories are not offered.
            if (HIDDEN_CATEGORIES.contains(descriptor.getCategory()))
            {
                continue;
            }

            // makeBean only builds an instance and nothing is saved, unlike in
            // createFromDescriptorID.
            bean = descriptor.makeBean();

            if (bean != null)
            {
                portalBeanHash.put(bean.getTitle(), bean);
            } // end of if ()
        } // end of for ()

        // When no visible types are found, a warning is logged and an empty Vector is returned.
        if (portalBeanHash.size() == 0)
        {
            LOG.error("Warning: PortalBeanManager.getInstanceOfEachBeanType() found "
                       + "NO PortalBeanDescriptor (.pbd) files. They should be in "
                       + "\\config\\beans\\defs.");
            return new Vector();
        } // end of if ()

        // Ordered ascending by title, with ties broken by UID.
        Vector beanInstances = PortalBeanManager.sortBeans(portalBeanHash,
                                                           SORT_BY_TITLE,
                                                           ASCENDING_ORDER);

        return beanInstances;
    } // end of getInstanceOfEachBeanType()

    public static PortalBean createFromDescriptorID(String descriptorID)
    {
        // Unknown descriptor IDs are logged and give null.
        PortalBeanDescriptor descriptor = PortalBeanDescriptor.getDescriptor(descriptorID);

        if (descriptor == null)
        {
            LOG.error("PortalBeanManager was asked to create a bean, but found no descriptor for id="
                       + descriptorID);
            return null;
        }

        PortalBean bean = descriptor.makeBean();

        // Hidden modules get no display category
        if (bean != null)
        {
            // Only GenericPortalBean instances can be stored, so any other type is refused before
            // saving.
            if ( ! (bean instanceof GenericPortalBean))
            {
                LOG.warning("[PortalBeanManager].[createFromDescriptorID] Bean from descriptorID ["
                             + descriptorID
                             + "] was not generic.  This is not supported.");
                return null;
            }

            try
            {
                // Both branches save the bean. Because its UID is new, each save takes the create
                // path.
                if ( ! (HIDDEN_CATEGORIES.contains(bean.getCategory())))
                {
                    saveBean(bean);
                }
                else
                {
                    bean.setDisplayCategoryID("");
                    saveBean(bean);
                }

                // Reads the bean back by UID so the caller gets the instance held in the cache. If
                // no harness exists afterwards, the result is null and no bundle is created.
                bean = getBeanByUID(bean.getUID());
            }
            catch (Exception exc)
            {
                LOG.error("[PortalBeanManager].[createFromDescriptorID] Unexpected error during creation.", exc);
                return null;
            } // end of try-catch
        } // end of if ()

        if (bean != null)
        {
            // The bundle is created only for a bean that made it through both the save and the
            // read-back.
            createBundle(bean);
        }
        return bean;
    } // end of createFromDescriptorID()

    public static PortalBean createFromClassName(String beanClassname)
    {
        // Builds the instance by reflection with its UID and ID already primed. A null here means
        // the class could not be instantiated or is not a GenericPortalBean.
        PortalBean bean = instantiateFromClassName(beanClassname);

        if (bean != null)
        {
            if ( ! (bean instanceof GenericPortalBean))
            {
                LOG.warning( "[PortalBeanManager].[createFromClassName] Bean from className ["
                             + beanClassname
                             + "] was not generic.  This is not supported.");
                return null;
            }

            try
            {
                // Saves without the hidden-category display reset that createFromDescriptorID
                // applies, then reads back the cached instance.
                saveBean(bean);
                bean = getBeanByUID(bean.getUID());
            }
            catch (Exception exc)
            {
                LOG.error("PortalBeanManager.createFromClassName()", exc);
                return null;
            } // end of try-catch
        }     // if (bean != null) {

        if (bean != null)
        {
            createBundle(bean);
        }
        return bean;
    } // end of createFromClassName()

    public static PortalBean instantiateFromClassName(String beanClassname)
    {
        try
        {
            // Needs an accessible no-argument constructor. Class.newInstance lets anything that
            // constructor throws propagate to the catch below.
            Class beanClass = Class.forName(beanClassname);
            Object beanObj = beanClass.newInstance();
            GenericPortalBean bean = (GenericPortalBean)beanObj;

            // The UID comes from PortalBeanDBManager, and the numeric ID is that UID's
            // String.hashCode, so the ID follows from the UID alone.
            bean.primeUID(PortalBeanDBManager.getUniqueUID());
            bean.primeID(bean.getUID().hashCode());
            return bean;
        } // end of try
        catch (ClassCastException cce)
        {
            // A class that is not a GenericPortalBean gives null without any logging.
            return null;
        } // end of try-catch
        catch (Throwable e)
        {
            // ClassNotFoundException, IllegalAccessException, InstantiationException
            LOG.error("PortalBeanManager failed trying to instantiate new bean of class ["
                       + beanClassname
                       + "]", e);
            // Catching Throwable also covers linkage errors and errors raised by static
            // initialisers, so any failure to build the bean ends in a logged null.
            return null;
        }
    } // end of instantiateFromClassName()

    /**
     *  @param filename the name of the file from which to load a serialized bean
     *  @exception PortalBeanObsoleteException Bean is incompatible
     *  @exception PortalBeanPersistificationException Bean file couldn't be found /
     *             Bean contents corrupted / Bean file couldn't be read / Bean ID conflicts with existing Bean
     */
    public static void importBean(String filename)
        throws PortalBeanObsoleteException, PortalBeanPersistificationException
    {
        try
        {
            LOG.info("loading module from file: " + filename);
            // Buffered file stream, closed in the finally block below whether the import succeeds
            // or throws.
            InputStream is = new BufferedInputStream(new FileInputStream(filename));
            try
            {
                importBean(is);
            }
            finally
            {
                is.close();
            } 
        } // end of try
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is caught before its parent IOException. Both become
            // PortalBeanPersistificationException, with the original as the cause.
            String msg = "importBean:" + e;
            throw new PortalBeanPersistificationException(msg, e);
        }
        catch (IOException e)
        {
            String msg = "importBean: " + e;
            throw new PortalBeanPersistificationException(msg, e);
        } // end of try-catch
    } // end of importBean()

    /**
     *  @exception PortalBeanObsoleteException Bean is incompatible or cannot be converted
     *  @exception PortalBeanPersistificationException Bean contents corrupted / Bean file couldn't be read / Bean ID conflicts with existing Bean
     */
    public static void importBean(InputStream is)
        throws PortalBeanObsoleteException, PortalBeanPersistificationException
    {
        try
        {
            // wrap input stream to permit mark/reset
            InputStream is_wrapper = new BufferedInputStream(is) {
                    // mark(), reset(), & markSupported() automatically call underlying super's methods
                    public boolean markSupported()
                    {
                        return true;
                    }

                };

            // Reads a single object. Anything that is not a PortalBean fails the cast below with
            // an unchecked ClassCastException, which none of the catch clauses handles.
            ObjectInputStream objectInputStream = new ObjectInputStream(is_wrapper);
            Object beanObj = objectInputStream.readObject();
            PortalBean bean = (PortalBean)beanObj;
            int beanID = bean.getID();

            // A serialized bean must carry a positive ID; zero or negative IDs are rejected before
            // any lookup.
            if (beanID <= 0)
            {
                String msg = "serialized bean doesn't have a valid ID";
                throw new PortalBeanPersistificationException(msg);
            } // end of if ()

            // The import keeps the bean's own ID, so it is refused when a loaded bean already has
            // it. Importing a bean with ID 42 while bean 42 is loaded throws.
            if (getBean(beanID) != null) // ID conflicts with existing portal bean
            {
                String msg = "serialized bean's ID (" + beanID + ") is already taken";
                throw new PortalBeanPersistificationException(msg);
            } // end of if ()

            // The upgrade runs before the save, so obsolete beans are stored as their replacement.
            // PortalBeanObsoleteException is declared, not caught, and reaches the caller
            // unwrapped.
            bean = upgradeBean(bean);
            saveBean(bean);
        }
        catch (IOException e)
        {
            String msg = "importBean: " + e;
            throw new PortalBeanPersistificationException(msg, e);
        }
        catch (ClassNotFoundException e)
        {
            String msg = "importBean: " + e;
            throw new PortalBeanPersistificationException(msg, e);
        }
        catch (PortalBeanException e)
        {
            String msg = "importBean: " + e;
            throw new PortalBeanPersistificationException(msg, e);
        } // end of try-catch
    } // end of importBean()

    /**
     * Upgrades a bean, converting obsolete beans to their replacement.
     *
     * @exception PortalBeanObsoleteException Bean is incompatible and cannot
     * be upgraded.
     */
    public static PortalBean upgradeBean(PortalBean generalBean)
        throws PortalBeanObsoleteException, PortalBeanException
    {
        // Only GenericPortalBean supports the version and conversion calls used below, so anything
        // else is rejected.
        if ( ! (generalBean instanceof GenericPortalBean))
        {
            throw new PortalBeanException("[PortalBeanManager] Only GenericPortalBeans are supported.");
        } // end of if ()
        GenericPortalBean bean = (GenericPortalBean)generalBean;

        // The ID and class name are captured before any conversion, so error messages name the
        // original bean.
        int beanID = bean.getID();
        String beanClassName = bean.getClass().getName();
        GenericPortalBean convertedBean = null;

        // Fix categories if necessary
        if (bean.getAPIVersion() < 3.01f)
        {
            // Beans saved under an API version below 3.01 get the category correction:
            // hidden-category beans lose their display category. For example, a version 3.0 ADMIN
            // bean ends up with an empty display category ID.
            LOG.info("PortalBeanManager.upgradeBean() v3.01 called for "
                      + bean.toString());

            if (HIDDEN_CATEGORIES.contains(bean.getCategory()))
            {
                bean.setDisplayCategoryID("");
            }
        } // end of if ()

        try
        {
            // Obsolete beans are swapped for their convertTo result. Null means conversion failed,
            // the same object means no replacement exists, and an obsolete result is refused so a
            // conversion never yields an obsolete bean. Any other result must be a
            // GenericPortalBean.
            if (bean.isObsolete())
            {
                PortalBean convertedBean0 = bean.convertTo();

                if (convertedBean0 == null)
                {
                    String msg = "convertTo() failed for bean: " + beanID + ", class: " + beanClassName;
                    throw new PortalBeanException(msg);
                }
                else if (convertedBean0 == bean)
                {
                    throw new PortalBeanObsoleteException("[PortalBeanManager].[upgradeBean] Bean [ID:"
                                                           + bean.getID()
                                                           + "] is obsolete without replacement.");
                }
                else if (convertedBean0.isObsolete())
                {
                    String msg = "Obsolete bean converted to another obsolete bean! beanId=" + beanID + ", class: " + bean.getClass().getName();
                    throw new PortalBeanException(msg);
                } // end of else if ()
                else
                {
                    if ( ! (convertedBean0 instanceof GenericPortalBean))
                    {
                        throw new PortalBeanException("[PortalBeanManager] Only GenericPortalBeans are supported.");
                    }

                    convertedBean = (GenericPortalBean)convertedBean0;
                    bean = convertedBean;
                } // end of else
            } // end of if ()

            // Runs on the final bean, which is the replacement when one was produced. It must come
            // after conversion so that the replacement is the one upgraded and version-synced.
            bean.upgrade();
            bean.syncInternalVersions();
        } // end of try
        catch (PortalBeanException pbe)
        {
            // The two checked failures are rethrown unchanged; only unchecked exceptions are
            // wrapped as an unexpected upgrade error.
            throw pbe;
        }
        catch (PortalBeanObsoleteException pboe)
        {
            throw pboe;
        }
        catch (RuntimeException e)
        {
            throw new PortalBeanException("Unexpected Upgrade Error", e);
        } // end of try-catch

        // The caller must use the returned bean, which may be a different object from the
        // argument.
        return bean;
    } // end of upgradeBean()

    public static PermissionCatalog getStandardPermissionCatalog()
    {
        // The unlocked first check keeps the common path free of locking once the catalog exists.
        // The second check inside the lock stops two threads from both building it.
        if (standardPermissionCatalog == null)
        {
            synchronized(standardPermissionCatalogMutex)
            {
    	        if (standardPermissionCatalog == null)
    	        {
    		        // Each entry takes a key, a display name, a description and a boolean flag;
    		        // the flag is true only for sys.user_minimize.
    		        GenericPermissionCatalog cat = new GenericPermissionCatalog("Standard PortalBean Permission Catalog");

    		        cat.add("sys.user_enabled", "Enabled", "This group can add this module to their front page.", false);
    		        cat.add("sys.user_edit", "Editable", "This group can edit this module's properties.", false);
    		        cat.add("sys.user_minimize", "Minimizable", "This group can minimize this module on their front page.", true);
    		        cat.add("sys.admn.visible", "Visible", "This module will be visible to group's users in the Module Manager module.", false);
    		        cat.add("sys.admn.edit_perms", "Can Edit End-user Permissions", "Can edit end-user permissions.", false);
    		        cat.add("sys.admn.edit_details", "Can Edit Details", "Can access module's details page.", false);
    		        cat.add("sys.admn.edit_delete", "Can Edit/Delete", "Can edit/delete module, can edit custom properties.", false);

    		        // Published only after every entry is added, so readers of the volatile field
    		        // never see a partly filled catalog.
    		        standardPermissionCatalog = cat;
    	        }
            }
        }

        return standardPermissionCatalog;
    } // end of getStandardPermissionCatalog()

    // ---------------------------------------------------------------------
    private static String convertToDBSafe(String string)
    {
        // Null titles become the empty string, which createBeanStringID then numbers as its base.
        if (string == null)
        {
            return "";
        }

        StringBuffer sb_proposedID = new StringBuffer(string.length());
        char curChar;

        for (int i = 0; i < string.length(); i++)
        {
            curChar = string.charAt(i);

            // Keeps letters and digits, lowercased, and drops everything else, so My News! becomes
            // mynews. Character.isLetterOrDigit also keeps non-ASCII letters, so Café becomes
            // café.
            if (Character.isLetterOrDigit(curChar))
            {
                sb_proposedID.append(Character.toLowerCase(curChar));
            } // end of if ()
        } 
        return sb_proposedID.toString();
    } // end of convertToDBSafe()

    
    /**
     * Return a string ID for a given bean based on its title: the lowercase,
     * letter-and-digit-only title followed by the next free number.
     * <p> for example: "Headlines" title that would have string ids for modules:</p>
     * <p> headlines1
     * <p> headlines2
     * @return a module's string ID
     * @throws SQLException if the existing string IDs could not be read
     **/
    protected static String createBeanStringID( PortalBean bean )
        throws SQLException
    {
        // convert the title to lowercase, letter-only version
        String baseStringID = convertToDBSafe(bean.getTitle());
        Connection db = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        // Set on any SQL failure so that the connection is handed back as bad instead of as
        // reusable.
        boolean bad = false;

        try
        {
            db = PortalBeanDBManager.getDBConnection();
            // Fetches every string ID that begins with the base. The base holds only letters and
            // digits, so the trailing percent sign is the pattern's only wildcard.
            statement = db.prepareStatement("SELECT string_id FROM PortalBeans WHERE string_id LIKE ?");
            statement.setString(1, baseStringID + "%");
            resultset = statement.executeQuery();
            // Highest numeric suffix seen so far. It stays 0 when nothing matches, which gives
            // suffix 1.
            int highestNumber = 0;

            while (resultset.next())
            {
                String thisStringID = resultset.getString(1);

                if (thisStringID != null)
                {
                    try
                    {
                        // Strips the base and parses the rest. Suffixes that are not plain
                        // integers, such as feed from headlinesfeed, throw NumberFormatException
                        // and are ignored. With headlines1 and headlines3 stored, the highest is
                        // 3.
                        thisStringID = thisStringID.substring(baseStringID.length());
                        int thisNumber = Integer.parseInt(thisStringID);
                        highestNumber = (highestNumber > thisNumber) ? highestNumber : thisNumber;
                    } // end of try
                    catch (NumberFormatException nfe)
                    {}         // ignore

                } // end of if ()
            } // end of while ()

            // Returns the base plus one more than the highest suffix, so headlines3 stored gives
            // headlines4. An empty base matches every row, and only fully numeric string IDs then
            // count.
            return baseStringID + (highestNumber + 1);
        } // end of try
        catch (SQLException sqle)
        {
            bad = true;
            // The original SQLException is rethrown after the connection is marked bad.
            throw sqle;
        } // end of try-catch
        finally
        {
            // Close failures only mark the connection bad; they do not replace an exception
            // already in flight.
            if (resultset != null)
            {
                try
                {
                    resultset.close();
                } // end of try
                catch (SQLException sqle)
                {
                    bad = true;
                } // end of try-catch
            } // end of if ()
            if (statement != null)
            {
                try
                {
                    statement.close();
                } // end of try
                catch (SQLException sqle)
                {
                    bad = true;
                } // end of try-catch
            } // end of if ()
            // The connection goes back to PortalBeanDBManager either as bad or as reusable,
            // depending on whether any SQL error occurred above.
            if (db != null)
            {
                if (bad)
                {
                    PortalBeanDBManager.returnBadDBConnection(db);
                } // end of if ()
                else
                {
                    PortalBeanDBManager.returnDBConnection(db);
                }

            } // end of if ()
        } // end of finally
    } // end of createBeanStringID()

    /**
     * Uses the ID-only task constructor, so the task runs the cleanup branch that deletes user
     * preferences and the admin folder for that ID.
     */
    private static void addBeanRemovalTask(int beanID)
            throws TaskException
    {
        TaskManager.getInstance().addTask(new BeanRemovalTask(beanID));
    } // end of addBeanRemovalTask()    

    // This method is for use only by PortalBeanListGenerator facilities
    static UniquelyIdentifiableManager getUniquelyIdentifiableManager()
    {
        // Same manager instance that getPortalBeanListGenerator returns, exposed through its
        // UID-manager interface.
        return getPortalBeanUIDManager();
    } // end of getUniquelyIdentifiableManager()

    public static PortalBeanListGenerator getPortalBeanListGenerator()
    {
        return getPortalBeanUIDManager();
    } // end of getPortalBeanListGenerator()    

    /**
     * Once set, loadAllModules runs the permission upgrade and upgradeBean on every bean it loads.
     */
    static void runUpgradeOnStartup()
    {
        upgradeOnStartup = true;
    } // end of runUpgradeOnStartup()    

    static boolean isUpgradingOnStartup()
    {
        return upgradeOnStartup;
    } // end of isUpgradingOnStartup()    

    static void extractPluginPermissionsOnStartup()
    {
        extractPluginPermissionsOnStartup = true;
    } // end of extractPluginPermissionsOnStartup()

    static boolean isExtractingPluginPermissionsOnStartup()
    {
        // Also true when ConversionManager reports a start during an upgrade, even if the switch
        // was never set.
        return (extractPluginPermissionsOnStartup || ConversionManager.isStartingDuringUpgrade());
    } // end of isExtractingPluginPermissionsOnStartup()    

    private static boolean interceptShouldBeRun()
    {
        // Gate checked for each bean in loadAllModules before interceptLoad and upgradeBean run.
        return isExtractingPluginPermissionsOnStartup() || isUpgradingOnStartup();
    }

    private static void interceptLoad(PortalBean freshBean)
    {
        // When both switches are active, the permission upgrade runs before the plugin permission
        // extraction.
        if (isUpgradingOnStartup())
        {
            PortalBeanUpgrader.upgradePermissions(freshBean);
        } // end of if ()

        if (isExtractingPluginPermissionsOnStartup())
        {
            PortalBeanUpgrader.extractPluginPermissions(freshBean);
        } // end of if ()
    } // end of interceptLoad()


    /**
     * The object bound in the naming context and returned by every static accessor. It keeps three
     * indexes of PortalBeanHarness records, owns the bean cache, and implements both the
     * UID-manager contract and the paged list generator.
     */
    public static class PortalBeanUIDManager implements UniquelyIdentifiableManager, PortalBeanListGenerator
    {
        /**
         * Cache region name, used both when creating the cache and in the already-exists fallback.
         */
        private static final String PORTALBEAN_CACHE = "epi:portalbean_cache_region";

        /**
         * Three indexes over the same harness objects, keyed by Integer ID, UID and string ID.
         * Harness load adds to all three and unload removes from all three, so the size of the UID
         * index is the loaded-bean count.
         */
        private DipolarMap harnessMapByID = new DipolarMap( new HashMap(), new HashMap() );
        private DipolarMap harnessMapByUID = new DipolarMap( new HashMap(), new HashMap() );
        private DipolarMap harnessMapByStringID = new DipolarMap( new HashMap(), new HashMap() );
        /**
         * Holds only Modules, which is the UID type used when a harness deregisters a deleted bean
         * and the namespace for deterministic UIDs at startup.
         */
        private Collection SUPPORTED_UID_TYPES;
        /**
         * Loader for cache misses; it is also called directly for reads that bypass the cache.
         */
        private PortalBeanDataSource beanSource = new PortalBeanDataSource();
        private Cache cache;
        /**
         * Idle lifetime handed to LiveUntilUnusedStrategy: 5 × 60 × 1000 = 300000, which is five
         * minutes in milliseconds.
         */
        private int cacheTimeout = 5 * 60 * 1000;

        /**
         * Both fields are injected through the setters below and must be set before init. init
         * uses the factory first, and the registry is used for every harness built with
         * registration and at the end of init.
         */
        private UIDRegistry uidRegistry;
        private CacheFactory cacheFactory;

        public PortalBeanUIDManager()
        {
            // Unmodifiable, so callers of getSupportedUIDTypes cannot change the supported set.
            this.SUPPORTED_UID_TYPES = Collections.unmodifiableCollection(Arrays.asList( new String[] { "Modules" } ));
        }

        /**
         * Startup sequence whose order matters. The cache must exist before harnesses put beans
         * into it, the broadcast listener before harness creation broadcasts, and descriptors
         * before modules are checked against them. Registration with the UID registry comes last,
         * once every bean has been loaded and upgraded.
         */
        public void init()
            throws Exception
        {
            try {
                try {
                    List strats = new ArrayList();
                    // Beans leave the cache after going unused for the timeout; the broadcasting
                    // strategy is added alongside.
                    strats.add( new LiveUntilUnusedStrategy( cacheTimeout ) );
                    strats.add( cacheFactory.createBroadcastingStrategy() );
                    cache = cacheFactory.createCache(PORTALBEAN_CACHE, strats, beanSource );
                } catch (CacheAlreadyExistsException caee) {
                    LOG.fatal( "[PortalBeanManager] Cache already created.  VM Startup system not working properly!" );
                    // Reuses the existing region instead of failing init.
                    cache = cacheFactory.getCache(PORTALBEAN_CACHE);
                }
            } catch (CacheException e) {
                // Any other cache failure is logged and init continues with no cache set.
                LOG.error("[PortalBeanManager] Cache could not be created");
            }

            try
            {
                // Requests under the module servlet name are dispatched to PortalBeanServlet. A
                // registration failure is logged and does not stop startup.
                ServletDispatcherServlet.registerServlet("module", PortalBeanServlet.class.getName());
            }
            catch (ServletRegistrationException sre)
            {
                LOG.error("Error occurred during PortalBeanServlet registration", sre);
            }

            // Subscribes to the cluster events. It must exist before loadAllModules, because
            // harnesses built with registration broadcast through it.
            listener = new PortalBeanBroadcastListener();

            // loadAllModules skips beans whose descriptor is unknown, so descriptors have to be
            // loaded first.
            PortalBeanDescriptor.load();

            // set up the portlet remote provider
            PortalBeanPortletManagerSpiImpl.getInstance().setPortalbeanUIDManager( this );

            // Loads all of our beans and makes harnesses for them
            loadAllModules();

            // Check for necessary upgrades based on the descriptor changes.
            // Perform those upgrades.
            runUpgrades();

            // Upgrade the module type permissions
            UpgradePortalBeanTypePermissions.upgradePermissions();

            // Registered only after loading and upgrades finish, so the registry sees the final
            // set of beans.
            uidRegistry.registerUIDManager( this );

            LOG.info("PortalBeanManager initialization complete.");
        } // end of init()

        public void setUIDRegistry( UIDRegistry uidRegistry )
        {
            this.uidRegistry = uidRegistry;
        }

        public void setCacheFactory( CacheFactory cacheFactory )
        {
            this.cacheFactory = cacheFactory;
        }

        /**
         * Reads every PortalBeans row. For each row it deserializes, validates, converts and loads
         * the bean, saves it when a conversion changed anything, then runs startup upgrades, the
         * permission sync check and init. Per-row problems skip that bean with a log entry; only
         * an SQLException aborts the whole load.
         */
        private void loadAllModules()
            throws PortalBeanException
        {   
            Connection db = null;
            PreparedStatement statement = null;
            ResultSet resultset = null;
            boolean connectionIsBad = false;
            // Placeholder for the original level. It is replaced with the real level before any
            // change and is only restored on non-Oracle connections.
            int txIsolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
            SQLConnection sqlConn = null;

            try
            {
                db = PortalBeanDBManager.getLongTermConnection();
                sqlConn = SQLConnectionManager.getSQLConnection(db);
                String sql = "SELECT id, title, category, contents FROM PortalBeans";

                // Changing the transaction isolation level is ineffective on Oracle and possibly expensive.
                // We shall run on Oracle's default READ COMMITED level instead.
                if (! (sqlConn instanceof OracleConnection))
                {
                    // The original level is remembered so the finally block can restore it on the
                    // long-term connection.
                    txIsolationLevel = db.getTransactionIsolation();
                    LOG.info("Transactional isolation before changing: " + txIsolationLevel);

                    // Allows dirty reads for the duration of the full-table scan.
                    db.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
                    LOG.info("Transactional isolation after changing: " + db.getTransactionIsolation());
                }

                statement = db.prepareStatement(sql);
                resultset = statement.executeQuery();

                while (resultset.next())
                {
                    // Scalar columns are read first so that the log messages and the category
                    // check can use them even when deserialization fails.
                    int beanID = resultset.getInt("id");
                    String beanName = resultset.getString("title");
                    String category = resultset.getString("category");

                    // Deserialize each bean and check to see if it was loaded successfully
                    PortalBean unconfirmedBean = null;
                    try
                    {
                        unconfirmedBean = deserializeBean(db, resultset);
                    }
                    catch (ClassNotFoundException cnfe)
                    {
                        LOG.error("[PortalBeanStartupMonitor].[loadAllModules] Class not available getting bean instance ["
                                      + beanID
                                      + "."
                                      + beanName
                                      + "].  BEAN NOT LOADED.",
                                      cnfe);
                        continue;
                    }
                    catch (ObjectStreamException cnfe)
                    {
                        LOG.error("[PortalBeanStartupMonitor].[loadAllModules] Serialized content malformed getting bean instance ["
                                      + beanID
                                      + "."
                                      + beanName
                                      + "].  BEAN NOT LOADED.",
                                      cnfe);
                        continue;
                    }
                    catch (SQLException sqle)
                    {
                        // SQLException is rethrown ahead of the Throwable catch, so connection
                        // failures abort the whole load rather than skipping a single row.
                        throw sqle;
                    }
                    catch (Throwable t)
                    {
                        LOG.error("[PortalBeanStartupMonitor].[loadAllModules] De-serialization failed getting bean instance ["
                                      + beanID
                                      + "."
                                      + beanName
                                      + "].  BEAN NOT LOADED.",
                                      t);
                        // Any other failure while deserializing skips the row in the same way.
                        continue;
                    }

                    // Non-generic beans are skipped because the harness, save and upgrade code
                    // here all work on GenericPortalBean.
                    if ( ! (unconfirmedBean instanceof GenericPortalBean))
                    {
                        LOG.error("[PortalBeanStartupMonitor].[loadAllModules] Only GenericPortalBeans are supported. Bean of class ["
                                      + unconfirmedBean.getClass().getName()
                                      + "] is not loaded.");
                        continue;
                    } // end of if ()

                    GenericPortalBean bean = (GenericPortalBean)unconfirmedBean;

                    // Beans without a known descriptor are skipped
                    String descriptorID = bean.getDescriptorID();
                    // Beans with no descriptor ID, or with an undeployed descriptor, are skipped
                    // before any harness exists for them.
                    if (StringUtils.isEmpty(descriptorID))
                    {
                        LOG.warning("[PortalBeanStartupMonitor].[loadAllModules] Module has no record of its descriptor ID ["
                                    + beanID
                                    + "."
                                    + beanName
                                    + "].  BEAN NOT LOADED.");
                        continue;
                    }

                    if (PortalBeanDescriptor.getDescriptor(descriptorID) == null)
                    {
                        LOG.warning("[PortalBeanStartupMonitor].[loadAllModules] Module's descriptor cannot be found ["
                                    + beanID
                                    + "."
                                    + beanName
                                    + " - "
                                    + descriptorID
                                    + "].  BEAN NOT LOADED.");
                        continue;
                    } // end of if ()

                    // Save all those beans requiring saving for any reason:
                    boolean needsSave = false;
                    boolean needsRegistration = false;

                    // ID conversion:
                    if (bean.getID() == 0 || bean.getID() != beanID)
                    {
                        // The row's id column wins over the serialized ID. A bean stored in row 42
                        // but carrying 0 or 17 is primed to 42 and saved.
                        needsSave = true;
                        bean.primeID(beanID);
                    }

                    // String ID conversion:
                    if (StringUtils.isEmpty(bean.getStringID()))
                    {
                        // A missing string ID is generated from the title; for example, title
                        // Headlines with headlines1 already stored gives headlines2. This call
                        // opens its own pooled connection.
                        bean.setStringID(createBeanStringID(bean));
                        needsSave = true;
                    }

                    // UID conversion:
                    if (StringUtils.isEmpty(bean.getUID()))
                    {
                        // Beans without a UID get one derived deterministically from the Modules
                        // type and the numeric ID, so repeated startups assign the same UID. Such
                        // beans also need UID registration.
                        bean.primeUID(UpgradeUtils.getDeterministicUID( "Modules", String.valueOf(bean.getID()) ));
                        needsRegistration = true;
                        needsSave = true;
                    }

                    // Category conversion:
                    if ( ! bean.getCategory().equals(category))
                    {
                        // A mismatch between the category column and the bean's own category
                        // triggers a save, which rewrites the row from the bean.
                        needsSave = true;
                    }

                    // Register / Load the bean
                    load(bean, needsRegistration);

                    // Custom Permission conversion
                    if (bean.internalStateTransferredToDatabase < 1)
                    {
                        // The transfer marker is raised to 1 only once. Loading happens before
                        // this save because save finds the bean through its harness.
                        bean.internalStateTransferredToDatabase = 1;
                        needsSave = true;
                    }

                    // save
                    if (needsSave)
                    {
                        try
                        {
                            // Saves under the row's ID. A failure removes the harness and the UID
                            // registration, so no half-loaded bean stays visible.
                            save(bean, beanID);
                        }
                        catch (PortalBeanPersistificationException pbpe)
                        {
                            unloadAndDeRegister(bean);
                            LOG.error("PortalBeanManager error while trying to save changed "
                                       + " bean [ID "
                                       + beanID
                                       + "].  BEAN NOT LOADED.",
                                       pbpe);
                            continue;
                        }
                    }     // if (needsSave)

                    // Upgrade users' permissions based on new catalog values
                    if (PortalBeanManager.interceptShouldBeRun())
                    {
                        try
                        {
                            // Runs only when a startup switch is on. The bean may be replaced by
                            // its converted form for the steps that follow.
                            PortalBeanManager.interceptLoad(bean);
                            bean = (GenericPortalBean)upgradeBean(bean);
                        }
                        catch (PortalBeanException pboe)
                        {
                            // Throw it away
                            unloadAndDeRegister(bean);
                            // An upgrade failure unloads and deregisters the bean but leaves its
                            // database row in place.
                            LOG.warning("[PortalBeanStartupMonitor].[loadAllModules] Bean [" + bean.getID() + "." + bean.getTitle() + "] failed upgrade.  NOT LOADING.");
                            continue;
                        }
                        catch (PortalBeanObsoleteException pboe)
                        {
                            // Throw it away
                            LOG.warning("[PortalBeanStartupMonitor].[loadAllModules] Bean [" + bean.getID() + "." + bean.getTitle() + "] is Obsolete without replacement.  REMOVING.");
                            // Obsolete beans without a replacement are deleted as primary, which
                            // removes the row and queues cleanup of their data.
                            delete(bean, true);
                            continue;
                        }
                    }

                    // Security sync check.
                    try
                    {
                        // Runs against this manager. A failure is logged and the bean stays
                        // loaded.
                        bean.runCustomPermissionSyncCheck(true, this);
                    }
                    catch (Exception e)
                    {
                        LOG.error("[PortalBeanStartupMonitor].[loadAllModules] Module's custom permissions sync check did not complete successfully ["
                                      + bean.getID()
                                      + "."
                                      + bean.getTitle()
                                      + "].  "
                                      + "Custom permissions may be in an inconsistent state.",
                                      e);
                    }
                    // run init method in bean
                    try
                    {
                        // An init failure unloads the harness, but unlike a failed save, the UID
                        // registration is kept.
                        bean.init(null);
                    }
                    catch (Exception e)
                    {
                        unload(bean.getUID());
                        LOG.error("PortalBeanManager error while trying to initialize bean [ID " + beanID + "].  BEAN NOT LOADED.", e);
                    }
                } 
            } // end of try
            catch (SQLException e)
            {
                if (e instanceof SQLException) // Indicate that this connection could not be reusued
                {
                    connectionIsBad = true;
                } // end of if ()
                LOG.error("PortalBeanManager initializing all beans.", e);
                // Wrapped so that init fails as a whole when the table scan breaks.
                throw new PortalBeanException("[PortalBeanManager] Failure during initial bean load.", e);
            } // end of try-catch
            finally
            {
                if (resultset != null)
                {
                    DBManagerUtils.closeResultSet(resultset);
                } // end of if ()
                if (statement != null)
                {
                    DBManagerUtils.closeStatement(statement);
                } // end of if ()
                // Return the transaction isolation level to its default value.
                // Setting isolation level on an Oracle connection is ineffective anyway.
                if (db != null && ! (sqlConn instanceof OracleConnection))
                {
                    try
                    {
                        // Restored on non-Oracle connections even after a failure, before the
                        // long-term connection is handed back.
                        db.setTransactionIsolation(txIsolationLevel);
                        LOG.info("Transactional isolation after setting it back: " + db.getTransactionIsolation());
                    }
                    catch (SQLException e)
                    {
                        LOG.error("Exception in setting transaction level back to normal", e);
                    }
                }
                if (connectionIsBad)
                {
                    // A connection marked bad by an SQLException goes back through
                    // returnBadDBConnection; otherwise it is returned for reuse.
                    PortalBeanDBManager.returnBadDBConnection(db);
                }
                else
                {
                    PortalBeanDBManager.returnDBConnection(db);
                }
            } // end of finally

            LOG.info("All beans initialized.");
        } // end of loadAllModules()    

        /**
         * Upgrades every stored bean of each descriptor type marked for upgrade, then rewrites the
         * stored marks so only types with at least one failure remain. With types A and B marked,
         * A passing fully and one B bean failing to save, the settings end with only B.
         */
        private void runUpgrades()
        {
            try
            {
                Settings upgradeSettings = PortalBeanDBManager.getUpgradeSettings();

                // Copied into a HashSet so entries can be removed through the iterator, whatever
                // collection the settings call returns.
                Set typesNeedingWork = new HashSet(PortalBeanDBManager.descriptorIDsNeedingUpgrade(upgradeSettings));
                for (Iterator typeIter = typesNeedingWork.iterator(); typeIter.hasNext(); )
                {
                    String typeID = (String)typeIter.next();
                    List uidList = PortalBeanDBManager.getUIDsByDescriptorID(typeID);
                    boolean allPassed = true;
                    for (Iterator uids = uidList.iterator(); uids.hasNext(); )
                    {
                        String uid = (String)uids.next();
                        // Passing false bypasses the cache and loads each bean straight from the
                        // database through PortalBeanDataSource, so a fresh instance is upgraded.
                        PortalBean bean = getBeanByUID(uid, false);
                        if (bean != null)
                        {
                            try
                            {
                                bean = upgradeBean(bean);
                                // Saving goes through the bean's loaded harness, under the bean's
                                // own ID.
                                save((GenericPortalBean) bean);
                            } // end of try
                            catch (PortalBeanObsoleteException pboe)
                            {
                                LOG.info("[PortalBeanManager] Bean " + bean.getUID() + " of type " + bean.getDescriptorID() + " is obsolete, so it is being deleted.");
                                // An obsolete bean without a replacement is deleted and still
                                // counts as passed.
                                delete(bean, true);
                            } // end of try-catch
                            catch (PortalBeanPersistificationException e)
                            {
                                allPassed = false;
                                LOG.error("Error saving bean during upgrade.", e);
                            } // end of try-catch
                            catch (PortalBeanException pbe)
                            {
                                allPassed = false;
                                LOG.error("Failure upgrading bean " + bean.getUID() + " of type " + bean.getDescriptorID() + ".", pbe);
                            } // end of try-catch
                            catch (Exception e)
                            {
                                allPassed = false;
                                LOG.error("Unexpected failure upgrading bean " + bean.getUID() + " of type " + bean.getDescriptorID() + ".", e);
                            } // end of try-catch
                        }
                        else
                        {
                            // A UID that cannot be loaded keeps the type marked for the next
                            // startup.
                            allPassed = false;
                        } // end of else
                    }
                    // Fully processed types are removed from the set that gets written back.
                    if (allPassed) typeIter.remove();
                }

                // All marks are cleared and the remaining failed types re-added before a single
                // save.
                PortalBeanDBManager.removeAllDescriptorIDsToUpgrade(upgradeSettings);
                for (Iterator remainingTypeIter = typesNeedingWork.iterator(); remainingTypeIter.hasNext(); )
                {
                    PortalBeanDBManager.addDescriptorIDToUpgrade(upgradeSettings, (String) remainingTypeIter.next());
                }
                upgradeSettings.save();

            } // end of try
            catch (SettingsException se)
            {
                // Settings failures are logged and startup continues.
                LOG.error("Issue during portal bean upgrade.", se);
            } // end of try-catch
        } // end of runUpgrades()






    /**
     * Resolves through the cache, throwing UIDNotFoundException for unknown UIDs, then deletes as
     * primary through removeBean. A persistence failure becomes a UIDException.
     */
    public void deleteObjectFromUID( String uid ) throws UIDException
    {
        PortalBean bean = (PortalBean) getObjectFromUID( uid );
        try
        {
            removeBean( bean );
        }
        catch( PortalBeanPersistificationException pbpe)
        {
          throw new UIDException("PortalBeanManager failure to delete object form UID ["+pbpe.toString()+"]");
      
        }
    }

        /**
         * With true, a loaded harness is required and the read goes through the cache. With false,
         * the harness indexes are ignored and a fresh copy is deserialized from the database, so
         * beans that are stored but not loaded are also found.
         */
        public GenericPortalBean getBeanByUID( String uid, boolean fromCache )
        {
            if ( fromCache )
            {
                PortalBeanHarness harness = (PortalBeanHarness)harnessMapByUID.get( uid );
                if ( harness != null )
                {
                    return harness.get( fromCache );
                }
                else {
                    return null;
                }
            } else {
                try {
                    // Each call builds a new instance that PortalBeanDataSource has already
                    // initialized and run the custom permission sync check on.
                    return (GenericPortalBean)beanSource.load( uid, null );
                } catch ( CacheException e ) {
                    LOG.error( "[PortalBeanManager$PortalBeanHarness].[get] Failure", e );
                    return null;
                }
            }
        }

        public GenericPortalBean getBeanByID( int id )
        {
            // Keys are Integer objects, matching how harness load stores them.
            PortalBeanHarness harness = (PortalBeanHarness)harnessMapByID.get( new Integer( id ) );
            if ( harness != null )
            {
                return harness.get( true );
            } else {
                return null;
            }
        }
            
        public GenericPortalBean getBeanByStringID( String stringID )
        {
            PortalBeanHarness harness = (PortalBeanHarness)harnessMapByStringID.get( stringID );
            if ( harness != null )
            {
                return harness.get( true );
            } else {
                return null;
            }
        }

        public int getBeanCount()
        {
            return harnessMapByUID.size();
        }

        public boolean containsBean( String uid )
        {
            // True only for beans with a harness on this node. saveBean uses it to choose between
            // create and update, and removeBean to choose between delete and no-op.
            PortalBeanHarness harness = (PortalBeanHarness)harnessMapByUID.get( uid );
            return harness != null;
        }

        public void load( PortalBean bean, boolean updateUIDSystem )
        {
            // The harness constructor adds itself to the indexes and caches the bean, so the new
            // object does not need to be kept here.
            new PortalBeanHarness( bean, updateUIDSystem );
        }

        public void load( String uid )
            throws PortalBeanException
        {
            // Builds a harness from the database ID set for a bean created elsewhere. The bean is
            // not cached until its first read, and a missing row throws.
            new PortalBeanHarness( uid );
        }
        
        public void unloadAndDeRegister( PortalBean bean )
        {
        	// Unloads locally, then removes the UID registration; a registry failure is ignored.
        	unload( bean.getUID() );
        
        	try
        	{
        		uidRegistry.deregisterUID( bean );
        	} // end of try
        	catch( UIDException e ) {}
        }
            
        public void unload( String uid )
        {
            PortalBeanHarness harness = (PortalBeanHarness)harnessMapByUID.get( uid );
            if ( harness != null )
            {
                harness.unload();
            }
        }

        public void refreshState( String uid )
        {
            PortalBeanHarness harness = (PortalBeanHarness)harnessMapByUID.get( uid );
            if ( harness != null )
            {
                harness.refreshState();
            }
        }

        public void invalidateByID( int id )
        {
            PortalBeanHarness harness = (PortalBeanHarness)harnessMapByID.get( new Integer( id ) );
            if ( harness != null )
            {
                // Drops the cached bean only. The harness stays, so the next read reloads the bean
                // from the database.
                String uid = harness.getUID();
                try {
                    cache.invalidate( uid );
                } catch ( CacheException e ) {
                    // A failed invalidation is only logged at debug level.
                    LOG.debug("[PortalBeanManager] Cache could not be invalidated with key " + uid);
                } 
            }
        }

        public void save( GenericPortalBean bean ) throws PortalBeanPersistificationException
        {
            // The bean must have a loaded harness. The write, cache invalidation and event
            // publishing happen in PortalBeanHarness.save, under the bean's own ID.
            PortalBeanHarness harness = (PortalBeanHarness)harnessMapByUID.get( bean.getUID() );
            harness.save( bean, bean.getID() );
        }

        public void save( GenericPortalBean bean, int alternativeID ) throws PortalBeanPersistificationException
        {
            // alternativeID is passed through as the row ID to write; loadAllModules uses it to
            // save under the row's id column.
            PortalBeanHarness harness = (PortalBeanHarness)harnessMapByUID.get( bean.getUID() );
            harness.save( bean, alternativeID );
        }

        public void create( GenericPortalBean bean ) throws PortalBeanPersistificationException
        {
            // The row is inserted first. If that throws, no harness is built and nothing is cached
            // or broadcast.
            PortalBeanDBManager.create( bean );
            // Loading it is part of the create operation
            new PortalBeanHarness( bean, true );
        }

        public void delete( PortalBean bean, boolean primary )
        {
            PortalBeanHarness harness = (PortalBeanHarness)harnessMapByUID.get( bean.getUID() );
            if ( harness != null )
            {
                // Nothing happens when the bean has no harness here. primary decides whether the
                // database row and UID registration are removed too.
                harness.delete( primary );
            }
        }

        public UniquelyIdentifiable getObjectFromUID( String uid ) throws UIDException
        {
            // Unlike getBeanByUID, a missing bean throws UIDNotFoundException rather than
            // returning null.
            UniquelyIdentifiable bean = getBeanByUID( uid, true );
            if ( bean != null )
            {
                return bean;
            } else {
                throw new UIDNotFoundException();
            }
        }

        public Collection getSupportedUIDTypes()
        {
            return SUPPORTED_UID_TYPES;
        }

        /**
         * Light record of a bean's identifiers, while the bean itself lives only in the cache. It
         * is an inner class so it can reach the manager's indexes, cache, registry and listener
         * directly.
         */
        class PortalBeanHarness
        {
            private int id;
            private String uid;
            private String stringID;
            /**
             * Kept so the descriptor's instance count can be lowered on delete without loading the
             * bean.
             */
            private String descriptorID;
        
            PortalBeanHarness( PortalBean bean, boolean create )
            {
                try {
                    // A cache put failure is ignored; the bean is then loaded from the database on
                    // its first read.
                    cache.put( bean.getUID(), bean );
                } catch ( CacheException e ) {
                    
                }
                this.id = bean.getID();
                this.uid = bean.getUID();
                this.stringID = bean.getStringID();
                this.descriptorID = bean.getDescriptorID();
                // Indexes the harness before the UID is registered and the creation is broadcast.
                load();
                if ( create )
                {
                    try
                    {
                        uidRegistry.registerUID( bean );
                    } // end of try
                    catch( UIDException e ) {}
                    
                    listener.broadcastCreate( uid );
                }
                // Every harness built from a bean object, including those built at startup, counts
                // as one more instance of its descriptor. The caller must ensure the descriptor
                // exists.
                bean.getDescriptor().instanceAdded();
            }

            PortalBeanHarness( String uid ) throws PortalBeanException
            {
                // The ID set is read as Integer ID, string ID and descriptor ID, at positions 0, 1
                // and 2.
                Object[] set = PortalBeanDBManager.getIDSet( uid );
                if ( set != null )
                {
                    this.uid = uid;
                    this.id = ((Integer)set[0]).intValue();
                    this.stringID = (String)set[1];
                    this.descriptorID = (String)set[2];
                    load();
                    PortalBeanDescriptor des = PortalBeanDescriptor.getDescriptor( descriptorID );
                    // A missing descriptor is tolerated here, unlike in the bean-based
                    // constructor.
                    if ( des != null )
                    {
                        des.instanceAdded();
                    }
                } else {
                    // No row means the bean is gone, which the broadcast listener logs as a
                    // warning.
                    throw new PortalBeanException("Bean [" + uid + "] could not be found.");
                }
            }

            private void load()
            {   
                // A second harness with the same key replaces the earlier one in that index, and
                // unload removes entries by key.
                harnessMapByUID.put( getUID(), this );
                harnessMapByID.put( new Integer( getID() ), this );
                harnessMapByStringID.put( getStringID(), this );
            }

            public int getID()
            {
                return id;
            }

            public String getUID()
            {
                return uid;
            }

            public String getStringID()
            {   
            	// This is mutable!  Assign to a new variable BEFORE you use it, please.  Thanks.
                return stringID;
            }

            public GenericPortalBean get( boolean fromCache )
            {
                // Errors from either source are logged and give null, so callers see a failed read
                // the same way as a missing bean.
                GenericPortalBean bean = null;
                if ( fromCache )
                {
                    try {
                        bean = (GenericPortalBean)cache.get( uid );
                    } catch ( CacheException e ) {
                        LOG.error( "[PortalBeanManager$PortalBeanHarness].[get] Failure", e );
                    }
                } else {
                    try {
                        bean = (GenericPortalBean)beanSource.load( uid, null );
                    } catch ( CacheException e ) {
                        LOG.error( "[PortalBeanManager$PortalBeanHarness].[get] Failure", e );
                    }
                }
                return bean;
            }

            /**
             * Synchronized per harness, so saves of one bean on this node run one at a time. The
             * finally block runs even when the database save throws, so the cache is invalidated
             * and the change event is published either way.
             */
            public synchronized void save( GenericPortalBean bean, int alternativeID )
                throws PortalBeanPersistificationException
            {
                try {
                    PortalBeanDBManager.save( bean, alternativeID );
                } finally {
                    try
                    {
                        // Invalidation forces the next read to load the saved row instead of a
                        // stale cached copy.
                        cache.invalidate( uid );
                    } // end of try
                    catch ( CacheException e ) {}

                    // Only a changed string ID updates the index and is broadcast; other nodes
                    // only refresh string IDs when they receive the changed event.
                    if ( !stringID.equals( bean.getStringID() ) )
                    {
                        PortalBeanHarness old = (PortalBeanHarness)harnessMapByStringID.remove( getStringID() );
                        // If the old key belonged to another harness, as when two beans shared a
                        // string ID, that entry is put back. With A and B both on news1 and B in
                        // the index, renaming A removes B and then reinserts it.
                        if ( old != this )
                        {
                            harnessMapByStringID.put( old.getStringID(), old );
                        }
                        stringID = bean.getStringID();

                        harnessMapByStringID.put( getStringID(), this );
                        listener.broadcastUpdate( uid );
                    }
                    
                    fireInVMPortalbeanUpdatedEvent();
                }
            }

            private void fireInVMPortalbeanUpdatedEvent() {
                // Published only inside this VM through TopicManager, separately from the cluster
                // broadcast.
                TopicMessage portalbeanChangedEvent = new TopicMessage( PORTALBEAN_CHANGED_EVENT );
                portalbeanChangedEvent.setProperty( "subjectUID", uid );
                TopicManager.getInstance().publish( portalbeanChangedEvent );
            }

            public synchronized void delete( boolean primary )
            {
                // The descriptor's instance count drops for both primary and local deletes.
                PortalBeanDescriptor des = PortalBeanDescriptor.getDescriptor( descriptorID );
                if ( des != null )
                {
                    des.instanceRemoved();
                }
                boolean unloaded = false;
                if ( primary )
                {
                    try {
                        // Deregisters through an anonymous object that carries only the UID and
                        // the Modules type, so no bean has to be loaded.
                        uidRegistry.deregisterUID(new UniquelyIdentifiable() {
                            public String getUID()
                            {
                                return uid;
                            }
                            public String getUIDType()
                            {
                                return "Modules";
                            }
                        });
                    } catch ( UIDException ue ) {}
                    
                    // In case there was an error, don't stop the beans from being deleted afterwards
                    unload();
                    // Marks the harness as unloaded so it is not unloaded a second time at the
                    // end.
                    unloaded = true;
                    
                    // Basic deletion
                    PortalBeanDBManager.delete( uid );

                    try {
                        // The cached copy is dropped after the row is deleted, so a later read
                        // cannot return the deleted bean from the cache.
                        cache.invalidate( uid );
                    } catch ( CacheException e ) {
                        LOG.debug( "[PortalBeanManager$PortalBeanHarness].[invalidate] Failure to invalidate cache with key " + uid, e );
                    }
                    // Tells other nodes to unload their harness; they do not touch the database.
                    listener.broadcastDelete( uid );
                
                    // add a ClusteredTask to clean up remaining data for this portal bean
                    try
                    {
                        // Cleanup of preferences and the admin folder is queued as a clustered
                        // task by numeric ID. A failure to queue it is only logged.
                        addBeanRemovalTask( id );
                    } // end of try
                    catch (TaskException e)
                    {
                        LOG.error("[PortalBeanHarness].[delete] Bean ["
                                    + id
                                    + "."
                                    + uid
                                    + "] failed being added as task to delete.",
                                     e);
                    } // end of try-catch
                } // end of if ()

                // A non-primary delete only unloads locally; the row and the registration stay.
                if ( !unloaded )
                    unload();
            }

            public synchronized void unload()
            {
                // Removes the harness from all three indexes by its own keys.
                harnessMapByUID.remove( getUID() );
                harnessMapByID.remove( new Integer( getID() ) );
                harnessMapByStringID.remove( getStringID() );
            }
            
            public synchronized void refreshState()
            {
                // Re-reads the ID set. A missing row, or an empty or unchanged string ID, leaves
                // the index as it is.
                Object[] pair = PortalBeanDBManager.getIDSet( uid );
                String newStringID = null;
                if ( pair != null )
                {
                    newStringID = (String)pair[1];
                }
                if (! (StringUtils.isEmpty( newStringID ) || newStringID.equals( getStringID() )))
                {
                    // Same re-insertion rule as in save: an entry owned by another harness under
                    // the old key is put back.
                    PortalBeanHarness old = (PortalBeanHarness)harnessMapByStringID.remove( getStringID() );
                    if ( old != this )
                    {
                        harnessMapByStringID.put( old.getStringID(), old );
                    }
                    stringID = newStringID;
                    harnessMapByStringID.put( getStringID(), this );
                }
            }
        }

        /**
         * Only the first sort specification is used; with none, the list is sorted by title
         * ascending.
         */
        public PagedIterator getList( Collection sortSpecifications, Collection filters, int rowsPerPage )
        {
            if ( sortSpecifications.isEmpty() )
            {
                return getList( "sort_by_title", true, filters, rowsPerPage );
            } else {
                Iterator iter = sortSpecifications.iterator();
                SortSpecification spec = (SortSpecification)iter.next();
                return getList( spec.getFieldName(), spec.isAscendingSort(), filters, rowsPerPage );
            } 
        } 

        /**
         * Allows you to get a list of portalbeans (with filters on them that you 
         * select).  This method gives you a chance to pass in filters, sorting, and
         * the that you'd like to access.  When you call next() on the 
         * PagedIterator, you get a Collection back.  Likewise, if you call next on
         * one of the Collections in any of the pages, it will be of UniquelyIdentifiable 
         * objects.  You can make a call to
         * {@link com.ixrotia.uid.internal.UniquelyIdentifiableManager#getObjectFromUID(java.lang.String)} 
         * to get the live objects back, or call 
         * {@link com.ixrotia.uid.internal.UniquelyIdentifiableManager#isUIDType(java.lang.String)} to 
         * make sure this UID type is supported, then use the type to determine 
         * which kind of object to make this call into.
         * @param filters a Collection of filters (that must each implement 
         * {@link com.ixrotia.common.listgenerator.filter.Filter} to apply to 
         * this search.  <strong>NOTE:</strong> You must use the filters available 
         * off of {@link com.ixrotia.portalbeans.PortalBeanListGenerator} and 
         * {@link com.ixrotia.portalbeans.PortalBeanManager} or you may not get 
         * back all of the objects you expect and some that you don't expect to 
         * come back may.
         * @param sortSpecifications can contain at most one of the following:<ul>
         * <li>{@link com.ixrotia.portalbeans.PortalBeanListGenerator#SORT_BY_TITLE}</li>
         * <li>{@link com.ixrotia.portalbeans.PortalBeanListGenerator#SORT_BY_CREATION_DATE}</li>
         * <li>{@link com.ixrotia.portalbeans.PortalBeanListGenerator#SORT_BY_TYPE}</li>
         * </ul>
         * @param rowsPerPage the number of objects that you'd like each page of 
         * the Pagediterator to return.
         * @return a PagedIterator that allows you to iterate over all objects 
         * matching the filters passed in.
         */ 
        public PagedIterator getList( String fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage )
        {   
            // The caller's filters are copied, so the collection passed in is not changed. The
            // visibility and UID filters are always added, and the result is made read-only.
            List actualFilters = new ArrayList( filters );
            actualFilters.add(new VisibilityFilter());
            actualFilters.add(new ValidUIDFilter()); // handles old & screwed up conversions
            actualFilters = Collections.unmodifiableList( actualFilters );
            String columnName = null;
            // list generator column type codes: 1 for text, 3 for dates
            int columnType = 1;
            if ( "sort_by_title".equals( fieldToSortOn ) )
            {
                columnName = "title";
            } else if ( "sort_by_creation_date".equals( fieldToSortOn ) )
            {
                columnName = "created_date";
                columnType = 3;
            } else if ( "sort_by_type".equals( fieldToSortOn ) )
            {
                // sort_by_type sorts on the title column, exactly as sort_by_title does.
                columnName = "title";
            }
            if ( columnName != null )
            {   
                // Known sort keys are paged by SQLFilteredIterator over PortalBeans, keyed by the
                // another_id column that holds bean UIDs.
                Iterator iter = new SQLFilteredIterator( this, PortalBeanDBManager.getConnectionPool(), "PortalBeans", "another_id", columnName, sortAscending, columnType, actualFilters, rowsPerPage );
                return new CollectionPagedIterator( iter, rowsPerPage );
            }
            // Sort on a custom property value
            List sorts = new ArrayList();
            // Any other sort key is taken as a custom property name. PortalBeanAttributes rows are
            // joined on unique_id to another_id and limited by a filter on their name column with
            // that key, and the list is sorted on their value column.
            JoinDefinition joinDefinition = new JoinDefinition( "another_id", "PortalBeanAttributes", "unique_id", new Filter[] { new SQLFilter( "name", 2, fieldToSortOn, 1) } );
            sorts.add( new JoinedSQLSortSpecification( "value", sortAscending, 1, joinDefinition ) );
            Iterator iter = new SQLFilteredIterator( this, PortalBeanDBManager.getConnectionPool(), "PortalBeans", "another_id", sorts, actualFilters, rowsPerPage );
            return new CollectionPagedIterator( iter, rowsPerPage );
        }

        public Filter getTitleOrDescriptionFilter( String searchValue )
        {
            // Combines a title filter and a description filter on the same search value in one
            // MultiFilter. Each also has an in-memory evaluate that checks for the substring.
            return new MultiFilter( new Filter[] { new PortalBeanTitleFilter( searchValue ), new PortalBeanDescriptionFilter( searchValue ) }, 1 );
        }

        public Filter getCustomSearchFieldFilter( String name, String value )
        {
            // Filters on a custom property through a join with PortalBeanAttributes on its name
            // and value columns.
            return new PortalBeanCustomPropertyFilter( name, value );
        }

        public Filter getCreatedDateFilter( Date creationDate )
        {
            // Created after the start of that day and before the start of the next one
            GregorianCalendar nextDay = new GregorianCalendar();
            // The upper bound is one day after the value getStartOfDate returns; the lower-bound
            // filter holds the other side of the range.
            nextDay.setTime( PortalBeanCreatedDateLowerFilter.getStartOfDate( creationDate ) );
            nextDay.add( Calendar.DAY_OF_MONTH, 1 );
            return new MultiFilter( new Filter[] { new PortalBeanCreatedDateLowerFilter( creationDate ), new SQLFilter( "created_date", 4, nextDay.getTime(), 3 ) }, 2 );
        }

        // Excludes beans of the hidden categories
        private static class VisibilityFilter extends MultiFilter
        {
            public VisibilityFilter() 
            {
                // Combines one category filter per hidden category, three in all, in a single
                // MultiFilter.
                super( getMyFilters(), 2 );
            }

            private static Filter[] getMyFilters()
            {
                List filters = new ArrayList( PortalBeanManager.HIDDEN_CATEGORIES.size() );
                for ( Iterator iter = PortalBeanManager.HIDDEN_CATEGORIES.iterator() ; iter.hasNext() ; )
                {
                    filters.add( new SQLFilter( "category", 3, iter.next(), 1) );
                }
                return (Filter[])filters.toArray( new Filter[ filters.size() ] );
            }
        }

        private static class ValidUIDFilter extends AbstractUIDFilter
        {
            // accepts only UIDs of 32 characters
            protected byte acceptByUID0(String uid)
            {
                return (uid.length() == 32) ? (byte) 1 : (byte) 2;
            }
        }

    }

    /**
     * Resolves UIDs to beans lazily through the cache and skips those that resolve to null. UIDs
     * a, b and c with b unloaded yield a and c.
     */
    private static class UIDEnumeration implements Enumeration
    {   
        private Iterator source;
        private PortalBean nextBean = null;

        public UIDEnumeration( Iterator source )
        {
            this.source = source;
        }

        public boolean hasMoreElements()
        {
            // Prefetches one bean into nextBean, so repeated hasMoreElements calls do not consume
            // anything.
            getNext();
            return nextBean != null;
        }

        public Object nextElement()
        {
            getNext();
            if ( nextBean == null )
            {
                throw new NoSuchElementException();
            }
            Object retVal = nextBean;
            // Cleared so the next call fetches the following bean.
            nextBean = null;
            return retVal;
        }

        private void getNext()
        {
            while ( nextBean == null && source.hasNext() )
            {
                // Loops because a UID can resolve to null; the loop ends at the first bean found
                // or when the UIDs run out.
                nextBean = getBeanByUID( (String)source.next() );
            }
        }
    }

    /**
     * The SQL side compares created_date with the value from getStartOfDate. The in-memory
     * evaluate keeps only beans created on that same day.
     */
    private static class PortalBeanCreatedDateLowerFilter extends SQLFilter {
        private static final DateUtils du = DateUtils.getInstance();
        private final Date startOfDate;
        
        PortalBeanCreatedDateLowerFilter( Date creationDate )
        {
            super( "created_date", 5, getStartOfDate( creationDate ), 3 );
            // Stored for the in-memory check in evaluate.
            this.startOfDate = getStartOfDate( creationDate );
        }

        private static Date getStartOfDate( Date creationDate )
        {
            // Copies the date into a calendar and clears the hour, minute, second and millisecond
            // fields before converting back.
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime( creationDate );
            cal.clear( Calendar.HOUR_OF_DAY );
            cal.clear( Calendar.MINUTE );
            cal.clear( Calendar.SECOND );
            cal.clear( Calendar.MILLISECOND );
            return cal.getTime();
        }

        public boolean evaluate( Object o )
        {
            boolean accept = true;
            try {
                // diffInDays must be 0. Any other value, or an object that is not a
                // GenericPortalBean, is rejected.
                if ( du.diffInDays( startOfDate, ((GenericPortalBean)o).getCreatedDate() ) != 0 )
                {
                    accept = false;
                }
            } catch ( ClassCastException e ) {
                accept = false;
            }
            return accept;
        }   
    }

    private static class PortalBeanCustomPropertyFilter extends JoinedSQLFilter
    {   
        String propertyName;
        String propertyValue;

        PortalBeanCustomPropertyFilter( String propertyName, String propertyValue )
        {
            super( new JoinDefinition( "another_id", "PortalBeanAttributes", "unique_id", getFilter( propertyName, propertyValue ) ) );
            this.propertyName = propertyName;
            this.propertyValue = propertyValue;
        }

        private static Filter[] getFilter( String propertyName, String propertyValue )
        {
            return new Filter[] { new SQLFilter( "name", 2,  propertyName, 1), new SQLFilter( "value", 1, propertyValue, 1) };
        }

        public boolean accept( Object obj )
        {
            boolean accepted = true;

            // When the filter was applied in SQL, every object is accepted here. Otherwise the
            // bean's custom field map must contain the value inside the property, so region=North
            // matches Northwest.
            if ( ! isUsedInSQL() )
            {
                if ( obj instanceof CustomFieldAware ) {
                    Map customMap = ((CustomFieldAware)obj).getCustomFieldMap(); 
                    String value = (String)customMap.get( propertyName );
                    if ( value != null &&
                         value.indexOf( propertyValue ) != -1)
                    {
                        accepted = true;
                    } else {
                        accepted = false;
                    }
                } else {
                    // Objects that are not CustomFieldAware are rejected by the in-memory check.
                    accepted = false;
                }
            }

            return accepted;
        }
    }

    private static class PortalBeanDescriptionFilter extends SQLFilter
    {   
        String searchValue;

        PortalBeanDescriptionFilter( String searchValue ) {
            super( "description", 1, searchValue, 1 );
            this.searchValue = searchValue;
        }

        /**
         * In-memory match, where the description must contain searchValue. An object that is not a
         * GenericPortalBean fails the cast and is rejected.
         */
        protected boolean evaluate( Object o ) {
            boolean accept = false;
            try {
                if ( ((GenericPortalBean)o).getDescription().indexOf( searchValue ) != -1 )
                {
                    accept = true;
                } else {
                    accept = false;
                }
            } catch ( ClassCastException e ) {
                accept = false;
            }
            return accept;

        }
    }

    private static class PortalBeanTitleFilter extends SQLFilter
    {
        String searchValue;

        PortalBeanTitleFilter( String searchValue )
        {    
            super( "title", 1, searchValue, 1 );
            this.searchValue = searchValue;
        }

        /**
         * Checks the type with instanceof rather than catching a cast failure, and rejects
         * anything that is not a PortalBean.
         */
        protected boolean evaluate( Object o )
        {
            boolean accept = false;
            if ( o instanceof PortalBean ) {
                if ( ((PortalBean)o).getTitle().indexOf( searchValue ) != -1 )
                {
                    accept = true;
                } else {
                    accept = false;
                }
            } else {
                accept = false;
            }
            return accept;
        }   
    }

    private static class PortalBeanDataSource extends CacheDataSource
    {
        /**
         * Loads one bean for the cache, where the key is the UID matched against the another_id
         * column. Returns null when the row is missing, the connection is unavailable or the
         * content cannot be deserialized.
         */
        public Object load(Object key, Map properties) throws CacheException {
            Connection con = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            boolean isBadConnection = false;

            try 
            {
                con = PortalBeanDBManager.getDBConnection();

                if (con == null) 
                {   
                    LOG.warning( "[PortalBeanDataSource] Could not get DB Connection to load bean." );
                    return null;
                } 

                stmt = con.prepareStatement( "SELECT id, contents FROM PortalBeans where another_id = ?" );

                stmt.setString( 1, (String)key );
                rs = stmt.executeQuery();

                // Only the first matching row is used.
                if (rs.next())
                {   
                    try 
                    {   
                        GenericPortalBean loadedBean = (GenericPortalBean)deserializeBean(con, rs);
                        // The loaded bean is initialized and permission-synced here with no
                        // manager, so every cache fill repeats these steps.
                        loadedBean.init(null);
                        try {
                            if (loadedBean != null) loadedBean.runCustomPermissionSyncCheck( true, null );
                        } catch ( AuthorizationException e ) {
                            // Sync-check failures become CacheException and reach the caller,
                            // rather than ending in null.
                            throw new CacheException( "[PortalBeanManager$PortalBeanHarness].[get] Failure during update after runCustomPermissionSyncCheck.", e );
                        } catch ( PortalBeanPersistificationException e ) {
                            throw new CacheException( "[PortalBeanManager$PortalBeanHarness].[get] Failure during update after runCustomPermissionSyncCheck.", e );
                        }
                        return loadedBean;
                    } catch ( ObjectStreamException ose ) {
                        // Class and stream problems are logged as warnings and fall through to the
                        // null return.
                        LOG.warning( "[PortalBeanDataSource] Currupted content during loading bean [" + key + "] (" + ose.toString() + ")." );
                        // This is probably a disappeared class, but it could be a disappeared parent class.
                    } catch ( ClassNotFoundException cnfe ) {
                        LOG.warning( "[PortalBeanDataSource] Class not found for bean [" + key + "] (" + cnfe.toString() + ")." );
                    } catch ( NoClassDefFoundError ncdfe ) {
                        LOG.warning( "[PortalBeanDataSource] Linked class not found for bean [" + key + "] (" + ncdfe.toString() + ")." );
                    } catch ( CacheException ce ) {
                        // Rethrown here so the Throwable catch below does not swallow the
                        // sync-check failure.
                        throw ce;
                    } catch ( Throwable t )
                    {
                        LOG.error( "[PortalBeanDataSource] Unexpected error during load of [" + key + "].", t );
                    } // end of try-catch
                }

            } catch ( SQLException sqle )
            {
                // SQL failures mark the connection bad, and the read ends in null.
                isBadConnection = true;
                LOG.error( "[PortalBeanDataSource] Exception during loading bean [" + key + "].", sqle );
            } finally {
                // Close failures are ignored. The connection is returned as bad or as reusable
                // according to the flag.
                if ( rs != null ) try { rs.close(); } catch ( SQLException e ) { }
                if ( stmt != null ) try { stmt.close(); } catch ( SQLException e ) { }
                if ( con != null ) {
                    if ( isBadConnection ) {
                        PortalBeanDBManager.returnBadDBConnection( con );
                    } else {
                        PortalBeanDBManager.returnDBConnection( con );
                    } 
                } 
            }

            return null;
        }
    }



    /**
     * Clustered task that removes a bean, or cleans up the data left by a
     * removed bean's ID.
     */
    private static class BeanRemovalTask implements ClusteredTask
    {
        /**
         * A fixed serialVersionUID keeps serialized tasks readable across compatible class
         * changes.
         */
        private static final long serialVersionUID = 1L;
        private PortalBean bean;
        private int beanID;

        public BeanRemovalTask(PortalBean bean)
        {
            this.bean = bean;
        }

        public BeanRemovalTask(int beanID)
        {
            this.beanID = beanID;
        }

        /**
         * Two modes, chosen by the constructor used. With a bean, the task removes it through
         * removeBean; with only an ID, it deletes every user's preferences and the admin folder
         * for that ID.
         */
        public void run() throws Throwable
        {
            // bean is set only by the bean constructor, so ID-only tasks take the cleanup branch.
            if (bean != null)
            {
                try
                {
                    removeBean( bean );
                } // end of try
                catch (PortalBeanPersistificationException pbpe)
                {   
                    LOG.error("Cannot remove bean " + bean.getUID() + " of type " + bean.getDescriptorID() + " even though it is is obsolete.", pbpe);
                    // Rethrown so the task framework sees the failure.
                    throw pbpe;
                } 


            } // end of if ()
            else
            {
                LOG.debug("Bean [" + beanID + "] Cleanup:");

                // remove all user instances / references to this module
                PortalBeanUtils.deletePreferencesForAllUsers( beanID );

                LOG.debug("Bean [" + beanID + "] removed from all user MetaStore folders.");

                // remove users folder in Module Admin Metastore
                PortalBeanUtils.deleteBeanAdminFolder( beanID );
                LOG.debug("Bean [" + beanID + "] removed bean admin folder.");
            } // end of else
            
         } // end of run()
    } // end of BeanRemovalTask


    /**
     * Subscribes to the three bean events on the default broadcaster and applies remote changes to
     * this node's harness indexes. It also sends this node's own create, change and delete events.
     */
    private static class PortalBeanBroadcastListener implements BroadcastListener
    {
        private Broadcaster broadcaster;

        public PortalBeanBroadcastListener()
        {
            ServiceManager serviceManager = ServiceManager.getServiceManager("broadcaster");
            // Uses the default service of the broadcaster service manager; the listener is created
            // once, when init runs.
            broadcaster = (Broadcaster) serviceManager.getDefaultService();

            broadcaster.addListener( PORTALBEAN_CREATED, this );
            broadcaster.addListener( PORTALBEAN_CHANGED, this );
            broadcaster.addListener( PORTALBEAN_DELETED, this );
        }

        public void broadcastReceived( BroadcastEvent ev )
        {
            // Expects a StringEvent whose argument is the bean UID, as sent by the broadcast
            // methods below.
            StringEvent event = (StringEvent) ev;
            String eventType = event.getEventType();
            String beanUID = event.getArg();
            LOG.debug( "[PortalBeanManager] Got PortalBean event '"+eventType+"' for bean [" + beanUID + "]" );

            try
            {
                if ( PORTALBEAN_CREATED.equals( eventType ) )
                {
                    try {
                        // A created event builds a harness from the database row. A missing row is
                        // logged as a warning.
                        getPortalBeanUIDManager().load( beanUID );
                    } catch ( PortalBeanException e ) {
                        LOG.warning( "[PortalBeanManager] Portal bean failed to load during broadcast receipt [" + beanUID + "]." + "  Probably deleted already." );
                    }
                } else if ( PORTALBEAN_CHANGED.equals( eventType ) )
                {
                    // A changed event refreshes only the string-ID index.
                    getPortalBeanUIDManager().refreshState( beanUID );
                } else if ( PORTALBEAN_DELETED.equals( eventType ) )
                {
                    // A deleted event only unloads locally, because the sending node already
                    // removed the row.
                    getPortalBeanUIDManager().unload( beanUID );
                }
            }
            catch (Throwable t)
            {
                // Every failure is caught and logged, so one bad event does not escape the
                // listener.
                LOG.error("[PortalBeanManager] Exception while handling '"+eventType+"' event for bean [" + beanUID + "]",t);
            }
        }

        private void reallyTryHardToBroadcast( BroadcastEvent e )
        {
            boolean success = false;
            // Up to three attempts, back to back with no pause, keeping the last failure for the
            // log. Two failures followed by a success log nothing.
            int limit = 3;
            BroadcasterException storedException = null;

            for ( int i = 0 ; ! success && i < limit ; i ++ )
            {
                try {
                    broadcaster.send( e );
                    success = true;
                } catch ( BroadcasterException be ) {
                    storedException = be;
                }
            }

            if ( ! success )
            {
                // After three failures the event is dropped with an error, and other nodes may
                // then hold stale harness state.
                LOG.error("[PortalBeanManager].[broadcast] " + e.toString() + " broadcast failed.  Cluster may be out of sync.", storedException);
            }
        }

        public void broadcastCreate( String uid )
        {
            reallyTryHardToBroadcast( new StringEvent( PORTALBEAN_CREATED, uid ) );
        }

        public void broadcastUpdate( String uid )
        {
            reallyTryHardToBroadcast( new StringEvent( PORTALBEAN_CHANGED, uid ) );
        }

        public void broadcastDelete( String uid )
        {
            reallyTryHardToBroadcast( new StringEvent( PORTALBEAN_DELETED, uid ) );
        }
    }
}
