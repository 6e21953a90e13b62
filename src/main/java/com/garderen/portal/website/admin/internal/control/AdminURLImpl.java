/*
 * Represents an admin-console URL either as a fixed external string or as the context path,
 * servlet path, path-info parameters and query-string parameters kept by URIContext, which
 * toString turns into a URL through URIConstructor. The path info carries the component, action,
 * display, display-state and context IDs plus five flags that count as set whenever they have a
 * value. Once the String constructor sets externalURL, each public mutator except setWindowState
 * throws IllegalStateException; only the protected clear() turns the object back into an internal
 * URL. The copy constructor builds a fresh path-info map from another instance, with or without
 * the flags.
 */
package com.garderen.portal.website.admin.internal.control;

import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.WindowState;
import com.garderen.portal.website.internal.uri.URIConstructor;
import com.garderen.portal.website.internal.uri.URIContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdminURLImpl extends URIContext implements AdminURL {

    /**
     * A non-null value makes this URL external: toString returns it verbatim and the guarded
     * mutators refuse to run.
     */
    private String externalURL;
    /**
     * Kept only in this field, outside the path-info and query maps; the copy constructor does not
     * carry it over, but equals and hashCode include it.
     */
    private WindowState windowState;

    // these constants are the names of the path info parameters
    protected static final String COMPONENT_ID     = "c_id";
    protected static final String ACTION_ID        = "a_id";
    protected static final String DISPLAY_ID       = "d_id";
    protected static final String DISPLAY_STATE_ID = "ds_id";
    protected static final String CONTEXT_ID       = "ctx_id";

    protected static final String FLAG_CLEAR_CONTEXT_STATE		= "flg_clrctxst";
    protected static final String FLAG_RESET_LIST_STATE			= "flg_rstlstst";
    protected static final String FLAG_PROCESSING_FRAMED_REQUEST		= "flg_procfrmrq";
    protected static final String FLAG_RETAIN_FORM_BEAN			= "flg_rtnfrmbn";
    protected static final String FLAG_PROCESSING_LOGIN_REQUEST		= "flg_proclgnrq";
	
    /**
     * Every path-info key, in the order the copy constructor walks when includeFlags is true;
     * getPathInfoConstants hands out this same array.
     */
    private static final String[] PATH_INFO_CONSTANTS =
	{
		COMPONENT_ID,
		ACTION_ID,
		DISPLAY_ID,
		DISPLAY_STATE_ID,
		CONTEXT_ID,
		FLAG_CLEAR_CONTEXT_STATE,
		FLAG_RESET_LIST_STATE,
		FLAG_PROCESSING_FRAMED_REQUEST,
		FLAG_RETAIN_FORM_BEAN,
		FLAG_PROCESSING_LOGIN_REQUEST
	};

    /**
     * The five ID keys without the flags, so a copy made with includeFlags false reports every
     * flag as unset, e.g. a source with flg_rstlstst set gives a copy whose
     * isResetListStateFlagSet is false.
     */
    private static final String[] NON_FLAG_PATH_INFO_CONSTANTS =
	{
		COMPONENT_ID,
		ACTION_ID,
		DISPLAY_ID,
		DISPLAY_STATE_ID,
		CONTEXT_ID
	};
	

    /**
     * Create an empty AdminURLImpl.
     */
    public AdminURLImpl() {
        super();
    }

    /**
     * Create a copy of the given AdminURLImpl's path info parameters.
     *
     * @param adminURL the AdminURLImpl to copy
     * @param includeFlags the purpose of this param is to denote whether or not you want all internal properties
     *        (like processing a regular or framed request, etc.)
     */
    public AdminURLImpl(final AdminURLImpl adminURL, final boolean includeFlags) {
    	// The servlet path goes through getSanitizedServletPath, so copying a URL on "/apc" yields
    	// one on "/console"; afterwards only the path-info map is filled in, so the query string,
    	// windowState and externalURL of the source are not copied.
    	super(adminURL.getContextPath(), getSanitizedServletPath(adminURL.getServletPath()), null, null, null);
		Map newPathInfo = null;

		if (includeFlags) {
			newPathInfo = new HashMap(PATH_INFO_CONSTANTS.length);
			for (int i=0; i<PATH_INFO_CONSTANTS.length; i++) {
				// A key is put for every constant, whatever the source holds for it, so the new
				// map always has all ten keys.
				newPathInfo.put(PATH_INFO_CONSTANTS[i], adminURL.getPathInfoParameterValues(PATH_INFO_CONSTANTS[i]));
			}
		}
		else {
			newPathInfo = new HashMap(NON_FLAG_PATH_INFO_CONSTANTS.length);
			for (int i=0; i<NON_FLAG_PATH_INFO_CONSTANTS.length; i++) {
				newPathInfo.put(NON_FLAG_PATH_INFO_CONSTANTS[i], adminURL.getPathInfoParameterValues(NON_FLAG_PATH_INFO_CONSTANTS[i]));
			}
		}
		// Replaces the whole path-info map with the one just built.
		setPathInfoMap(newPathInfo);
    }

    /**
     * Use this constructor to create an external AdminURL. Once an AdminURLImpl is constructed using
     * this constructor it may not be modified; i.e. no mutator methods may be called on it.
     * 
     * @param externalURL URL external to admin pages.
     * @throws IllegalArgumentException if externalURL is null.
     */
    public AdminURLImpl(final String externalURL) {
        super();
        if (externalURL == null) {
            throw new IllegalArgumentException(
                    "can't create an external AdminURLImpl with a null external url parameter");
        }
        this.externalURL = externalURL;
    }

    /**
     * Returns "/console" for "/apc" and any other path, null included, unchanged, since the equals
     * test on the literal is false for null.
     */
    private static String getSanitizedServletPath(final String path) {
    	String sanitizedPath = null;
    	
    	// the /apc servlet path is mapped to /console
    	if ("/apc".equals(path)) {
    		sanitizedPath = "/console";
    	}
    	else {
    		sanitizedPath = path;
    	}
		return sanitizedPath;
    }
    

    /**
     * True only for objects built with the String constructor that have not been reset by clear().
     */
    public boolean isExternal() {
        return externalURL != null;
    }

    public void addParameter(final String name, final String value) {
        if (isExternal()) {
            throw new IllegalStateException(
                    "Mutator methods cannot be called on external AdminURLs");
        }
        
        // A null value removes the parameter instead of storing null, so addParameter(name, null)
        // works as a removal.
        if (value == null) {
            removeQueryStringParameter(name);
        } else {
            addQueryStringParameter(name, value);
        }
    }

    /**
     * Replaces the query map rather than merging into it; for example {"a": "x", "b": ["y", "z"]}
     * becomes a=["x"], b=["y", "z"], and a null argument installs an empty map.
     */
    public void addParameters(final Map parameters) {
        if (isExternal()) {
            throw new IllegalStateException(
                    "Mutator methods cannot be called on external AdminURLs");
        }
        
        Map newParameters = new HashMap();
        if (parameters != null) {
            Iterator i = parameters.keySet().iterator();
            while (i.hasNext()) {
                Object o = i.next();
                // Throwing here happens before setQueryStringMap, so a bad key or value leaves the
                // existing query parameters untouched.
                if (!(o instanceof String)) {
                    throw new IllegalArgumentException("map keys must be Strings");
                }
                String key = (String) o;
                Object v = parameters.get(key);
                if (v instanceof String) {
                    newParameters.put(key, new String[] {(String) v});
                } else if (v instanceof String[]) {
                    // The array is copied element by element, so later changes to the caller's
                    // array do not reach this URL.
                    String[] values = new String[((String[]) v).length];
                    for (int index = 0; index < values.length; index++) {
                        values[index] = ((String[]) v)[index];
                    }
                    newParameters.put(key, values);
                } else {
                    throw new IllegalArgumentException(
                            "map values must be either Strings or String[]s (String arrays)");
                }
            }
        }
        setQueryStringMap(newParameters);
    }

    public void clearParameters() {
        if (isExternal()) {
            throw new IllegalStateException(
                    "Mutator methods cannot be called on external AdminURLs");
        }
        
        // Passing null drops the query map altogether, whereas addParameters(null) installs an
        // empty one.
        setQueryStringMap(null);
    }

    /**
     * @inheritDoc
     */
    public String getComponentID() {
        return getPathInfoParameter(COMPONENT_ID);
    }

    public void setComponentID(final String componentID) {
        if (isExternal()) {
            throw new IllegalStateException(
                    "Mutator methods cannot be called on external AdminURLs");
        }
        
        setPathInfoParameter(COMPONENT_ID, componentID);
    }

    /**
     * @inheritDoc
     */
    public String getDisplayID() {
        return getPathInfoParameter(DISPLAY_ID);
    }

    public void setDisplayID(final String displayID) {
        if (isExternal()) {
            throw new IllegalStateException(
                    "Mutator methods cannot be called on external AdminURLs");
        }
        
        setPathInfoParameter(DISPLAY_ID, displayID);
    }

    /**
     * @inheritDoc
     */
    public String getDisplayStateID() {
        return getPathInfoParameter(DISPLAY_STATE_ID);
    }

    public void setDisplayStateID(final String displayStateID) {
        if (isExternal()) {
            throw new IllegalStateException(
                    "Mutator methods cannot be called on external AdminURLs");
        }
        
        setPathInfoParameter(DISPLAY_STATE_ID, displayStateID);
    }

    /**
     * @inheritDoc
     */
    public String getActionID() {
        return getPathInfoParameter(ACTION_ID);
    }

    public void setActionID(final String actionID) {
        if (isExternal()) {
            throw new IllegalStateException(
                    "Mutator methods cannot be called on external AdminURLs");
        }
        
        setPathInfoParameter(ACTION_ID, actionID);
    }

    /**
     * @inheritDoc
     */
    public String getContextID() {
        return getPathInfoParameter(CONTEXT_ID);
    }

    public void setContextID(final String contextID) {
        if (isExternal()) {
            throw new IllegalStateException(
                    "Mutator methods cannot be called on external AdminURLs");
        }

        setPathInfoParameter(CONTEXT_ID, contextID);
    }

    /**
     * @inheritDoc
     */
    public WindowState getWindowState() {
        return windowState;
    }

    /**
     * Unlike the other setters this one has no external check, so it also works on external URLs.
     */
    public void setWindowState(final WindowState windowState) {
        this.windowState = windowState;
    }

    /**
     * Each flag test only asks whether the parameter has a value; the value itself is never read.
     */
    public boolean isClearContextFlagSet() {
    	return getPathInfoParameter(FLAG_CLEAR_CONTEXT_STATE) != null;
    }

    public void clearContextState() {
        if (isExternal()) {
            throw new IllegalStateException(
                    "Mutator methods cannot be called on external AdminURLs");
        }
        
        // "1" is only a marker that makes isClearContextFlagSet return true; no method here unsets
        // a single flag, only clear() empties all path info.
        setPathInfoParameter(FLAG_CLEAR_CONTEXT_STATE, "1");
    }

    public boolean isResetListStateFlagSet() {
    	return getPathInfoParameter(FLAG_RESET_LIST_STATE) != null;
    }

    public void resetListState() {
        if (isExternal()) {
            throw new IllegalStateException(
                    "Mutator methods cannot be called on external AdminURLs");
        }
        
        setPathInfoParameter(FLAG_RESET_LIST_STATE, "1");
    }

	public boolean isProcessingFramedRequestFlagSet() {
    	return getPathInfoParameter(FLAG_PROCESSING_FRAMED_REQUEST) != null;
	}

	public void setIsProcessingFramedRequestFlag() {
		if (isExternal()) {
			throw new IllegalStateException(
					"Mutator methods cannot be called on external AdminURLs");
		}
        
        setPathInfoParameter(FLAG_PROCESSING_FRAMED_REQUEST, "1");
	}
	
	public boolean isRetainFormBeanFlagSet() {
    	return getPathInfoParameter(FLAG_RETAIN_FORM_BEAN) != null;
	}

	public void setRetainFormBeanFlag() {
		if (isExternal()) {
			throw new IllegalStateException(
					"Mutator methods cannot be called on external AdminURLs");
		}
        
        setPathInfoParameter(FLAG_RETAIN_FORM_BEAN, "1");
	}
	
	public boolean isProcessingLogonRequestFlagSet() {
    	return getPathInfoParameter(FLAG_PROCESSING_LOGIN_REQUEST) != null;
	}
	
	public void setIsProcessingLoginRequestFlag() {
		if (isExternal()) {
			throw new IllegalStateException(
					"Mutator methods cannot be called on external AdminURLs");
		}
        
        setPathInfoParameter(FLAG_PROCESSING_LOGIN_REQUEST, "1");
	}
	
	/**
     * @inheritDoc
     */
    public String toString() {
        String url = null;
        if (externalURL != null) {
            url = externalURL;
        } else {
            // Internal URLs are assembled by URIConstructor from this object's state.
            url = URIConstructor.construct(this);
        }
        return url;
    }

    public String[] getPathInfoConstants() {
        return PATH_INFO_CONSTANTS;
    }

    /**
     * Drops the external URL and both parameter maps so the object can be rebuilt through the
     * mutators; windowState is left as it was. ConsoleAuthorizationFilter uses this before
     * pointing the request at an error display.
     */
    protected void clear() {
        externalURL = null;
        setPathInfoMap(null);
        setQueryStringMap(null);
    }
    

	/**
	 * Equal only when the superclass comparison holds and externalURL and windowState match, with
	 * null equal only to null.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AdminURLImpl)) return false;
		if (!super.equals(o)) return false;

		final AdminURLImpl url = (AdminURLImpl) o;

		if (externalURL != null ? !externalURL.equals(url.externalURL) : url.externalURL != null) return false;
		if (windowState != null ? !windowState.equals(url.windowState) : url.windowState != null) return false;

		return true;
	}

	public int hashCode() {
		int result = super.hashCode();
		// Each field folds in with factor 29; e.g. a superclass hash of 1 with both fields null
		// gives 29 * (29 * 1 + 0) + 0 = 841.
		result = 29 * result + (externalURL != null ? externalURL.hashCode() : 0);
		result = 29 * result + (windowState != null ? windowState.hashCode() : 0);
		return result;
	}

}
