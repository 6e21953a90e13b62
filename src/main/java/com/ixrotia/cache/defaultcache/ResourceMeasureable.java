/*
 * Marks serializable objects that can report an int memory footprint.
 */
package com.ixrotia.cache.defaultcache;

import java.io.Serializable;

public interface ResourceMeasureable extends Serializable{
	long serialVersionUID = 6968473720189871361L;

	int memoryFootprint();
}
