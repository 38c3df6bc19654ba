package app.sim;

/**
 * Pair of 3-vectors, translation commands and rotation rates. reset zeroes both in place, keeping
 * the same arrays.
 */
public class OrientationState
{
	public double[] translation = new double[] {0.0, 0.0, 0.0};
	public double[] angularRates = new double[] {0.0, 0.0, 0.0};
	
	public void reset()
	{
		VecMath.setZero(translation);
		VecMath.setZero(angularRates);
	}
}
