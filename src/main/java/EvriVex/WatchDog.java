/*
 * Background thread that hides a SplashWindow after a limit of roughly one-second ticks; reset()
 * restarts counting and setcountLimit() changes the target.
 */
package EvriVex;

import EvriVex.trap.SplashWindow;

class WatchDog extends Thread 
{
	SplashWindow w;
	int count = 0;
	int countLimit = 0;
	
	public WatchDog(SplashWindow w,int countLimit) 
	{
		this.w = w;
		this.countLimit = countLimit;
	}
		
	public void setcountLimit(int limit)
	{
		countLimit = limit;
	}
	
	public void reset()
	{
		count = 0;
	}
		
	public void timeUp()
	{
		w.hide();
	}
	
	public void run()
	{
		while(true)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException ex)
			{
			}  
			count++;
			
			// Exact equality means timeUp runs once per count cycle, until reset() zeroes the
			// count again.
			if(count==countLimit)
				timeUp();
		}
	}
}
