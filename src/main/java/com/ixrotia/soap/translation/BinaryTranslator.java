/*
 * Translates byte arrays as Base64 text. On parsing, startElement keeps the current
 * MethodAssociationHandler active and asks for the element's text; endElement restores the parent
 * handler, decodes the trimmed text and passes the bytes to that handler's invoke. On writing, the
 * bytes are encoded between the start and end tags.
 */
package com.ixrotia.soap.translation;

import com.ixrotia.common.Base64Utils;
import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.Attribute;
import com.ixrotia.soap.NamespaceRegistry;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SAXHandler;
import com.ixrotia.soap.SOAPException;

import java.io.IOException;
import java.io.Writer;

public class BinaryTranslator
	extends AbstractTranslator
{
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
		
		// The decoded bytes are later delivered through invoke, so only a MethodAssociationHandler
		// is accepted.
		if( !(assocHandler instanceof MethodAssociationHandler) )
		{
			throw new SOAPException(
				"Translator requires a MethodAssociationHandler as the AssociationHandler.");
		}
		
		// A null handler keeps the current one active, since this element has text but no
		// children.
		newAssocHandler = null;
		collectCharacters = true;
		
		defaultStartElementEnd(
			saxHandler,
			assocHandler,
			newAssocHandler,
			qname);
		return collectCharacters;
	}

	public void endElement(
				SAXHandler saxHandler,
				AssociationHandler assocHandler,
				QName qname,
				NamespaceRegistry nsToURI)
		throws SOAPException
	{
		saxHandler.setAssociationHandler( assocHandler.getParent() );
		
		// Trimming drops whitespace around the encoded text before decoding.
		String value = saxHandler.getElementContents().trim();
		byte[] data = Base64Utils.decodeGetBytes(value);
		
		((Invokable)assocHandler).invoke(data);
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
		// A null value writes no element at all.
		if (obj == null)
		{
			return;
		}
		// This overload always passes mustUnderstand as false, so the flag given to render is not
		// written.
		nsToURI = renderStartTag(writer, qname, obj, nsToURI, translatorRegistry);
		writer.write(Base64Utils.encode((byte[])obj));
		renderEndTag(writer, qname, nsToURI);
	}
}
