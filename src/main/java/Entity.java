import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * An entity is anything that appears in the game: the paddles, the balls and the power ups.
 * It holds its own image, its position and its speed, and moves itself by that speed.
 */
public abstract class Entity {
	/** The current position of this entity */
	protected double x, y;
	/** The current speed of this entity in pixels per second */
	protected double dx, dy;
	/** The image that represents this entity */
	private BufferedImage image;

	/**
	 * Construct an entity from the image at the given classpath location.
	 * 
	 * @param sprite the classpath location of the image for this entity
	 * @param x the initial x location
	 * @param y the initial y location
	 */
	public Entity(String sprite, int x, int y) {
		try {
			// The image is read before the position is set. A read failure becomes an unchecked
			// exception, so constructors of subclasses need no throws clause.
			image = ImageIO.read(Entity.class.getClassLoader().getResource(sprite));
		} catch (IOException e) {
			throw new RuntimeException("Can't load sprite: " + sprite, e);
		}
		this.x = x;
		this.y = y;
	}

	/**
	 * Move the entity by its speed
	 * 
	 * @param delta the time that has passed since the last move, in milliseconds
	 */
	public void move(long delta) {
		// delta is in milliseconds and dx, dy in pixels per second, so divide by 1000. For
		// example, 20 ms at dx 150 moves 3 px. The position stays a double so that sub-pixel steps
		// add up across frames.
		x += (delta * dx) / 1000;
		y += (delta * dy) / 1000;
	}

	public void setVerticalMovement(double dy) {
		this.dy = dy;
	}

	public int getX() {
		// The cast truncates toward zero, so 4.9 gives 4 and -0.5 gives 0.
		return (int) x;
	}

	public int getY() {
		return (int) y;
	}

	/** Draw this entity at its position */
	public void draw(Graphics g) {
		g.drawImage(image, (int) x, (int) y, null);
	}

	/** Game logic for this entity, run by the game loop when it is asked for. Nothing by default. */
	public void doLogic() {
	}

	/**
	 * Check if this entity overlaps another
	 * 
	 * @param other the other entity
	 * @return true if the two images' rectangles overlap
	 */
	public boolean collidesWith(Entity other) {
		// The box is the truncated position plus the full image size, so transparent edges of a
		// sprite still count as a hit.
		Rectangle me = new Rectangle((int) x, (int) y, image.getWidth(), image.getHeight());
		Rectangle him = new Rectangle((int) other.x, (int) other.y, other.image.getWidth(), other.image.getHeight());
		return me.intersects(him);
	}

	/**
	 * Notification that this entity collided with another
	 * 
	 * @param other the entity this one collided with
	 */
	public abstract void collidedWith(Entity other);
}
