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
	public void slideshowAndSwipesKeepTheOrder() {
		// Slides on a phone-sized surface, since a slide lasts a set time of drawing.
		Host.noSprites().putString("transition", "2").putString("period", "60").commit();
		Host host = new Host(1080, 1920);
		host.show(true);
		assertEquals(0, shown(host));
		// The first change comes at once, then each waits its period.
		assertEquals(1, next(host));
		host.touch(MotionEvent.ACTION_DOWN, 300, 1500);
		host.touch(MotionEvent.ACTION_UP, 900, 1500);
		assertEquals(0, next(host));
		host.touch(MotionEvent.ACTION_DOWN, 900, 1500);
		host.touch(MotionEvent.ACTION_UP, 300, 1500);
		Host.prefs().edit().putString("period", "0").commit();
		assertEquals(1, next(host));
		assertEquals(2, next(host));
		assertEquals(0, next(host));
	}

	/** The picture shown whole, or -1 while both edges do not show the same one. */
	static int shown(Host host) {
		int pixel = host.frame.getPixel(0, 100);
		for (int i=0; i<PICTURES.length; i++)
			if (PICTURES[i] == pixel && pixel == host.frame.getPixel(1079, 100))
				return i;
		return -1;
	}

	/** Runs frames until another picture is shown whole. */
	static int next(Host host) {
		int before = shown(host);
		for (int i=0; i<3000 && (shown(host) == before || shown(host) == -1); i++)
			host.frames(1);
		return shown(host);
	}
}
