/*
 * Schedules GenericTimers on one daemon thread that is started lazily. addTimer links a timer into
 * a list sorted by expirationTime, using the timers' own nextTimer fields. run sleeps until the
 * head of the list is due, unlinks it, queues it again if it repeats, and then calls post outside
 * the lock. The queue's monitor guards the list and the running flag, and addTimer and stop call
 * notifyAll so the waiting thread recomputes its sleep. After cleanUp, the next sharedInstance
 * call builds a fresh queue.
 */
package nn.pp.rc;

/**
 * Runs all GenericTimers on one daemon thread: a list sorted by expiration time; a due timer is
 * posted and, when repeating, queued again after its delay.
 */
public class TimerQueue implements Runnable
{
    private static TimerQueue sharedInstance;

    /**
     * Head of the list; each nextTimer points to a timer with a later or equal expiration.
     */
    private GenericTimer firstTimer;
    private Thread thread;
    private boolean running;

    public static synchronized TimerQueue sharedInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new TimerQueue();
        }
        return sharedInstance;
    }

    /**
     * Stops the thread and forgets every timer.
     */
    public static synchronized void cleanUp()
    {
        if (sharedInstance != null)
        {
            sharedInstance.stop();
            sharedInstance = null;
        }
    }

    private synchronized void start()
    {
        // This lets addTimer call start on every insertion; only the first call creates the
        // thread.
        if (running)
            return;
        running = true;
        thread = new Thread(this, "TimerQueue");
        // A daemon thread, so pending timers do not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void stop()
    {
        running = false;
        // Emptying the list and notifying wakes the thread from either wait; it then sees running
        // false and returns.
        firstTimer = null;
        notifyAll();
    }

    synchronized void addTimer(GenericTimer timer, long expirationTime)
    {
        // A timer that is already queued stays where it is; removeTimer has to come first to
        // reschedule it.
        if (timer.running)
            return;
        start();
        GenericTimer prev = null;
        GenericTimer next = firstTimer;
        // The test is <=, so a new timer goes after all timers with the same expiration and equal
        // times fire in insertion order. For example, adding 200 to the list 100, 200 places it
        // after the existing 200.
        while (next != null && next.expirationTime <= expirationTime)
        {
            prev = next;
            next = next.nextTimer;
        }
        timer.expirationTime = expirationTime;
        timer.nextTimer = next;
        timer.running = true;
        if (prev == null)
            firstTimer = timer;
        else
            prev.nextTimer = timer;
        notifyAll();
    }

    synchronized void removeTimer(GenericTimer timer)
    {
        if (!timer.running)
            return;
        GenericTimer prev = null;
        GenericTimer t = firstTimer;
        while (t != null && t != timer)
        {
            prev = t;
            t = t.nextTimer;
        }
        // The running flag is set but the timer is not in the list, so there is nothing to unlink.
        if (t == null)
            return;
        if (prev == null)
            firstTimer = timer.nextTimer;
        else
            prev.nextTimer = timer.nextTimer;
        timer.nextTimer = null;
        timer.running = false;
    }

    synchronized boolean containsTimer(GenericTimer timer)
    {
        return timer.running;
    }

    public void run()
    {
        while (true)
        {
            GenericTimer due = null;
            synchronized (this)
            {
                if (!running)
                    return;
                if (firstTimer == null)
                {
                    try { wait(); } catch (InterruptedException e) { return; }
                    continue;
                }
                // Example: the head is due at 5000 and it is now 4800, so the thread calls
                // wait(200). The loop then checks again, because an added timer or stop can end
                // the wait early.
                long wait = firstTimer.expirationTime - System.currentTimeMillis();
                if (wait > 0)
                {
                    try { wait(wait); } catch (InterruptedException e) { return; }
                    continue;
                }
                due = firstTimer;
                removeTimer(due);
                // The next run is counted from now, not from the old expiration: due at 1000,
                // handled at 1030, delay 100 gives 1130.
                if (due.repeats)
                    addTimer(due, System.currentTimeMillis() + due.delay);
            }
            // post runs outside the lock so other threads can add or remove timers meanwhile; its
            // exceptions are printed and the loop goes on.
            try
            {
                due.post();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
