/**
 * Generic power up entity
 */
public class PowerUpEntity extends Entity {
	/** A reference to the game in which this entity is currently taking part */
	Game game;
	
	public PowerUpEntity (Game game, String sprite, int newX, int newY) {
		super(sprite, newX, newY);
		this.game = game;
	}
	
	/**
	 * Notification that the power up has collided with something
	 */
	public void collidedWith(Entity other) {
		if (other instanceof Ball) {
			// Removal is only queued. Subclasses that override this queue their own removal.
			game.removeEntity(this);
		}		
	}

}
