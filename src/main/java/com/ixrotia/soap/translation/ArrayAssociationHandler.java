/*
 * Tracks an array being filled during parsing and hands out its slots in order, one per child
 * element. The static getRealObjectArray reads an element's arrayType attribute and builds an
 * empty array of the right type and length for that element's items to fill.
 */
package com.ixrotia.soap.translation;

import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.Attribute;
import com.ixrotia.soap.Constants;
import com.ixrotia.soap.MalformedDocumentException;
import com.ixrotia.soap.NamespaceRegistry;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.Translator;

public class ArrayAssociationHandler
	extends AssociationHandler
{
	/**
	 * Next slot to hand out.
	 */
	private int index;

	static Class integerClass;
	static Class longClass;
	static Class booleanClass;

	public ArrayAssociationHandler(
				AssociationHandler parent,
				Object target,
				int index,
				Translator translator,
				TranslatorRegistry translatorRegistry)
	{
		super(
			parent,
			target,
			translator,
			translatorRegistry);
		this.index = index;
	}
	
	/**
	 * Returns the current index and then advances it, so a handler started at 0 gives 0, 1, 2 to
	 * three successive items.
	 */
	public int getNextIndex()
	{
		return index++;
	}
	
	public static Object getRealObjectArray(
					Attribute[] attrs,
					NamespaceRegistry nsToURI,
					TranslatorRegistry translatorRegistry)
		throws SOAPException
	{
		String objTypeInfo = null;
		// Only the first arrayType attribute is used.
		for( int i = 0; i < attrs.length; ++i )
		{
			if( attrs[i].getQName().equals(Constants.QNAME_ARRAY_TYPE) )
			{
				objTypeInfo = attrs[i].getValue();
				break;
			}
		}
		
		if( objTypeInfo == null )
		{
			throw new MalformedDocumentException(
					"Aray type and size information unavailable.");
		}
		
		int arrayLength;
		try
		{
			// Only the last bracket pair is read, so "p:T[4]" gives length 4, while "p:T[2,3]"
			// fails to parse and is reported as not an integer.
			int openBracket = objTypeInfo.lastIndexOf( '[' );
			int closeBracket = objTypeInfo.lastIndexOf( ']' );
		
			if( openBracket == -1 || closeBracket == -1 ||
				openBracket > closeBracket )
			{
				throw new MalformedDocumentException(
					"Array dimentions information is unreadable.");
			}
			
			arrayLength = Integer.parseInt( objTypeInfo.substring(
					openBracket + 1, closeBracket ) ); 
			
			// Zero is allowed and gives an empty array.
			if( arrayLength < 0 )
			{
				throw new MalformedDocumentException(
					"Array size information is negative.");
			}
		}
		catch( NumberFormatException e )
		{
			throw new MalformedDocumentException(
					"Array size information is not an integer.");
		}
		
		
		// The text before the last '[' is the item type name, e.g. "p:T" from "p:T[4]".
		QName qname = nsToURI.resolveFromName(objTypeInfo.substring(0,
			objTypeInfo.lastIndexOf( '[' )));
		Class clazz = translatorRegistry.getRegisteredClass(qname);
		
		if (clazz == null)
		{
			throw new SOAPException(
				"A class for QName \"" + qname + "\" is not registered");
		}
		
		// Integer, Long and Boolean, or their primitive forms, produce primitive arrays, matching
		// how AbstractTranslator maps primitive components to wrappers when writing.
		if( clazz.equals( integerClass != null ? integerClass :
			(integerClass = loadClass("java.lang.Integer"))) || clazz.equals(int.class) )
		{
			return java.lang.reflect.Array.newInstance(
				int.class, arrayLength );
		}
		else if( clazz.equals( longClass != null ? longClass :
			(longClass = loadClass("java.lang.Long"))) || clazz.equals(long.class) )
		{
			return java.lang.reflect.Array.newInstance(
				long.class, arrayLength );
		}
		else if( clazz.equals( booleanClass != null ? booleanClass :
			(booleanClass = loadClass("java.lang.Boolean"))) || clazz.equals(boolean.class) )
		{
			return java.lang.reflect.Array.newInstance(
				boolean.class, arrayLength );
			}
		else
		{
	 		// Any other registered class gives an array of that class.
	 		return java.lang.reflect.Array.newInstance(
				clazz, arrayLength );
		}
	}

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}

		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
