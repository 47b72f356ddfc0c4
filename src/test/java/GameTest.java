/*
 * Drives the real game through its window. openGame starts Game.main on a daemon thread and polls
 * the open frames until it finds the Game component with its three entities. Each test then types
 * keys through send, which dispatches them on the event thread and waits for them. Private Game
 * fields are read and written by reflection through get, so tests can force scores or put entities
 * straight into the list the loop works on. All timing goes through waitFor, and every test shares
 * the one game, so newMatch brings it back to a fresh match first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays the real game, started as Game.main starts it, with key events sent to its canvas.
 * Needs a display (Xvfb where there is none). The tests run in name order: job1 sees the
 * window as it opens, and every later test begins a match of its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * Static, because the single window opened in openGame serves every test in the class.
	 */
	static JFrame frame;
	static Game game;

	@BeforeClass
	public static void openGame() throws Exception {
		Thread main = new Thread(() -> Game.main(new String[0]));
		// A daemon thread does not keep the JVM alive once the tests end.
		main.setDaemon(true);
		main.start();
		waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof JFrame && ((JFrame) f).getRootPane() != null && ((JFrame) f).getContentPane().getComponentCount() > 0) {
					frame = (JFrame) f;
					game = (Game) frame.getContentPane().getComponent(0);
				}
			// The && short-circuits, so entities() does not read the entities field through get
			// while game is still null.
			return game != null && entities().size() == 3;
		});
	}

	@Test
	public void job1StartShowsTitleScreenScoresPaddlesAndBall() throws Exception {
		assertTrue(frame.isShowing());
		assertFalse(frame.getTitle().isEmpty());
		assertTrue(waiting());
		assertEquals(0, game.p1points);
		assertEquals(0, game.p2points);
		Entity p1 = get("p1"), p2 = get("p2"), ball = get("ball");
		// Checks the order as well as the members: p1, then p2, then ball.
		assertEquals(List.of(p1, p2, ball), entities());
		// Gives the game time to paint a frame before the screen is captured.
		Thread.sleep(300);
		BufferedImage screen = new Robot().createScreenCapture(new Rectangle(game.getLocationOnScreen(), game.getSize()));
		// Samples a 10 by 10 square set 5 pixels in from each entity's top-left corner, so a
		// sprite drawn anywhere near its position is found.
		for (Entity e : List.of(p1, p2, ball))
			assertTrue(lit(screen, e.getX() + 5, e.getY() + 5, e.getX() + 15, e.getY() + 15));
		// The string is only the failure message; the band from x 420 to 580 and y 285 to 300 must
		// hold some non-black pixel.
		assertTrue("Press any key", lit(screen, 420, 285, 580, 300));
	}

	@Test
	public void job2TypedKeyBeginsMatchAndBallSetsOff() throws Exception {
		Entity oldBall = get("ball");
		// A non-zero score, so the reset to 0 by the new match can be seen.
		game.p2points = 3;
		newMatch();
		assertEquals(0, game.p2points);
		Ball ball = balls().get(0);
		assertNotSame(oldBall, ball);
		assertEquals(150, Math.abs(ball.dx), 0);
		waitFor(() -> Math.abs(ball.x - 500) > 10);
		// Once the ball is more than 10 pixels from x 500, its side of centre must match the sign
		// of dx. For example, dx -150 means x below 490.
		assertEquals(Math.signum(ball.dx), Math.signum(ball.x - 500), 0);
	}

	@Test
	public void job3PaddlesRampOnHoldResetOnReleaseAndStopAtEdges() throws Exception {
		newMatch();
		Entity p1 = get("p1"), p2 = get("p2");
		send(KeyEvent.KEY_PRESSED, KeyEvent.VK_W, 'w');
		// Holding W is expected to ramp p1MoveSpeed until it reaches -600.
		waitFor(() -> game.p1MoveSpeed == -600);
		assertTrue(p1.y < 500);
		send(KeyEvent.KEY_RELEASED, KeyEvent.VK_W, 'w');
		assertEquals(0, game.p1MoveSpeed, 0);
		Thread.sleep(50); // the released paddle takes its last step

		// The paddles are set near the top and bottom edges, and they must stay at 5 and 890 while
		// their keys are held.
		p1.y = 5;
		p2.y = 890;
		send(KeyEvent.KEY_PRESSED, KeyEvent.VK_W, 'w');
		send(KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		waitFor(() -> game.p2MoveSpeed == 600);
		assertEquals(5, p1.y, 0);
		assertEquals(890, p2.y, 0);
		send(KeyEvent.KEY_RELEASED, KeyEvent.VK_W, 'w');
		send(KeyEvent.KEY_RELEASED, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
	}

	@Test
	public void job4BallBouncesOffEdgesAndPaddleHitSpeedsAndBendsIt() throws Exception {
		newMatch();
		// A ball outside the entity list, moved by hand. A 10 ms step at dy -100 from y 5 is
		// expected to flip dy to +100.
		Ball edge = new Ball(game, "sprites/ball.png", 500, 5);
		edge.dy = -100;
		edge.move(10);
		assertEquals(100, edge.dy, 0);
		edge.y = 990;
		edge.move(10);
		assertEquals(-100, edge.dy, 0);

		Entity p1 = get("p1");
		Ball ball = balls().get(0);
		game.p1MoveSpeed = -300;
		ball.dx = -150;
		ball.dy = 0;
		ball.y = p1.y + 40;
		ball.x = p1.x + 10;
		// The paddle moves up at -300, and the ball heads left with dy 0, placed 40 below and 10
		// right of the paddle's corner. The expected result is dx 162 (150 times 1.08) and dy -60.
		waitFor(() -> ball.dx > 0 && ball.dy != 0);
		assertEquals(162, ball.dx, 1e-9);
		assertEquals(-60, ball.dy, 1e-9);
		// Stops p1's movement so it does not carry into later frames.
		game.p1MoveSpeed = 0;
	}

	@Test
	public void job5BallOutScoresAndLastBallIsReplacedAtCentre() throws Exception {
		newMatch();
		Entity p1 = get("p1");
		p1.y = 200;
		Ball ball = balls().get(0);
		ball.dx = -150;
		// Past the left edge. The expected result is a point for p2, a new ball within 20 of x 500
		// at y 500, and p1 set back to y 500.
		ball.x = -30;
		waitFor(() -> game.p2points == 1 && balls().size() == 1 && balls().get(0) != ball);
		Ball fresh = balls().get(0);
		assertEquals(500, fresh.x, 20);
		assertEquals(500, fresh.y, 0);
		assertEquals(500, p1.y, 0);
		assertEquals(1, game.getNumOfballs());

		fresh.dx = 150;
		// Past the right edge, which is expected to give p1 the point.
		fresh.x = 1010;
		waitFor(() -> game.p1points == 1 && balls().size() == 1 && balls().get(0) != fresh);

		game.addBall(300, 300);
		waitFor(() -> balls().size() == 2);
		Ball out = balls().get(0);
		out.dx = -150;
		out.x = -30;
		waitFor(() -> game.p2points == 2);
		// With two balls, losing one must leave one ball and a ball count of 1 after the game
		// settles.
		Thread.sleep(100);
		assertEquals(1, balls().size());
		assertNotSame(out, balls().get(0));
		assertEquals(1, game.getNumOfballs());
	}

	@Test
	public void job6SixPointsWinsAndEveryOtherTypedKeyBeginsNewMatch() throws Exception {
		newMatch();
		game.p1points = 6;
		waitFor(GameTest::waiting);
		assertEquals("Player 1 Wins!", get("message"));
		assertTrue(entities().isEmpty());
		// The first typed key after a win is expected to leave the game still waiting.
		key(KeyEvent.VK_A, 'a');
		assertTrue(waiting());
		send(KeyEvent.KEY_PRESSED, KeyEvent.VK_W, 'w'); // ramps p1's speed, and the release is ignored
		waitFor(() -> game.p1MoveSpeed < 0);
		send(KeyEvent.KEY_RELEASED, KeyEvent.VK_W, 'w');
		AtomicBoolean keptWhileDrawing = new AtomicBoolean();
		// The key is typed from inside draw, while the loop is drawing. keptWhileDrawing records
		// whether this entity was still in the list right after that key was handled.
		place(new PowerUpEntity(game, "sprites/ball.png", 0, 0) { // types the key while the loop draws
			@Override
			public void draw(Graphics g) {
				if (waiting()) try {
					key(KeyEvent.VK_A, 'a');
					keptWhileDrawing.set(entities().contains(this));
				} catch (Exception e) { throw new AssertionError(e); }
			}
		});
		// The explicit Boolean type argument lets the generic get result be negated with !.
		waitFor(() -> entities().size() == 3 && !GameTest.<Boolean>get("gameNeeded")); // the new game is set up
		assertTrue(keptWhileDrawing.get());
		assertFalse(waiting());
		assertEquals(0, game.p1points);
		// The speed ramped by the W press must be cleared by the new match.
		assertEquals(0, game.p1MoveSpeed, 0);
		assertEquals(3, entities().size());

		game.p2points = 6;
		waitFor(GameTest::waiting);
		assertEquals("Player 2 Wins!", get("message"));
		assertTrue(entities().isEmpty());
	}

	@Test
	public void job7PPausesAndNextTypedKeyResumes() throws Exception {
		newMatch();
		Ball ball = balls().get(0);
		key(KeyEvent.VK_P, 'p');
		waitFor(() -> "Game Paused".equals(get("message")));
		double x = ball.x;
		Thread.sleep(200);
		// While paused, the ball's x must not change over 200 ms.
		assertEquals(x, ball.x, 0);
		key(KeyEvent.VK_A, 'a');
		waitFor(() -> ball.x != x);
	}

	@Test
	public void job9PowerUpsTakenByBallGivePointSpeedAndBall() throws Exception {
		newMatch();
		key(KeyEvent.VK_P, 'p'); // paused: nothing moves or spawns, but collisions are still checked
		Ball ball = get("ball");
		// The ball is told it last hit p1, so the bonus point it then takes is expected to go to
		// p1.
		ball.collidedWith(get("p1"));
		PowerUpEntity point = new BonusPointPowerUp(game, ball, ball.getX(), ball.getY());
		place(point);
		waitFor(() -> game.p1points == 1 && !entities().contains(point));

		double speed = Math.abs(ball.dx);
		place(new BallFasterPowerUp(game, ball.getX(), ball.getY()));
		waitFor(() -> ball.speedBoostTimer != null);
		// The boost adds 100 to the ball's horizontal speed and starts a 10 second timer.
		assertEquals(speed + 100, Math.abs(ball.dx), 0);
		assertEquals(10, ball.speedBoostTimer.getTime());

		// Offset by -5 so the power-up overlaps the ball. The new ball is expected at the
		// power-up's position.
		PowerUpEntity multi = new MultiBallPowerUp(game, ball.getX() - 5, ball.getY() - 5);
		place(multi);
		waitFor(() -> balls().size() == 2);
		assertEquals(2, game.getNumOfballs());
		assertEquals(multi.getX(), balls().get(1).getX());
		assertEquals(multi.getY(), balls().get(1).getY());
	}

	@Test
	public void slip1NewMatchAfterWinCountsOnlyItsOneBall() throws Exception {
		newMatch();
		game.addBall(300, 300);
		waitFor(() -> balls().size() == 2);
		newMatch();
		// The extra ball from the previous match must not be counted in the new one.
		assertEquals(1, game.getNumOfballs());
	}

	@Test
	public void slip2BoostEndTakesOffSpeedBoostWhateverTheFrameRate() throws Exception {
		Ball ball = new Ball(game, "sprites/ball.png", 500, 500);
		ball.dx = 250;
		// Moves the ball with real elapsed times of about 2 ms until the watch leaves 1. After
		// that, dx is expected back at 150 (250 minus 100), within 3.
		ball.speedBoostTimer = new StopWatch(1); // the boost's last second
		long last = System.currentTimeMillis();
		while (ball.speedBoostTimer.getTime() == 1) {
			Thread.sleep(2);
			long now = System.currentTimeMillis();
			ball.move(now - last);
			last = now;
		}
		assertEquals(150, ball.dx, 3);
	}

	@Test
	public void slip3SpeedPowerUpAddsSpeedOnceLastBoostIsOverAndOnlyRestartsRunningOne() throws Exception {
		Ball ball = new Ball(game, "sprites/ball.png", 500, 500);
		ball.dx = 150;
		// First pickup: the boost is over, so 100 is added (150 to 250). Second pickup: a boost is
		// running, so only the timer is replaced, at 10.
		ball.speedBoostTimer = new StopWatch(0); // counted down: that boost is over
		new BallFasterPowerUp(game, 500, 500).collidedWith(ball);
		assertEquals(250, ball.dx, 0);
		StopWatch running = ball.speedBoostTimer;
		new BallFasterPowerUp(game, 500, 500).collidedWith(ball);
		assertEquals(250, ball.dx, 0);
		assertNotSame(running, ball.speedBoostTimer);
		assertEquals(10, ball.speedBoostTimer.getTime());
	}

	// helpers

	/** Ends a match with a win if one is on, then types keys until a new match begins. */
	static void newMatch() throws Exception {
		if (!waiting()) {
			// Forcing a winning score ends the running match.
			game.p1points = 6;
			waitFor(GameTest::waiting);
		}
		// Up to three spaces are typed, because after a win one typed key can leave the game still
		// waiting.
		for (int i = 0; i < 3 && waiting(); i++)
			key(KeyEvent.VK_SPACE, ' ');
		assertFalse(waiting());
		// Waits until gameNeeded is false, which the tests treat as the new game being set up.
		waitFor(() -> !GameTest.<Boolean>get("gameNeeded"));
	}

	/** A key as a player types it: pressed, typed and released, on the event thread. */
	static void key(int code, char c) throws Exception {
		send(KeyEvent.KEY_PRESSED, code, c);
		// Following AWT's rule, KEY_TYPED events carry VK_UNDEFINED and only the character.
		send(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c);
		send(KeyEvent.KEY_RELEASED, code, c);
	}

	static void send(int id, int code, char c) throws Exception {
		KeyEvent e = new KeyEvent(game, id, System.currentTimeMillis(), 0, code, c);
		// invokeAndWait returns only after the handlers have run, so a test can assert on their
		// effect at once.
		SwingUtilities.invokeAndWait(() -> game.dispatchEvent(e));
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each wait fails with "timed out" after 5 seconds, polling every 10 ms.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static boolean lit(BufferedImage screen, int x1, int y1, int x2, int y2) {
		for (int x = x1; x < x2; x++)
			for (int y = y1; y < y2; y++)
				if ((screen.getRGB(x, y) & 0xffffff) != 0) return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	static <T> T get(String name) {
		try {
			Field f = Game.class.getDeclaredField(name);
			// Needed to read the private fields of Game.
			f.setAccessible(true);
			return (T) f.get(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static boolean waiting() {
		return GameTest.<Boolean>get("waitingForKeyPress");
	}

	static List<Entity> entities() {
		// A copy, so assertions and streams work on a snapshot rather than the list the loop is
		// changing.
		return new ArrayList<>(GameTest.<List<Entity>>get("entities"));
	}

	static List<Ball> balls() {
		return entities().stream().filter(e -> e instanceof Ball).map(e -> (Ball) e).collect(Collectors.toList());
	}

	static void place(Entity e) {
		// Adds to the live list itself, so the game loop handles the entity on its later passes.
		GameTest.<List<Entity>>get("entities").add(e);
	}
}
