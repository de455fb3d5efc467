/*
 * Picks a sprite's speed rule; METEOR takes Sprite's default diagonal motion.
 */
package com.ixrolio.beautifulorchidslwp;

public enum SpriteType {
	RAIN, SNOWFALL, METEOR, BIRD
}
