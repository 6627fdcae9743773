package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's environment: the live activity and the runtime listeners.
 */
public final class CoronaEnvironment {
	static CoronaActivity activity;
	static final List<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();

	/** The live activity, or null when there is none. */
	public static CoronaActivity getCoronaActivity() {
		return activity;
	}

	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		listeners.add(listener);
	}
}
