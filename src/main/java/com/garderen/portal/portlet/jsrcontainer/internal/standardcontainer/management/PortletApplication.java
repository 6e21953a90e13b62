/*
 * Holds the runtime state of one deployed portlet application: its PortletContext and application
 * info, a per-portlet cache of PortletConfig objects, a table of portlets marked unavailable with
 * their expiry, and a cache of objects created from classes loaded through the caller's context
 * class loader. Unavailability is recorded by setUnavailable with a duration in seconds, where -1
 * means permanent, and is checked lazily: isPortletUnavailable drops an entry once its remaining
 * time reaches zero. Preference validation goes through a LocalPreferencesValidatorImpl that
 * refers back to the application weakly. It reads the validator class name from the portlet
 * descriptor and gets one validator instance per class and portlet from the remote class cache.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.ixrotia.common.internal.DoubleHashMap;
import com.ixrotia.common.internal.DoubleMap;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl.PortletConfigImpl;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletPreferences;
import javax.portlet.PreferencesValidator;
import javax.portlet.ValidatorException;

public class PortletApplication
{
    /**
     * Resolves this class by name on first use and stores it in portletApplicationClass, so the
     * logger is created for this class under the container's category; if the class cannot be
     * found, classForName raises NoClassDefFoundError.
     */
    private static final LogWrapper LOG = new LogWrapper(PortletApplication.portletApplicationClass == null ? PortletApplication.portletApplicationClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.PortletApplication") : PortletApplication.portletApplicationClass, "com.garderen.portal.portlet.jsrcontainer");
    private final PortletApplicationInfo portletApplicationInfo;
    private final PortletContext portletContext;
    /**
     * Cache of PortletConfig per portlet name; getPortletConfig is its only reader and writer
     * here, and it holds the instance lock while using it.
     */
    private final Map portletConfigInstances = new HashMap();
    /**
     * Wrapped in a synchronized map because setUnavailable, isPortletUnavailable and
     * getTimeToAvailiblity use it without taking the instance lock.
     */
    private final Map unavailiblePortlets = Collections.synchronizedMap(new HashMap());
    private final RemoteClassInstanceManager remoteClassInstanceManager;

    /**
     * Both arguments are required; a null for either throws NullPointerException.
     */
    public PortletApplication(PortletContext portletContext, PortletApplicationInfo applicationInfo)
    {
        remoteClassInstanceManager = new RemoteClassInstanceManager();
        if(portletContext == null)
            throw new NullPointerException("Portlet Context cannot be null");
        if(applicationInfo == null)
        {
            throw new NullPointerException("Application info cannot be null");
        } else
        {
            this.portletContext = portletContext;
            portletApplicationInfo = applicationInfo;
            return;
        }
    }

    public PortletContext getPortletContext()
    {
        return portletContext;
    }

    /**
     * Builds one PortletConfigImpl per portlet name from the application descriptor on first
     * request and caches it, so repeated calls for the same name return the same object;
     * synchronized so two threads cannot build separate configs for one name.
     */
    public synchronized PortletConfig getPortletConfig(String portletName)
    {
        if(portletName == null)
            throw new NullPointerException("Portlet Name parameter cannot be null");
        if(portletConfigInstances.containsKey(portletName))
        {
            return (PortletConfig)portletConfigInstances.get(portletName);
        } else
        {
            PortletApplicationDescriptor portletApplicationDescriptor = portletApplicationInfo.getDescriptor();
            PortletDescriptor portletDescriptor = portletApplicationDescriptor.getPortletDescriptor(portletName);
            PortletConfig portletConfig = new PortletConfigImpl(portletContext, portletDescriptor);
            portletConfigInstances.put(portletName, portletConfig);
            return portletConfig;
        }
    }

    /**
     * Returns a new validator on each call; it holds this application only through a weak
     * reference.
     */
    public LocalPreferencesValidator getLocalPreferencesValidator(String portletName)
    {
        return new LocalPreferencesValidatorImpl(this, portletName);
    }

    public PortletApplicationInfo getPortletApplicationInfo()
    {
        return portletApplicationInfo;
    }

    /**
     * Replaces any earlier status for the portlet and restarts the countdown from now. Example:
     * seconds = 30 reports the portlet unavailable for the next 30 whole seconds, while 0 or any
     * negative value other than -1 lets the next check report it available.
     */
    public void setUnavailable(String portletName, int seconds)
    {
        PortletUnavailibilityStatus unavailibilityStatus = new PortletUnavailibilityStatus(seconds);
        unavailiblePortlets.put(portletName, unavailibilityStatus);
    }

    public void setPermanentlyUnavailable(String portletName)
    {
        // -1 is the value getTimeToAvailiblity returns unchanged, so this entry never expires.
        setUnavailable(portletName, -1);
    }

    /**
     * An entry whose remaining time has reached 0 is removed here and the portlet is reported
     * available; -1 (permanent) or any positive remainder keeps it unavailable.
     */
    public boolean isPortletUnavailable(String portletName)
    {
        boolean valueToReturn = true;
        if(!unavailiblePortlets.containsKey(portletName))
        {
            valueToReturn = false;
        } else
        {
            PortletUnavailibilityStatus unavailibilityStatus = (PortletUnavailibilityStatus)unavailiblePortlets.get(portletName);
            int timeToAvailibility = unavailibilityStatus.getTimeToAvailiblity();
            if(timeToAvailibility == 0)
            {
                unavailiblePortlets.remove(portletName);
                valueToReturn = false;
            } else
            {
                valueToReturn = true;
            }
        }
        return valueToReturn;
    }

    /**
     * Returns 0 for an available portlet, -1 for a permanently unavailable one, and otherwise the
     * whole seconds left. Calling isPortletUnavailable first purges an expired entry, so the
     * lookup below runs only while an unexpired entry is present.
     */
    public int getTimeToAvailiblity(String portletName)
    {
        int valueToReturn = 0;
        if(isPortletUnavailable(portletName))
        {
            PortletUnavailibilityStatus unavailibilityStatus = (PortletUnavailibilityStatus)unavailiblePortlets.get(portletName);
            valueToReturn = unavailibilityStatus.getTimeToAvailiblity();
        }
        return valueToReturn;
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError so the lookup can run
     * inside the static LOG initializer.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Holds the Class object used to create LOG; it is filled during static initialization.
     */
    static Class portletApplicationClass;

    /**
     * Creates and caches instances of classes loaded by the caller's context class loader, keyed
     * either by class name alone or by class name plus portlet name.
     */
    private class RemoteClassInstanceManager
    {
        private final Map perApplicationClassInstances = new HashMap();
        private DoubleMap perPortletClassInstances;

        /**
         * Returns the cached instance for this class and portlet pair and creates it on the first
         * request; synchronized so concurrent callers for one pair share a single instance.
         */
        private synchronized Object getPerPortletClassInstance(String className, String portletName)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
        {
            Object instanceToReturn = perPortletClassInstances.get(className, portletName);
            if(instanceToReturn == null)
            {
                instanceToReturn = getClassInstance(className);
                perPortletClassInstances.put(className, portletName, instanceToReturn);
            }
            return instanceToReturn;
        }

        /**
         * Works like the per-portlet lookup, but the instance is keyed only by class name and so
         * is shared by every portlet of the application.
         */
        private synchronized Object getPerApplicationClassInstance(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
        {
            Object instanceToReturn = perApplicationClassInstances.get(className);
            if(instanceToReturn == null)
            {
                instanceToReturn = getClassInstance(className);
                perApplicationClassInstances.put(className, instanceToReturn);
            }
            return instanceToReturn;
        }

        /**
         * Loads the class through the thread's context class loader and calls its no-argument
         * constructor. If the context loader is the loader of this container class, which the
         * error message treats as being outside a portlet method call, it throws
         * IllegalStateException instead of loading anything.
         */
        private Object getClassInstance(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
        {
            ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
            if(contextClassLoader.equals(super.getClass().getClassLoader()))
            {
                StringBuffer errorMessage = new StringBuffer("Remote Class instances cannot be created ");
                errorMessage.append("from outside of a Portlet method call.");
                throw new IllegalStateException(errorMessage.toString());
            } else
            {
                Class remoteClass = contextClassLoader.loadClass(className);
                // Class.newInstance needs an accessible no-argument constructor; without one,
                // InstantiationException or IllegalAccessException reaches the caller.
                return remoteClass.newInstance();
            }
        }


        private RemoteClassInstanceManager()
        {
            perPortletClassInstances = new DoubleHashMap();
        }
    }

    /**
     * Per-portlet validator that looks up the validator class name in the descriptor on every call
     * and delegates to a cached instance of that class.
     */
    private static class LocalPreferencesValidatorImpl
        implements LocalPreferencesValidator
    {
        /**
         * Weak so that this object does not keep the PortletApplication reachable.
         */
        private final WeakReference portletApplicationReference;
        private final String portletName;

        public void validate(PortletPreferences portletPreferences)
            throws ValidatorException
        {
            // Once the application has been garbage collected, validation fails with
            // IllegalStateException instead of ValidatorException.
            PortletApplication portletApplication = (PortletApplication)portletApplicationReference.get();
            if(portletApplication == null)
            {
                throw new IllegalStateException("The portlet application is no longer running.");
            } else
            {
                PortletApplicationDescriptor portletAppDescriptor = portletApplication.getPortletApplicationInfo().getDescriptor();
                PortletDescriptor portletDescriptor = portletAppDescriptor.getPortletDescriptor(portletName);
                String validatorClassName = portletDescriptor.getPreferencesValidatorClassName();
                // When no validator class is configured, the preferences are accepted without any
                // check.
                if(validatorClassName != null)
                    try
                    {
                        // One validator instance per class name and portlet name is reused, so the
                        // validator class must handle repeated validate calls on the same object.
                        PreferencesValidator remotePreferenceValidator = (PreferencesValidator)portletApplication.remoteClassInstanceManager.getPerPortletClassInstance(validatorClassName, portletName);
                        remotePreferenceValidator.validate(portletPreferences);
                    }
                    catch(ClassNotFoundException exception)
                    {
                        // Each loading failure is logged and rethrown as a ValidatorException with
                        // no failed keys, so callers see one checked exception type; a
                        // ValidatorException thrown by the validator itself passes through
                        // unchanged.
                        StringBuffer errorMessage = new StringBuffer("The specified PreferencesValidator class, ");
                        errorMessage.append(validatorClassName);
                        errorMessage.append(", could not be found.");
                        PortletApplication.LOG.error(errorMessage.toString(), exception);
                        throw new ValidatorException(errorMessage.toString(), exception, null);
                    }
                    catch(InstantiationException exception)
                    {
                        StringBuffer errorMessage = new StringBuffer("Failed to instantiate the specified PreferencesValidator class, ");
                        errorMessage.append(validatorClassName);
                        errorMessage.append(".");
                        PortletApplication.LOG.error(errorMessage.toString(), exception);
                        throw new ValidatorException(errorMessage.toString(), exception, null);
                    }
                    catch(IllegalAccessException exception)
                    {
                        StringBuffer errorMessage = new StringBuffer("Could not access the specified PreferencesValidator class, ");
                        errorMessage.append(validatorClassName);
                        errorMessage.append(".");
                        PortletApplication.LOG.error(errorMessage.toString(), exception);
                        throw new ValidatorException(errorMessage.toString(), exception, null);
                    }
            }
        }

        private LocalPreferencesValidatorImpl(PortletApplication portletApplication, String portletName)
        {
            portletApplicationReference = new WeakReference(portletApplication);
            this.portletName = portletName;
        }

    }

    /**
     * Records when a portlet was made unavailable and for how many seconds; -1 means permanently.
     */
    private class PortletUnavailibilityStatus
    {
        private final long timeOfUnavailability = System.currentTimeMillis();
        private final int unavailibilityDuration;

        /**
         * Remaining time is the duration minus the whole seconds elapsed, floored at 0. Example:
         * with a duration of 30 and 12,500 ms elapsed, integer division gives 12 seconds and 30 -
         * 12 = 18; after 30 s or more the result is 0. Permanent entries return -1 as stored.
         */
        private int getTimeToAvailiblity()
        {
            int timeToReturn = -1;
            if(unavailibilityDuration != -1)
            {
                long timeToReturnLong = (unavailibilityDuration - (System.currentTimeMillis() - timeOfUnavailability) / 1000L);
                if(timeToReturnLong <= 0L)
                    timeToReturn = 0;
                else
                    timeToReturn = (int)timeToReturnLong;
            }
            return timeToReturn;
        }


        private PortletUnavailibilityStatus(int forHowLong)
        {
            unavailibilityDuration = forHowLong;
        }

    }

}
