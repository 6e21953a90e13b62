/*
 * Builds a new Properties object listing the built-in diaglet classes. Each key has the form
 * "diaglet.<index>.<title>" and each value is a class name, which is the layout DiagletRefReader
 * filters, sorts by index and splits for titles.
 */
package com.ixrotia.diagnostics;

import java.util.Properties;

public class DefaultDiagnosticsListSource
{
  public static Properties getDefaultDiagnostics()
  {
    Properties props = new Properties();
    
    
    // The number decides run order once sorted, and the text after the last dot becomes the title.
    // Titles may hold spaces, as in "DOM and XML", but no dots. Each index must be unique, because
    // the reader's sorted set drops a second entry with an equal index.
    props.setProperty("diaglet.1.Installation","com.ixrotia.diagnostics.diaglets.InstallationDiaglet");
    props.setProperty("diaglet.2.Authentication","com.ixrotia.diagnostics.diaglets.AuthenticationDiaglet");
    props.setProperty("diaglet.3.Billing","com.ixrotia.diagnostics.diaglets.BillingDiaglet");
    props.setProperty("diaglet.4.ConnectionPool","com.ixrotia.diagnostics.diaglets.ConnectionPoolDiaglet");
    props.setProperty("diaglet.5.DOM and XML","com.ixrotia.diagnostics.diaglets.DOMXMLDiaglet");
    props.setProperty("diaglet.6.Encryption","com.ixrotia.diagnostics.diaglets.EncryptionDiaglet");
    props.setProperty("diaglet.7.HTTPS","com.ixrotia.diagnostics.diaglets.HTTPSDiaglet");
    props.setProperty("diaglet.8.JNDI","com.ixrotia.diagnostics.diaglets.JNDIDiaglet");
    props.setProperty("diaglet.9.Messaging","com.ixrotia.diagnostics.diaglets.MessageManagerDiaglet");
    props.setProperty("diaglet.10.MetaStore","com.ixrotia.diagnostics.diaglets.MetaStoreDiaglet");
    props.setProperty("diaglet.11.User Manager","com.ixrotia.diagnostics.diaglets.UserManagerDiaglet");
    props.setProperty("diaglet.12.Installed Patches","com.ixrotia.diagnostics.diaglets.PatchDiaglet");
     props.setProperty("diaglet.13.Search Engine","com.ixrotia.diagnostics.diaglets.SearchEngineDiaglet");

    
    // A new object is built on each call, so a caller may add or remove entries without affecting
    // later callers.
    return props;
    
  }
  
  
}
