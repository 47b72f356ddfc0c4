/**
 * Power up for ball speeding up
 * It will speed up the ball until its speed boost timer runs out.
 */
public class BallFasterPowerUp extends PowerUpEntity {
	/** the file of the sprite to render for this powerup */
	static String spriteFile = "sprites/ballfaster.png";
	
	/**
	 * Counted down once per second by StopWatch. Ball removes the boost while the count reads 1.
	 */
	private int powerUpTime = 10; // 10 seconds
	
	public BallFasterPowerUp(Game game, int newX, int newY) {
		super(game, spriteFile, newX, newY);
	}
	
	@Override
	public void collidedWith(Entity other) {
		// An existing boost is only restarted at full time, without adding speed again, so boosts
		// never stack.
		if (other instanceof Ball) {
			game.removeEntity(this);
			// if a speed boost is still running on the ball (its timer has time left), stop it reset the timer
			if (((Ball)other).speedBoostTimer != null && ((Ball)other).speedBoostTimer.getTime() > 0) {
				((Ball)other).speedBoostTimer.stop();
			} else {
				((Ball)other).increaseSpeed(game.speedBoost); // only want 1 powerup at a time
			}
			// set the speedBoostTimer
			((Ball)other).speedBoostTimer = new StopWatch(powerUpTime);
		}		
	}

}
