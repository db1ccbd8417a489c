package com.cyralix.clockconfigview;

/**
 * Stand-in for the clock configuration view, which is not part of this program: the parameter screens ask it to
 * refresh after a change, and there is nothing to refresh.
 */
public class RCUTreeView {

	private static final RCUTreeView INSTANCE = new RCUTreeView();

	public static RCUTreeView getInstance() {
		return INSTANCE;
	}

	/** Refreshes the clock tree; nothing to do without the clock view. */
	public void UpdateView(boolean all) {
	}
}
