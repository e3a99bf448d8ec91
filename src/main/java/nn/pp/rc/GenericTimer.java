/*
 * Holds the settings of a timer whose scheduling lives in the shared TimerQueue: start registers
 * it for now plus delay, stop removes it, and isRunning asks the queue whether it still holds it.
 */
package nn.pp.rc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

/**
 * Fires one or more actionEvents after a specified delay.
 */

public class GenericTimer implements Serializable
{
    protected ActionListener       actionListener;
    int                            delay;
    boolean                        repeats = true;
    long                           expirationTime;
    GenericTimer                   nextTimer;
    boolean                        running;
    boolean                        notify;

    public GenericTimer(int delay, ActionListener listener)
    {
        super();
        this.delay = delay;
        this.actionListener = listener;
    }

    TimerQueue timerQueue()
    {
        return TimerQueue.sharedInstance();
    }
    
    public void setDelay(int delay)
    {
        if (delay < 0) throw new IllegalArgumentException(T.__("Invalid delay:")+" " + delay);
        this.delay = delay;
    }

    public int getDelay()
    {
        return delay;
    }

    public void setRepeats(boolean flag)
    {
        repeats = flag;
    }

    public boolean isRepeats()
    {
        return repeats;
    }

    public boolean isRunning()
    {
        return timerQueue().containsTimer(this);
    }

    public void start()
    {
        // The notify flag set here lets post deliver events; stop clears it, after which post
        // delivers nothing.
        notify = true;
        timerQueue().addTimer(this, System.currentTimeMillis() + getDelay());
    }

    public void stop()
    {
        timerQueue().removeTimer(this);
        // Stopping also turns repeating off, so a restarted timer fires once unless
        // setRepeats(true) is called again.
        repeats = false;
        notify = false;
    }

    /**
     * Synchronized on the timer; calls the listener with an ActionEvent whose source is this
     * timer, and only while notify is set.
     */
    synchronized void post()
    {
        if (notify) 
        {
            actionListener.actionPerformed(new ActionEvent(this, 0, ""));
        }
    }
}
