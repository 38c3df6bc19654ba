package app.sim;

/**
 * Pair of 3-vectors, angles and their rates. reset zeroes both in place, keeping the same arrays.
 */
public class OrientationState
{
	public double[] angles = new double[] {0.0, 0.0, 0.0};
	public double[] angularRates = new double[] {0.0, 0.0, 0.0};
	
	public void reset()
	{
		VecMath.setZero(angles);
		VecMath.setZero(angularRates);
	}
}
