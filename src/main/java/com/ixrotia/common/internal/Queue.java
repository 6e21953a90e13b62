package com.ixrotia.common.internal;

/**
 * Queue in this package; all behaviour comes from
 * com.garderen.portal.util.concurrent.Queue.
 *
 */
public class Queue extends com.garderen.portal.util.concurrent.Queue {

}
