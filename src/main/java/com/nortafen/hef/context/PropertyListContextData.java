package com.nortafen.hef.context;

import com.nortafen.sharedSession.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Context data backed by a map of Property instances keyed on the lower cased item names.
 */
public class PropertyListContextData
	implements ContextDataI, Serializable
{
	/**
	 * ctor
	 */
	public PropertyListContextData()
	{
	}
	
	/**
	 * ctor
	 */
	public PropertyListContextData(List /*Property*/ propertyList)
	{
		// key on the lower cased attribute and put the property in the map on that key
		for(Iterator iter= propertyList.iterator(); iter.hasNext(); )
		{
			Property property = (Property)iter.next();
			mItems.put(property.getAttribute().toLowerCase(), property);					
		};
	}
	
	/**
	 * Get the names of the items contained in the context data
	 *
	 * @return String[], the names of the contained items
	 */
	public String[] getItemNames()
	{
		String[] names = new String[mItems.keySet().size()];
		// map values not keys - the keys being lower cased.
		Iterator iter = mItems.values().iterator();
		for(int i=0; iter.hasNext(); )
		{
			names[i++] = ((Property)iter.next()).getAttribute();
		}
		return names;
	}
	
	/**
	 * Get the value associated with the specified item 
	 *
	 * @param itemName, the name of the itemName whose value is requested
	 *
	 * @return String, the value associated with the item name
	 */
	public String getItemValue(String itemName)
	{
		String value = null;
		if(itemName != null) {
		  Property property = (Property)mItems.get(itemName.toLowerCase());
		  if(property != null) {
			value = property.getValue();
		  }
        }
		return value;
	}
		
	/**
	 * Get the items context data whose names begin with the specified pattern.
	 *
	 * @param namePattern, a pattern which an item name must match to be included 
	 *
	 * @return ContextDataI, the subset of context items matching the specified name patter.
	 */
	public ContextDataI getItems(String namePattern)
	{
		ContextData items = new ContextData();
		String namePatternLC = namePattern.toLowerCase();
	  	
		for(Iterator names = mItems.keySet().iterator(); names.hasNext(); )
		{
			String itemName = (String)names.next(); // the map has keys which are lower cased.
			if(itemName.startsWith(namePatternLC)) {
				Property property = (Property)mItems.get(itemName);
				items.setItem(property.getAttribute(), property.getValue());
			}
		}
		return items;
	}	 
	
	/**
	 * Set the item to be the specified value.
	 *
	 * @param itemName, the name of the item to be set
	 * @param itemValue, the item value whichto set
	 */
	public void setItem(String itemName, String itemValue)
	{
		mItems.put(itemName.toLowerCase(), new Property(itemName, itemValue));
	}

	/**
	 * set the items indicated by the itemNames[i] with the respective itemValues[i].
	 *
	 * @param itemNames, the names of the items to be set
	 * @param itemValues, the values of the items to be set;  itemValues[i] matches itemNames[i]
	 */
	public void setItems(String[] itemNames, String[] itemValues)
	{
		for(int i=0; i<itemNames.length; i++) 
			setItem(itemNames[i], itemValues[i]);
	}
	/**
	 * set the items in contextData
	 *
	 * @param contextData, items to be set
	 * 
	 */
	public void setItems(ContextDataI contextData)
	{
		String[] names = contextData.getItemNames();
		for(int i=0; i<names.length; i++)                           
			setItem(names[i], contextData.getItemValue(names[i]));
	}
	
	/**
	 * delete the item from the context.
	 *
	 * @param itemName, the name of the item ot delete
	 */
	public void deleteItem(String itemName)
	{
		mItems.remove(itemName.toLowerCase());
	}

	/**
	 * delete all items in the items arary from the context.
	 *
	 * @param itemNames, the names of the items to delete
	 */
	public void deleteItems(String[] itemNames)
	{
		for(int i=0; i<itemNames.length; i++)
			mItems.remove(itemNames[i].toLowerCase());
	}
	
	/**
	 * Get the subject component of the itemName.  This is the part that comes before
	 * the first "." in the name.
	 *
	 * @param itemName, the name of the item whose subject is desired.
	 * @return String, the subject - that part of the item name preceding the first "." 
	 */
	public static String getSubject(String itemName)
	{
		return itemName.substring(0, itemName.indexOf("."));
	}
	
	/**
	 * Get all subject components from itemNames of the context data.
	 *
	 * @param contextData, the set of context data from which to extract components
	 * @return Collection, all subject components from itemNames.
	 */
	public static Collection getSubjects(ContextDataI contextData)
	{
		HashSet subjects = new HashSet();
		String[] names = contextData.getItemNames();
		for(int i=0; i<names.length; i++)
			subjects.add(getSubject(names[i]));
		return subjects;
	}
	
	/**
	 * Get the suffix component of the itemName.  This is the part that comes after
	 * the last "." in the name.
	 *
	 * @param itemName, the name of the item whose suffix is desired.
	 * @return String, the suffix - that part of the item name following the last "." 
	 */
	public static String getSuffix(String itemName)
	{
		return itemName.substring(itemName.lastIndexOf(".")+1);
	}
	
	/**
	 * Get all suffix components from itemNames of the context data.
	 *
	 * @param contextData, the set of context data from which to extract components
	 * @return Collection, all suffixes of the context data items.
	 */
	public static Collection getSuffixes(ContextDataI contextData)
	{
		HashSet suffixes = new HashSet();
		String[] names = contextData.getItemNames();
		for(int i=0; i<names.length; i++)
			suffixes.add(getSuffix(names[i]));
		return suffixes;
	}
		

	/**
	 * Create string representation of the context object.
	 * 
	 * @return String, string representation of the context data.
	 */
	public String toString()
	{
		return toString(this);
	}	
	
	/**
	 * Create string representation of the specified context object.
	 * 
	 * @return String, string representation of the context data.
	 */
	public static String toString(ContextDataI context)
	{
		if ( context == null )
		{
			return "";
		}
		StringBuffer buff = new StringBuffer(1000);
		buff.append("{");
		String[] names = context.getItemNames();
		for (int i=0; i<names.length; i++)
		{
			buff.append(names[i] + " = " + context.getItemValue(names[i]));
			if ( i < names.length-1)
			{
				buff.append(", ");
			}
		}
		buff.append("}");
		return buff.toString();
	}
	
	/**
	 * Returns this PropertyListContextData as a List of Property instances.
	 */
	public List toPropertyList()
	{
		List list = new ArrayList(mItems.size());
		Iterator iter = mItems.values().iterator();
		while ( iter.hasNext() )
		{
			list.add(iter.next());
		}
		return list;
	}
		
	// the key for the hashmap is the lower cased item name, the value is the Property.
	public HashMap /*Property <String,Property> */ mItems = new HashMap();
	class ContextItem 
		implements Serializable
	{
		public ContextItem(String name, String value)
		{
			this.name = name ;
			this.value = value;
		}
		public String name;
		public String value;	
	}
	private static final long serialVersionUID = 9L;
}
