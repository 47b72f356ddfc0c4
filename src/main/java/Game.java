import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The main hook of our game. This class will both act as a manager for the
 * display and central mediator for the game logic. 
 * 
 * Display management will consist of a loop that cycles round all entities in the game asking them to move and then drawing them in the appropriate place. 
 * 
 * With the help of an inner class it will also allow the players to control their paddles.
 */
public class Game extends Canvas {
	/** The strategy that allows us to use accelerate page flipping */
	private BufferStrategy strategy;
	/** True if we are holding up game play until a key has been pressed */
	private boolean waitingForKeyPress = true;
	/** True if the up key is current being pressed for player 1*/
	private boolean p1UpPressed = false;
	/** True if the down key is current being pressed for player 1*/
	private boolean p1DownPressed = false;
	/** True if the up key is current being pressed for player 2*/
	private boolean p2UpPressed = false;
	/** True if the down key is current being pressed for player 2*/
	private boolean p2DownPressed = false;
	/** The points scored by each player */
	public int p1points = 0, p2points = 0;
	/** True if the fire key is currently being pressed*/
	private boolean firePressed = false;
	/** True if the pause key is currently being pressed*/
	private boolean pausePressed = false;
	/** True if the game is currently "running", i.e. the game loop is looping */
	private boolean gameRunning = true;
	/** The list of all the entities that exist in our game */
	private ArrayList entities = new ArrayList();
	/** The list of entities that need to be removed from the game this loop */
	private ArrayList removeEntities = new ArrayList();
	/** The entity representing the player - player 1 */
	private Entity p1;
	/** The entity representing the player - player 2 */
	private Entity p2;
	/** The entity representing the ball */
	private Entity ball;
	/** The newBallX and newBallY variables are used by the addBall function
	 * to determine the position of the ball to be added */
	private int newBallX;
	private int newBallY;
	/**
	 * Counts Ball entities. Changed when a ball is requested or removed, not when the entity is
	 * created.
	 */
	private int numOfBalls = 1; // start the game with only one ball
	/** The moveSpeed for p1 */
	public double p1MoveSpeed = 0;
	/** The moveSpeed for p2 */
	public double p2MoveSpeed = 0;
	/**
	 * Paddle speed grows by 20 per frame, so reaching 600 takes 30 frames of holding a key.
	 */
	private double maxMoveSpeed = 600;
	/** The size of the game board in pixels */
	public final int GAMEWIDTH = 1000;
    public final int GAMEHEIGHT = 1000;
	/** True if a ball needs to be created in the game loop */
	public boolean ballNeeded = false;
	/** True if a typed key has asked for a new game, which the game loop then sets up */
	private volatile boolean gameNeeded = false;
	/** The message to display which waiting for a key press */
	private String message = "";
	/** True if game logic needs to be applied this loop */
	private boolean logicRequiredThisLoop = false;
	/** How much speed is added to a ball if the speed boost powerup is obtained */
	public int speedBoost = 100;
	
	/**
	 * Construct our game and set it running.
	 */
	public Game() {
		// create a frame to contain our game
		JFrame container = new JFrame("ULTIMATE PONG");
		
		// get hold the content of the frame and set up the resolution of the game
		JPanel panel = (JPanel) container.getContentPane();
		panel.setPreferredSize(new Dimension(GAMEWIDTH, GAMEHEIGHT));
		// A null layout keeps the canvas at the bounds set below.
		panel.setLayout(null);
		
		// setup our canvas size and put it into the content of the frame
		setBounds(0,0,GAMEWIDTH,GAMEHEIGHT);
		panel.add(this);
		
		// Tell AWT not to bother repainting
		setIgnoreRepaint(true);
		
		// finally make the window visible 
		container.pack();
		container.setResizable(false);
		// The canvas must be displayable before createBufferStrategy below. Otherwise that call
		// throws IllegalStateException.
		container.setVisible(true);
		
		// add a listener to respond to the user closing the window. If they do we'd like to exit the game
		container.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		
		//Add a key input system
		addKeyListener(new KeyInputHandler());
		
		// request the keyboard focus to the application
		requestFocus();
		
		// create buffer strategy to take advantage of accelerated graphics
		createBufferStrategy(2);
		strategy = getBufferStrategy();
		
		// initialize entities
        initEntities();
        
		// Enter the game loop
		gameLoop();
	}

	/**
	 * Initialize the creation of the game and the creation of the entities
	 */
	private void initEntities() {
		// create the player ship - in this case p1
		p1 = new ShipEntity(this, "sprites/p1.png", 50, GAMEHEIGHT / 2, 1);
		entities.add(p1);
		// create p2
		p2 = new ShipEntity(this, "sprites/p2.png", GAMEWIDTH - 80, GAMEHEIGHT / 2, 2);
		entities.add(p2);
		// create the ball
		ball = new Ball(this, "sprites/ball.png", GAMEWIDTH / 2, GAMEHEIGHT / 2);
		entities.add(ball);
	}
	
	/**
	 * Notification from a game entity that the logic of the game should be run at the next opportunity
	 */
	public void updateLogic() {
		logicRequiredThisLoop = true;
	}

	/** Helpfully manages the removal of entities from the game */
	public void removeEntity(Entity entity) {
		// Removal is queued so the move and collision loops are not disturbed by list changes. It
		// is applied after the collision pass.
		removeEntities.add(entity);
	}
	
	/**
	 * Shows the losing message and waits for a key press
	 */
	public void notifyDeath() {
		message = "You SUCK!  Don't try again you're hopeless";
		waitingForKeyPress = true;
	}
	
	/**
	 * Notification that player 1 has reached the winning score
	 */
	public void notifyP1Win() {
        // p1 and p2 keep their references after the clear, so the loop's paddle updates still
        // work.
        entities.clear(); // clear the entities
		message = "Player 1 Wins!";
		waitingForKeyPress = true;
	}
	
	/**
	 * Notification that player 2 has reached the winning score
	 */
	public void notifyP2Win() {
        entities.clear(); // clear the entities
		message = "Player 2 Wins!";
		waitingForKeyPress = true;
	}
	
	/**
	 * Causes the paddles to reset their positions  to the Y center of the game 
	 * board - so when a goal is scored, things get reset properly
	 */
	public void resetPaddles() {
		p1.y = GAMEHEIGHT / 2;
		p2.y = GAMEHEIGHT / 2;
	}
	
    public void addBall(int x, int y) {
        newBallX = x;
        newBallY = y;
		// Counted now so Ball.move's last-ball check sees the replacement before removeBall. Only
		// one pending position is held.
		numOfBalls++;
        ballNeeded = true;
    }
    
    public void addBall() {
        newBallX = GAMEWIDTH / 2;
        newBallY = GAMEHEIGHT / 2;
		numOfBalls++;
        ballNeeded = true;
    }
	
	public int getNumOfballs() {
		return numOfBalls;
	}
    
    public void removeBall(Ball ball) {
        entities.remove(ball);
		numOfBalls--;
    }
        
	/**
	 * The main game loop. This loop is running during all game play as is 
	 * responsible for the following activities:
	 * - Working out the speed of the game loop (update)
	 * - Moving the game entities
	 * - Drawing the screen contents (entities, text)
	 * - Updating game events
	 * - Checking Input
	 */
	public void gameLoop() {
		
		long lastLoopTime = System.currentTimeMillis();
		
		// keep loop running until the game ends
		while (gameRunning) {
			// set up a game asked for by a key here, so that only this thread changes the entities
			if (gameNeeded) {
				startGame();
				gameNeeded = false;
			}
			
			// work out how long its been since the last update, this
			// will be used to calculate how far the entities should
			// move this loop
			long delta = System.currentTimeMillis() - lastLoopTime;
			// delta is in milliseconds. The first frame gives about 0.
			lastLoopTime = System.currentTimeMillis();
			
			// Get hold of a graphics context for the accelerated 
			// surface and blank it out
			Graphics2D g = (Graphics2D) strategy.getDrawGraphics();
			g.setColor(Color.black);
            g.fillRect(0,0,GAMEWIDTH,GAMEHEIGHT);
        
            // Draw competition info
            g.setColor(Color.white);
            g.setFont(new Font("Arial", Font.PLAIN, 18));
            g.drawString("P1 points: " + p1points, 120, 20);
            g.drawString("P2 points: " + p2points, 800, 20);
            
            // Drawing, collisions and removal still run while waiting or paused. Only movement and
            // powerup spawning stop.
            if (!waitingForKeyPress && !pausePressed) {
            	// Cycle round asking each entity to move itself
				for (int i = 0; i < entities.size(); i++) {
					Entity entity = (Entity) entities.get(i);
					
					entity.move(delta);
				}
				// chance of a power up appearing on the screen
				int randomSpawn= (int) (Math.random() * 1000 + 1);
				// randomX is 70..869 and randomY is 100..899.
				int randomX = (int) (Math.random() * (GAMEWIDTH - 200) + 70);
				int randomY = (int) (Math.random() * (GAMEHEIGHT - 200) + 100);
				// award free points
				if (randomSpawn == 1) entities.add(new BonusPointPowerUp(this, (Ball)ball, randomX, randomY));
				// add an extra ball onto the board
				if (randomSpawn == 2) entities.add(new MultiBallPowerUp(this, randomX, randomY));
				// speed the ball up
				if (randomSpawn == 3) entities.add(new BallFasterPowerUp(this, randomX, randomY));
            }
            

			// Cycle around drawing all the entities we have in the game
			for (int i = 0; i < entities.size(); i++) {
				Entity entity = (Entity) entities.get(i);
				
				entity.draw(g);
			}
			

			// Brute force collisions, compare every entity against every other entity.  If any collisions are detected notify both entities that it has occured
			for (int i = 0; i < entities.size(); i++) {
				// j starts at i + 1, so each pair is tested once and both sides are notified.
				for (int j = i + 1; j < entities.size(); j++) {
					Entity me = (Entity) entities.get(i);
					Entity him = (Entity) entities.get(j);
					
					if (me.collidesWith(him)) {
						me.collidedWith(him);
						him.collidedWith(me);
					}
				}
			}
			
			// remove any entity that has been marked for clear up
			entities.removeAll(removeEntities);
			removeEntities.clear();
			
			// run logic if required
			if (logicRequiredThisLoop) {
				for (int i = 0; i < entities.size(); i++) {
					Entity entity = (Entity) entities.get(i);
					entity.doLogic();
				}
				logicRequiredThisLoop = false;
			}
			
			// if we're waiting for an "any key" press or paused then draw the current message
			if (waitingForKeyPress || pausePressed) {
				g.setColor(Color.white);
				g.drawString(message, (GAMEWIDTH-g.getFontMetrics().stringWidth(message))/2, 400);
				g.setFont(new Font("TimesRoman", Font.PLAIN, 36));
                g.drawString("Ultimate Pong", (GAMEWIDTH-g.getFontMetrics().stringWidth("Ultimate Pong"))/2, 250);
                g.setFont(new Font("Arial", Font.PLAIN, 18));
				g.drawString("Press any key",(GAMEWIDTH-g.getFontMetrics().stringWidth("Press any key"))/2,300);
			}
			

			// finally, we've completed drawing so clear up the graphics
			// and flip the buffer over
			g.dispose();
			strategy.show();
			
			// add a new ball if required
            if (ballNeeded) {
                // Created after the frame is shown, so the new ball first moves and draws next
                // frame.
                entities.add(new Ball(this, "sprites/ball.png", newBallX, newBallY));
                ballNeeded = false; // don't need ball now
            }
            
            // check if player has won (ie scored 6 points)
            if (p1points >= 6) notifyP1Win();
            if (p2points >= 6) notifyP2Win();
            
            // Paddles stop each frame unless a held key sets them moving again below.
            p1.setVerticalMovement(0); // ensure both ships don't move unless a key is pressed
            p2.setVerticalMovement(0);
            
            if (p1UpPressed && !p1DownPressed) {
            	// The paddle gets the speed from before this frame's step, so the first frame of a
            	// press moves it at 0. Up ramps 0, -20, -40 ... down to -600.
            	p1.setVerticalMovement(p1MoveSpeed);
            	if (Math.abs(p1MoveSpeed) < maxMoveSpeed) p1MoveSpeed -= 20;
            } else if (p1DownPressed && !p1UpPressed) {
            	p1.setVerticalMovement(p1MoveSpeed);
            	// Down ramps the other way, up to 600.
            	if (p1MoveSpeed < maxMoveSpeed) p1MoveSpeed += 20;
            }
            
            if (p2UpPressed && !p2DownPressed) {
            	p2.setVerticalMovement(p2MoveSpeed);
            	if (Math.abs(p2MoveSpeed) < maxMoveSpeed) p2MoveSpeed -= 20;
            } else if (p2DownPressed && !p2UpPressed) {
            	p2.setVerticalMovement(p2MoveSpeed);
            	if (p2MoveSpeed < maxMoveSpeed) p2MoveSpeed += 20;
            }
            
            if (pausePressed) {
            	message = "Game Paused";
            }
            
			// pause
			try { Thread.sleep(10); } catch (Exception e) {}
		}
	}
	
	/**
	 * startGame() - resets all the game and prepares for a game to started.
	 */
	private void startGame() {
		// clear any sprites currently on the screen
		entities.clear();
		removeEntities.clear();
		
		// setup elements for the game.
		initEntities();
		
		p1UpPressed = false;
		p1DownPressed = false;
		p2UpPressed = false;
		p2DownPressed = false;
		firePressed = false;
		pausePressed = false;
		
		// reset competitive stats
		p1points = 0; p2points = 0;
		p1MoveSpeed = 0; p2MoveSpeed = 0; // a release ignored while waiting leaves these ramped
		numOfBalls = 1; // the one ball that initEntities adds
	}
	
	/**
	 * Inner class to handle any key event triggered by the keyboard such 
	 * as paddle movement, pausing, starting and exiting.
	 */
	private class KeyInputHandler extends KeyAdapter {
		/** Counts typed keys so that only every other typed key resumes or starts the game */
		private int pressCount = 1;
		
		/**
		 * Marks the movement and pause keys as pressed.
		 */
		@Override
		public void keyPressed(KeyEvent e) {
			if (waitingForKeyPress) {
				// Clearing the scores stops the win check from firing again once play restarts.
				p1points = 0; p2points = 0;
			}
	        
			if (e.getKeyCode() == KeyEvent.VK_W) {
				p1UpPressed = true;
			}
			
			if (e.getKeyCode() == KeyEvent.VK_S) {
				p1DownPressed = true;
			}
			
			if (e.getKeyCode() == KeyEvent.VK_UP) {
				p2UpPressed = true;
			}
			
			if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				p2DownPressed = true;
			}
			
			if (e.getKeyCode() == KeyEvent.VK_P) {
				pausePressed = true;
			}
		}
		@Override
		public void keyReleased(KeyEvent e) {
			// while waiting for an "any key" press, releases are ignored
			if (waitingForKeyPress == true) return;
			
			if (e.getKeyCode() == KeyEvent.VK_W) {
				p1UpPressed = false;
				// Releasing resets the speed so the next press ramps up from 0 again.
				p1MoveSpeed = 0;
			}
			
			if (e.getKeyCode() == KeyEvent.VK_S) {
				p1DownPressed = false;
				p1MoveSpeed = 0;
			}
			
			if (e.getKeyCode() == KeyEvent.VK_UP) {
				p2UpPressed = false;
				p2MoveSpeed = 0;
			}
			
			if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				p2DownPressed = false;
				p2MoveSpeed = 0;
			}
		}
		
		/**
		 * When a user types a key it may unpause or start the game,
		 * and the escape key exits
		 */
		public void keyTyped(KeyEvent e) {
			if (pausePressed) {
				// pressCount 1 means this typed key acts, and acting drops it to 0, so one typed
				// key is swallowed first. Pressing P sets pausePressed in keyPressed, and the
				// counter keeps that same key's keyTyped from unpausing at once.
				if (pressCount == 1) {
					pausePressed = false;
					pressCount = 0;
				} else pressCount++;
			}
			
			if (waitingForKeyPress) {
				// Shares the counter with pause. It starts at 1 so the first key typed starts the
				// game.
				if (pressCount == 1) {
					// since only one event per button press we just need to toggle the game back on
					waitingForKeyPress = false;
					gameNeeded = true;
					
					pressCount = 0;
				} else pressCount++;
			}
			
			// press ESC to exit game
			if (e.getKeyChar() == 27) {
				System.exit(0);
			}
		}
	}

	/** START OF PROGRAM **/
	public static void main(String[] args) {
		// The constructor enters the game loop and does not return while gameRunning is true.
		new Game(); // start the program
	}

}
