/*
 * Pairs a sprite type with the random-or-fixed start flag; both are final, so one instance can
 * serve every sprite of its bitmap.
 */
package com.ixrolio.beautifulorchidslwp;

/**
 * How the sprites of one bitmap move: their type, and whether they start at random points of
 * the area or follow a set path over the background.
 */
public class SpriteParameters {
	private final SpriteType type;
	private final boolean trajectoryRandom;

	public SpriteParameters(SpriteType type, boolean trajectoryRandom) {
		this.type = type;
		this.trajectoryRandom = trajectoryRandom;
	}

	public SpriteType getType() {
		return type;
	}

	public boolean isTrajectoryRandom() {
		return trajectoryRandom;
	}
}
