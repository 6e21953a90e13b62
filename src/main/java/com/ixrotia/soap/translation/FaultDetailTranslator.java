/*
 * Handles a fault's detail element. Each child becomes a Container named after it and passed to
 * the Fault's addDetail, and on output the detail element wraps one container per stored detail.
 * It works on the Fault object itself, which FaultTranslator passes down unchanged as the target.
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
import com.ixrotia.soap.model.Container;
import com.ixrotia.soap.model.Fault;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Iterator;

public class FaultDetailTranslator extends AbstractTranslator {

	private Method paramMethod;

	public FaultDetailTranslator () {
		this.paramMethod = null;
	}

	public boolean startElement(final SAXHandler handler, AssociationHandler assocHandler, QName elementQName,
								Attribute[] attributes, NamespaceRegistry namespaceRegistry)
	throws SOAPException {

		AssociationHandler newAssocHandler = null;

		// FAULT DETAIL
		Container newContainer = new Container(elementQName);
		((Fault)assocHandler.getTarget()).addDetail(newContainer);
		// Each child of detail is decoded as a container of typed parameters by the container
		// translator, just like a body payload.
		newAssocHandler = new AssociationHandler(
							assocHandler,
							newContainer,
							assocHandler.getTranslatorRegistry()
								.getTranslator(Constants.QNAME_CONTAINER),
							assocHandler.getTranslatorRegistry()
							);

		defaultStartElementEnd
			(handler, assocHandler, newAssocHandler, elementQName);

		// False, because a detail child's content is elements, not text.
		return false;
	}

	public void render(Writer out, QName elementQName, Object target,
			NamespaceRegistry namespaceRegistry,
			TranslatorRegistry translatorRegistry, boolean descend) throws IOException, SOAPException{

		Iterator beginItr = ((Fault)target).getDetails();
		// With no details nothing is written, so a fault without detail entries produces no empty
		// detail element.
		if (beginItr.hasNext()) {
			namespaceRegistry = renderStartTag(out, elementQName, target, namespaceRegistry, translatorRegistry);
			writeln(out);
			Iterator itr = beginItr;
			while (itr.hasNext()) {
				Translator trans = translatorRegistry.getTranslator(Constants.QNAME_CONTAINER);
				Container cont = (Container)itr.next();
				// Each container is written under the qualified name it holds.
				trans.render(out, cont.getQName(), cont, namespaceRegistry, translatorRegistry, false);
			}
			renderEndTag(out, elementQName, namespaceRegistry);
		}
	}

}
