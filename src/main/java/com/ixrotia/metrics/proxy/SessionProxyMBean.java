package com.ixrotia.metrics.proxy;

import java.util.Map;

/**
 * MBean interface for the session metric.
 * <p>
 * 
 * @see SessionProxy
 */
public interface SessionProxyMBean 
{
   /**
    * Total front page views for a given Agent.
    * 
    * @return The number of front page views for this Agent.
    */
    public Integer getFrontPageViews();
    
   /**
	* Total page views for a given Agent.
	* 
	* @return The number of page views for this Agent.
	*/
    public Integer getTotalPageViews();
    
   /**
	* Total front page views by domain for a given Agent.
	* 
	* @return A Map containing front page views per domain. 
	*/	
    public Map getFrontPageViewsByDomain();
    
   /**
	* Total page views by domain for a given Agent.
	* 
	* @return A Map containing total page views per domain. 
	*/
    public Map getTotalPageViewsByDomain();
    
   /**
	* Information for the servlet container that is running vignette portal.
	* 
	* @return The servlet container that is running vignette portal, if found; null otherwise.
	*/
	public String getServletEngine();

	/**
	 * Current number of users accessing vignette portal.
	 * 
	 * @return The number of users currently accessing vignette portal.
	 */
    public Integer getConcurrentUsers();
    
   /**
	* Maximum concurrent users for vignette portal, as stored by this Agent.
	* 
	* @return The maximum concurrent users for this Agent.
	*/	
    public Integer getMaxConcurrentUsers();
    
   /**
    * Minimum concurrent users for vignette portal, as stored by this Agent.
	* 
	* @return The minimum concurrent users for this Agent.
    */
    public Integer getMinConcurrentUsers();
}
