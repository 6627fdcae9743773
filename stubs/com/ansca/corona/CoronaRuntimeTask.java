package com.ansca.corona;

/**
 * Stand-in for the host's runtime task: work that is run later with the runtime, where Lua may be
 * touched.
 */
public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
