package com.garderen.portal.portlet.management.external.extension.wsrp;

import com.garderen.portal.portlet.management.external.PortletException;

import javax.xml.namespace.QName;

/**
 * Exception thrown when the data type of a registration property is not known.
 *
 */
public class UnknownDataTypeException extends PortletException
{
    /**
     * Qualified XML name of the type that could not be mapped. It may be null, since the
     * constructor does not check it.
     */
    private final QName unknownType;


    /**
     * Constructs a UnknownDataTypeException with the given detailed message.
     *
     * @param msg          details about the exception
     * @param unknownType  the unknown data type
     */
    public UnknownDataTypeException(String msg, QName unknownType)
    {
        // No cause is attached; only the message and the type name are kept.
        super(msg);

        this.unknownType = unknownType;
    }


    public QName getUknownDataType()
    {
        return unknownType;
    }

}
