/*
 * Checks sprite behaviour through the engine's private sprites and sparks lists: per-layer counts
 * from the seekBar settings, a touch pushing snow only, a spark's lifetime and rain wrapping from
 * bottom to top. Each test commits preferences, builds a 540x960 Host, shows it and then drives
 * touches and frames.
 */
package com.ixrolio.beautifulorchidslwp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpritesTest {
	@Test
	public void layersGetTheirCounts() throws Exception {
		// seekBarEnabled2 switches layer 1, so the counts are 7, 0, 10 and 1.
		Host.prefs().edit().putInt("seekBar1", 7).putBoolean("seekBarEnabled2", false).commit();
		Host host = new Host(540, 960);
		host.show(true);
		int[] counts = new int[4];
		for (Sprite s : host.<ArrayList<Sprite>>field("sprites"))
			counts[s.getLayerID()]++;
		assertArrayEquals(new int[] {7, 0, 10, 1}, counts);
	}

	@Test
	public void touchPushesSnowOnly() throws Exception {
		// One sprite in each of layers 0 to 2 and meteors off, so the list holds snow, rain and
		// bird at indices 0, 1 and 2 in layer order.
		Host.prefs().edit().putInt("seekBar1", 1).putInt("seekBar2", 1).putInt("seekBar3", 1).putBoolean("seekBarEnabled4", false).commit();
		Host host = new Host(540, 960);
		host.show(true);
		ArrayList<Sprite> sprites = host.field("sprites");
		Sprite snow = sprites.get(0), rain = sprites.get(1), bird = sprites.get(2);
		// A touch beside the snowflake, on the side nearer the middle, pushes it away.
		int x = snow.getXPosition(), side = x < 540 ? -10 : 10;
		// The touch lands 10 px to one side of the snowflake's centre.
		host.touch(MotionEvent.ACTION_DOWN, x + snow.getWidth()/2 + side, snow.getYPosition() + snow.getHeight()/2);
		host.frames(3);
		// side is ±10, so the product is below -60 only when the sprite moved more than 6 px away
		// from the touch in three frames.
		assertTrue((snow.getXPosition() - x)*side < -60);
		// Rain falls straight and birds fly level, pushed or not.
		x = rain.getXPosition();
		host.touch(MotionEvent.ACTION_DOWN, x + 10, rain.getYPosition());
		host.frames(3);
		// Rain has no sideways speed or sway, so an unchanged x shows that no push was applied.
		assertEquals(x, rain.getXPosition());
		int y = bird.getYPosition();
		host.touch(MotionEvent.ACTION_DOWN, bird.getXPosition(), y + 10);
		host.frames(3);
		assertEquals(y, bird.getYPosition());
	}

	@Test
	public void sparkLivesAboutASecond() throws Exception {
		Host.prefs().edit().putBoolean("sparks_enabled", true).commit();
		Host host = new Host(540, 960);
		host.show(true);
		// A move of 20 by 30 px from the down point is expected to make one spark.
		host.touch(MotionEvent.ACTION_DOWN, 100, 100);
		host.touch(MotionEvent.ACTION_MOVE, 120, 130);
		host.frames(1);
		assertEquals(1, host.<ArrayList<Sprite>>field("sparks").size());
		// The sleep is real time, as sprites record their start with the wall clock.
		Thread.sleep(1100);
		host.frames(1);
		assertTrue(host.<ArrayList<Sprite>>field("sparks").isEmpty());
	}

	@Test
	public void rainComesBackAtTheTop() throws Exception {
		Host.noSprites().putBoolean("seekBarEnabled2", true).putInt("seekBar2", 1).commit();
		Host host = new Host(540, 960);
		host.show(true);
		// Only layer 1 is on with one sprite, so index 0 is the rain.
		Sprite rain = host.<ArrayList<Sprite>>field("sprites").get(0);
		int lowest = 0;
		for (int i=0; i<200; i++) {
			host.frames(1);
			// Rain falls 12 to 20 px a frame, so 200 frames pass 960 more than twice; it must wrap
			// back above the top rather than leave the screen.
			assertTrue(rain.getYPosition() >= -rain.getHeight() && rain.getYPosition() <= 960);
			lowest = Math.max(lowest, rain.getYPosition());
		}
		// Just before it wraps, y lies within 20 px of 960, which puts the lowest value above 900.
		assertTrue(lowest > 900);
	}
}
