/*
 * Exposes a PubNative small-banner ad to Lua as a library with init, show and hide. init stores
 * the parameters and listener references, then loads a banner on the UI thread. show places the
 * banner in a container on the activity's overlay view and starts tracking. hide takes the
 * container off the overlay again. Results from the SDK come back through the runtime task
 * dispatcher as Lua events. The banner, container, position and listener refs are shared across
 * calls, so show has nothing to display until an init has created a banner; onExiting releases the
 * refs and clears the state.
 */
package plugin.pubnative;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import net.pubnative.sdk.core.Pubnative;
import net.pubnative.sdk.layouts.PNLayout;
import net.pubnative.sdk.layouts.PNSmallLayout;
import net.pubnative.sdk.layouts.PNSmallLayoutView;

@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	/**
	 * Used as the name of every event sent to Lua, and in init to decide whether a value counts as
	 * a listener.
	 */
	private static final String EVENT_NAME    = "pluginlibraryevent";
	private static final String EVENT_MESSAGE = "message";
	private static final String EVENT_ERROR   = "error";
	private String appToken, placement, position;
	private RelativeLayout container;
	/**
	 * Lua registry references to the listener values. REFNIL means no listener is held.
	 */
	private int loadListener = CoronaLua.REFNIL;
	private int trackListener = CoronaLua.REFNIL;
	private PNSmallLayout banner;

	public LuaLoader() {
		// Registering here makes onExiting run when the runtime shuts down, so the registry refs
		// get released.
		CoronaEnvironment.addRuntimeListener(this);
	}

	@Override
	public int invoke(LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new InitWrapper(),
			new ShowWrapper(),
			new HideWrapper()
		};
		// The library name arrives as the first argument; register builds a table holding the
		// three functions and leaves it on the stack, hence the return value of 1.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);
		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) { }

	@Override
	public void onStarted(CoronaRuntime runtime) { }

	@Override
	public void onSuspended(CoronaRuntime runtime) { }

	@Override
	public void onResumed(CoronaRuntime runtime) { }

	@Override
	public void onExiting(CoronaRuntime runtime) {
		// The ref is deleted before the field is reset so the registry entry is freed, not just
		// forgotten.
		CoronaLua.deleteRef( runtime.getLuaState(), loadListener);
		loadListener = CoronaLua.REFNIL;

		CoronaLua.deleteRef( runtime.getLuaState(), trackListener);
		trackListener = CoronaLua.REFNIL;

		banner = null;
		container = null;
		appToken = null;
		placement = null;
		position = null;
	}

	/**
	 * Invoke the success callback
	 */
	public void invokeOnLoadSuccess() {
		// SDK callbacks can arrive off the Lua thread; the task runs on the runtime thread, where
		// using LuaState is allowed. An exception thrown by the dispatch is swallowed so it does
		// not escape the task.
		CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();
				CoronaLua.newEvent( L, EVENT_NAME );
				L.pushString("Success");
				L.setField(-2, EVENT_MESSAGE);
				try {
					CoronaLua.dispatchEvent(L, loadListener, 0);
				} catch (Exception ignored) { }
			}
		});
	}
	/**
	 * Invoke the failed callback
	 */
	public void invokeOnLoadFail(Exception ex) {
		CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();
				CoronaLua.newEvent( L, EVENT_NAME );
				L.pushString("Fail");
				L.setField(-2, EVENT_MESSAGE);

				// The event has message "Fail" plus an error field holding the exception text.
				// loadListener is read when the task runs, not when it is queued.
				L.pushString(ex.getLocalizedMessage());
				L.setField(-2, EVENT_ERROR);

				try {
					CoronaLua.dispatchEvent(L, loadListener, 0);
				} catch (Exception ignored) { }
			}
		});
	}


	/**
	 * Impression and click events go to trackListener, which show wires to the banner's track
	 * callbacks.
	 */
	public void invokeOnTrackImpression() {
		CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();
				CoronaLua.newEvent( L, EVENT_NAME );
				L.pushString("onPNLayoutTrackImpression");
				L.setField(-2, EVENT_MESSAGE);

				try {
					CoronaLua.dispatchEvent(L, trackListener, 0);
				} catch (Exception ignored) { }
			}
		});
	}

	public void invokeOnTrackClick() {
		CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();
				CoronaLua.newEvent( L, EVENT_NAME );
				L.pushString("onPNLayoutTrackClick");
				L.setField(-2, EVENT_MESSAGE);

				try {
					CoronaLua.dispatchEvent(L, trackListener, 0);
				} catch (Exception ignored) { }
			}
		});
	}

	@SuppressWarnings("unused")
	public int init(final LuaState luaState) {

		// The parameters table is expected on top of the stack; each getField pushes one value and
		// the matching pop(1) puts the table back at -1.
		if (luaState.isTable(-1)) {
			luaState.getField(-1, "appToken");
			if (!luaState.isString(-1)) {
				// The failure is reported but init carries on, and appToken keeps the value it had
				// before (null on a first call).
				invokeOnLoadFail( new Exception(
						"App Token cannot be empty or null: " + luaState.typeName(-1)));
			} else {
				appToken = luaState.checkString(-1);
			}
			luaState.pop(1);

			luaState.getField(-1, "placement");
			if (!luaState.isString(-1)) {
				invokeOnLoadFail( new Exception(
						"Placement cannot be empty or null: " + luaState.typeName(-1)));
			} else {
				placement = luaState.checkString(-1);
			}
			luaState.pop(1);

			luaState.getField(-1, "position");
			if (!luaState.isString(-1)) {
				// A missing or non-string position falls back to "TOP".
				position = "TOP";
			} else {
				position = luaState.checkString(-1);
			}
			luaState.pop(1);

			// Calling init again deletes the previous refs before making new ones.
			CoronaLua.deleteRef(luaState, trackListener);
			luaState.getField(-1, "trackListener");
			if (CoronaLua.isListener(luaState, -1, EVENT_NAME)) {
				trackListener = CoronaLua.newRef(luaState, -1);
			} else {
				trackListener = CoronaLua.REFNIL;
			}
			luaState.pop(1);

			CoronaLua.deleteRef(luaState, loadListener);
			luaState.getField(-1, "loadListener");
			if (CoronaLua.isListener(luaState, -1, EVENT_NAME)) {
				loadListener = CoronaLua.newRef(luaState, -1);
			} else {
				loadListener = CoronaLua.REFNIL;
			}
			luaState.pop(1);

			// The table is popped only in this branch; a non-table argument stays on the stack.
			luaState.pop(1); // Pop the parameters table
		} else {
			invokeOnLoadFail( new Exception(
					"pubnativeSdk.init(), parameters table expected but got " + luaState.typeName(-1)));

		}

		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) {
			// With no activity, init returns before loading, but the fields set above are kept.
			return 0;
		}

		// A banner that is shown is hidden before init replaces it.
		hide(luaState);
		try {
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {

					final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
					if (activity == null) {
						return;
					}

					// appToken and placement are read here, on the UI thread, when the runnable
					// runs. For example, init{appToken="a", placement="p"} sets position "TOP",
					// then loads; a finished load reaches loadListener as message "Success".
					Pubnative.init( activity, appToken );

					banner  = new PNSmallLayout();
					banner.setLoadListener(new PNLayout.LoadListener() {
						@Override
						public void onPNLayoutLoadFinish(PNLayout pnLayout) {
							invokeOnLoadSuccess();
						}
						@Override
						public void onPNLayoutLoadFail(PNLayout pnLayout, Exception exception) {
							invokeOnLoadFail(exception);
						}
					});

					banner.load(activity, appToken, placement);
				}
			});
		} catch(Exception ex) {
			invokeOnLoadFail( ex );
		}
		return 0;
	}

	@SuppressWarnings("unused")
	public int show(final LuaState luaState) {

		// Lua arguments are ignored; placement comes from position as stored by init.
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) {
			return 0;
		}

		try {
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
					if (activity == null) {
						return;
					}
					// Nothing to show until init() has created the banner
					if (banner == null) {
						return;
					}

					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					// For example, "Top" or "top" gives TOP, while "bottom", "center" or null
					// (init called without a table) give BOTTOM.
					if (position == null) {
						params.gravity = Gravity.BOTTOM;
					} else if (position.equalsIgnoreCase("top")	) {
						params.gravity = Gravity.TOP;
					} else {
						params.gravity = Gravity.BOTTOM;
					}

					// The container is created once and reused by later show and hide calls.
					if (container == null) {
						container = new RelativeLayout( activity );
					}

					// A second show without hide finds the container already added.
					if (container.getParent() == null) {
						activity.getOverlayView().addView(container, params);
					}

					PNSmallLayoutView bannerView = banner.getView(activity);
					RelativeLayout.LayoutParams bannerViewParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					bannerViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

					// Clearing first keeps a repeated show from stacking a second banner view.
					if (container.getChildCount() > 0) {
						container.removeAllViews();
					}
					container.addView(bannerView);
					bannerView.setLayoutParams(bannerViewParams);

					// The track listener is reset on every show, before tracking starts.
					banner.setTrackListener(new PNLayout.TrackListener() {
						@Override
						public void onPNLayoutTrackImpression(PNLayout pnLayout) {
							invokeOnTrackImpression();
						}
						@Override
						public void onPNLayoutTrackClick(PNLayout pnLayout) {
							invokeOnTrackClick();
						}
					});

					banner.startTrackingView();
				}
			});
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return 0;
	}

	@SuppressWarnings("unused")
	public int hide(final LuaState luaState) {

		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) {
			return 0;
		}

		try {
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {

					final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
					if (activity == null) {
						return;
					}
					// Nothing to hide if the banner was never shown
					if (banner == null || container == null) {
						return;
					}

					// Tracking is stopped before the views are removed from the overlay.
					banner.stopTrackingView();
					container.removeAllViews();
					activity.getOverlayView().removeView(container);

				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0;
	}

	/**
	 * Each wrapper exposes an instance method under the Lua name getName returns, so all three
	 * share this loader's state.
	 */
	private class InitWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}
		@Override
		public int invoke(LuaState L) {
			return init(L);
		}
	}

	private class ShowWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "show";
		}
		@Override
		public int invoke(LuaState L) {
			return show(L);
		}
	}

	private class HideWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "hide";
		}
		@Override
		public int invoke(LuaState L) {
			return hide(L);
		}
	}

}
