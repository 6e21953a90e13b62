package com.ixrotia.broadcaster;

/**
 * A broadcast event that carries one content object.
 */
public interface Event extends BroadcastEvent {

    public Object getContent();
}
