/*
 * Groups five 3-component double vectors, each given its own zeroed array per instance.
 */
package app.sim;

public class VectorSet {
  public double[] pos;
  public double[] vel;
  public double[] rot;
  public double[] omega;
  public double[] accel;

  public VectorSet() {
    pos = new double[]{0.0, 0.0, 0.0};
    vel = new double[]{0.0, 0.0, 0.0};
    rot = new double[]{0.0, 0.0, 0.0};
    omega = new double[]{0.0, 0.0, 0.0};
    accel = new double[]{0.0, 0.0, 0.0};
  }
}
