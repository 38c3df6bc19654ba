/*
 * Holds three three-component axis vectors; copyFrom copies their elements, so the two frames keep
 * separate arrays.
 */
package app.sim;

public class Frame {
  public double[] axisA = { 0.0, 0.0, 0.0 };
  public double[] axisB = { 0.0, 0.0, 0.0 };
  public double[] axisC = { 0.0, 0.0, 0.0 };

  public void copyFrom(Frame other) {
    for (int i = 0; i < 3; ++i) {
      axisA[i] = other.axisA[i];
      axisB[i] = other.axisB[i];
      axisC[i] = other.axisC[i];
    }
  }
}
