import java.util.Timer;
import java.util.TimerTask;

/**
 * A stop watch implementation to create timer powerups
 */
public class StopWatch {
	/** Counted down on the timer's thread and read on the game's, so it is volatile */
	private volatile int interval;
	// Create a Timer object
    private Timer timer;
    private static final int delay = 1000;  // delay for 1 sec.
    /**
     * The first tick comes after 1 s and then one every second. A 10-second watch reads 9 after 1
     * s and 0 after 10 s, and the next tick cancels it.
     */
    private static final int period = 1000; // count for 1 sec.
    
    public StopWatch() { this(0); }
    public StopWatch(int secs) {
    	interval = secs;
    	
    	// Create a Timer instance for counting.
    	timer = new Timer();
    	
    	startTimer();
    }
    
    private void startTimer() {
    	// Schedule a timer task.
        timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    if (interval > 0) {
                        // Decrease count every second.
                        synchronized (StopWatch.this) { interval--; }
                        System.out.println(interval);
                    } else {
                        // Stop timer.
                        timer.cancel();
                    }
                }
            }, delay, period);
    }
    
    public synchronized void addTime(int time) { interval += time; }
    public int getTime() { return interval; }

    /**
     * After stop, getTime keeps returning the last count.
     */
    public void stop() { timer.cancel(); }
}
