package com.ixrotia.portalbeans.adminbean;

/**
 * Marker interface for {@link AdminBean}s that provide a menu (see {@link FormFields#MODULE_MENU}).
 */
public interface MenuAware extends AdminBean {
    /**
     * Generated serial version id.
     */
    long serialVersionUID = -2983721805762238454L;
}
