/*
 * Reports a cluster-wide count of unique users: record() passes a user's UID to the metrics
 * database, and getUsers() reads the unique total back from it. That total becomes a single
 * overwritten integer element, and a matching one-attribute signature, under the cluster
 * namespace.
 */
package com.ixrotia.metrics.agent.mbeans.monitor;

import com.ixrotia.entity.Entity;
import com.ixrotia.metrics.MetricsLogSignature;
import com.ixrotia.metrics.UserMonitor;
import com.ixrotia.metrics.agent.MetricsDBAgent;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.metrics.data.OverwrittenIntMetricsLogElement;

import java.util.ArrayList;
import java.util.List;

public class User implements UserMBean, UserMonitor {

	private static final String NAMESPACE = "com.ixrotia.metrics.cluster";
	
	private static final String ATTRIBUTE = "UniqueUsers";

	public void record(Entity user) {
		MetricsDBAgent.persistAuxiliaryUserInfo(user.getUID());
	}

	public List getUsageMetricsLogElements() {
		List elements = new ArrayList();
		MetricsLogElement element = createMetricsLogElement(getUsers().intValue());
		elements.add(element);
		return elements; 
	}
	
	public List getAllMetricsLogElements() {
		return getUsageMetricsLogElements();
	}
	
	public List getMetricsLogSignatures() {
		List signatures = new ArrayList();
		signatures.add(createMetricsLogSignature());
		return signatures;
	}
	
	public Integer getUsers() {
		return new Integer(MetricsDBAgent.getUniqueUsers());
	}

	//
	// Helper Methods
	// 

	private MetricsLogElement createMetricsLogElement(int numberValue) {
		// No key attributes are given, so a single cluster-wide value is kept.
		return new OverwrittenIntMetricsLogElement(NAMESPACE, null, ATTRIBUTE, numberValue);
	}
	
	private MetricsLogSignature createMetricsLogSignature() {
		MetricsLogSignature signature = new MetricsLogSignature(NAMESPACE);
		String[] attribs = {ATTRIBUTE};
		signature.addAttributes(attribs);
		return signature;
	}
}
