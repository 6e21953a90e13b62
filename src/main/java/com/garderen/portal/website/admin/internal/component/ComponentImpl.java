/*
 * Holds one admin component's settings: its titles, permission data, trail icon, validation rules
 * and the class names it uses for displays, display states, display helpers and actions. Protected
 * setters fill it in, and public getters serve it to callers. The lookups that return a Display,
 * DisplayState, DisplayHelper or Action load the mapped class by name and create a new instance on
 * every call. Set the resource bundle ID before any title or description, because each Formattable
 * setter resolves against the bundle ID current at the time of the call.
 */
package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.deployment.Version;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.EmptyFormattable;
import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.action.Action;
import com.garderen.portal.website.admin.external.component.Component;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.external.component.ComponentTypes;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.display.Display;
import com.garderen.portal.website.admin.external.display.DisplayHelper;
import com.garderen.portal.website.admin.external.display.DisplayState;
import com.garderen.portal.website.admin.external.utils.I18nHelper;
import com.garderen.portal.website.admin.internal.display.DefaultDisplayHelper;
import com.garderen.portal.website.form.ValidationDeployment;
import com.garderen.portal.website.form.ValidatorInitializationException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.validator.ValidatorResources;
import org.w3c.dom.Node;

public class ComponentImpl implements Component, ComponentTypes, Serializable
{
    /**
     * Never null; the constructor rejects null, and getUID returns this value.
     */
    protected String            componentID;
    protected Formattable         title;
    protected Formattable         description;
    protected String            type;
    protected Formattable         permissionDisplayName;
    protected float             permissionDisplayNameWeight;
    protected boolean           isEnabledByDefault;
    protected String            resourceBundleID;
    protected String            defaultDisplayID; 
    /**
     * Maps a display ID to the class name of its Display, and getDisplay instantiates that class
     * on each call.
     */
    protected Map               displays;
    /**
     * Maps a display-ref ID to a DisplayRef object, which is returned as stored and never
     * instantiated.
     */
    protected Map               displayRefs;
    /**
     * Maps a display ID to a DisplayState class name; an ID with no entry is allowed.
     */
    protected Map               displayStates;
    /**
     * Maps a display ID to a DisplayHelper class name; an ID with no entry falls back to
     * DefaultDisplayHelper.
     */
    protected Map               displayHelpers;
    /**
     * Maps an action ID to the class name of its Action.
     */
    protected Map               actions;
    protected List              breadcrumbs;
    protected String            trailIconPath;
    protected boolean           trailIconIsSystemFileAsset;
    protected Formattable         trailIconTitle;
    /**
     * Parsed from validationXMLBytes when those bytes are set; stays null if there are no bytes or
     * parsing failed.
     */
    protected ValidatorResources validatorResources;

    protected byte[]            validationXMLBytes;

    protected Version           version;
    /**
     * isUndeployable casts this to String and parses it as XML, so other kinds of value make that
     * method return false.
     */
    protected Serializable      configuration;

    static Class componentImplClass;
    /**
     * On class initialisation componentImplClass is still null, so the class is resolved through
     * classForName and cached in componentImplClass before the logger is built.
     */
    private static final LogWrapper LOG = new LogWrapper(componentImplClass == null ?
        (componentImplClass = classForName("com.garderen.portal.website.admin.internal.component.ComponentImpl")) : componentImplClass,
                "com.garderen.portal.website.admin.internal.component");

    protected ComponentImpl(String componentID)
    {
        // A component without an ID cannot be identified, so it is rejected at once rather than
        // storing null.
        if(componentID == null)
        {
            throw new IllegalArgumentException("componentID cannot be null");
        }

        this.componentID                = componentID;
        // Title, description, permission name and icon title all start as the shared
        // EMPTY_FORMATTABLE instance, which isPermissioned compares against by identity.
        this.title                      = EmptyFormattable.EMPTY_FORMATTABLE;
        this.description                = EmptyFormattable.EMPTY_FORMATTABLE;
        this.type                       = "VGN:STANDARD_COMPONENT_TYPE";
        this.permissionDisplayName      = EmptyFormattable.EMPTY_FORMATTABLE;
        this.permissionDisplayNameWeight = 1.0F;
        this.isEnabledByDefault         = false;
        this.resourceBundleID           = "";
        this.defaultDisplayID           = "";
        this.displays			            = new HashMap(1);
        this.displayRefs			          = new HashMap(1);
        this.displayStates		          = new HashMap(1);
        this.displayHelpers		          = new HashMap(1);
        this.actions			              = new HashMap(1);
        this.breadcrumbs		            = new ArrayList(1);
        this.trailIconPath              = null;
        this.trailIconIsSystemFileAsset = false;
        this.trailIconTitle             = EmptyFormattable.EMPTY_FORMATTABLE;
        this.validatorResources         = null;
    }

    public String getUID()
    {
        return componentID;
    }

    public String getUIDType()
    {
        return "Admin Component";
    }

    public String getResourceBundleID()
    {
        return resourceBundleID;
    }


    protected void setResourceBundleID(String resourceBundleID)
    {
        this.resourceBundleID = resourceBundleID;
    }

    public Formattable getTitle()
    {
        return this.title;
    }

    /**
     * Both the key and the default are needed; if either is null, the title resets to empty. The
     * current resourceBundleID is captured here, so changing the bundle ID later does not affect
     * an existing title.
     */
    protected void setTitle(String titleKey, String defaultTitle)
    {
        if (titleKey != null && defaultTitle != null)
        {
            this.title = I18nHelper.getFormattable(this.resourceBundleID, titleKey, defaultTitle, null);
        }
        else
        {
            this.title = EmptyFormattable.EMPTY_FORMATTABLE;
        }
    }

    public Formattable getDescription()
    {
        return this.description;
    }

    protected void setDescription(String descriptionKey, String defaultDescription)
    {
        if (descriptionKey != null && defaultDescription != null)
        {
            this.description = I18nHelper.getFormattable(this.resourceBundleID, descriptionKey, defaultDescription, null);
        }
        else
        {
            this.description = EmptyFormattable.EMPTY_FORMATTABLE;
        }
    }

    public String getComponentType()
    {
        return this.type;
    }

    protected void setComponentType(String type)
    {
        this.type = (type == null) ? "VGN:STANDARD_COMPONENT_TYPE" : type;
    }

    public Formattable getPermissionDisplayName()
    {
        return this.permissionDisplayName;
    }

    /**
     * A permission display name is set only when both arguments are non-null; otherwise the empty
     * singleton is stored and the component counts as not permissioned.
     */
    protected void setPermissionDisplayName(String titleKey, String defaultTitle)
    {
        if(titleKey != null && defaultTitle != null)
        {
            this.permissionDisplayName = I18nHelper.getFormattable(resourceBundleID, titleKey, defaultTitle, null);
        }
        else
        {
            this.permissionDisplayName = EmptyFormattable.EMPTY_FORMATTABLE;
        }
    }

    public float getPermissionDisplayNameWeight()
    {
        return permissionDisplayNameWeight;
    }
    
    protected void setPermissionDisplayNameWeight(float permissionDisplayNameWeight)
    {
        // Values outside 0 to 1 fall back to 1.0. For example, 1.5 or -0.2 become 1.0, while 0.3
        // is kept. NaN fails both comparisons, so it is stored unchanged.
        if(permissionDisplayNameWeight < 0.0f || permissionDisplayNameWeight > 1.0f)
        {
            this.permissionDisplayNameWeight = 1.0f;
        }
        else
        {
            this.permissionDisplayNameWeight = permissionDisplayNameWeight;
        }
    }

    public boolean isEnabledByDefault()
    {
        return isEnabledByDefault;
    }
    
    protected void setIsEnabledByDefault(boolean isEnabledByDefault)
    {
        this.isEnabledByDefault = isEnabledByDefault;
    }

    public boolean isPermissioned()
    {
        // This is an identity check against the singleton, so only a name built by
        // setPermissionDisplayName with a non-null key and a non-null default makes this true.
        return this.getPermissionDisplayName() != EmptyFormattable.EMPTY_FORMATTABLE;
    }

    public String getDefaultDisplayID()
    {
        return defaultDisplayID;
    }

    protected void setDefaultDisplayID(String defaultDisplayID)
    {
        this.defaultDisplayID = (defaultDisplayID == null) ? "" : defaultDisplayID;
    }

    public Display getDisplay(String displayID) throws ComponentException
    {
        Display display = null;

        try
        {
            // An unmapped displayID gives Class.forName a null name, which throws; the catch below
            // wraps that as a ComponentException. A missing class, a failed instantiation or a
            // wrong type are wrapped the same way.
            Class clazz = Class.forName((String)displays.get(displayID));
            Object obj = clazz.newInstance();
            display = (Display)obj;
        }
        catch(Exception e)
        {
            throw new ComponentException("ComponentImpl.getDisplay: unable to create Display instance for displayID [" + displayID + "].", e);
        }

        return display;
    }

    protected void setDisplays(Map displays)
    {
        this.displays = (displays == null) ? new HashMap(1) : displays;
    }
    
    public DisplayRef getDisplayRef(String displayRefID)
    {
      return (DisplayRef)this.displayRefs.get(displayRefID);
    }
    
    protected void setDisplayRefs(Map displayRefs)
    {
      this.displayRefs = (displayRefs == null) ? new HashMap(1) : displayRefs;
    }
    
    /**
     * Resolves through getDisplay, so the default ID "" fails with a ComponentException unless the
     * displays map has an entry for "".
     */
    public Display getDefaultDisplay() throws ComponentException
    {
      return getDisplay(this.defaultDisplayID);
    }

    public DisplayState getDisplayState(String displayID) throws ComponentException
    {
        DisplayState displayState = null;
        
        String className = (String)displayStates.get(displayID);
        // Unlike getDisplay, an unmapped display ID is not an error here; the method returns null.
        if (className != null)
        {
          try
          {
            Class clazz = Class.forName(className);
            Object obj = clazz.newInstance();
            displayState = (DisplayState)obj;
          }
          catch(Exception e)
          {
            throw new ComponentException("ComponentImpl.getDisplayState: unable to create ListDisplayState"
                + " instance for displayID [" + displayID + "].", e);
          }
        }            

        return displayState;
    }

    protected void setDisplayStates(Map displayStates)
    {
        this.displayStates = (displayStates == null) ? new HashMap(1) : displayStates;
    }

    public DisplayHelper getDisplayHelper(String displayID) throws ComponentException
    {
        DisplayHelper displayHelper = null;
        
        String className = (String)displayHelpers.get(displayID);
        if (className != null)
        {
          try
          {
            Class clazz = Class.forName(className);
            Object obj = clazz.newInstance();
            displayHelper = (DisplayHelper)obj;
            // Each new helper receives this component's ID before it is returned, and failures
            // here are wrapped like a failed instantiation.
            displayHelper.setComponentID(this.getUID());
          }
          catch(Exception e)
          {
            throw new ComponentException("ComponentImpl.getDisplayHelper: unable to create DisplayHelper"
                + " instance for displayID [" + displayID + "].", e);
          }
        }
        else
        {
          // No explicit helper has been defined for this display. Return the
          // default helper.
          displayHelper = new DefaultDisplayHelper();
        }            

        return displayHelper;
    }

    protected void setDisplayHelpers(Map displayHelpers)
    {
        this.displayHelpers = (displayHelpers == null) ? new HashMap(1) : displayHelpers;
    }

    /**
     * Same lookup as getDisplay: each call creates a new Action, and an unknown actionID ends in a
     * ComponentException.
     */
    public Action getAction(String actionID) throws ComponentException
    {
        Action action = null;

        try
        {
            Class clazz = Class.forName((String)actions.get(actionID));
            Object obj = clazz.newInstance();
            action = (Action)obj;
        }
        catch(Exception e)
        {
            throw new ComponentException("ComponentImpl.getAction: unable to create Action instance for actionID [" + actionID + "].", e);
        }

        return action;
    }

    protected void setActions(Map actions)
    {
        this.actions = (actions == null) ? new HashMap(1) : actions;
    }

    public List getTrailBreadcrumbs()
    {
        return this.breadcrumbs;
    }

    protected void setTrailBreadcrumbs(List breadcrumbs)
    {
        this.breadcrumbs = (breadcrumbs == null) ? new ArrayList(0) : breadcrumbs;
    }

    /**
     * Always false for this class.
     */
    public boolean hasEndUserPermissions()
    {
        return false;
    }

    public AuthorizationSpace getAuthorizationSpace(String spaceType) throws AuthorizationSpaceException
    {
        // Only "std" is accepted; null fails this check too, because equals is called on the
        // literal. Every accepted call returns the same "admin_component" space.
        if(!"std".equals(spaceType))
        {
            throw new IllegalArgumentException("ComponentImpl.getAuthorizationSpace: spaceType [" + spaceType + "] is null or invalid.");
        }

        return AuthorizationManager.getAuthorizationManager().getAuthorizationSpace("admin_component");
    }
    
    public String getTrailIconPath(AdminRequest request)
    {
      // Without an icon path there is no icon, so the method returns null. Otherwise the flag
      // chooses whether the request resolves the path as a system file asset or as a regular file
      // asset.
      if (this.trailIconPath != null)
      {
        return this.trailIconIsSystemFileAsset ? request.getPathToSystemFileAsset(this.trailIconPath)
            : request.getPathToFileAsset(this.trailIconPath);
      }
      
      return null;
    }

    protected void setTrailIconPath(String trailIconPath)
    {
      this.trailIconPath = trailIconPath;
    }
    
    protected void setTrailIconIsSystemFileAsset(boolean trailIconIsSystemFileAsset)
    {
      this.trailIconIsSystemFileAsset = trailIconIsSystemFileAsset;
    }

    public Formattable getTrailIconTitle()
    {
      // The title is hidden whenever no icon path is set, even if setTrailIconTitle was called.
      return this.trailIconPath != null ? this.trailIconTitle : null;
    }

    protected void setTrailIconTitle(String trailIconI18nKey, String trailIconDefaultTitle)
    {
      if (trailIconDefaultTitle != null && trailIconI18nKey != null)
      {
        this.trailIconTitle = I18nHelper.getFormattable(this.resourceBundleID, trailIconI18nKey,
                        trailIconDefaultTitle, null);
      }
      else
      {
        this.trailIconTitle = EmptyFormattable.EMPTY_FORMATTABLE;
      }
    }

    public byte[] getValidationXMLBytes()
    {
      return this.validationXMLBytes;
    }

    /**
     * Parses the bytes immediately instead of on first use. If parsing fails, the error is only
     * logged, so the raw bytes stay stored while getValidatorResources returns null.
     */
    protected void setValidationXMLBytes(byte[] validationXMLBytes)
    {
      this.validationXMLBytes = validationXMLBytes;
      if (validationXMLBytes == null)
      {
        this.validatorResources = null;
      }
      else
      {
        try
        {
            validatorResources = ValidationDeployment.initResources(validationXMLBytes);
        }
        catch (ValidatorInitializationException e)
        {
            LOG.error("setValidationXMLBytes: unable to create validator resources object.", e);
            validatorResources = null;
        }
      }
    }

    public ValidatorResources getValidatorResources()
    {
        return validatorResources;
    }
    
    protected Version getVersion()
    {
      return this.version;
    }
    
    protected void setVersion(Version version)
    {
      this.version = version;
    }

    protected Serializable getConfiguration()
    {
      return this.configuration;
    }

    protected void setConfiguration(Serializable configuration)
    {
      this.configuration = configuration;
    }
    
    /**
     * Any failure here yields false: a null or non-String configuration, XML that does not parse,
     * or an error while building the configuration. The exception is logged with the component ID.
     */
    public boolean isUndeployable()
    {
        boolean undeployable = false;
        
        try
        {
            Node configNode = DOMUtils.getXMLDocumentFromText((String)getConfiguration()).getDocumentElement();
            AdminComponentConfiguration config = new AdminComponentConfiguration(configNode);
            undeployable = config.isUndeployable();
        }
        catch (Exception e)
        {
            LOG.error("isUndeployable: failed to create AdminComponentConfiguration for component ["
                + this.getUID() + "]", e);
        }
        
        return undeployable;
    }
    
    /* Loads a class by name, rethrowing a missing class as NoClassDefFoundError. */
    static Class classForName(String className)
    {        
        try
        {
            // Turns the checked ClassNotFoundException into an Error, so the method can run inside
            // the static LOG initializer, which cannot throw checked exceptions.
            return Class.forName(className);
        }
        catch (ClassNotFoundException classNotFound)
        {
            throw new NoClassDefFoundError(classNotFound.getMessage());
        }
    }    
}
