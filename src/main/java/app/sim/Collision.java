/*
 * Tests whether a craft point lies inside any of the padded cylinders held in a static table of 20
 * slots. addTarget fills the table. hasCollision puts the camera position into the model's frame,
 * then tests each cylinder in turn: a bounding sphere first, then the axial extent, then the
 * distance from the axis.
 */
package app.sim;

public class Collision {
  public static class Target {
    public String name;
    public double[] center = { 0.0, 0.0, 0.0 };
    public double[] axis = { 0.0, 0.0, 0.0 };
    /**
     * boundRadius, halfLength and radius include the 0.0035 margin that addTarget adds; length
     * does not.
     */
    public double boundRadius = 0.0;
    public double length;
    public double radius = 0.0;
    public double halfLength = 0.0;
  }

  public static int count = 0;
  public static Target[] targets = new Target[20];

  public static double[] velocity = { 0.0, 0.0, 0.0 };
  public static double[] aux = { 0.0, 0.0, 0.0 };
  public static double[] craftPos = { 0.0, 0.0, 0.0 };
  public static double[] relPos = { 0.0, 0.0, 0.0 };
  public static double[] tangentU = { 0.0, 0.0, 0.0 };
  public static double[] tangentV = { 0.0, 0.0, 0.0 };
  public static double[] shipPos = { 0.0, 0.0, 0.0 };

  /**
   * Stores the cylinder in slot count and then advances count. The slot must already hold a
   * Target, and count must stay below 20.
   */
  public static void addTarget(String name, double[] center, double[] axis, double length, double radius) {
    int i = count;
    targets[i].name = name;
    VecMath.copyVec(targets[i].center, center);
    VecMath.normalize(axis);
    VecMath.copyVec(targets[i].axis, axis);
    targets[i].length = length;
    double semiLength = length;

    // The sphere's radius uses half the length and the radius as legs, plus the margin. For length
    // 2 and radius 1 this is sqrt(1 + 1) + 0.0035, about 1.4177.
    targets[i].boundRadius = Math.sqrt(0.25 * semiLength * semiLength + radius * radius) + 0.0035;
    targets[i].halfLength = 0.5 * semiLength + 0.0035;
    targets[i].radius = radius + 0.0035;
    count = i + 1;
  }

  public static boolean hasCollision(IssModel model, CameraController camera) {
    StateSnapshot state = model.state.body;

    // Craft position expressed in the model's local axes
    VecMath.copyVec(shipPos, camera.state.body.position);
    VecMath.subtract(shipPos, state.position);

    craftPos[0] = VecMath.dot(shipPos, state.drag);
    craftPos[1] = VecMath.dot(shipPos, state.sunVector);
    craftPos[2] = VecMath.dot(shipPos, state.earthVector);

    for (int idx = 0; idx < count; ++idx) {
      VecMath.copyVec(relPos, targets[idx].center);
      VecMath.subtract(relPos, craftPos);

      double sphereDist = VecMath.magnitude(relPos);
      if (sphereDist > targets[idx].boundRadius) continue;

      // The axis was normalized in addTarget, so along is the distance along the axis from the
      // center. Beyond halfLength the point lies past an end cap.
      double along = Math.abs(VecMath.dot(relPos, targets[idx].axis));
      if (along > targets[idx].halfLength) continue;

      double ref = VecMath.magnitude(relPos);
      double tubeError = Math.abs(along - ref);

      // When relPos lies on the axis, its length equals along and the cross product below would be
      // zero, so a point this close to the axis counts as a hit.
      if (tubeError < 1.0E-5) return true;

      // tangentU is perpendicular to relPos and the axis, and tangentV is perpendicular to
      // tangentU and the axis, so radial is the distance from the axis line. For example, axis
      // (1,0,0) and relPos (0.5,0.3,0) give along 0.5 and radial 0.3.
      VecMath.cross(tangentU, relPos, targets[idx].axis);
      VecMath.normalize(tangentU);
      VecMath.cross(tangentV, tangentU, targets[idx].axis);
      VecMath.normalize(tangentV);

      double u = VecMath.dot(relPos, tangentU);
      double v = VecMath.dot(relPos, tangentV);
      double radial = Math.sqrt(u * u + v * v);

      if (radial <= targets[idx].radius) return true;
    }
    return false;
  }
}
