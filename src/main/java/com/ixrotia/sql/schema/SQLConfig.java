/*
 * Holds five source-configuration strings (server, driver, catalog, user, date) and writes them as
 * a source-config XML element. Values come from the constructor or from the same-named SAX
 * attributes, where an absent attribute reads as null.
 */
package com.ixrotia.sql.schema;

import com.ixrotia.common.StringUtils;

import org.xml.sax.Attributes;

public class SQLConfig {
    private String server;
    private String driver;
    private String catalog;
    private String user;
    private String date;

    public SQLConfig(String server, String driver, String catalog, String user, String date)
    {
	this.server = server;
	this.driver = driver;
	this.catalog = catalog;
	this.user = user;
	this.date = date;
    }

    SQLConfig(Attributes atts)
    {	
	server = atts.getValue("server");
	driver = atts.getValue("driver");
	catalog = atts.getValue("catalog");
	user = atts.getValue("user");
	date = atts.getValue("date");
    }
    
    String getXML() {
	StringBuffer xml;
	xml = new StringBuffer();
	xml.append("<source-config");
	// Null fields are left out and the rest escaped with StringUtils.encodeXMLText, so attributes
	// absent when parsed stay absent in the output.
	if (server != null)
	    xml.append(" server=\"" + StringUtils.encodeXMLText(server) + "\"");
	if (driver != null)
	    xml.append(" driver=\"" + StringUtils.encodeXMLText(driver) + "\"");
	if (catalog != null)
	    xml.append(" catalog=\"" + StringUtils.encodeXMLText(catalog) + "\"");
	if (user != null)
	    xml.append(" user=\"" + StringUtils.encodeXMLText(user) + "\"");
	if (date != null)
	    xml.append(" date=\"" + StringUtils.encodeXMLText(date) + "\"");
	xml.append("/>");
	return xml.toString();
    }
}
