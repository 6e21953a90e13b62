/*
 * Gathers authorization records for the Permissionable objects the master exporter hands in, and
 * later writes them out as one authorization-list XML element. Each exportObject call resolves the
 * site, records the site admin group's permissions on the first successful call, then records
 * every permission each permitted principal holds on the object, in both the system context and
 * the site context. The records pile up in a shared set until getNode walks them through a
 * DOMGenerator, so every exportObject call has to come before getNode. Principals met along the
 * way are handed back to the master exporter once each.
 */
package com.ixrotia.authorization;

import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.entity.Entity;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is used by the state exporter while serializing to XML.
 * @see com.ixrotia.deployment.XMLMasterExporter
 */
public class XMLAuthorizationExporter extends XMLExporterBase {

    /**
     * Records from all calls; as a HashSet it keeps records that are equal under
     * AuthorizationData's equals only once.
     */
    private HashSet authorizationSet = new HashSet();       

    /**
     * Principals already sent to the master exporter, so each is exported only once across all
     * permissionables.
     */
    private HashSet visitedPrincipals = new HashSet();
    
    private boolean visitSiteAdminGroup = true;

    public XMLAuthorizationExporter( XMLMasterExporter exporter) {
        super(exporter);
    }

    static Class permissionableClass;
    public Collection getExportableClasses() {
        // The Class object is looked up once and cached in the static field; Permissionable is the
        // only exportable class reported.
        return Collections.singleton( permissionableClass == null ? 
                (permissionableClass = classForName("com.ixrotia.authorization.Permissionable")) : permissionableClass );
    }

    
    public void exportObject( Object o ) {
        // Objects of any other type are ignored.
        if ( o instanceof Permissionable ) {
            visitPermissionable ( (Permissionable) o );
        }
    }

    private void visitPermissionable(Permissionable pa)  {
        try {
            // The site is resolved again on every call, from the UID the master exporter holds.
            Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(
                    getMasterExporter().getSiteUID());
            // the site admin group's permissions are collected only once
            if ( visitSiteAdminGroup ) {
                visitSiteAdminGroup ( AuthorizationDictionary.SYSTEM_CONTEXT, site );
                visitSiteAdminGroup ( site, site );
                // Cleared only after both visits run; if the site lookup throws, the flag stays
                // set and the next call tries again.
                visitSiteAdminGroup = false;
            }
            // Both contexts are visited for each permissionable, so a permission granted in both
            // yields two records that differ in context.
            visitPermissions ( AuthorizationDictionary.SYSTEM_CONTEXT, pa );
            visitPermissions ( site, pa );
        } catch (UIDException e) {
            getLogger().log( DeploymentLogger.WARNING, "Permissions",
                    "authorization-list", new FormattableString("authorization-list", Locale.US),
                    new FormattableString("Unable to resolve site with uid " 
                        + getMasterExporter().getSiteUID(), Locale.US) );
        }
    }

    
 
    private void visitSiteAdminGroup ( AuthorizationContext ac, Site site ) {
        // The queries below get a principal set holding only the admin group.
        PrincipalSet res = new PrincipalSet();
        try {
            res.add ( site.getAdminGroup() );
            // For each resource listed as permitted to that set in this context, every listed
            // permission becomes one record with the admin group as its principal.
            for ( Iterator i = AuthorizationManager.getAuthorizationManager().listPermittedResources ( 
                    res, ac ).iterator(); i.hasNext(); ) {
                Permissionable pa = (Permissionable)i.next();
                PermissionList list = AuthorizationManager.getAuthorizationManager ().listPermissions ( 
                        pa, res, ac );
                for ( Iterator it = list.iterator(); it.hasNext(); ) {
                    authorizationSet.add( new AuthorizationData(pa, site.getAdminGroup(), 
                            (Permission)it.next(), ac ) );
                }
            }
        } catch (UIDException e) {
            getLogger().log( DeploymentLogger.WARNING, "Permissions",
                    "authorization-list", new FormattableString("authorization-list", Locale.US),
                    new FormattableString("Unable to resolve site with uid " 
                        + getMasterExporter().getSiteUID(), Locale.US) );
        } catch (AuthorizationException e) {
            getLogger().log( DeploymentLogger.WARNING, "Sites", site.getUID(), 
                    new FormattableString(site.getTitle(), Locale.US),
                    new FormattableString("Cannot locate site's admin groups permissions", Locale.US) );
        }
        
    }
	
	
    /**
     * Collects the permissions that every principal permitted on the given
     * Permissionable holds in the given context, exporting each principal once.
     */
    private void visitPermissions ( AuthorizationContext ac, Permissionable pa ) {
        try {
            for (Iterator i = AuthorizationManager.getAuthorizationManager 
            ().listPermittedPrincipals( pa, ac).iterator(); i.hasNext();) {
                Principal c = (Principal)i.next();
                // The principal is exported before its permissions are listed, and the visited set
                // stops later permissionables from exporting it again.
                if( !visitedPrincipals.contains(c) ) {
                    visitedPrincipals.add(c);
                    getMasterExporter().exportObject( (Entity) c );
                }
                // Failures here are logged per principal so the loop goes on with the next one;
                // the outer catch covers the principal listing.
                try {
                    // A one-member set restricts the permission query to this principal alone.
                    PrincipalSet ps = new PrincipalSet();
                    ps.add( c );
				
                    for ( Iterator it = AuthorizationManager.getAuthorizationManager ().listPermissions ( 
                            pa, ps, ac ).iterator(); it.hasNext();) {
					
                        authorizationSet.add( 
                                new AuthorizationData(pa, c, (Permission)it.next(), ac ));
                    }
                }
                catch ( AuthorizationException ae ) {
                    getLogger().log( DeploymentLogger.WARNING, ae, "Permissions", "authorization", 
                        new FormattableString("authorization-list", Locale.US),
                        new FormattableString("Problem with grantees", Locale.US) );
			
                }
            }
        }
        catch ( AuthorizationException ae ) {
            getLogger().log( DeploymentLogger.WARNING, ae, "Permissions", "authorization", 
                    new FormattableString("authorization-list", Locale.US),
                    new FormattableString("Problem with grantees", Locale.US));
        }
    }
        
    public Node getNode() {
        Element result = getMasterExporter().getDocument().createElement( "authorization-list" );
        DOMGenerator generator = new DOMGenerator(getMasterExporter().getDocument(), getLogger() );
        getLogger().log( DeploymentLogger.INFORMATION, "Permissions", "authorization-list", 
                new FormattableString("authorization-list", Locale.US),
                new FormattableString("Starting ...", Locale.US));
        // Records come from a HashSet, so their order in the output is not fixed.
        for (Iterator j = authorizationSet.iterator(); j.hasNext();) {
            generator.visitAuthorization( (AuthorizationData) j.next() );
        }
        result.appendChild( generator.getDocumentFragment() );
        return result;
    }

    public Collection getI18NObjects() {
        return Collections.EMPTY_LIST;
    }

    public ComponentArchiveCarrier getComponentArchiveCarrier() {
        // A new carrier is built on each call.
        return new GenericComponentArchiveCarrier("Permissionable");
    }

    /**
     * Used in static declarations, wraps ClassNotFoundException
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an unchecked Error carrying the original message, so callers need no
            // throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
