package com.ixrotia.deployment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
 * The DOMGenerator class is used to export various portions to a deployment configuration
 * file to a DOM object which can subsequently be stored to disk.
 *
 */
public class DOMGenerator
{
    protected Document document;
    protected DocumentFragment fragment;
    private DeploymentLogger logger;

    //constants to be used by all DOM generators
    private static final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z", Locale.US);

    /**
     * Gets the date format used by the DOM generators
     *
     * @return the date format
     */
    public static final SimpleDateFormat dateFormat()
    {
        // Returns the shared instance, not a copy; applyPattern or setTimeZone on it changes the
        // format for every generator.
        return formatter;
    }

    /**
     * Constructor for DOMGenerator
     *
     * @param document the src document (used for node-creation)
     * @param logger the logger for debugged messages
     */
    public DOMGenerator(final Document document, final DeploymentLogger logger)
    {
        this.document = document;
        // The fragment is created by the given document so its nodes can be inserted there; DOM
        // rejects nodes owned by another document. A null document throws NullPointerException
        // here.
        this.fragment = document.createDocumentFragment();
        this.logger = logger;
    }

    /**
     * Gets the fragment of the DOM object that will be contain 
     * elements to be added to the overall configuration file.
     *
     * @return the document fragment containing the information
     */
    public DocumentFragment getDocumentFragment()
    {
        return this.fragment;
    }

    /**
     * Gets the logger object to print various errors or debug messages
     *
     * @return the logger
     */
    protected DeploymentLogger getLogger()
    {
        return this.logger;
    }
}
