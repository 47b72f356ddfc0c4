/**
 * Powerup that awards a point to the player who last hit the tracked ball.
 */
public class BonusPointPowerUp extends PowerUpEntity {
	/** the file of the sprite to render for this powerup */
	static String spriteFile = "sprites/freepoint.png";
	
	/**
	 * Game passes its first ball, so the point follows that ball's last paddle hit even when
	 * another ball takes the powerup.
	 */
	private Ball ball;
	
	public BonusPointPowerUp(Game game, Ball ball, int newX, int newY) {
		super(game, spriteFile, newX, newY);
		this.ball = ball;
	}
	
	@Override
	public void collidedWith(Entity other) {
		if (other instanceof Ball) {
			// No point is awarded while that ball has not touched a paddle (0).
			if (ball.getLastPlayerCollision() == 1) game.p1points++; // award the point
			if (ball.getLastPlayerCollision() == 2) game.p2points++; // award the point
			game.removeEntity(this); // remove the power up
		}
	}

}
