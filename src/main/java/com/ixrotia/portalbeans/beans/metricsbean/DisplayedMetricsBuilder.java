/*
 * Builds and caches per-report trees of DisplayedMetrics for the metrics portal pages, and works
 * out where a requested report sits among the stored historical reports. A request's "reportid"
 * (or the agent's current report id when absent) selects a cached tree, which is rebuilt from the
 * Reporter's MetricsReport when missing, obsolete or force-refreshed. A single shared instance
 * starts a daemon TaskScheduler that calls doTask to evict stale cache entries. The report-period
 * list is ordered newest first, and the previous/next/first/last helpers all index into that
 * order.
 */
package com.ixrotia.portalbeans.beans.metricsbean;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebsiteUtils;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.metrics.agent.MetricsDBAgent;
import com.ixrotia.metrics.agent.MetricsDataUtil;
import com.ixrotia.metrics.agent.Reporter;
import com.ixrotia.metrics.data.MetricsReport;
import com.ixrotia.metrics.data.MetricsReportElement;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.task.DirectTask;
import com.ixrotia.task.SingleTask;
import com.ixrotia.task.TaskScheduler;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeList;
import javax.servlet.http.HttpServletRequest;

/**
 * Singleton cache and scheduled cleanup task; the constructor is private so getInstance is the
 * only entry point.
 */
public class DisplayedMetricsBuilder implements DirectTask
{

    /**
     * Runs once under singletonMutex; assigning instance before starting the scheduler makes the
     * object visible as the singleton while the scheduler thread starts.
     */
    private DisplayedMetricsBuilder()
    {
        scheduler = null;
        metricsMap = Collections.synchronizedMap(new HashMap());
        instance = this;
        startScheduler();
    }

    /**
     * Double-checked locking; the volatile instance field lets the unsynchronized first check see
     * a fully published object.
     */
    public static DisplayedMetricsBuilder getInstance()
    {
        if(instance == null)
            synchronized(singletonMutex)
            {
                if(instance == null)
                    instance = new DisplayedMetricsBuilder();
            }
        return instance;
    }

    /**
     * Unwraps the servlet request from the view's page context and delegates to the request-based
     * overload.
     */
    public DisplayedMetrics getDisplayedMetrics(PortalBeanView portalbeanview)
    {
        PortalPageContext portalpagecontext = portalbeanview.getPortalPageContext();
        HttpServletRequest httpservletrequest = portalpagecontext.getRequest();
        return getDisplayedMetrics(httpservletrequest);
    }

    /**
     * Refreshing is forced only by refresh=Y. Report id 12 with current id 15 returns the cached
     * tree even with refresh=Y, unless it is null or obsolete. Returns null when no cluster
     * element exists in the report.
     */
    public DisplayedMetrics getDisplayedMetrics(HttpServletRequest httpservletrequest)
    {
        String refresh = WebsiteUtils.getReferrerData(httpservletrequest, "refresh");
        boolean refreshing = false;
        if("Y".equals(refresh))
            refreshing = true;
        String reportKey = WebsiteUtils.getReferrerData(httpservletrequest, "reportid");
        if(StringUtils.isEmptyIgnoreWhitespace(reportKey))
            reportKey = String.valueOf(MetricsAgent.getInstance().getReportId());
        if(StringUtils.isEmptyIgnoreWhitespace(reportKey))
            return null;
        int reportId = StringUtils.getInt(reportKey, MetricsAgent.getInstance().getReportId());
        // only the current report can be forced to refresh
        if(reportId != MetricsAgent.getInstance().getReportId())
            refreshing = false;
        // The cache key is the raw reportid string as given, not the parsed int.
        DisplayedMetrics displayedmetrics = (DisplayedMetrics)metricsMap.get(reportKey);
        if(refreshing || displayedmetrics == null || displayedmetrics.isObsolete())
        {
            displayedmetrics = toDisplayedMetrics(reportId, Reporter.getMetricsReport(reportId));
            metricsMap.put(reportKey, displayedmetrics);
        }
        // Concurrent users are set on every call, cached or new, so that figure is updated on each
        // request.
        if(displayedmetrics != null)
            displayedmetrics.setConcurrentUsers();
        return displayedmetrics;
    }

    /**
     * Only the first element in the cluster namespace is converted; returns null when the report
     * is null or has no such element.
     */
    private DisplayedMetrics toDisplayedMetrics(int reportId, MetricsReport metricsreport)
    {
        if(metricsreport == null)
            return null;
        Iterator iterator = metricsreport.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            MetricsReportElement metricsreportelement = (MetricsReportElement)iterator.next();
            if(!"com.ixrotia.metrics.cluster".equals(metricsreportelement.getNameSpace()))
                continue;
            return toDisplayedMetrics(reportId, metricsreportelement);
        } while(true);
        return null;
    }

    /**
     * Converts an element and, recursively, all its descendants; child namespaces come from
     * MetricsDataUtil, not from the element, so each listed namespace gets a child list even if it
     * is empty.
     */
    private DisplayedMetrics toDisplayedMetrics(int reportId, MetricsReportElement metricsreportelement)
    {
        MetricsDataUtil metricsdatautil = MetricsDataUtil.getInstance();
        String namespace = metricsreportelement.getNameSpace();
        DisplayedMetrics displayedmetrics = new DisplayedMetrics(reportId, namespace, metricsreportelement.getAttributes());
        List childNamespaces = metricsdatautil.getChildNameSpaces(namespace);
        for(Iterator iterator = childNamespaces.iterator(); iterator.hasNext();)
        {
            String childNamespace = (String)iterator.next();
            ArrayList children = new ArrayList();
            List childElements = metricsreportelement.getChildren(childNamespace);
            DisplayedMetrics child;
            for(Iterator childIterator = childElements.iterator(); childIterator.hasNext(); children.add(child))
            {
                MetricsReportElement childElement = (MetricsReportElement)childIterator.next();
                child = toDisplayedMetrics(reportId, childElement);
            }

            displayedmetrics.setChild(childNamespace, children);
        }

        // Called only after every child list is attached.
        displayedmetrics.postCreate();
        return displayedmetrics;
    }

    /**
     * Synchronized with the null check so at most one scheduler is created per instance; the
     * daemon flag keeps the thread from blocking JVM shutdown.
     */
    protected synchronized void startScheduler()
    {
        LOG.debug("startScheduler");
        if(scheduler != null)
            return;
        SingleTask singletask = new SingleTask(this);
        singletask.setFriendlyName("DisplayedMetrics Builder Scheduler");
        singletask.getSchedule().setInterval(30, 3);
        scheduler = new TaskScheduler(singletask);
        scheduler.setDaemon(true);
        scheduler.start();
    }

    /**
     * Scheduled cleanup: keeps only entries that are non-null, not obsolete and belong to the
     * current report id, so historical reports are rebuilt on their next request. Always returns
     * true.
     */
    public boolean doTask()
    {
        Set keys;
        synchronized(metricsMap)
        {
            // Keys are copied while holding the map's lock because iterating a synchronized map's
            // key set needs manual synchronization; removals then run on the copy without a
            // ConcurrentModificationException.
            keys = new HashSet(metricsMap.keySet());
        }
        int currentId = MetricsAgent.getInstance().getReportId();
        for(Iterator iterator = keys.iterator(); iterator.hasNext();)
        {
            Object key = iterator.next();
            DisplayedMetrics displayedmetrics = (DisplayedMetrics)metricsMap.get(key);
            if(displayedmetrics == null || displayedmetrics.isObsolete() || displayedmetrics.getReportId() != currentId)
                metricsMap.remove(key);
        }

        // Clears periodList, which getReportPeriods returns when it is non-null.
        periodList = null;
        return true;
    }

    /**
     * Reverses the key order of the map from MetricsDBAgent: keys 10, 20, 30 give periods 30, 20,
     * 10.
     */
    public List getReportPeriods()
    {
        if(periodList != null)
            return periodList;
        Map map = MetricsDBAgent.getHistoricalReportIdsAndIntervals();
        List ids = new ArrayList(map.keySet());
        int size = ids.size();
        List periods = new ArrayList(size);
        // newest report first
        for(int j = 0; j < size; j++)
        {
            Integer id = (Integer)ids.get((size - j) - 1);
            Integer interval = (Integer)map.get(id);
            periods.add(new ReportPeriod(id.intValue(), interval.intValue()));
        }

        return periods;
    }

    /**
     * With periods 30, 20, 10, report 20 gives 10, the next older entry; the oldest entry or an id
     * not in the list returns the id itself.
     */
    public int getPreviousReportId(HttpServletRequest httpservletrequest)
    {
        String reportKey = WebsiteUtils.getReferrerData(httpservletrequest, "reportid");
        if(StringUtils.isEmptyIgnoreWhitespace(reportKey))
            reportKey = String.valueOf(MetricsAgent.getInstance().getReportId());
        int reportId = StringUtils.getInt(reportKey, MetricsAgent.getInstance().getReportId());
        List list = getReportPeriods();
        if(list == null)
            return reportId;
        for(int j = 0; j < list.size(); j++)
        {
            ReportPeriod reportperiod = (ReportPeriod)list.get(j);
            if(reportperiod.getReportId() != reportId)
                continue;
            if(j < list.size() - 1)
            {
                ReportPeriod nextPeriod = (ReportPeriod)list.get(j + 1);
                return nextPeriod.getReportId();
            }
            return reportId;
        }

        return reportId;
    }

    /**
     * Mirror of getPreviousReportId: with periods 30, 20, 10, report 20 gives 30; the newest entry
     * or an unknown id returns the id itself.
     */
    public int getNextReportId(HttpServletRequest httpservletrequest)
    {
        String reportKey = WebsiteUtils.getReferrerData(httpservletrequest, "reportid");
        if(StringUtils.isEmptyIgnoreWhitespace(reportKey))
            reportKey = String.valueOf(MetricsAgent.getInstance().getReportId());
        int reportId = StringUtils.getInt(reportKey, MetricsAgent.getInstance().getReportId());
        List list = getReportPeriods();
        if(list == null)
            return reportId;
        for(int j = 0; j < list.size(); j++)
        {
            ReportPeriod reportperiod = (ReportPeriod)list.get(j);
            if(reportperiod.getReportId() != reportId)
                continue;
            if(j > 0)
            {
                ReportPeriod prevPeriod = (ReportPeriod)list.get(j - 1);
                return prevPeriod.getReportId();
            }
            return reportId;
        }

        return reportId;
    }

    /**
     * True when the requested id matches the last, oldest period, or when there are no periods.
     */
    public boolean isFirstReport(HttpServletRequest httpservletrequest)
    {
        String reportKey = WebsiteUtils.getReferrerData(httpservletrequest, "reportid");
        if(StringUtils.isEmptyIgnoreWhitespace(reportKey))
            reportKey = String.valueOf(MetricsAgent.getInstance().getReportId());
        int reportId = StringUtils.getInt(reportKey, MetricsAgent.getInstance().getReportId());
        List list = getReportPeriods();
        if(list == null)
            return true;
        int size = list.size();
        if(size == 0)
            return true;
        ReportPeriod reportperiod = (ReportPeriod)list.get(size - 1);
        if(reportperiod == null)
            return true;
        if(reportId == reportperiod.getReportId())
            return true;
        return false;
    }

    /**
     * True when the requested id matches the first, newest period, or when there are no periods.
     */
    public boolean isLastReport(HttpServletRequest httpservletrequest)
    {
        String reportKey = WebsiteUtils.getReferrerData(httpservletrequest, "reportid");
        if(StringUtils.isEmptyIgnoreWhitespace(reportKey))
            reportKey = String.valueOf(MetricsAgent.getInstance().getReportId());
        int reportId = StringUtils.getInt(reportKey, MetricsAgent.getInstance().getReportId());
        List list = getReportPeriods();
        if(list == null || list.size() == 0)
            return true;
        ReportPeriod reportperiod = (ReportPeriod)list.get(0);
        if(reportperiod == null)
            return true;
        if(reportId == reportperiod.getReportId())
            return true;
        return false;
    }

    private static final LogWrapper LOG;
    private static volatile DisplayedMetricsBuilder instance;
    private static Object singletonMutex = new Object();
    private TaskScheduler scheduler;
    /**
     * Report-id string to DisplayedMetrics; wrapped by Collections.synchronizedMap, and doTask
     * also locks on it.
     */
    private Map metricsMap;
    private static final String REPORTID = "reportid";
    private static final String NAMESPACE = "namespace";
    private static final String SORTCOLUMN_PARAM = "sortby";
    private static final String SORTORDER_PARAM = "ascending";
    private static final String REFRESH_PARAM = "refresh";
    private static final String CLUSTER = "com.ixrotia.metrics.cluster";
    private static final int REFRESH_INTERVAL = 30;
    private List periodList;

    static 
    {
        LOG = new LogWrapper(DisplayedMetricsBuilder.class, "com.ixrotia.portalbeans.beans.metricsbean");
    }
}
