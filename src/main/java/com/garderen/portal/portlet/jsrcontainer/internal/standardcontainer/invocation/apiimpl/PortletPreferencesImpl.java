package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletPreferencesProvider;
import com.garderen.portal.portlet.jsrcontainer.external.PreferenceDescriptor;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.LocalPreferencesValidator;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.PortletApplication;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

/**
 * Standard implementation of the PortletPreferences
 * interface.
 */
public class PortletPreferencesImpl implements PortletPreferences
{
   /**
    * Integer constant identifying that the PortletPreferences object was
    * obtained from within a render request.
    */
   static final int RENDER_REQUEST = 0;

   /**
    * Integer constant identifying that the PortletPreferences object was
    * obtained from within a process action request.
    */
   static final int PROCESS_ACTION_REQUEST = 1;

   /**
    * Only a request type equal to RENDER_REQUEST is refused by store(); PROCESS_ACTION_REQUEST or
    * any other int lets store() proceed.
    */
   private static final LogWrapper LOG =
      new LogWrapper(PortletPreferencesImpl.class, "com.garderen.portlet.portlet.jsrcontainer");

   private final PortletApplication portletApplication;

   private final String portletName;

   private final PortletPreferencesProvider preferencesProvider;

   private final int portletRequestType;

   /**
    * Constructs the preferences of the named portlet for one request.
    */
   public PortletPreferencesImpl(
      PortletApplication portletApplication,
      String portletName,
      PortletPreferencesProvider preferenceProvider,
      int portletRequestType)
   {
      // Nothing is checked for null here, so a null argument surfaces as a NullPointerException on
      // first use instead.
      this.portletApplication = portletApplication;
      this.portletName = portletName;
      preferencesProvider = preferenceProvider;
      this.portletRequestType = portletRequestType;
   }

   // -------------------------------------------------------------------------
   /**
    * Reports whether a preference can be modified or if it is read-only.
    * <p>
    * Preferences marked read-only in the deployment descriptor can only be
    * modified if the preferences provider allows setting read-only
    * preferences; all other preferences can only be modified if the provider
    * allows setting read-write preferences.
    * @param key    key of the preference
    * @return true, if the preference cannot be modified in this request;
    *         otherwise false.
    */
   public boolean isReadOnly(String key)
   {
      if (key == null)
      {
         throw new IllegalArgumentException("Preference key cannot be null.");
      }
      // The descriptor is looked up on every call rather than cached, so each check reads the
      // application's current descriptor.
      PortletDescriptor portletDescriptor =
         portletApplication
            .getPortletApplicationInfo()
            .getDescriptor()
            .getPortletDescriptor(portletName);
      boolean valueToReturn;
      // A key not declared in the deployment descriptor is treated like a declared read-write
      // preference, so callers can add new preferences when the provider allows read-write
      // changes.
      if (portletDescriptor.portletPreferenceExists(key))
      {
         PreferenceDescriptor preferenceDescriptor =
            portletDescriptor.getPortletPreferenceDescriptor(key);
         boolean isReadOnly = preferenceDescriptor.isReadOnly();
         if (isReadOnly)
         {
            // Read-only is decided per request by the provider, not by the descriptor alone: a
            // descriptor read-only preference is still writable when the provider allows it.
            valueToReturn = !preferencesProvider.canSetReadOnlyPreferences();
         } else
         {
            valueToReturn = !preferencesProvider.canSetReadWritePreferences();
         }
      } else
      {
         valueToReturn = !preferencesProvider.canSetReadWritePreferences();
      }
      return valueToReturn;
   }

   // -------------------------------------------------------------------------
   /**
    * Returns the preferences as a Map. The keys in the Map
    * are the preference names, the values in the Map are String arrays.
    *
    * @return a Map containing all preferences.
    */
   public Map getMap()
   {
      return preferencesProvider.getPreferencesMap();
   }

   // -------------------------------------------------------------------------
   /**
    * Returns the value associated with the key.  If no value has been
    * stored for this key, the method returns the specified default value.
    *
    * @param key         key of the preference to be retrieved
    * @param def         default value to return if preference does not exist
    * @return            the value associated with the key
    *
    * @exception IllegalArgumentException   if key is "null".
    */
   public String getValue(String key, String def)
   {
      // The default is wrapped in a one-element array so index 0 is def whenever the provider
      // falls back to the default; a null def yields null.
      String[] preferencesValues = getValues(key, new String[] { def });
      return preferencesValues[0];
   }

   // -------------------------------------------------------------------------
   /**
    * Returns the values associated with the key.  If no value has been
    * stored for this key, the method returns the specified default value.
    *
    * @param key         key of the preference to be retrieved
    * @param def         default value to return if preference does not exist
    * @return            the values associated with the key
    *
    * @exception IllegalArgumentException  if "key" is "null".
    */
   public String[] getValues(String key, String[] def)
   {
      if (key == null)
      {
         throw new IllegalArgumentException("Preference key cannot be null.");
      }
      return preferencesProvider.getValues(key, def);
   }

   // -------------------------------------------------------------------------
   /**
    * Associates the specified value with the specified key in the
    * Preference Set. If there are already value associated with the key,
    * the existing value will be overriden.
    *
    * @param key         key with which the specified value is to be
    *                    associated
    * @param value       value to be associated with the specified key
    *
    * @exception   ReadOnlyException
    *                Thrown if the preference cannot be modified.
    * @exception   IllegalArgumentException
    *                Thrown if key is null.
    */
   public void setValue(String key, String value)
      throws ReadOnlyException
   {
      // A single value is stored as a one-element array, so setValue(k, v) and setValues(k, new
      // String[]{v}) store the same thing.
      setValues(key, new String[] { value });
   }

   // -------------------------------------------------------------------------
   /**
    * Associates the specified values with the specified key in the
    * Preference Set. If there are already value associated with the key,
    * the existing value will be overriden.
    *
    * @param key         key with which the specified value is to be
    *                    associated
    * @param values      values to be associated with the specified key
    * @exception   ReadOnlyException
    *                Thrown if the preference can not be modified.
    * @exception   IllegalArgumentException
    *                Thrown if key is null.
    */
   public void setValues(String key, String[] values)
      throws ReadOnlyException
   {
      if (key == null)
      {
         throw new IllegalArgumentException("Preference key cannot be null.");
      }
      
      // The read-only check runs before the provider is touched, so a rejected call leaves the
      // stored values unchanged.
      if (isReadOnly(key))
      {
         StringBuffer errorMessage = new StringBuffer();
         errorMessage.append("The preference with key, ");
         errorMessage.append(key);
         errorMessage.append(", is read only in this request.");
         throw new ReadOnlyException(errorMessage.toString());
      }
      preferencesProvider.setValues(key, values);
   }

   // -------------------------------------------------------------------------
   /**
    * Returns the list of preferences as an
    * Enumeration of String objects.
    *
    * @return an Enumeration of preference names contained in this
    *            preference store.
    */
   public Enumeration getNames()
   {
      return preferencesProvider.getNames();
   }

   // -------------------------------------------------------------------------
   /**
    * Resets the value associated with the specified key in the Preference.
    *
    * @param key       key whose associated list of values is to
    *                    be reseted
    *
    * @exception   ReadOnlyException
    *                Thrown if the preference cannot be modified.
    * @exception   IllegalArgumentException
    *                Thrown if key is null.
    */
   public void reset(String key)
      throws ReadOnlyException
   {
      if (key == null)
      {
         throw new IllegalArgumentException("Preference key cannot be null.");
      }
      // Same check as setValues: a read-only key throws before the provider resets anything.
      if (isReadOnly(key))
      {
         StringBuffer errorMessage = new StringBuffer();
         errorMessage.append("The preference with key, ");
         errorMessage.append(key);
         errorMessage.append(", is read only in this request.");
         throw new ReadOnlyException(errorMessage.toString());
      }
      preferencesProvider.reset(key);
   }

   // -------------------------------------------------------------------------
   /**
    * Commits all preferences to the persistent data store.
    *
    * @exception   IOException
    *                if preferences can not be stored for any reason
    * @exception   ValidatorException
    *                if preferences can not be stored, because preferences
    *                fail to meet the validation criteria
    * @exception IllegalStateException - if store is called in a render request.
    */
   public void store() throws IOException, ValidatorException
   {
      // Checked first so a render request never reaches validation or the provider's store.
      if (portletRequestType == PortletPreferencesImpl.RENDER_REQUEST)
      {
         throw new IllegalStateException("store() cannot be called from within a render request.");
      }

      LocalPreferencesValidator preferencesValidator =
         portletApplication.getLocalPreferencesValidator(portletName);

      // Validation must come before the provider store; a ValidatorException thrown here stops the
      // store, so preferences that fail validation are never committed.
      preferencesValidator.validate(this);
      preferencesProvider.store();
   }

}
