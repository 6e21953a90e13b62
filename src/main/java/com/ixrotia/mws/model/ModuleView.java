package com.ixrotia.mws.model;

/**
 * ModuleView provides a set of constant View ID values for use across the web
 * applications framework.
 */
public class ModuleView {

    /** Constant View ID for selecting the PlanetStudioModule object view */
    public static final String MY_PORTAL_VIEW = "MY_PORTAL_VIEW";

    /**
     * constant view id referring to ModuleView's UserBeanEditPanel
     */
    public static final String USER_BEAN_EDIT_VIEW = "USER_BEAN_EDIT_VIEW";

    /**
     * constant view id for processing the user bean edit view
     */
    public static final String USER_BEAN_EDIT_PROCESS_VIEW = "USER_BEAN_EDIT_PROCESS_VIEW";

    /**
     * constant view id referring to ModuleView's AdminBeanEditPanel
     */
    public static final String ADMIN_BEAN_EDIT_VIEW = "ADMIN_BEAN_EDIT_VIEW";

    /**
     * constant view id for processing the admin bean edit view
     */
    public static final String ADMIN_BEAN_EDIT_PROCESS_VIEW = "ADMIN_BEAN_EDIT_PROCESS_VIEW";

    /**
     * View id referring to ModuleView's MyLayoutPanel
     */
    public static final String MY_LAYOUT_VIEW = "MY_LAYOUT_VIEW";

    /**
     * constant view id for processing the layout view
     */
    public static final String MY_LAYOUT_PROCESS_VIEW = "MY_LAYOUT_PROCESS_VIEW";

    /**
     * View id referring to ModuleView's ResultsPanel
     */
    public static final String RESULT_SET_VIEW = "RESULT_SET_VIEW";
    
    /**
     * View id for processing ModuleView's ResultsPanel
     */
    public static final String RESULT_PROCESS_VIEW = "RESULT_PROCESS_VIEW";
    
    /**
     * View id for ModuleView's FrameView
     */
    public static final String FRAME_VIEW = "FRAME_VIEW";   
    
    /**
     * View id for ModuleView's GenericView
     */
    public static final String GENERIC_VIEW = "GENERIC_VIEW";  
    
    /**
     * View id for processing ModuleView's GenericView
     */
    public static final String GENERIC_PROCESS_VIEW = "GENERIC_PROCESS_VIEW"; 
    
    /**
     * View id for redirect to another URL
     */
    public static final String REDIRECT_VIEW = "REDIRECT_VIEW"; 
    
    /**
     * View id for raw request (not signed by user)  to another webapp/servlet
     */
    public static final String RAW_VIEW = "RAW_VIEW"; 
    
    /**
     * View id for secure raw request (signed by user)  to another webapp/servlet
     */
    public static final String SECURE_RAW_VIEW = "SECURE_RAW_VIEW";  
}
