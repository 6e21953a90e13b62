/*
 * Builds one process-wide BinaryLocatorStore whose exclude set holds every table listed as
 * excluded in any connection pool property group. getInstance creates it on the first call and
 * reads the properties only then.
 */
package com.ixrotia.jdbc.internal.wrapper.oracle;

import com.ixrotia.common.Props;
import com.garderen.portal.util.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AggregatedBinaryLocatorStore {
	
	private static AggregatedBinaryLocatorStore aggregatedStore = null;
	BinaryLocatorStore store = null;

	private AggregatedBinaryLocatorStore(Set excludedTableNameSet) {
		store = new BinaryLocatorStore(excludedTableNameSet);
	}

	public static synchronized AggregatedBinaryLocatorStore getInstance()
	{
		if (aggregatedStore == null) {
			Set allExcludedTableNames = getAllExcludedTableNames();
			aggregatedStore = new AggregatedBinaryLocatorStore(allExcludedTableNames);
		}
		return aggregatedStore;
	}
	public BinaryLocatorStore getBinaryLocatorStore()
	{
		return store;
	}
	
	private static Set getAllExcludedTableNames() {
		Set excludedTableSet = new HashSet();
		
		// reload the properties file
		Props.justLoadProperties("properties.txt", false);
		
		// Only the values of the enriched map are used, each cast to Properties; its keys play no
		// part.
		Properties poolProperties = Props.filter(System.getProperties(), "connectionpool");
		Map poolIDAndPropertiesMap = Props.enrichDataStructure(poolProperties);
		
		Iterator poolIterator = poolIDAndPropertiesMap.values().iterator();
		while (poolIterator.hasNext()) {
			Properties tempProperties = (Properties) poolIterator.next();
			
			// Indexes are read from 0 upward until the first empty or absent one, so a gap hides
			// later entries: with .0 and .2 set, only .0 is read.
			int excludedTableNumber = 0;
			boolean hasMore = true;
			while (hasMore)
			{
			String tableName = tempProperties.getProperty("excluded_table." + excludedTableNumber);
			if (StringUtils.isEmpty(tableName))
			{
				hasMore = false;
			}
			else
			{
				// Names are upper-cased because BinaryLocatorStore upper-cases a table name before
				// checking it against this set.
				excludedTableSet.add(tableName.toUpperCase(Locale.ENGLISH));
				excludedTableNumber++;				
			}
			}
		}
		
		return excludedTableSet;
	}

}
