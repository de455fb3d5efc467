/*
 * Moves and draws one bitmap per frame: a constructor fixes its start point, speed and the box it
 * wraps in, and render draws it at its point plus a horizontal offset, then advances it. The speed
 * follows the type in its SpriteParameters; a push set through the three temp setters adds a fixed
 * step for a number of frames, and leaving the box on one side brings the sprite back just outside
 * the other side. The getters give callers position, size, type, layer and creation time.
 */
package com.ixrolio.beautifulorchidslwp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

/**
 * One moving bitmap: a sprite of a layer, or a spark that runs between two touch points. Each
 * render draws it and moves it one frame's step.
 */
public class Sprite {
	// A spark reaches its end point after this many frames, about a second of 16 ms frames.
	private static final int SPARK_FRAMES = 60;
	// A touch pushes a sprite this many px a frame while its counter lasts.
	private static final int PUSH_STEP = 4;
	/**
	 * One generator is shared by all sprites.
	 */
	private static final Random randomGen = new Random();

	private Bitmap bitmap;
	private SpriteParameters parameters;
	private int layerID;
	private long started;
	private float x, y, xSpeed, ySpeed;
	// The sprite keeps to this box and comes back in on the other side when it leaves it.
	private int boxTop, boxWidth, boxHeight;
	private int tempXDirection, tempYDirection, tempCounter;

	/**
	 * A layer sprite. A random one starts at a random point of the area, below areaTop, with a
	 * little random speed. A fixed one starts at the background's top left corner and keeps to
	 * the background, so drawn with the background's pan offset it stays on the picture.
	 */
	public Sprite(Context context, int layerID, Bitmap bitmap, SpriteParameters parameters, int areaWidth, int areaHeight, int areaTop, int backgroundWidth, int backgroundHeight) {
		this.layerID = layerID;
		this.bitmap = bitmap;
		this.parameters = parameters;
		started = System.currentTimeMillis();
		// A random sprite draws spread from [0,1); a fixed one uses 0.5, so all fixed sprites of a
		// type get the middle speed, e.g. fixed snow falls 1+2*0.5 = 2 px a frame.
		float spread = parameters.isTrajectoryRandom() ? randomGen.nextFloat() : 0.5f;
		switch (parameters.getType()) {
			case SNOWFALL: ySpeed = 1 + 2*spread; break;
			case RAIN: ySpeed = 12 + 8*spread; break;
			case BIRD: xSpeed = 2 + 3*spread; break;
			// Meteors, and any other type, move diagonally right and down at half the horizontal
			// speed; a fixed one moves 8 px right and 4 down a frame.
			default: xSpeed = 6 + 4*spread; ySpeed = xSpeed/2;
		}
		if (parameters.isTrajectoryRandom()) {
			boxTop = areaTop;
			boxWidth = areaWidth;
			boxHeight = areaHeight;
			x = randomGen.nextInt(areaWidth);
			y = areaTop + randomGen.nextInt(areaHeight);
		} else {
			boxWidth = backgroundWidth;
			boxHeight = backgroundHeight;
		}
	}

	/**
	 * A spark. It runs from xFrom,yFrom to xTo,yTo in SPARK_FRAMES frames, inside the area.
	 */
	public Sprite(Context context, Bitmap bitmap, SpriteParameters parameters, int areaWidth, int areaHeight, int areaTop, int xFrom, int yFrom, int xTo, int yTo) {
		this.bitmap = bitmap;
		this.parameters = parameters;
		started = System.currentTimeMillis();
		boxTop = areaTop;
		boxWidth = areaWidth;
		boxHeight = areaHeight;
		x = xFrom;
		y = yFrom;
		// The cast avoids integer division; from 100,100 to 120,130 gives 20/60 ≈ 0.33 px and
		// 30/60 = 0.5 px a frame.
		xSpeed = (float) (xTo - xFrom)/SPARK_FRAMES;
		ySpeed = (float) (yTo - yFrom)/SPARK_FRAMES;
	}

	public void render(Canvas canvas, int xOffset) {
		// Drawing comes before moving, so the first frame shows the start point.
		canvas.drawBitmap(bitmap, x + xOffset, y, null);
		x += xSpeed;
		y += ySpeed;
		// Snow sways sideways as it falls.
		if (parameters.getType() == SpriteType.SNOWFALL)
			x += (float) Math.sin(y/30);
		if (tempCounter > 0) {
			// With direction 1 and a counter of 3 the sprite gains 3*4 = 12 px over three frames,
			// on top of its own speed.
			x += tempXDirection*PUSH_STEP;
			y += tempYDirection*PUSH_STEP;
			tempCounter--;
		}
		// The box's left edge is always 0; a sprite past the right edge restarts a full bitmap
		// width left of it, fully hidden.
		if (x > boxWidth)
			x = -bitmap.getWidth();
		else if (x < -bitmap.getWidth())
			x = boxWidth;
		// Rain in a box of top 0 and height 960 with a bitmap 20 high goes from y past 960 to y =
		// -20.
		if (y > boxTop + boxHeight)
			y = boxTop - bitmap.getHeight();
		else if (y < boxTop - bitmap.getHeight())
			y = boxTop + boxHeight;
	}

	public int getLayerID() {
		return layerID;
	}

	public boolean isTrajectoryRandom() {
		return parameters.isTrajectoryRandom();
	}

	public SpriteType getSpriteType() {
		return parameters.getType();
	}

	public int getXPosition() {
		return (int) x;
	}

	public int getYPosition() {
		return (int) y;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public long getStarted() {
		return started;
	}

	public void setTempXDirection(int tempXDirection) {
		this.tempXDirection = tempXDirection;
	}

	public void setTempYDirection(int tempYDirection) {
		this.tempYDirection = tempYDirection;
	}

	public void setTempCounter(int tempCounter) {
		this.tempCounter = tempCounter;
	}
}
