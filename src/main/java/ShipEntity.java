/**
 * Represents the paddles that will be controlled by p1 and p2
 */
public class ShipEntity extends Entity {
	/** A reference to the game in which this entity is currently taking part */
	private Game game;
	private int player;
	
	/** Construct an entity.  */
	public ShipEntity(Game game, String sprite, int newX, int newY, int player) {
		super(sprite, newX, newY);
		this.game = game;
		// 1 or 2. Ball compares it to pick which paddle's speed bends the ball.
		this.player = player;
	}
	
	/**
	 * Gets the player using the bat
	 * @return an int representing the player number - 1 or 2
	 */
	public int getPlayer() {
		return player;
	}
	
	/**
	 * move the entity 
	 * @param delta the time that has passed since the last update
	 */
	public void move(long delta) {
		// if player is at top or bottom of screen, do not move ship, else good to move to next position
		if (dy < 0 && y < 10) return;
		// Only motion toward an edge is blocked, so a paddle held at the top can still move down.
		if (dy > 0 && y > game.GAMEHEIGHT - 120) return; // 120 offset keeps the paddle image on screen
		// The limits test the position before the step, so a paddle can pass them by one frame's
		// movement.
		super.move(delta);
	}

	/**
	 * Notification that the paddle has collided with something
	 */
	@Override
	public void collidedWith(Entity other) {
		// do nothing - logic handled in Ball
	}

}
