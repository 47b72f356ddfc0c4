/**
 * Adds a new Ball to the game
 *
 */
public class MultiBallPowerUp extends PowerUpEntity {
	/** the file of the sprite to render for this powerup */
	static String spriteFile = "sprites/multiball.png";
	
	public MultiBallPowerUp(Game game, int newX, int newY) {
		super(game, spriteFile, newX, newY);
	}
	
	@Override
	public void collidedWith(Entity other) {
		if (other instanceof Ball) {
		    game.removeEntity(this);
		    // The new ball appears where the powerup was. The count rises now and the entity is
		    // added later in the game loop.
		    game.addBall(this.getX(), this.getY());
		    System.out.println(game.getNumOfballs());
		}
	}

}
