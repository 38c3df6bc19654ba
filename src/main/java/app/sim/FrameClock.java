/*
 * Holds start, last and accumulated timing values as public long fields.
 */
package app.sim;

public class FrameClock
{
	public long startTime, lastTime, accumulated;

	public void reset()
	{
	}
}
