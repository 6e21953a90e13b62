/*
 * Carries the data for one view request: server, page, view, module, user and group info,
 * look-and-feel and process config, and property, parameter, permission and document sets. Every
 * getter creates an empty instance on first access, so callers never receive null, even after a
 * setter stores null. The URL helpers chain a view ID to its default page ID and then to a page
 * URL through ViewInfo and PageInfo. The request helpers read named values from the ParameterSet
 * and fall back to defaults.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebUtils;
import com.ixrotia.mws.model.PropertySet;

import java.util.Enumeration;
import java.util.Hashtable;

public class ViewRequest extends com.ixrotia.mws.model.ViewRequest {
    private static final long serialVersionUID = 1L;

	private ServerInfo serverInfo;
	private PageInfo pageInfo;
	private ViewInfo viewInfo;
	private ModuleInfo moduleInfo;
	private UserInfo userInfo;
	private GroupInfo groupInfo;
	private LookAndFeelConfig lookAndFeelConfig;
	private ProcessConfig processConfig;
    private PropertySet adminProperties;
    private PropertySet userProperties;
    private PropertySet customProperties;
	private ParameterSet parameters;
	private PermissionSet permissions;

	private PropertySet baseProperties;
	private DocumentSet adminDocuments;
	private DocumentSet userDocuments;

    public ViewRequest() {
    }

	/**
	 * Every getter below follows this pattern. A null field, including one cleared by its setter,
	 * is replaced with a fresh empty object and kept, so later calls return that same instance.
	 */
	public ServerInfo getServerInfo() {
		if (serverInfo == null) {
			serverInfo = new ServerInfo();
		}
		return serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	public PageInfo getPageInfo() {
		if (pageInfo == null) {
			pageInfo = new PageInfo();
		}
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public ViewInfo getViewInfo() {
		if (viewInfo == null) {
			viewInfo = new ViewInfo();
		}
		return viewInfo;
	}

	public void setViewInfo(ViewInfo viewInfo) {
		this.viewInfo = viewInfo;
	}

	public ModuleInfo getModuleInfo() {
		if (moduleInfo == null) {
			moduleInfo = new ModuleInfo();
		}
		return moduleInfo;
	}

	public void setModuleInfo(ModuleInfo moduleInfo) {
		this.moduleInfo = moduleInfo;
	}

	public UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public GroupInfo getGroupInfo() {
		if (groupInfo == null) {
			groupInfo = new GroupInfo();
		}
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public LookAndFeelConfig getLookAndFeelConfig() {
		if (lookAndFeelConfig == null) {
			lookAndFeelConfig = new LookAndFeelConfig();
		}
		return lookAndFeelConfig;
	}

	public void setLookAndFeelConfig(LookAndFeelConfig lookAndFeelConfig) {
		this.lookAndFeelConfig = lookAndFeelConfig;
	}

	public ProcessConfig getProcessConfig() {
		if (processConfig == null) {
			processConfig = new ProcessConfig();
		}
		return processConfig;
	}

	public void setProcessConfig(ProcessConfig processConfig) {
		this.processConfig = processConfig;
	}

    public PropertySet getAdminProperties() {
		if (adminProperties == null) {
			adminProperties = new PropertySet();
		}
        return adminProperties;
    }

    public void setAdminProperties(PropertySet adminProperties) {
        this.adminProperties = adminProperties;
    }

    public PropertySet getUserProperties() {
		if (userProperties == null) {
			userProperties = new PropertySet();
		}
        return userProperties;
    }

    public void setUserProperties(PropertySet userProperties) {
        this.userProperties = userProperties;
    }

    public PropertySet getCustomProperties() {
		if (customProperties == null) {
			customProperties = new PropertySet();
		}
        return customProperties;
    }

    public void setCustomProperties(PropertySet customProperties) {
        this.customProperties = customProperties;
    }

	public ParameterSet getParameters() {
		if (parameters == null) {
		    parameters = new ParameterSet();
        }
		return parameters;
	}

	public void setParameters(ParameterSet parameters) {
		this.parameters = parameters;
	}

	public PermissionSet getPermissions() {
		if (permissions == null) {
			permissions = new PermissionSet();
		}
		return permissions;
	}

	public void setPermissions(PermissionSet permissions) {
		this.permissions = permissions;
	}

    public PropertySet getBaseProperties() {
		if (baseProperties == null) {
			baseProperties = new PropertySet();
		}
        return baseProperties;
    }

    public void setBaseProperties(PropertySet baseProperties) {
        this.baseProperties = baseProperties;
    }

    public DocumentSet getAdminDocuments() {
		if (adminDocuments == null) {
			adminDocuments = new DocumentSet();
		}
		return adminDocuments;
	}

	public void setAdminDocuments(DocumentSet adminDocuments) {
		this.adminDocuments = adminDocuments;
	}

    public DocumentSet getUserDocuments() {
		if (userDocuments == null) {
			userDocuments = new DocumentSet();
		}
		return userDocuments;
	}

	public void setUserDocuments(DocumentSet userDocuments) {
		this.userDocuments = userDocuments;
	}

    /**
     * Resolves in two steps: the view ID gives its default page ID, and that page ID gives a URL.
     * The result is null when the view is unknown, the view has no default page, or the page is
     * unknown.
     */
    public String getBaseViewURL(String viewID) {
        View view = null;
        String pageID = null;
        String baseViewURL = null;
        if ( (view = getViewInfo().getView(viewID)) != null
             && (pageID = view.getDefaultPageID()) != null
          ) {
            baseViewURL = getPageURL(pageID);
        }
        return baseViewURL;
    }

    public String getFullViewURL(String viewID) {
        return getFullViewURL(viewID, null, null);
    }

    public String getFullViewURL(String viewID, Hashtable getParams) {
        return getFullViewURL(viewID, getParams, null);
    }

    /**
     * A non-null nonPreferredPageURL replaces the view's own base URL. viewID is still used for
     * the viewID parameter and for the standard-view check.
     */
    public String getFullViewURL(String viewID, Hashtable getParams, String nonPreferredPageURL) {
        String baseViewURL = null;
        String fullViewURL = null;
        Hashtable fullParams = null;
        if (nonPreferredPageURL == null) baseViewURL = getBaseViewURL(viewID);
        else baseViewURL = nonPreferredPageURL;
        if (baseViewURL != null) {
            // True when the base URL matches the URL of the MY_PORTAL_VIEW default page, ignoring
            // case. If that page cannot be resolved, getPageURL returns null and equalsIgnoreCase
            // yields false.
            boolean isFrontDoor = baseViewURL.equalsIgnoreCase(getPageURL(getPreferredPageID("MY_PORTAL_VIEW")));
            if (getParams != null) {
                // Cloning leaves the caller's Hashtable unchanged when parameters are added here.
                // The clone is shallow, so keys and values are shared.
                fullParams = (Hashtable)getParams.clone();
            } else {
                fullParams = new Hashtable();
            }
            // Caller-supplied values win: viewID is added only when absent and when the view is
            // not a standard view. Hashtable rejects null values, so a null viewID reaching this
            // put throws NullPointerException.
            if (!fullParams.containsKey("viewID") && !isStandardView(viewID)) {
                fullParams.put("viewID", viewID);
            }
            // Example: for a non-front-door page with module ID 7 and no beanID supplied, beanID
            // "7" is added. The front-door page never gets a beanID from here.
            if (!isFrontDoor && !fullParams.containsKey("beanID")) {
                fullParams.put("beanID", Integer.toString( getModuleInfo().getID()) );
            }
            fullViewURL = WebUtils.addQueryString(baseViewURL, fullParams);
        } else {
            // With no base URL, the result is whatever WebUtils.addQueryString returns for a null
            // URL and no parameters.
            fullViewURL = WebUtils.addQueryString(baseViewURL, null);
        }
        return fullViewURL;
    }

    public boolean isStandardView(String viewID) {
        return getPageInfo().containsStandardViewID(viewID);
    }

    public String[] requestValues(String string) {
        return getParameters().getParameterValues(string);
    }

    public Enumeration requestNames() {
        return getParameters().getParameterNames();
    }

    /**
     * A blank name or a missing parameter both give an empty string, never null.
     */
    public String request(String variableName) {
        String variable = null;
        if (!StringUtils.isEmptyIgnoreWhitespace(variableName)) {
            variable = getParameters().getParameter(variableName);
        }
        if (variable == null) {
            variable = "";
        }
        return variable;
    }

    public String request(String variableName, String default_value) {
        String variable = null;
        if (!StringUtils.isEmptyIgnoreWhitespace(variableName)) {
            variable = getParameters().getParameter(variableName);
        }
        // Unlike the one-argument form, this also replaces a value that StringUtils.isEmpty
        // reports as empty. default_value may itself be null.
        if (StringUtils.isEmpty(variable)) {
            variable = default_value;
        }
        return variable;
    }

    public int requestInt(String variableName, int default_value) {
        String variable = null;
        if (!StringUtils.isEmptyIgnoreWhitespace(variableName)) {
            variable = getParameters().getParameter(variableName);
        }
        // A missing parameter returns the default directly. A present value goes to
        // StringUtils.getInt, which gets the same default as its fallback.
        if (variable == null) {
            return default_value;
        } else {
            return StringUtils.getInt(variable, default_value);
        }
    }

    public int requestInt(String variableName) {
        return requestInt(variableName, 0);
    }

    /**
     * Returns null for a null page ID or for a page PageInfo does not know. getBaseViewURL and the
     * front-door check in getFullViewURL rely on this null.
     */
    public String getPageURL(String pageID) {
        if (pageID != null) {
            Page page = getPageInfo().getPage(pageID);
            if (page != null) {
                return page.getURL();
            }
        }
        return null;
    }

    public String getPreferredPageID(String viewID) {
        if (viewID != null) {
            View view = getViewInfo().getView(viewID);
            if (view != null) {
                return view.getDefaultPageID();
            }
        }
        return null;
    }

}
