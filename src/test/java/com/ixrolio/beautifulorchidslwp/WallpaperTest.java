/*
 * Checks what the engine draws for each drawing setting by comparing pixels of a Host frame with
 * the known colours of the shipped pictures, and also the sound on a touch and the clear and
 * reload cycle of the shared Resources. Most tests commit noSprites first so no sprite covers a
 * checked pixel, then choose a background, overlay or effect, build a portrait or landscape Host
 * and show it.
 */
package com.ixrolio.beautifulorchidslwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	// The shipped pictures' own colours, away from their disc.
	static final int FIRST_LANDSCAPE = Color.rgb(120, 40, 140), FIRST_PORTRAIT = Color.rgb(30, 100, 40);
	static final int SECOND_LANDSCAPE = Color.rgb(20, 110, 110), SECOND_LANDSCAPE_DISC = Color.rgb(140, 230, 220);

	@Test
	public void firstPictureFitsTheSurface() {
		Host.noSprites().commit();
		Host portrait = new Host(540, 960);
		portrait.show(true);
		// A 540x960 surface gets the portrait picture and a 960x540 one the landscape picture.
		assertEquals(FIRST_PORTRAIT, portrait.frame.getPixel(500, 50));
		Host landscape = new Host(960, 540);
		landscape.show(true);
		assertEquals(FIRST_LANDSCAPE, landscape.frame.getPixel(900, 50));
	}

	@Test
	public void chosenPicturePansWithTheOffset() {
		Host.noSprites().putString("listBackground", "background2_hor").commit();
		Host host = new Host(540, 960);
		host.show(true);
		// The disc sits a quarter into the picture, which is wider than the screen.
		assertEquals(SECOND_LANDSCAPE_DISC, host.frame.getPixel(426, 480));
		// The offset pans the picture by -540 px, so the pixel at x 426 moves off the disc onto
		// plain picture.
		host.engine.onOffsetsChanged(1, 0, 0.5f, 0, -540, 0);
		host.frames(1);
		assertEquals(SECOND_LANDSCAPE, host.frame.getPixel(426, 480));
	}

	@Test
	public void overlayStripsLandAtTheirEdge() {
		Host.noSprites().putString("listBackground", "background2_hor").putString("listOverlay", "vines_top").commit();
		Host top = new Host(540, 960);
		top.show(true);
		// The top strip covers row 2 and leaves the bottom rows showing the background; the bottom
		// strip below does the reverse.
		assertEquals(Color.rgb(40, 160, 60), top.frame.getPixel(270, 2));
		assertEquals(SECOND_LANDSCAPE, top.frame.getPixel(500, 957));
		Host.prefs().edit().putString("listOverlay", "vines_bottom").commit();
		// A new Host picks up the changed overlay setting.
		Host bottom = new Host(540, 960);
		bottom.show(true);
		assertEquals(SECOND_LANDSCAPE, bottom.frame.getPixel(500, 2));
		assertEquals(Color.rgb(240, 140, 30), bottom.frame.getPixel(270, 957));
	}

	@Test
	public void webCoversThePicture() {
		Host.noSprites().putString("listBackground", "background2_hor").putBoolean("web_enabled", true).commit();
		Host host = new Host(540, 960);
		host.show(true);
		assertNotEquals(SECOND_LANDSCAPE, host.frame.getPixel(500, 50));
	}

	@Test
	public void mistMovesAlongTheBottom() {
		Host.noSprites().putString("listBackground", "background2_hor").putBoolean("mist_enabled", true).commit();
		Host host = new Host(540, 960);
		host.show(true);
		// The top of the picture is untouched, while a pixel near the bottom is covered.
		assertEquals(SECOND_LANDSCAPE, host.frame.getPixel(500, 50));
		assertNotEquals(SECOND_LANDSCAPE, host.frame.getPixel(270, 825));
		int[] before = row(host.frame, 720);
		host.frames(60);
		// The same row differing after 60 frames shows the mist moves.
		assertFalse(Arrays.equals(before, row(host.frame, 720)));
	}

	@Test
	public void centreTouchPlaysASound() {
		Host host = new Host(540, 960);
		host.show(true);
		ShadowSoundPool sounds = shadowOf(Resources.getAnInstance().soundPool);
		// The pool belongs to the shared Resources instance, so earlier plays are cleared first.
		sounds.clearPlayed();
		host.touch(MotionEvent.ACTION_DOWN, 20, 20);
		host.touch(MotionEvent.ACTION_UP, 20, 20);
		// A touch at the corner plays nothing; one near the centre plays exactly one of the two
		// sounds.
		assertFalse(sounds.wasResourcePlayed(R.raw.chime) || sounds.wasResourcePlayed(R.raw.bell));
		host.touch(MotionEvent.ACTION_DOWN, 250, 450);
		ArrayList<ShadowSoundPool.Playback> plays = new ArrayList<ShadowSoundPool.Playback>(sounds.getResourcePlaybacks(R.raw.chime));
		plays.addAll(sounds.getResourcePlaybacks(R.raw.bell));
		assertEquals(1, plays.size());
		// Level 50 counts as 5 of the stream's maximum 7.
		assertEquals(0.35f, plays.get(0).leftVolume, 0.001f);
	}

	@Test
	public void hidingClearsAndShowingReloads() {
		Host host = new Host(540, 960);
		host.show(true);
		Resources resources = Resources.getAnInstance();
		assertEquals(4, resources.sprites.size());
		// Hiding clears the shared bitmaps, so the list is empty until the next show.
		host.show(false);
		assertTrue(resources.sprites.isEmpty());
		// The frame is painted black so a non-black pixel after showing proves a fresh draw.
		host.frame.eraseColor(Color.BLACK);
		host.show(true);
		assertEquals(4, resources.sprites.size());
		assertNotEquals(Color.BLACK, host.frame.getPixel(500, 50));
	}

	@Test
	public void groundsAreDrawnInOrderWithTheirLayerBetween() {
		// Only snow is on, with 300 flakes, so white pixels are expected in both halves.
		Host.noSprites().putBoolean("seekBarEnabled1", true).putInt("seekBar1", 300).commit();
		Host host = new Host(540, 960);
		host.show(true);
		Bitmap red = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap blueTop = Bitmap.createBitmap(540, 480, Bitmap.Config.ARGB_8888);
		blueTop.eraseColor(Color.BLUE);
		// The two grounds are added after loading, a red one over the whole surface and a blue one
		// over its top half.
		Resources.getAnInstance().grounds.add(red);
		Resources.getAnInstance().grounds.add(blueTop);
		host.frames(1);
		// Snow (layer 0) lies on ground 0 and under ground 1.
		assertEquals(0, count(host.frame, 0, Color.WHITE));
		assertTrue(count(host.frame, 480, Color.WHITE) > 0);
		// The blue ground covers the top half, so no snow shows there and its corner pixel is
		// blue.
		assertEquals(Color.BLUE, host.frame.getPixel(5, 5));
	}

	/** How many pixels of that colour lie in the 480 rows from top. */
	static int count(Bitmap frame, int top, int color) {
		// Scans rows top to top+479 across the full width.
		int found = 0;
		for (int y=top; y<top+480; y++)
			for (int x=0; x<frame.getWidth(); x++)
				if (frame.getPixel(x, y) == color)
					found++;
		return found;
	}

	static int[] row(Bitmap frame, int y) {
		int[] pixels = new int[frame.getWidth()];
		// One row is read with a stride equal to the width.
		frame.getPixels(pixels, 0, pixels.length, 0, y, pixels.length, 1);
		return pixels;
	}
}
