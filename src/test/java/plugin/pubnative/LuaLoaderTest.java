/*
 * Tests the plugin.pubnative Lua module inside a Robolectric CoronaActivity. Each test runs Lua in
 * the activity's runtime and then drains the main looper, so queued ad SDK answers and runtime
 * tasks reach the Lua listeners. The Lua record function appends each event's message, plus ":
 * error" when one is set, to a global events table. The overlay view is read directly to check
 * where the banner sits and to click it.
 */
package plugin.pubnative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.Globals;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the plug-in as a game does: Lua code in a CoronaActivity's runtime, with the events that
 * reach the listeners recorded as "message" or "message: error".
 */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	/**
	 * Left open after loadListener so each test can append its own options and the closing "})".
	 */
	private static final String INIT =
			"pubnative.init({ appToken = 'token', placement = 'placement', loadListener = record, ";
	private ActivityController<CoronaActivity> controller;
	private FrameLayout overlay;
	private Globals globals;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(CoronaActivity.class).setup();
		overlay = controller.get().getOverlayView();
		globals = controller.get().getRuntime().getLuaState().globals;
		lua("events = {}\n"
				+ "function record(event)\n"
				+ "	events[#events + 1] = event.message .. (event.error and ': ' .. event.error or '')\n"
				+ "end\n"
				+ "pubnative = require 'plugin.pubnative'");
	}

	@After
	public void exit() {
		// exitReleasesTheListeners destroys the activity itself, and destroying it a second time
		// must be avoided.
		if (!controller.get().isDestroyed()) {
			controller.destroy();
		}
	}

	/** Runs the Lua code, lets the main looper run what it queued, and returns the events since the last call. */
	private String lua(String code) {
		globals.load(code).call();
		shadowOf(Looper.getMainLooper()).idle();
		// Joins the events with '|' and then empties the table, so each call reports only new
		// events, and "" when there were none.
		return globals.load("local seen = table.concat(events, '|') events = {} return seen").call().tojstring();
	}

	private int shownGravity() {
		// Child 0 of the overlay is the group that holds the banner; its FrameLayout gravity shows
		// where show placed it.
		return ((FrameLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams()).gravity;
	}

	@Test
	public void requireGivesInitShowAndHide() {
		assertEquals("function function function", globals.load(
				"return type(pubnative.init) .. ' ' .. type(pubnative.show) .. ' ' .. type(pubnative.hide)")
				.call().tojstring());
	}

	@Test
	public void initLoadsTheBanner() {
		assertEquals("Success", lua(INIT + "})"));
	}

	@Test
	public void initReportsMissingOptionsAndLoadsWithTheLastOnes() {
		// The second call still ends in Success without a placement, which shows the load reuses
		// options from the earlier call.
		assertEquals("Fail: App Token cannot be empty or null: nil|Fail: appToken is null or empty",
				lua("pubnative.init({ placement = 'placement', loadListener = record })"));
		assertEquals("Fail: Placement cannot be empty or null: nil|Success",
				lua("pubnative.init({ appToken = 'token', loadListener = record })"));
		assertEquals("Fail: pubnativeSdk.init(), parameters table expected but got number|Success",
				lua("pubnative.init(42)"));
	}

	@Test
	public void showPutsTheBannerOnTheOverlayAndTracksIt() {
		lua(INIT + "position = 'bottom', trackListener = {\n"
				+ "	pluginlibraryevent = function(self, event) record(event) end } })");
		assertEquals("onPNLayoutTrackImpression", lua("pubnative.show()"));
		assertEquals(Gravity.BOTTOM, shownGravity());
		((ViewGroup) overlay.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("onPNLayoutTrackClick", lua(""));
		assertEquals("onPNLayoutTrackImpression", lua("pubnative.show()"));
	}

	@Test
	public void showPutsTheBannerAtTheTopForTopInAnyCaseAndByDefault() {
		// The mixed-case 'tOp' checks that the position is matched regardless of case; the second
		// init has no position and so checks the default.
		lua(INIT + "position = 'tOp' }) pubnative.show()");
		assertEquals(Gravity.TOP, shownGravity());
		lua("pubnative.hide() " + INIT + "}) pubnative.show()");
		assertEquals(Gravity.TOP, shownGravity());
	}

	@Test
	public void hideTakesTheBannerOffUntilTheNextShow() {
		// Calling show and hide before any init must leave the overlay empty.
		lua("pubnative.show() pubnative.hide()");
		assertEquals(0, overlay.getChildCount());
		lua(INIT + "trackListener = record }) pubnative.show()");
		View banner = ((ViewGroup) overlay.getChildAt(0)).getChildAt(0);
		lua("pubnative.hide()");
		assertEquals(0, overlay.getChildCount());
		// After hide the click reports nothing, because stopTrackingView has cleared the click
		// listener.
		banner.performClick();
		assertEquals("", lua(""));
		assertEquals("onPNLayoutTrackImpression", lua("pubnative.show()"));
		assertEquals(1, overlay.getChildCount());
	}

	@Test
	public void exitReleasesTheListeners() {
		// The call goes through globals.load rather than lua, so the queue is not drained.
		globals.load(INIT + "trackListener = record })").call();
		// The ad SDK answers before the runtime exits; its event still waits in the task queue.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Destroying the activity sends onExiting, after which the queued event must not reach
		// record.
		controller.destroy();
		assertEquals("", lua(""));
	}
}
