/*
 * Holds one Suspend settings object for callers to set and read.
 */
package com.nortafen.hef.user.preference;

public class UserPreference {
	
	private Suspend suspend;

	public void setSuspend(Suspend suspend) {
		this.suspend = suspend;
	}

	public Suspend getSuspend() {
		return suspend;
	}
}
