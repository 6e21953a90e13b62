/*
 * Version checks against a fixed set of known release strings and the installed version read once
 * from Installation. Membership in the set counts as earlier or same, and any string outside it
 * counts as later.
 */
package com.ixrotia.common.internal;

import com.ixrotia.common.Installation;
import com.garderen.portal.log.LogWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VersionUtils
{

	private static final LogWrapper LOG = new LogWrapper(VersionUtils.class, "com.ixrotia.common.internal");

	private static final String[] VERSIONS =
	{
		"1.0", "1.1", "2.0", "2.1", "2.1.1", "2.1.1i", "3.0", "3.0i", "3.0.1", "3.0.2",
		"3.5", "3.5 SP1", "3.5 SP2", "3.5 SP3", "3.5 SP4", "3.5 SP5",
		"4.0", "4.0 SP1", "4.0 SP2", "4.0 SP3", "4.0 SP4", "4.0 SP5",
		"4.1", "4.1 SP1", "4.1 SP2", "4.1 SP3",
		"4.5", "4.5 SP1", "4.5 SP2", "4.5 SP3",
		"7.0", "7.0.1",
		"7.1",
		"7.2", "7.2.1", "7.2.2"
	};

	/**
	 * A set lookup ignores array order; matching is exact and case-sensitive, so "3.5 sp1" is not
	 * found.
	 */
	private static final Set ALL_VERSIONS = Collections.unmodifiableSet(new HashSet(Arrays.asList(VERSIONS)));

	private static final String CURRENT_VERSION = Installation.getVersionOnly();


	public static boolean isEarlierOrSameVersion(String version)
	{
		return ALL_VERSIONS.contains(version);
	}

	public static boolean isLaterVersion(String version)
	{
		// Any unknown string is treated as later: "7.3", a misspelling, or null, since
		// HashSet.contains(null) is false here.
		return !ALL_VERSIONS.contains(version);
	}

	public static boolean isEarlierVersion(String version)
	{
		// Excludes the installed version itself. If it were "7.2.2", isEarlierVersion("7.2.2")
		// would be false and isEarlierVersion("7.2.1") true.
		if (CURRENT_VERSION.equals(version))
		{
			return false;
		}
		else
		{
			return ALL_VERSIONS.contains(version);
		}
	}
}
