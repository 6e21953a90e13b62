/*
 * Base for translators that both parse SOAP elements through SAX callbacks and write them back as
 * XML. On parsing, a subclass's startElement installs a new association handler through
 * defaultStartElementEnd, and endElement makes the parent handler active again. On writing, render
 * implementations call renderStartTag, which writes the opening tag with any namespace
 * declarations, xsi:type, array type and mustUnderstand attributes and returns the registry to
 * use. That registry must be passed to child renders and to renderEndTag, which pops the namespace
 * that renderStartTag pushed. Both tag methods shift an IndentingWriter's indent by one level in
 * opposite directions.
 */
package com.ixrotia.soap.translation;

import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.Attribute;
import com.ixrotia.soap.Constants;
import com.ixrotia.soap.NamespaceRegistry;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SAXHandler;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.Translator;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;

public abstract class AbstractTranslator
	implements Translator
{
	/**
	 * Platform line separator, written by writeln after each end tag.
	 */
	private static final String lineFeed =
		System.getProperty("line.separator");
	
	/**
	 * Class objects cached on first use by loadClass; a repeated load returns the same Class, so a
	 * lost race only repeats the lookup.
	 */
	static Class byteArrayClass;
	static Class integerClass;
	static Class longClass;
	static Class booleanClass;


	public abstract boolean startElement(
				SAXHandler saxHandler,
				AssociationHandler assocHandler,
				QName qname,
				Attribute[] attrs,
				NamespaceRegistry nsToURI)
		throws SOAPException;
	
	/**
	 * Makes the new handler active only when one is given, so a null keeps the current handler for
	 * leaf values; the qname is always recorded on the handler that was current when the element
	 * started.
	 */
	protected void defaultStartElementEnd(
					SAXHandler saxHandler,
					AssociationHandler currentAssocHandler,
					AssociationHandler newAssocHandler,
					QName qname)
		throws SOAPException
	{
		if( newAssocHandler != null )
		{
			saxHandler.setAssociationHandler( newAssocHandler );
		}

		currentAssocHandler.setCurrentQName( qname );
	}

	public void endElement(
				SAXHandler saxHandler,
				AssociationHandler assocHandler,
				QName qname,
				NamespaceRegistry nsToURI)
		throws SOAPException
	{
		// Makes the given handler's parent the active one.
		saxHandler.setAssociationHandler( assocHandler.getParent() );
	}
	
	
	public abstract void render(
				Writer writer,
				QName qname,
				Object obj,
				NamespaceRegistry nsToURI,
				TranslatorRegistry translatorRegistry,
				boolean mustUnderstand)
		throws SOAPException, IOException;
	
	protected NamespaceRegistry renderStartTag(
					Writer writer,
					QName qname,
					Object obj,
					NamespaceRegistry nsToURI,
					TranslatorRegistry translatorRegistry)
		throws IOException, SOAPException
	{
		// Delegates with no extra attribute namespaces and mustUnderstand false.
		return renderStartTag(
				writer,
				qname,
				obj,
				nsToURI,
				translatorRegistry,
				null);
	}
	
	protected NamespaceRegistry renderStartTag(
					Writer writer,
					QName qname,
					Object obj,
					NamespaceRegistry nsToURI,
					TranslatorRegistry translatorRegistry,
					boolean mustUnderstand)
		throws IOException, SOAPException
	{
		return renderStartTag(
				writer,
				qname,
				obj,
				nsToURI,
				translatorRegistry,
				null,
				mustUnderstand);
	}
	
	/**
	 * Delegates with mustUnderstand false.
	 */
	protected NamespaceRegistry renderStartTag(
					Writer writer,
					QName qname,
					Object obj,
					NamespaceRegistry nsToURI,
					TranslatorRegistry translatorRegistry,
					QName[] attributeQNames)
		throws IOException, SOAPException
	{
		return renderStartTag(
				writer,
				qname,
				obj,
				nsToURI,
				translatorRegistry,
				attributeQNames,
				false);
	}
	
	protected NamespaceRegistry renderStartTag(
					Writer writer,
					QName qname,
					Object obj,
					NamespaceRegistry nsToURI,
					TranslatorRegistry translatorRegistry,
					QName[] attributeQNames,
					boolean mustUnderstand)
		throws IOException, SOAPException
	{
		if (writer instanceof IndentingWriter)
		{
			((IndentingWriter)writer).writeIndent( +1 );
		}

		// Tracks whether nsToURI already refers to a registry built here, so that new prefix
		// mappings go into it rather than into the caller's object, and at most one such registry
		// is made per element.
		boolean nsRegReplaced = false;
		
		QName objectQName;
		Class objClass = obj.getClass();
		// Arrays are typed by their component class, except byte[], which is typed as a whole like
		// a scalar value; int, long and boolean components are swapped for their wrapper classes
		// so the registry finds them, e.g. an int[3] takes the QName registered for Integer.
		if( objClass.isArray() && !objClass.equals(
			byteArrayClass != null ? byteArrayClass :
				(byteArrayClass = loadClass("[B"))) )
		{
			Class newObjType = objClass.getComponentType();
			if( newObjType.isPrimitive() )
			{
				if( newObjType.equals(int.class) )
				{
					newObjType = ( integerClass != null ?
						integerClass :
						(integerClass = loadClass("java.lang.Integer")));
				}
				else if( newObjType.equals(long.class) )
				{
					newObjType = ( longClass != null ? longClass :
						(longClass = loadClass("java.lang.Long")));
				}
				else if( newObjType.equals(boolean.class) )
				{
					newObjType = ( booleanClass != null ?
						booleanClass :
						(booleanClass = loadClass("java.lang.Boolean")));
				}
			}
			objectQName = translatorRegistry.getQName(newObjType);
		}
		else
		{
			objectQName = translatorRegistry.getQName(objClass);
		}
		
		
		writer.write('<');
		// An element outside the current default namespace gets a prefixed name, declaring a fresh
		// prefix on this tag if its namespace is not yet mapped; Envelope, Body, Header and Fault
		// are always prefixed, and anything else in the current namespace is written as its bare
		// local name.
		if (!qname.getNamespace().equals(nsToURI.getCurrentURI()))
		{
			String namespaceAbbreviation = null;
			if (!nsToURI.contains(qname.getNamespace()))
			{
				if (!nsRegReplaced)
				{
					nsToURI = new NamespaceRegistry(nsToURI);
					nsRegReplaced = true;
				}
				namespaceAbbreviation = nsToURI.getFreshNamespaceAbbreviation();
				nsToURI.addMapping(namespaceAbbreviation, qname.getNamespace());
			}
			writer.write(nsToURI.convertToName(qname));
			if (namespaceAbbreviation != null)
			{
				writer.write(" xmlns:");
				writer.write(namespaceAbbreviation);
				writer.write("=\"");
				writer.write(qname.getNamespace());
				writer.write('"');
			}
		}
		else if (qname.equals(Constants.QNAME_ENVELOPE))
		{
			writer.write(nsToURI.convertToName(qname));
		}
		else if (qname.equals(Constants.QNAME_BODY))
		{
			writer.write(nsToURI.convertToName(qname));
		}
		else if (qname.equals(Constants.QNAME_HEADER))
		{
			writer.write(nsToURI.convertToName(qname));
		}
		else if (qname.equals(Constants.QNAME_FAULT))
		{
			writer.write(nsToURI.convertToName(qname));
		}
		else
		{
			writer.write(qname.getName());
		}
		
		// Must be pushed on the same registry that is returned, because renderEndTag pops it to
		// decide how to write the closing name.
		nsToURI.pushCurrentURI(qname.getNamespace());
		
		// Declares the namespace of the xsi:type value if it is unmapped, making a new registry
		// only when none has been made yet for this element.
		NamespaceRegistry reg = addNamespaceIfRequired(
				writer,
				objectQName,
				nsToURI,
				!nsRegReplaced);
		if( reg != null )
		{
			nsToURI = reg;
			nsRegReplaced = true;
		}

		// Each attribute QName's namespace is declared the same way, still inside the open tag.
		if( attributeQNames != null && attributeQNames.length > 0 )
		{
			for( int i = 0; i < attributeQNames.length; ++i )
			{
				reg = addNamespaceIfRequired(
					writer,
					attributeQNames[i],
					nsToURI,
					!nsRegReplaced);
				if( reg != null )
				{
					nsToURI = reg;
					nsRegReplaced = true;
				}
			}
		}

		// Arrays get xsi:type naming the array type plus an arrayType attribute made of the
		// component type's prefixed name and the length in brackets, so a three-element int array
		// gives Integer's name followed by [3].
		if (objClass.isArray() && !objClass.equals(
			byteArrayClass != null ? byteArrayClass :
				(byteArrayClass = loadClass("[B"))))
		{
			writer.write(' ');
			writer.write(nsToURI.convertToName(Constants.QNAME_XSI_TYPE));
			writer.write("=\"");
			writer.write(nsToURI.convertToName(Constants.QNAME_ARRAY));
			writer.write("\" ");

			writer.write(nsToURI.convertToName(Constants.QNAME_ARRAY_TYPE));
			writer.write("=\"");
			writer.write(nsToURI.convertToName(objectQName));
			writer.write('[');
			writer.write(String.valueOf(java.lang.reflect.Array.getLength(obj)));
			writer.write(']');
			writer.write('"');
		}
		else if (!qname.getNamespace().equals("http://schemas.xmlsoap.org/soap/envelope/"))
		{
			writer.write(' ');
			writer.write(nsToURI.convertToName(Constants.QNAME_XSI_TYPE));
			writer.write("=\"");
			writer.write(nsToURI.convertToName(objectQName));
			writer.write('"');
		}
		
		if( mustUnderstand )
		{
			writer.write(' ');
			writer.write(nsToURI.convertToName(Constants.QNAME_MUST_UNDERSTAND));
			writer.write("=\"1\"");
		}
		
		writer.write('>');
		
		// Either the caller's registry or the one built here.
		return nsToURI;
	}

	/**
	 * Writes an xmlns declaration onto the open tag for an unmapped namespace, so it must run
	 * before the closing '>'. It returns a registry only when wrap made a new one; with wrap false
	 * the mapping goes into the given registry and null is returned.
	 */
	private NamespaceRegistry addNamespaceIfRequired(Writer writer, QName qnameAttr,
			NamespaceRegistry nsToUri, boolean wrap) throws IOException, SOAPException
	{
		String namespaceAbbreviation = null;
		boolean nsRegReplaced = false;

		String ns = qnameAttr.getNamespace();

		if (!nsToUri.contains(ns))
		{
			if (wrap)
			{
				nsToUri = new NamespaceRegistry(nsToUri);
				nsRegReplaced = true;
			}
			namespaceAbbreviation = nsToUri.getFreshNamespaceAbbreviation();
			nsToUri.addMapping(namespaceAbbreviation, ns);
			writer.write(" xmlns:");
			writer.write(namespaceAbbreviation);
			writer.write("=\"");
			writer.write(ns);
			writer.write('"');
		}

		return nsRegReplaced ? nsToUri : null;
	}


	protected void writeln(Writer writer)
		throws IOException
	{
		writer.write(lineFeed);
	}


	protected void renderEndTag(
				Writer writer,
				QName qname,
				NamespaceRegistry nsToURI)
		throws IOException, SOAPException
	{
		if (writer instanceof IndentingWriter)
		{
			((IndentingWriter)writer).writeIndent( -1 );
		}

		writer.write("</");

		// Pops the URI pushed by renderStartTag; if the restored current URI differs, the element
		// was prefixed when opened and is prefixed again here.
		String lastNS = nsToURI.popCurrentURI();
		if (!nsToURI.getCurrentURI().equals(lastNS))
		{
			writer.write(nsToURI.convertToName(qname));
		}
		else if (qname.equals(Constants.QNAME_ENVELOPE))
		{
			writer.write(nsToURI.convertToName(qname));
		}
		else if (qname.equals(Constants.QNAME_BODY))
		{
			writer.write(nsToURI.convertToName(qname));
		}
		else if (qname.equals(Constants.QNAME_HEADER))
		{
			writer.write(nsToURI.convertToName(qname));
		}
		else if (qname.equals(Constants.QNAME_FAULT))
		{
			writer.write(nsToURI.convertToName(qname));
		}
		else
		{
			writer.write(qname.getName());
		}
		writer.write('>');
		// One line break after every end tag.
		writeln(writer);
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy
	 * class fields can be set inside expressions.
	 */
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
