package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the host's activity: starts the runtime, shows the overlay view as its content, and
 * tells each runtime listener onExiting when it is destroyed.
 */
public class CoronaActivity extends Activity {
	private CoronaRuntime runtime;
	private CoronaRuntimeTaskDispatcher dispatcher;
	private FrameLayout overlayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overlayView = new FrameLayout(this);
		setContentView(overlayView);
		runtime = new CoronaRuntime();
		dispatcher = new CoronaRuntimeTaskDispatcher(runtime);
		CoronaEnvironment.activity = this;
	}

	@Override
	protected void onDestroy() {
		// Only onExiting is sent here; Corona also sends the other four.
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onExiting(runtime);
		}
		CoronaEnvironment.listeners.clear();
		CoronaEnvironment.activity = null;
		super.onDestroy();
	}

	public CoronaRuntime getRuntime() {
		return runtime;
	}

	public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
		return dispatcher;
	}

	public FrameLayout getOverlayView() {
		return overlayView;
	}
}
