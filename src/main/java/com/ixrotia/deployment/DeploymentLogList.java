package com.ixrotia.deployment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stores a list of DeploymentLog messages.
 * 
 */

public class DeploymentLogList extends ArrayList implements Serializable {

	private static final long serialVersionUID = -78365704502213382L;
	
	// An empty LogList
    public static final DeploymentLogList emptyDeploymentLogList = new DeploymentLogList();

    
    // ----------------   Overloaded Public methods
    
    /**
     * Adds the element to the log list
     * @return if the element was added or not
     */
	public final boolean add(Object element){
		// Non-DeploymentLog elements are refused with false rather than an exception. This keeps
		// the casts in getStatusLogs and getLogsByComponentID valid.
		if (element instanceof DeploymentLog){
			return super.add(element);
		}

		return false;
	}

	/**
	 * Adds the element to the log list at the index position
	 */
	public final void add(int index, Object element){
		if (element instanceof DeploymentLog)
			super.add(index, element);
	}
	
	/**
	 * Adds all the elements of the collection to the log list
	 * @return if the elements were added or not
	 */
	public final boolean addAll(Collection c){
    	// Only another DeploymentLogList is taken. Any other collection is refused whole and false
    	// returned, even if it holds only DeploymentLogs.
    	if (c instanceof DeploymentLogList)
    		return super.addAll(c);
    	
    	return false;
	}
	
	/**
	 * Adds all the elements of the collection to the log list at the index position
	 * @return if the elements were added or not
	 */
	public final boolean addAll(int index, Collection c){
    	if (c instanceof DeploymentLogList)
    		return super.addAll(index, c); 
    	
    	return false;
	}
	
    /**
     * Indicates whether the logger is on or off
     * @return true if the logger is on
     */
    public final boolean isLoggerOn() {
        return DeploymentUtils.isDeploymentLoggerOn();
    }
    
	/**
	 * Splits this list into lists based on component type
	 * @return a new map of the messages in this List
	 */
	public Map getStatusLogs() {
		// Keys are component types in natural sort order, with logs that have no type, such as one
		// logged without an archive, first under a null key. Each value is a list of that type's
		// logs in list order.
		Map result = new TreeMap(Comparator.nullsFirst(Comparator.naturalOrder()));

		for (Iterator i = iterator(); i.hasNext();) {
			DeploymentLog log = (DeploymentLog) i.next();
			// Keeps only SUCCESS (7) and FAILURE (8) or higher; levels 1 to 4 are left out.
			if (log.getLevel() >= DeploymentLogger.SUCCESS)
				addElementToLogMap(result, log);
		}

		return result;
	}
	
	/**
	 * Adds a log to the map
	 */
    private void addElementToLogMap(Map map, DeploymentLog log) {
        List list = (List)map.get(log.getComponentType());

        if (list == null)
        {
            list = new LinkedList();
            map.put(log.getComponentType(), list);
        }

        list.add(log);
    }
    
    /**
     * Gets all the logs by ComponentID
     * @return a List of DeploymentLogs
     */
    public List getLogsByComponentID(String componentID){
    	List result = new LinkedList();
    	
		for (Iterator i = iterator(); i.hasNext();) {
			DeploymentLog log = (DeploymentLog) i.next();
			// Matching ignores case; an entry with no component ID, such as one logged without an
			// archive, matches no ID.
			if (componentID != null && componentID.equalsIgnoreCase(log.getComponentID()))
				result.add(log);
		}
		
		return result;
    }
}
