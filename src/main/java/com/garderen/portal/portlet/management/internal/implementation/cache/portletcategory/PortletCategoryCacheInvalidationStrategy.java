package com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory;

import com.garderen.portal.cache.CacheStrategyAdapter;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.internal.implementation.PortletCategoryInternal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps reverse indexes from portlet, page and site UIDs to the keys of the categories that
 * contain them, so one invalidation can drop them all.
 */
final class PortletCategoryCacheInvalidationStrategy extends CacheStrategyAdapter
{
	private Map portletToCategoriesMap = new HashMap(); //these maps hold pairs of <key=portlet UID, value<set of category UIDs that contain this portlet>>
	private Map pageToCategoriesMap = new HashMap(); //these maps hold pairs of <key=page UID, value<set of category UIDs that contain this page>>
	private Map siteToCategoriesMap = new HashMap(); //these maps hold pairs of <key=site UID, value<set of category UIDs that belong to this site>>

	/**
	 * Validates the key and value of an entry being put into the cache.
	 */
	public void onPut(Object key, Object value, Map properties)
	{
		// Rejects anything but a String key and a PortletCategory value, which the casts in onAdd
		// depend on.
		if (key == null)
		{
            throw new NullPointerException("InvalidationStrategy.put(key==NULL,properties){}");
        }
        if (!(key instanceof String))
        {
            throw new IllegalArgumentException("InvalidationStrategy.put(key not instanceof String){}");
        }
        if (value == null)
        {
            throw new NullPointerException("InvalidationStrategy.put(key,value==NULL,properties){}");
        }
        if (!(value instanceof PortletCategory))
        {
            throw new IllegalArgumentException("InvalidationStrategy.put(value not instanceof PortletCategory){}");
        }

		PortletCategory portletCategory = (PortletCategory)value;
		portletCategory.getSiteUID(); 
	}

	/**
	 * This method adds a category to the 2x2 maps based on pageKeys and portletKeys properties.
	 */
	public synchronized void onAdd(Object key, Object value, Map properties)
	{
		// The value must also be a PortletCategoryInternal, otherwise the casts below throw
		// ClassCastException.
		PortletCategory portletCategory = (PortletCategory)value;

		//add portlet keys and values (portletUID => set of category UIDs) 
		Set portletUIDs = portletCategory.getPortletUIDs();
		this.addHelper(portletToCategoriesMap, portletUIDs, key);

		//add page keys and values (pageUID => set of category UIDs) 
		Set pageUIDs = ((PortletCategoryInternal)portletCategory).getPageUIDs();
		this.addHelper(pageToCategoriesMap, pageUIDs, key);

		//add site keys and values (siteUID => set of category UIDs) 
		Set siteUIDs = ((PortletCategoryInternal)portletCategory).getSiteUIDs();
		// The category's own site UID is added to the set returned by getSiteUIDs, so it is
		// indexed under that site too.
		siteUIDs.add(portletCategory.getSiteUID());
		this.addHelper(siteToCategoriesMap, siteUIDs, key);
	}

	/**
	 * Helper method adds a category to the set of categories of each given UID.
	 * @param mapToConsult 2x2 map that is to be updated
	 * @param UIDs String UIDs to be INSERTED in map AS keys
	 * @param key category key to be inserted as part of the value set
	 */
	private void addHelper(Map mapToConsult, Set UIDs, Object key)
	{
		// A category with no UID set of a kind is simply not indexed for it. Adding the same key
		// twice has no effect, since the values are sets.
		if(mapToConsult == null || UIDs == null || key == null) //if one of the parameters is null, do nothing
		{
			return;
		}

		//foreach portlet/page/site UID
		Iterator iterator = UIDs.iterator();
		for(;iterator.hasNext();)
		{
			String UID = (String)iterator.next();

			//try to get it's associated set of category UIDs from the map
			Set categorySet = (Set)mapToConsult.get(UID); 

			//if no previous categories existed for this portlet/page.site
			if(categorySet == null)
			{
				//create a new set to hold category UIDs
				categorySet = new HashSet(); 
			}

			//add this category to the set of category UIDs it's already in
			categorySet.add(key);

			//update the map
			mapToConsult.put(UID, categorySet); //if an entry with this key already exists, its value is replaced
		}//for
	}

	/**
	 * The cache will call onRemoveAll to indicate that multiple entries have been removed. The
	 * removed categories are taken out of the 2x2 maps.
	 */
	public void onRemoveAll(Collection keys)
	{
		// Keys that are null or not Strings are skipped. Each removal locks through remove.
		if(keys == null)
		{
			throw new NullPointerException("TwoElementWildcardInvalidationCacheStrategy.removeAll(keys==NULL){}");
		}

		//foreach category to be deleted
		Iterator iterator = keys.iterator();
		for(;iterator.hasNext();)
		{
			Object o = iterator.next();
			if(o != null && o instanceof String)
			{
				String categoryUIDToBeRemoved = (String)o;
				this.remove(categoryUIDToBeRemoved); //helper method
			}
		}//for
	}

	/**
	 * Helper method removes a category from the 2x2 maps.
	 */
	private synchronized void remove(String key)
	{
		if(key == null)
		{
			throw new NullPointerException("InvalidationStrategy.remove(key==NULL){}");
		}
		
		// The category is taken out of all three indexes under one lock.
		removeHelper(portletToCategoriesMap, key);
		removeHelper(pageToCategoriesMap, key);
		removeHelper(siteToCategoriesMap, key);
	}

	/**
	 * Helper method removes a category from the map to iterate over
	 * @param mapToIterateOver
	 * @param key
	 */
	private void removeHelper(Map mapToIterateOver, String key)
	{
		if(mapToIterateOver == null)
		{
			throw new NullPointerException("InvalidationStrategy.removeHelper(mapToIterateOver==NULL,key){}");
		}
		if(key == null)
		{
			throw new NullPointerException("InvalidationStrategy.removeHelper(mapToIterateOver,key==NULL){}");
		}
		
		//mapToIterateOver has a set of <UID(portlet/page/site),categoryUIDsSet> where categoryUIDsSet is a set of category UIDs
		
		//for each pair, of the form the form <UID(portlet/page/site),categoryUIDsSet>
		Iterator iterator = mapToIterateOver.keySet().iterator();
		// The key is taken out of each UID's set, and a UID's entry is dropped once its set is
		// empty. Set members are unique, so iteratorInner.remove runs at most once per entry.
		for(; iterator.hasNext(); )
		{
			String mapKey = (String)iterator.next();
			if (mapKey != null)
			{
				Set categorySet = (Set)mapToIterateOver.get(mapKey);

				//for each category in the set
				Iterator iteratorInner = categorySet.iterator(); 
				for(; iteratorInner.hasNext(); )
				{
					String categoryUID = (String)iteratorInner.next();
					if(categoryUID.equals(key))
					{
						iteratorInner.remove(); //removes the category from this UID's set
					}
				}//for
				if(categorySet.isEmpty())
				{
					iterator.remove(); //removes the entry once no category is left in it
				}
			}//if
		}//for
	}

	/**
	 * Remove a category (and its markup), and its associated portlets from the CacheStore. 
	 */
	public void onInvalidate(Object key)
	{
		if(key == null)
		{
			throw new NullPointerException("TwoElementWildcardInvalidationCacheStrategy.invalidate(key==NULL){}");
		}

		// A category key removes only its own entry. A portlet, page or site key removes every
		// category indexed under that UID. Any other type removes nothing.
		if (key instanceof PortletCategoryCacheKeyBase)//was it a PortletCategoryCacheKeyBase(category) or a PortletCategoryCacheKeyBase(portlet,page,site)?
		{
			PortletCategoryCacheKeyBase portletCategoryCachekey = (PortletCategoryCacheKeyBase)key;
			String stringRepresentation = portletCategoryCachekey.getKey();
			Map mapToConsult = null;
			
			if(PortletCategoryCacheKey.TYPE.equals(portletCategoryCachekey.getType()))
			{
				//this is a category key that should be removed from the store (cache)
				this.getStore().remove(stringRepresentation);
			}
			else if(PortletCategoryCachePortletKey.TYPE.equals(portletCategoryCachekey.getType()))
			{
				//this is a portlet key, its categories should be removed from the store (cache)
				mapToConsult = portletToCategoriesMap; 
			}
			else if(PortletCategoryCachePageKey.TYPE.equals(portletCategoryCachekey.getType()))
			{
				//this is a page key, its categories should be removed from the store (cache)
				mapToConsult = pageToCategoriesMap; 
			} 
			else if(PortletCategoryCacheSiteKey.TYPE.equals(portletCategoryCachekey.getType()))
			{
				//this is a site key, its categories should be removed from the store (cache)
				mapToConsult = siteToCategoriesMap; 
				
			} 
	
			//see if an entry exists in one of the maps (depending on the type of the portletCategoryCachekey)
			if(mapToConsult != null)
			{
			
				//get list of categories associated with this portlet/page/site to be invalidated from cache
				Set resources = null;
				synchronized(this)
				{
					Set indexed = (Set)mapToConsult.get(stringRepresentation);
					if(indexed != null)
					{
						resources = new HashSet(indexed);
					}
				}
				// A UID with no indexed categories leaves the store unchanged.
				if(resources != null && !resources.isEmpty())
				{
					//get store (cache) removes all entries
					this.getStore().removeAll(resources);
				}
			}
		}
		else
		{
			// Plain Strings are rejected here, even though entries are stored under String keys.
			throw new IllegalArgumentException("TwoElementWildcardInvalidationCacheStrategy.invalidate(key!= PortletCategoryCacheKeyBase)");
		}
	}
}
