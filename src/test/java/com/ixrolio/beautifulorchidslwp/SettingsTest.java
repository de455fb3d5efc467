/*
 * Checks the settings screen against the engine: every key in KEYS must exist as a preference, and
 * values set through the screen's widgets must reach an engine shown afterwards. doubleTap sends
 * two down and up pairs 50 ms apart through Host, which is expected to start SettingsActivity
 * unless double_tap is false.
 */
package com.ixrolio.beautifulorchidslwp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	static final String[] KEYS = {"double_tap", "listBackground", "transition", "period", "effects", "listOverlay",
			"web_enabled", "mist_enabled", "sparks_enabled", "seekBarEnabled0", "volumeLevel", "seekBarEnabled1",
			"seekBarEnabled2", "seekBarEnabled3", "seekBarEnabled4", "seekBar1", "seekBar2", "seekBar3"};

	@Test
	public void doubleTapOpensSettings() {
		Host host = new Host(540, 960);
		host.show(true);
		doubleTap(host);
		// getNextStartedActivity takes the intent off the queue, so the null check after the
		// second double tap sees only new starts.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
		Host.prefs().edit().putBoolean("double_tap", false).commit();
		doubleTap(host);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void screenHoldsEveryKeyAndTheEngineUsesItsChoice() throws Exception {
		// setup takes the activity through create, start and resume, so the preference screen is
		// built.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (String key : KEYS)
			assertNotNull(key, activity.findPreference(key));
		((ListPreference) activity.findPreference("transition")).setValue("2");
		SeekBar bar = (SeekBar) activity.findPreference("seekBar1").getView(null, activity.getListView()).findViewById(R.id.seekbar);
		// setProgress runs onProgressChanged, which stores 42 for layer 0.
		bar.setProgress(42);
		// Showing a count leaves it as it was.
		activity.findPreference("seekBar2").getView(null, activity.getListView());

		Host host = new Host(540, 960);
		host.show(true);
		// The explicit type argument picks the int overload of assertEquals.
		assertEquals(2, (int) host.<Integer>field("TRANSITION"));
		int[] counts = new int[4];
		for (Sprite s : host.<ArrayList<Sprite>>field("sprites"))
			counts[s.getLayerID()]++;
		// Layer 0 takes the 42 from the bar; layers 1 to 3 keep what the engine makes of their
		// untouched settings.
		assertArrayEquals(new int[] {42, 100, 10, 1}, counts);
	}

	static void doubleTap(Host host) {
		host.touch(MotionEvent.ACTION_DOWN, 100, 100);
		host.touch(MotionEvent.ACTION_UP, 100, 100);
		host.touch(MotionEvent.ACTION_DOWN, 100, 100);
		host.touch(MotionEvent.ACTION_UP, 100, 100);
	}
}
