package com.nortafen.hef.html;

import org.apache.ecs.html.IMG;

/**
 * A sort header renderer for the Portal tables.
 * 
 * @see SortHeaderRenderer
 */

public class PortalHeaderRenderer extends SortHeaderRenderer
{
    /**
     * Uses fixed portal image paths for the up and down sort arrows; the 0 is the IMG border
     * width.
     */
    public PortalHeaderRenderer(PortalColumnModel columnModel)
    {
        super(columnModel);
        setSortIndicatorAscending(new IMG("/portal/images/nortafen/general/gen_sortarrow_up.gif", 0));
        setSortIndicatorDescending(new IMG("/portal/images/nortafen/general/gen_sortarrow_dn.gif", 0));
    }

}
