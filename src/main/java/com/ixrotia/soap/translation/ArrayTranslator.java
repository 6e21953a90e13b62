/*
 * Translates SOAP arrays. On parsing, each child element of an array element reads its xsi:type,
 * claims the next slot from the parent ArrayAssociationHandler, and gets a handler that will fill
 * that slot: a text handler for simple types, a new ArrayAssociationHandler for nested arrays, or
 * a plain AssociationHandler for a newly built object. On writing, render opens the array tag,
 * picks one item translator from the component type and renders every element under the array item
 * name before closing the tag.
 */
package com.ixrotia.soap.translation;

import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.Attribute;
import com.ixrotia.soap.Constants;
import com.ixrotia.soap.MalformedDocumentException;
import com.ixrotia.soap.NamespaceRegistry;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SAXHandler;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.Translator;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;

public class ArrayTranslator
	extends AbstractTranslator
{
	static Class stringClass;
	static Class qnameClass;
	static Class byteArrayClass;
	static Class integerClass;
	static Class longClass;
	static Class booleanClass;


	public boolean startElement(
				SAXHandler saxHandler,
				AssociationHandler assocHandler,
				QName qname,
				Attribute[] attrs,
				NamespaceRegistry nsToURI)
		throws SOAPException
	{
		AssociationHandler newAssocHandler;
		
		boolean collectCharacters;
		
		// The slot counter lives on ArrayAssociationHandler, so no other handler type can take
		// array items.
		if( !(assocHandler instanceof ArrayAssociationHandler) )
		{
			throw new SOAPException(
				"ArrayTranslator requires a ArrayAssociationHandler.");
		}

		QName objectTypeQName = null;
		
		// The first xsi:type attribute names the item type.
		for( int i = 0; i < attrs.length; ++i )
		{
			if( attrs[i].getQName().equals(Constants.QNAME_XSI_TYPE) )
			{
				objectTypeQName = nsToURI.resolveFromName(attrs[i].getValue());
				break;
			}
		}
		
		if( objectTypeQName == null )
		{
			throw new MalformedDocumentException(
					"Object without specified xsi:type.");
		}

		Class clazz = assocHandler.getTranslatorRegistry().
			getRegisteredClass(objectTypeQName);

		// String, QName and byte[] items arrive as element text, so characters are collected and
		// the handler is given the array and the claimed slot index.
		if( clazz.equals( stringClass != null ? stringClass :
			(stringClass = loadClass("java.lang.String"))) ||
			clazz.equals( qnameClass != null ? qnameClass :
			(qnameClass = loadClass("com.ixrotia.soap.QName"))) ||
			clazz.equals( byteArrayClass != null ? byteArrayClass :
			(byteArrayClass = loadClass("[B"))) )
		{
			newAssocHandler = new IndexedAssociationHandler(
				assocHandler,
				assocHandler.getTarget(),
				((ArrayAssociationHandler)assocHandler).getNextIndex(),
				assocHandler.getTranslatorRegistry().
					getTranslator(objectTypeQName),
				assocHandler.getTranslatorRegistry() );
			collectCharacters = true;
		}
		else if( clazz.equals( integerClass != null ? integerClass :
			(integerClass = loadClass("java.lang.Integer"))) ||
			clazz.equals( longClass != null ? longClass :
			(longClass = loadClass("java.lang.Long"))) ||
			clazz.equals( booleanClass != null ? booleanClass :
			(booleanClass = loadClass("java.lang.Boolean"))) )
		{
			newAssocHandler = new IndexedAssociationHandler(
				assocHandler,
				assocHandler.getTarget(),
				((ArrayAssociationHandler)assocHandler).getNextIndex(),
				assocHandler.getTranslatorRegistry().
					getTranslator(objectTypeQName),
				assocHandler.getTranslatorRegistry() );
			collectCharacters = true;
		}
		else if( clazz.isArray() )
		{
			Object newObject = null;
			
			try
			{
				newObject = ArrayAssociationHandler.
					getRealObjectArray(
						attrs,
						nsToURI,
						assocHandler.getTranslatorRegistry());

				java.lang.reflect.Array.set(
					assocHandler.getTarget(),
					((ArrayAssociationHandler)assocHandler).getNextIndex(),
					newObject);
			}
			catch( SOAPException e )
			{
				// SOAPExceptions pass through unchanged; other failures, such as Array.set
				// rejecting a value of the wrong type, are wrapped.
				throw e;
			}
			catch( Exception e )
			{
				throw new SOAPException( e.toString() );
			}		
			
			newAssocHandler = new ArrayAssociationHandler(
				assocHandler,
				newObject,
				0,
				assocHandler.getTranslatorRegistry().
					getTranslator(Constants.QNAME_ARRAY),
				assocHandler.getTranslatorRegistry() );
			collectCharacters = false;
		}
		else
		{
			Object newObject = null;
			
			try
			{
				// Any other type is built with its no-argument constructor, stored in the slot,
				// and then filled by a plain AssociationHandler using the item type's translator.
				newObject = clazz.newInstance();
				java.lang.reflect.Array.set(
					assocHandler.getTarget(),
					((ArrayAssociationHandler)assocHandler).getNextIndex(),
					newObject);
			}
			catch( Exception e )
			{
				throw new SOAPException( e.toString() );
			}
			
			newAssocHandler = new AssociationHandler(
				assocHandler,
				newObject,
				assocHandler.getTranslatorRegistry().
					getTranslator(objectTypeQName),
				assocHandler.getTranslatorRegistry());
			collectCharacters = false;
		}

		defaultStartElementEnd(
			saxHandler,
			assocHandler,
			newAssocHandler,
			qname);
		return collectCharacters;
	}


	public void render(
				Writer writer,
				QName qname,
				Object obj,
				NamespaceRegistry nsToURI,
				TranslatorRegistry translatorRegistry,
				boolean mustUnderstand)
		throws IOException, SOAPException
	{
		// A null array writes no element at all.
		if (obj == null)
		{
			return;
		}
		// The returned registry is kept so item tags and the end tag resolve the prefixes declared
		// on this tag.
		nsToURI = renderStartTag(
				writer,
				qname,
				obj,
				nsToURI,
				translatorRegistry,
				mustUnderstand);
		
		writeln(writer);
		Translator translator;
		Class paramClass = obj.getClass().getComponentType();
		int arrayLength = Array.getLength(obj);
		
		// One translator serves every item, chosen from the component type: wrappers or primitives
		// map to the int, long and boolean translators, byte[] to binary, nested arrays back to
		// the array translator, and other classes to their registered translator.
		if( paramClass.equals( integerClass != null ? integerClass :
			(integerClass = loadClass("java.lang.Integer"))) || paramClass.equals(int.class) )
		{
			translator = translatorRegistry.getTranslator(Constants.QNAME_INT);
		}
		else if( paramClass.equals( longClass != null ? longClass :
			(longClass = loadClass("java.lang.Long"))) || paramClass.equals(long.class) )
		{
			translator = translatorRegistry.getTranslator(Constants.QNAME_LONG);
		}
		else if( paramClass.equals( booleanClass != null ? booleanClass :
			(booleanClass = loadClass("java.lang.Boolean"))) || paramClass.equals(boolean.class) )
		{
			translator = translatorRegistry.getTranslator(Constants.QNAME_BOOLEAN);
		}
		else if( paramClass.equals( byteArrayClass != null ? byteArrayClass :
			(byteArrayClass = loadClass("[B"))) )
		{
			translator = translatorRegistry.getTranslator(Constants.QNAME_BINARY);
		}
		else if( paramClass.isArray() )
 		{
			translator = translatorRegistry.getTranslator(Constants.QNAME_ARRAY);
 		}
		else
 		{
			translator = translatorRegistry.getTranslator(paramClass);
 		}

		for( int i = 0; i < arrayLength; ++i )
		{
			// Every item uses the array item name and never carries mustUnderstand.
			translator.render(
				writer,
				Constants.QNAME_ARRAY_ITEM,
				Array.get(obj,i),
				nsToURI,
				translatorRegistry,
				false);
		}
		renderEndTag(writer, qname, nsToURI);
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
