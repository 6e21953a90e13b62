package com.ixrotia.portalbeans.beans.contentmanagement.util;

import java.util.HashMap;

/**
 * The properties of one mount point in {@link MountPoints}, by name. MountPoints keeps its own
 * copy of each, made with clone().
 */
public class MountPointProperties extends HashMap {
	private static final long serialVersionUID = 1L;
}
