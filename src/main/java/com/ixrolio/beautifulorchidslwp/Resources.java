/*
 * Holds the bitmaps, movement parameters and sounds shared by the wallpaper's engines, behind one
 * instance made lazily by getAnInstance. LoadResources fills each empty list, loads the sounds
 * once, and reports whether any drawable or sound id is missing. clear drops only the bitmaps, so
 * the next LoadResources decodes them again while the sound pool keeps its ids. Grounds are tied
 * to the surface height, sprites and sparks keep their own size, and getBitmap, getOverlay and
 * getMist scale on each call without caching.
 */
package com.ixrolio.beautifulorchidslwp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The bitmaps and sounds that the engines draw and play. One instance serves every engine of
 * the service, so the preview and the home screen share them.
 */
public class Resources {
	private static Resources instance;

	// Sprite layer i is switched by "seekBarEnabled"+(i+1). Its bitmap and its parameters share
	// the index.
	private static final String[] SPRITE_NAMES = {"snowflake", "raindrop", "bird", "meteor"};
	/**
	 * Spark bitmap i pairs with sparksParameters entry i, as sprites pair with spritesParameters.
	 */
	private static final String[] SPARK_NAMES = {"spark1", "spark2"};
	/**
	 * soundsIDs holds the pool's id for each entry here at the same index.
	 */
	private static final int[] SOUNDS = {R.raw.chime, R.raw.bell};

	public ArrayList<Bitmap> grounds = new ArrayList<Bitmap>();
	public ArrayList<Bitmap> sprites = new ArrayList<Bitmap>();
	public ArrayList<Bitmap> sparks = new ArrayList<Bitmap>();
	/**
	 * Only the meteor layer starts on a fixed path; the other three start at random points of the
	 * area.
	 */
	public ArrayList<SpriteParameters> spritesParameters = new ArrayList<SpriteParameters>(Arrays.asList(
			new SpriteParameters(SpriteType.SNOWFALL, true),
			new SpriteParameters(SpriteType.RAIN, true),
			new SpriteParameters(SpriteType.BIRD, true),
			new SpriteParameters(SpriteType.METEOR, false)));
	/**
	 * Both sparks use METEOR with a fixed path, so they get no snow sway, and their speed comes
	 * from their end points.
	 */
	public ArrayList<SpriteParameters> sparksParameters = new ArrayList<SpriteParameters>(Arrays.asList(
			new SpriteParameters(SpriteType.METEOR, false),
			new SpriteParameters(SpriteType.METEOR, false)));
	/**
	 * The pool is sized to the number of sounds, so at most that many play at once.
	 */
	public SoundPool soundPool = new SoundPool(SOUNDS.length, AudioManager.STREAM_SYSTEM, 0);
	public int[] soundsIDs;
	/**
	 * Starts at 0, so the first call with any real height records it; the list is still empty
	 * then.
	 */
	private int groundsHeight;

	public static synchronized Resources getAnInstance() {
		if (instance == null)
			instance = new Resources();
		return instance;
	}

	/**
	 * Loads what is not loaded yet. Grounds are the "layer" drawables in name order, scaled to the
	 * surface height, so a new height loads them again. Returns whether everything loaded.
	 */
	public boolean LoadResources(Context context, int width, int height) {
		// A new height makes the old scaled grounds useless, so they are dropped and reloaded
		// below.
		if (height != groundsHeight) {
			grounds.clear();
			groundsHeight = height;
		}
		if (grounds.isEmpty()) {
			// Every drawable field whose name starts with "layer" becomes a ground, scaled to the
			// height.
			for (Field field : R.drawable.class.getFields()) {
				if (field.getName().startsWith("layer"))
					grounds.add(getBitmap(context, field.getName(), width, height));
			}
		}
		if (sprites.isEmpty()) {
			for (String name : SPRITE_NAMES)
				sprites.add(decode(context, name));
		}
		if (sparks.isEmpty()) {
			for (String name : SPARK_NAMES)
				sparks.add(decode(context, name));
		}
		// Sounds load only once per instance, so clear and a height change never load them again.
		if (soundsIDs == null) {
			soundsIDs = new int[SOUNDS.length];
			for (int i=0; i<SOUNDS.length; i++)
				soundsIDs[i] = soundPool.load(context, SOUNDS[i], 1);
		}
		// An id of 0 counts as a failed load and fails the whole call.
		for (int id : soundsIDs) {
			if (id == 0)
				return false;
		}
		// A null entry stays in its list, so it is decoded again only after clear or, for grounds,
		// a height change.
		return !grounds.contains(null) && !sprites.contains(null) && !sparks.contains(null);
	}

	/**
	 * Drops the bitmaps so their memory can be freed. The sounds stay loaded.
	 */
	public void clear() {
		grounds.clear();
		sprites.clear();
		sparks.clear();
	}

	/**
	 * The drawable scaled to the surface height, keeping its aspect, or null where there is none.
	 */
	public Bitmap getBitmap(Context context, String name, int width, int height) {
		Bitmap bitmap = decode(context, name);
		if (bitmap == null)
			return null;
		// The width is multiplied before the integer division to keep precision; a 1000x2000
		// bitmap at height 960 becomes 1000*960/2000 = 480 wide.
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*height/bitmap.getHeight(), height, true);
	}

	/**
	 * A _top or _bottom strip keeps its aspect at the surface width. Any other overlay covers the
	 * whole surface, since touch strokes erase it at screen coordinates.
	 */
	public Bitmap getOverlay(Context context, String name, int width, int height) {
		Bitmap bitmap = decode(context, name);
		if (bitmap == null)
			return null;
		// Any name containing either marker counts as a strip.
		if (name.contains("_top") || name.contains("_bottom"))
			return scaleToWidth(bitmap, width);
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public Bitmap getMist(Context context, int width, int height) {
		// The mist keeps its aspect at the surface width, like a strip overlay.
		return scaleToWidth(decode(context, "mist"), width);
	}

	private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		// A 200x100 bitmap at width 540 becomes 540 wide and 100*540/200 = 270 high.
		return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight()*width/bitmap.getWidth(), true);
	}

	private static Bitmap decode(Context context, String name) {
		// getIdentifier gives 0 when the package has no drawable of that name, and decode then
		// returns null.
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
	}
}
