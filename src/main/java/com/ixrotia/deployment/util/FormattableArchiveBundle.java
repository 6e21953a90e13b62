package com.ixrotia.deployment.util;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.i18n.ReadOnlyResourceBundle;
import com.ixrotia.i18n.format.FormattableBundle;
import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.log.LogWrapper;

/** FormattableArchiveBundle resolves its string from a resource bundle contained in a
 * component archive, based on the locale and site given by the formatting context.
 *
 */
public class FormattableArchiveBundle extends FormattableBundle
{
    
    private static final LogWrapper LOG =
        new LogWrapper( FormattableArchiveBundle.class,
                        "com.ixrotia.deployment.util");
    /**
     * Fixed so that serialized instances stay compatible across recompiles.
     */
    private static final long serialVersionUID = 1L;
  
    /** The ID of the archive containing the bundle. */
    private String archiveID;

    protected FormattableArchiveBundle()
    {
        
    }
    
    /**
     * Constructs a FormattableArchiveBundle. 
     * @param archiveID The archive from which items are fetched.
     * @param bundleUID The UID of the bundle.
     * @param key The key to look for in the resource bundle.
     */
    public FormattableArchiveBundle(String archiveID, String bundleUID, String key )
    {
        this(archiveID, bundleUID, key, null);
    }

    /**
     * Constructs a FormattableArchiveBundle. 
     * @param archiveID The archive from which items are fetched.
     * @param bundleUID The UID of the bundle.
     * @param key The key to look for in the resource bundle.
     * @param params The parameters to use to format the string that is returned, if any.
     */
    public FormattableArchiveBundle(String archiveID, String bundleUID, String key, Object[] params)
    {
        super(bundleUID, key, params);
        this.archiveID = archiveID;
    }
    
    protected ReadOnlyResourceBundle getBundle(final FormattingContext formattingContext)
    {
        // Check context to see if we've cached it
        ReadOnlyResourceBundle bundle = 
            (ReadOnlyResourceBundle)formattingContext.getResource(archiveID, getBundleUID());
        // The cache lives in the formatting context and is keyed by archive ID and bundle UID
        // only. The bundle built for the first lookup's locale and site therefore serves every
        // later lookup in that context.
        if (bundle == null) {
            try
            {
                ComponentDeploymentManager manager  = ComponentDeploymentManager.getInstance();
                AbstractComponentArchive archive = manager.getComponentArchive(archiveID);
                bundle = new ArchiveResourceBundle(archive, getBundleUID(),
                                                    formattingContext.getLocale(),
                                                    formattingContext.getSiteID());
            } 
            catch (DeploymentException de)
            {
                // A failed archive load is only logged; bundle stays null.
                LOG.error("Exception during attempted archive loading.", de);
            }
            
            // Cache value, even if the bundle is null to eliminate 
            // repeatedly searching for a non-existent resource.
            formattingContext.setResource(archiveID, getBundleUID(), bundle);
        }
        
        // May be null when the archive could not be loaded. No exception reaches the caller.
        return bundle;
    } 
}
