package com.ixrotia.soap.translation;

import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.Translator;

import java.lang.reflect.Array;

/**
 * <code>IndexedAssociationHandler</code> is a child <code>AssociationHandler</code>
 * which knows how to set a property in an array at a given index.
 *
 */
public class IndexedAssociationHandler extends AssociationHandler implements Invokable {

    private int index;

    public IndexedAssociationHandler(AssociationHandler parent, Object target, int index, Translator translator, TranslatorRegistry translatorRegistry) {
	super(parent, target, translator, translatorRegistry);
	this.index = index;
    }

    public void invoke(Object o) throws SOAPException {
	// Array.set unwraps wrappers into primitive elements. It throws IllegalArgumentException on a
	// type mismatch and ArrayIndexOutOfBoundsException for an index outside the array.
	Array.set(getTarget(), index, o);
    }
}
