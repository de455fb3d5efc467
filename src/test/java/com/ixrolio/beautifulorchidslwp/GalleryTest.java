/*
 * Checks under Robolectric that the gallery shows the portrait pictures in order, both after
 * swipes and through the timed slideshow. A picture is recognised by its colour at both top
 * corners of the Host frame, and next runs frames in real time until another whole picture
 * appears.
 */
package com.ixrolio.beautifulorchidslwp;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
	// The portrait pictures' own colours, in gallery order.
	static final int[] PICTURES = {Color.rgb(30, 100, 40), Color.rgb(30, 40, 130), Color.rgb(120, 80, 30)};

	@Test
	public void slideshowAndSwipesKeepTheOrder() throws InterruptedException {
		Host.noSprites().putString("transition", "1").putString("period", "60").commit();
		Host host = new Host(216, 384);
		host.show(true);
		assertEquals(0, shown(host));
		// A rightward swipe from the first picture is expected to wrap back to the last one.
		host.touch(MotionEvent.ACTION_DOWN, 30, 300);
		host.touch(MotionEvent.ACTION_UP, 190, 300);
		assertEquals(2, next(host));
		host.touch(MotionEvent.ACTION_DOWN, 190, 300);
		host.touch(MotionEvent.ACTION_UP, 30, 300);
		// Changing the period mid-run must take effect without a new Host, after which the
		// pictures follow in order 0, 1, 2.
		Host.prefs().edit().putString("period", "0").commit();
		assertEquals(0, next(host));
		// Fades last their set time however fast each frame is drawn.
		assertEquals(1, next(host));
		assertEquals(2, next(host));
	}

	/** The picture shown whole, or -1 while both edges do not show the same one. */
	static int shown(Host host) {
		// Both edges must show the same known colour, so a frame in the middle of a slide or fade
		// gives -1.
		int pixel = host.frame.getPixel(0, 5);
		for (int i=0; i<PICTURES.length; i++)
			if (PICTURES[i] == pixel && pixel == host.frame.getPixel(host.frame.getWidth()-1, 5))
				return i;
		return -1;
	}

	/** Runs frames 16 ms apart, as a device does, until another picture is shown whole or 4 s pass. */
	static int next(Host host) throws InterruptedException {
		int before = shown(host);
		long end = System.currentTimeMillis() + 4000;
		// Waiting goes on while the old picture or a mixed frame shows; the 4 s cap makes a
		// stalled gallery fail on the assert rather than hang.
		while (System.currentTimeMillis() < end && (shown(host) == before || shown(host) == -1)) {
			host.frames(1);
			// The sleep lets wall-clock time pass between frames, which time-based fades need.
			Thread.sleep(16);
		}
		return shown(host);
	}
}
