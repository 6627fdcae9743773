package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the host's task dispatcher: queues each task on the main looper to run later with
 * the runtime, never inline.
 */
public class CoronaRuntimeTaskDispatcher {
	/**
	 * Corona runs tasks on its runtime thread, not the main looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CoronaRuntime runtime;

	CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
		this.runtime = runtime;
	}

	public void send(final CoronaRuntimeTask task) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				task.executeUsing(runtime);
			}
		});
	}
}
