/*
 * Get/set contract for a name/value pair, held as NameType and ValueType, plus an id string and a
 * description list.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface InitParamType {
    ValueType getValue();

    void setValue(ValueType value);

    /**
     * Raw, untyped list with no matching setter.
     */
    List getDescription();

    NameType getName();

    void setName(NameType name);

    String getId();

    void setId(String id);
}
