/*
 * Turns delimited column settings from a Properties object into PortalColumn arrays, and uses
 * JavaBean introspection to list a class's properties that no column uses yet. toPortalColumns
 * splits each setting with toArray and pairs the entries by position, so every list must line up
 * with the de-duplicated names. Both getAvailableProperties overloads compare property names
 * ignoring case.
 */
package com.nortafen.hef.html;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class ColumnSettingUtil{

	public static PortalColumn[] toPortalColumns(Properties fieldProp, String delimiter) throws IntrospectionException, InvocationTargetException, IllegalAccessException, IllegalArgumentException{

		// Column settings read from the properties
		String[] name = null, header = null, target = null, targetID = null;
		// new array of portalColumn to be re-set
		PortalColumn[] newPortalColumns;
		int length = 0;

		// Only the keys name, displayName, target and targetModuleID are read; other keys are
		// skipped.
		Enumeration names = fieldProp.propertyNames();
		while (names.hasMoreElements()){
			String tempProp = (String)names.nextElement();

			if ( tempProp.equals("name") ){
				// Names lose their repeats while the other lists keep theirs, so each list must
				// give its entries in the order of the distinct names.
				name = removeDuplicate(toArray(fieldProp.getProperty(tempProp), delimiter));
			}
			if ( tempProp.equals("displayName") ){
				header = toArray(fieldProp.getProperty(tempProp), delimiter);
			}
			if ( tempProp.equals("target") ){
				target = toArray(fieldProp.getProperty(tempProp), delimiter);
			}
			if ( tempProp.equals("targetModuleID") ){
				targetID = toArray(fieldProp.getProperty(tempProp), delimiter);
			}
		}

		// The column count follows the number of distinct names
		if (name.length > length)
			length = name.length;

		// initialize array of portal columns
		newPortalColumns = new PortalColumn[length];
		// columns without a header get a non-breaking space
		for (int i = 0; i<length; i++){
			// Each list needs at least as many entries as there are distinct names; an empty
			// displayName entry, read as null, becomes &nbsp;.
			if (header[i] != null){
				newPortalColumns[i] = new PortalColumn(name[i], header[i], target[i], targetID[i]);
			}
			else{
				newPortalColumns[i] = new PortalColumn(name[i], "&nbsp;", target[i], targetID[i]);
			}
		}
		return newPortalColumns;
	}

	private static String[] toTokenArray(String originalString, String token){
		StringTokenizer tokenstring = new StringTokenizer(originalString, token);
		String[] tempArray = new String[tokenstring.countTokens()];
		int i = 0;
		while(tokenstring.hasMoreTokens()){
			tempArray[i++]=tokenstring.nextToken();
		}
		return tempArray;
	}
	
		
	/**
	 * Returns the pieces that follow each delimiter: text before the first delimiter is dropped,
	 * and pieces that are empty or a single space become null. For ",a,,b" with "," the result is
	 * {a, null, b}.
	 */
	public static String[] toArray(String originalString, String delimiter){
		String tempString = originalString;
		int startIndex = 0;
		String[] tempFields = new String[0];
		Vector tempVector = new Vector();
		String temp = "";

		while (tempString.indexOf(delimiter, startIndex) > -1){
			startIndex = tempString.indexOf(delimiter, startIndex) + 1;
			// If another delimiter follows, the piece ends there; otherwise it runs to the end of
			// the string.
			if (startIndex > -1 && tempString.indexOf(delimiter, startIndex) > -1){
				temp = tempString.substring(startIndex, tempString.indexOf(delimiter, startIndex));
			}
			else{
				if (startIndex > -1 && tempString.indexOf(delimiter, startIndex) < 0){
					temp = tempString.substring(startIndex, tempString.length());
				}
			}
			tempVector.addElement((temp.equals("") || temp.equals(" ")) ? null : temp);
		}
		tempFields = (String[])tempVector.toArray(tempFields);
		return tempFields;
	
	}
	
	/**
	 * Keeps the first occurrence of each entry in order, and returns null rather than an empty
	 * array for null or empty input.
	 */
	private static String[] removeDuplicate(String[] objs){
		ArrayList alist;
		String[] temp = new String[0];
		if ( (objs == null) || (objs.length <= 0)){
			//nothing to do
		}
		else{
			alist = new ArrayList();
			for (int i = 0; i<objs.length; i++){
				if (!alist.contains(objs[i]))
					alist.add(objs[i]);
			}
			temp = (String[])alist.toArray(temp);
		}
		if (temp.length > 0)
			return temp;
		else 
			return null;
	}
	
	/*
		Properties were obtained by using intropection of the java bean first 
		then found out if they are not used in the portal columns
	 */
	public static Object[] getAvailableProperties(Class theClass, PortalColumn[] portalColumns) throws IntrospectionException{
		// Stays null when theClass is null; otherwise it becomes the unused properties, which may
		// be an empty array.
		PropertyDescriptor[] tempNotSelected = null;
		if ( theClass != null ){
			tempNotSelected = new PropertyDescriptor[0];
			BeanInfo beanInfo = Introspector.getBeanInfo(theClass);
			PropertyDescriptor[] allFields = beanInfo.getPropertyDescriptors();
			int numFields = allFields.length;
			Vector vctNotSelected = new Vector(); 
						
			for (int i =0; i<numFields; i++){
				int num = 0;
				boolean found = false;
				while(!found && (num<portalColumns.length) ){
					// A PropertyDescriptor identifier matches by its property name and any other
					// identifier by its toString text, both ignoring case.
					if (portalColumns[num].getIdentifier() instanceof PropertyDescriptor){
						if ( ((PropertyDescriptor)portalColumns[num].getIdentifier()).getName().equalsIgnoreCase(allFields[i].getName())){
							found = true;						
						}
					}
					else if ( portalColumns[num].getIdentifier().toString().equalsIgnoreCase(allFields[i].getName()) ){
						if (allFields[i] !=null)
							found = true;
					}
					num++;
				}
				
				// The class property that every bean reports through getClass is never offered.
				if ( ( !found ) && (!allFields[i].getName().equals("class"))){
					vctNotSelected.addElement(allFields[i]);
				}
			}
			tempNotSelected = (PropertyDescriptor[])vctNotSelected.toArray(tempNotSelected);
		}
		return tempNotSelected;
	}

	/**
	 * Runs the same search as the overload above, but the columns are given as plain property
	 * names.
	 */
	public static Object[] getAvailableProperties(Class theClass, String[] columns) throws IntrospectionException{
		PropertyDescriptor[] tempNotSelected = null;
		if ( theClass != null ){
			BeanInfo beanInfo = Introspector.getBeanInfo(theClass);
			PropertyDescriptor[] allFields = beanInfo.getPropertyDescriptors();
			int numFields = allFields.length;
						
			tempNotSelected = new PropertyDescriptor[0]; 
			Vector vctNotSelected = new Vector();
						
			for (int i =0; i<numFields; i++){
				int num = 0;
				boolean found = false;
				while(!found && (num<columns.length) ){
					if ( columns[num].equalsIgnoreCase(allFields[i].getName()) ){
						found = true;
					}
					num++;
				}
				if ((!found) && (!allFields[i].getName().equals("class"))){
					vctNotSelected.addElement(allFields[i]);
				}
			}
			tempNotSelected = (PropertyDescriptor[])vctNotSelected.toArray(tempNotSelected);
		}
		return tempNotSelected;		
	}
}
