/*
 * An empty ECS multi-part element that only calls its superclass constructor.
 */
package com.nortafen.hef.html;

import org.apache.ecs.MultiPartElement;

public class HtmlTableHeader
    extends MultiPartElement {
    
    public HtmlTableHeader() {
    	super();
    }
    
}
