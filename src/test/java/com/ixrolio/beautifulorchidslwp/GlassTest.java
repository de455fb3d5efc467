/*
 * Checks that misted glass hides the picture, that a stroke clears it at once and that the mist
 * comes back within 110 frames. wipe draws a horizontal stroke from x 350 to 450 at the given
 * height through Host touches, and pixel 400,100 lies on that stroke.
 */
package com.ixrolio.beautifulorchidslwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlassTest {
	@Test
	public void wipeClearsTheGlassUntilItFades() {
		Host.noSprites().putString("listBackground", "background2_hor").putString("effects", "misted_glass")
				.commit();
		Host host = new Host(540, 960);
		host.show(true);
		// The misted colour is kept to compare with once the wipe has faded.
		int glass = host.frame.getPixel(400, 100);
		assertNotEquals(WallpaperTest.SECOND_LANDSCAPE, glass);
		wipe(host, 100);
		host.frames(1);
		assertEquals(WallpaperTest.SECOND_LANDSCAPE, host.frame.getPixel(400, 100));
		host.frames(110);
		assertEquals(glass, host.frame.getPixel(400, 100));

		// A wipe after a hide keeps its own fade.
		wipe(host, 100);
		host.frames(50);
		host.show(false);
		host.show(true);
		// The second wipe is only 70 frames old here, while the first is 120, so a clear pixel
		// shows the fade counts from each stroke's own time across the hide and show.
		wipe(host, 100);
		host.frames(70);
		assertEquals(WallpaperTest.SECOND_LANDSCAPE, host.frame.getPixel(400, 100));

		// A touch held past its fade leaves no stroke to erase.
		host.touch(MotionEvent.ACTION_DOWN, 100, 800);
		host.touch(MotionEvent.ACTION_MOVE, 150, 800);
		host.frames(110);
		// No assertion follows; the run must only complete without error.
		host.touch(MotionEvent.ACTION_UP, 150, 800);
		host.frames(2);
	}

	static void wipe(Host host, int y) {
		host.touch(MotionEvent.ACTION_DOWN, 350, y);
		host.touch(MotionEvent.ACTION_MOVE, 400, y);
		host.touch(MotionEvent.ACTION_MOVE, 450, y);
		host.touch(MotionEvent.ACTION_UP, 450, y);
	}
}
