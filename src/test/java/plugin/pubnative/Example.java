package plugin.pubnative;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part for a game: starts a CoronaActivity, runs the Lua file given by -Dmain
 * (default examples/main.lua), lets the main looper run what is queued, then destroys the activity.
 * Surefire's default test names leave it out; run it with -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() {
		ActivityController<CoronaActivity> controller = Robolectric.buildActivity(CoronaActivity.class).setup();
		controller.get().getRuntime().run(System.getProperty("main", "examples/main.lua"));
		// Ad loads and runtime tasks are posted to the main looper, so without idling no event
		// reaches a listener before destroy.
		shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
	}
}
