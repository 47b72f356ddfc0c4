/**
 * Represents the entity for the ball.  Basically this just adds the bounce of the ball off p1 and p2.
 */
public class Ball extends Entity {
	/** The speed of the ball */
	private double moveSpeed = 150;
	/**
	 * 0 until a paddle is hit, then the number (1 or 2) of the last paddle touched.
	 * BonusPointPowerUp reads it to decide who scores.
	 */
	private int lastPlayerCollision = 0;
	/**
	 * Null until a powerup sets it. Both timers are stopped when the ball leaves the board.
	 */
	public StopWatch speedBoostTimer, speedReduceTimer;
	
	/** the game reference - this is used to get access to the game's competition info.*/
	private Game game;
	
	/**
	 * Create a ball heading left or right at random.
	 * 
	 * @param game a reference to the game
	 * @param sprite a reference to the sprite of the ball
	 * @param newX x coord.
	 * @param newY y coord.
	 */
	public Ball(Game game, String sprite, int newX, int newY) {
		super(sprite, newX, newY);
		
		this.game = game;
		
		// pick a random starting direction - left or right.
		int randomSpawn = (int) (Math.random() * 2 + 1);
		// Math.random() is in [0, 1), so randomSpawn is always 1 or 2 and one of the two branches
		// always runs.
		if (randomSpawn == 1) dx = moveSpeed; 
		else if (randomSpawn == 2) dx = -moveSpeed;
		// Balls start flat. Only paddle hits give them vertical speed.
		dy = 0;
	}

	/**
	 * Move the ball along.  
	 * 
	 * @param delta the amount of time passed in
	 */
	@Override
	public void move(long delta) {
		// check if the ball has gone off either side - and if so add a point to the player on the other side
		if (dx < 0 && x < -20) { // ball left through the left side - point for p2
			game.p2points++;
			// check if this is the last ball in play
			if (game.getNumOfballs() == 1) {
				// The replacement is requested first, so the count goes 1 -> 2 -> 1 and never
				// reaches 0. The entity itself is created later in the game loop.
				game.addBall(); // add a replacement ball
				game.resetPaddles(); // reset paddle positions
				game.removeBall(this); // remove the ball
			} else {
				game.removeBall(this);
			}
			// reset/stop powerups
			if (speedBoostTimer != null) speedBoostTimer.stop();
			if (speedReduceTimer != null) speedReduceTimer.stop();
		}
		// The dx check means only a ball travelling outward scores.
		if (dx > 0 && x > game.GAMEWIDTH) { // ball left through the right side - point for p1
			game.p1points++;
			// check if this is the last ball in play
			if (game.getNumOfballs() == 1) {
				game.addBall(); // add a replacement ball
				game.resetPaddles(); // reset paddle positions
				game.removeBall(this); // remove the ball
			} else {
				game.removeBall(this);
			}
			// reset/stop powerups
			if (speedBoostTimer != null) speedBoostTimer.stop();
			if (speedReduceTimer != null) speedReduceTimer.stop();
		}

		// if the ball hits the top or bottom of the screen, then change its
		// direction
		// cause dy to be negated
		// Only a ball still heading out is turned, so one that stays past the edge is not turned back.
		if (y < 10 && dy < 0) {
			// Only the sign changes, so vertical speed is kept.
			dy = -dy;
		}
		// cause dy to be negated
		if (y > game.GAMEHEIGHT - 20 && dy > 0) {
			dy = -dy;
		}
		
		// check if speedBoost time has expired
		if (speedBoostTimer != null && speedBoostTimer.getTime() == 1) {
			// This runs on every frame while the timer reads 1. Each frame takes its share of
			// speedBoost by delta, so that second takes speedBoost off |dx| at any frame rate.
			System.out.println("old dx: " + dx + " old dy: " + dy);
			if (dx > 0) dx -= game.speedBoost * delta / 1000.0;
			else if (dx < 0 ) dx += game.speedBoost * delta / 1000.0;
			System.out.println("new dx: " + dx + " new dy: " + dy);
		}
		
		// Bounces and direction changes are applied before the position update, so they take
		// effect this frame.
		super.move(delta);
	}

	/**
	 * Use the paddles movements to change the deltaY -
	 * but the formula for this is spammy and not really CONSTRAINED that well.
	 * 
	 * @param moveSpeed the speed the paddle was moving at.
	 */
	private void changeDeltaY(double moveSpeed) {
		// With factor .20 a paddle speed of 300 shifts dy by 60.
		double adjustmentFactor = .20; // determines how much the paddle's speed will affect the deltaY of the ball
		// A paddle moving up (negative speed) raises a moving ball's dy by |speed * factor|. A
		// paddle moving down lowers it. A ball with dy 0 takes the signed value, so paddle speed
		// -300 gives dy -60. A still paddle leaves dy unchanged.
		if ((dy > 0 && moveSpeed < 0) || dy < 0 && moveSpeed < 0)
			dy += Math.abs(moveSpeed * adjustmentFactor);
		else if (dy == 0) dy += moveSpeed * adjustmentFactor;
		else
			dy -= Math.abs(moveSpeed * adjustmentFactor);
	}
	
	/**
	 * Notification that the ball has collided with something.
	 */
	@Override
	public void collidedWith(Entity other) {
		// if the ball hits a paddle, reverse and speed up dx and adjust dy by the paddle's speed.
		// the last player is remembered so that the same paddle does not
		// flip dx again while the ball is still overlapping it
		if (other instanceof ShipEntity) {
			if (((ShipEntity)other).getPlayer() == 1 && lastPlayerCollision != 1) {
				// Each hit reverses dx and adds 8%: 150 -> -162 -> 174.96.
				dx = dx * -1.08;
				changeDeltaY(game.p1MoveSpeed);
				lastPlayerCollision = 1;
			} 
			if (((ShipEntity)other).getPlayer() == 2 && lastPlayerCollision != 2) {
				dx = dx * -1.08;
				changeDeltaY(game.p2MoveSpeed);
				lastPlayerCollision = 2;
			} 
		}
	}
	
	public int getLastPlayerCollision() {
		return lastPlayerCollision;
	}
	
	/* 
	 * SPEED BOOST
	 */
	
	public void increaseSpeed(int addSpeed) {
		// Adds to the magnitude in the current direction. dx 0 is left unchanged.
		if (dx > 0) dx += addSpeed;
		else if (dx < 0) dx -= addSpeed;
	}
	
	/*
	 * SPEED REDUCE
	 */
	public void decreaseSpeed(int subSpeed) {
		// Takes from the magnitude of each direction, as increaseSpeed adds to dx.
		if (dx > 0) dx -= subSpeed;
		else if (dx < 0) dx += subSpeed;
		if (dy > 0) dy -= subSpeed;
		else if (dy < 0) dy += subSpeed;
	}
}
