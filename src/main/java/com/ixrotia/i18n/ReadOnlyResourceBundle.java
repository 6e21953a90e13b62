package com.ixrotia.i18n;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * <p>Interface for read-only resource bundles.</p>
 * 
 *
 */
public interface ReadOnlyResourceBundle {

    /**
     * Returns an iteration of resource bundle keys.
     * @return An <code>Enumeration</code> of the keys.
     */
    public Enumeration getKeys();

    /**
     * Retrieves the <code>Object</code> for the given <code>key</code>.
     * 
     * @param key the resource bundle key.
     * @return the <code>Object</code> retrieved for <code>key</code>.
     * @throws MissingResourceException thrown if no value is defined for <code>key</code>.
     */
    public Object handleGetObject(String key) throws MissingResourceException;

    /**
     * @see com.ixrotia.i18n.ReadOnlyResourceBundle#getString(String, String)
     */
    public String getString(String key) throws MissingResourceException;

    /**
     * <p>Retrieve only if there, else default value.</p>
     * 
     * <p>It is typically a bad idea to use this method.  When possible, it's
     * best to instead use the Keys class and the normal get methods.</p>
     * 
     * @param key Key for which to find the value in the bundle or default value.
     * @param defaultValue The value to return if the key is not found
     * @return The value for the desired keys.
     */
    public String getString(String key, String defaultValue);

    /**
     * Returns the locale of the ResourceBundle.
     * @return the locale of the ResourceBundle.
     */
    public Locale getLocale();

    /**
     * The locale in which the requested string object can be found is retrieved.
     * @param key a resource key
     * @return the locale of the requested string object
     * @throws MissingResourceException
     */
    public String getLocaleForObject(String key) throws MissingResourceException;

    /**
     * The locale in which the requested string value can be found is retrieved.
     * @param key a resource key
     * @return the locale of the requested string value
     * @throws MissingResourceException
     */
    public String getLocaleForString(String key) throws MissingResourceException;

    /**
     * Whether or not a specific resource bundle exists for a given key.
     * @param key a resource key
     */
    public boolean resourceExists(String key);

}
