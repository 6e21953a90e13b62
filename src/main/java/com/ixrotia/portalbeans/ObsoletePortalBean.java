package com.ixrotia.portalbeans;

import com.garderen.portal.log.LogWrapper;

/**
 * This object functions as an obsolete bean.  It simulates an obsolete bean
 * and cannot be used to respond to getView() or other "live" methods.
 */
public abstract class ObsoletePortalBean extends GenericPortalBean {

    private static final LogWrapper LOG = new LogWrapper(ObsoletePortalBean.class, "com.ixrotia.portalbeans");

    public void initFromDescriptor(PortalBeanDescriptor descriptor)
            throws PortalBeanObsoleteException
    {
        // Obsolete beans cannot be built from descriptors; this always throws, naming the
        // descriptor ID.
        throw new PortalBeanObsoleteException("Obsolete portalbean class was asked "
            + "to initialize from PortalBeanDescriptor with ID="
            + descriptor.getDescriptorID());
    }
	
	public boolean isObsolete() {
		return true;
	}

	public abstract PortalBean convertTo();

	public void copyInto(GenericPortalBean bean) {

		// The cast selects the PortalBean overload so the shared copy runs before the version is
		// reset to 0; without it this method would call itself.
		copyInto((PortalBean) bean);
        bean.setVersion( 0.0F );
    }

	public void copyInto( PortalBean bean ) 
    {
        super.copyInto(bean);
    }

    /**
     * Return null.
     */
	public PortalBeanView getView(PortalPageContext pageContext) {
		LOG.error("An obsolete bean was asked for a view. " + toString());
		// Always returns null after logging; callers must handle a missing view.
		return null;
	}

    /**
     * This method throws an exception, since an obsolete portal bean
     * should not be asked to upgrade.
     */
    public void upgrade() throws PortalBeanObsoleteException {
        throw new PortalBeanObsoleteException("Obsolete PortalBean was asked to upgrade.  "
            + toString());
    }

    static final long serialVersionUID = 1L;

}
