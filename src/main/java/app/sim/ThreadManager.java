/*
 * Counts worker threads started through startThread and shares a cancelled flag, which delay and
 * isRunning poll and reset clears.
 */
package app.sim;

public class ThreadManager {

	// Make sure this one gets initialized to zero
	public static volatile int threadCount = 0;

	// Make sure this one gets initialized to zero
	public static volatile boolean cancelled = false;

	/**
	 * Sleeps in slices of at most 20 ms, so 50 ms runs as 20, 20 and 10, and checks cancelled
	 * between slices. It throws if cancelled or interrupted before the full time has passed.
	 */
	public static void delay(long millis) throws Exception
	{
		long remaining = millis;
		long intDelay = 20;

		while(true)
		{
			if(cancelled) break;
			if(remaining <= 0) break;
			long amount = Math.min(remaining, intDelay);
			try
			{
				Thread.sleep(amount);
				remaining -= amount;
			}
			catch(Exception e)
			{
				throw(new Exception("ThreadManager.delay()"));
			}
		}

		if(remaining > 0 || cancelled)
		{
			throw(new Exception("ThreadManager.delay()"));
		}
	}

	public static synchronized void startThread(final Runnable task, String name)
	{
		Thread t = new Thread(new Runnable(){
			@Override public void run(){
				// The count covers only the time task.run executes inside the new thread.
				threadStarted();
				task.run();
				threadFinished();
			}
		});

		t.setName(name);

		t.start();
	}

	public static boolean isRunning()
	{
		return !cancelled;
	}

	public static synchronized void threadFinished()
	{
		// The count never drops below zero, even if finishes outnumber starts after a reset.
		if(threadCount==0) return;
		threadCount--;
	}

	public static synchronized void threadStarted()
	{
		threadCount++;
	}

	public static synchronized void reset()
	{
		cancelled = false;
		threadCount = 0;
	}

}
