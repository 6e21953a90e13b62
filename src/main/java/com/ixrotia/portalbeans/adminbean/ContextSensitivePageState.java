package com.ixrotia.portalbeans.adminbean;

import com.ixrotia.portalbeans.PortalPageContext;

/**
 * An {@link AdminBean} that tracks its page state per context. Such beans provide a key for the current context and
 * are asked whether their page state should be reset.
 */
public interface ContextSensitivePageState extends AdminBean {
    /**
     * Generated serial version id.
     */
    long serialVersionUID = -6847441989143150805L;

    /**
     * Returns a key that represents the current context.
     * 
     * @param pageContext
     * @return the context key to use
     */
    String getContextualKey(PortalPageContext pageContext);

    /**
     * Returns whether or not the page state should be reset.
     * 
     * @param pageContext
     * @param pageState
     * @return <b>true</b> if the page state should be reset (as if it were a new module), <b>false</b> otherwise
     */
    boolean forceReset(PortalPageContext pageContext, PageState pageState);
}
