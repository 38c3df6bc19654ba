/*
 * Static routines for 3-component vectors and 4x4 matrices stored as double arrays. Matrices are
 * column-major (element row + 4 * column), and the transform helpers post-multiply, so m becomes m
 * times the new transform. Vector operations change their first argument in place. Every method
 * shares static scratch fields such as tempRot, tempMatrix4, the loop counters and scalarTemp. All
 * methods synchronize on the class, so calls from different threads cannot interleave on that
 * scratch state, and nested calls re-enter the lock.
 */
package app.sim;

import java.nio.FloatBuffer;

public class VecMath {
  public static double[] tempVec1 = new double[3];
  public static double[] tempVec2 = new double[3];
  public static double[] tempVec3 = new double[3];
  public static double[] tempVec4 = new double[3];
  public static double[] tempMatrix4 = new double[16];
  public static double scalarTemp, sinAngle, xTemp, yTemp;
  public static int pos, index0, index1, innerIndex, index2;
  public static double[] tempRot = new double[16];

  static {
    FloatBuffer.allocate(16);
  }

  // matrix - 4x4

  public static synchronized void copyToFloatBuffer(FloatBuffer dst, double[] src) {
    for (pos = 0 ; pos < 16 ; pos++) {
      dst.put(pos, (float) src[pos]);
    }

    dst.rewind();
  }

  public static synchronized void setIdentity(double[] dst) {
    for (pos = 0 ; pos < 16 ; pos++) {
      dst[pos] = 0.0;
    }

    dst[15] = 1.0;
    dst[10] = 1.0;
    dst[5] = 1.0;
    dst[0] = 1.0;
  }

  public static synchronized void rotateX(double[] m, double angle) {
    setIdentity(tempRot);
    scalarTemp = Math.cos(angle);
    sinAngle = Math.sin(angle);

    tempRot[5] = scalarTemp;
    tempRot[9] = -sinAngle;
    tempRot[6] = sinAngle;
    tempRot[10] = scalarTemp;

    multiplyMatrix(m, m, tempRot);
  }

  public static synchronized void scaleMatrix(double[] m, double sx, double sy, double sz) {
    setIdentity(tempRot);
    tempRot[0] = sx;
    tempRot[5] = sy;
    tempRot[10] = sz;
    multiplyMatrix(m, m, tempRot);
  }

  /**
   * Rotates o by da around the axis along acceleration: the part along the axis stays, and the
   * perpendicular part becomes cos(da) times itself plus sin(da) times axis cross it. E.g. axis
   * (0,0,1), o (1,0,0) and da of pi/2 give (0,1,0). A zero acceleration leaves the axis zero, so o
   * is just scaled by cos(da).
   */
  public static synchronized void updateOrientation(double[] o, double da, double[] acceleration) {
    copyVec(tempVec1, acceleration);
    normalize(tempVec1);
    copyVec(tempVec2, tempVec1);
    scale(tempVec2, dot(tempVec1, o));
    copyVec(tempVec3, o);
    subtract(tempVec3, tempVec2);
    cross(tempVec4, tempVec1, tempVec3);
    copyVec(o, tempVec2);
    scale(tempVec3, Math.cos(da));
    scale(tempVec4, Math.sin(da));
    add(o, tempVec3);
    add(o, tempVec4);
  }

  public static synchronized void add(double[] a, double[] b ) {
    a[0] += b[0];
    a[1] += b[1];
    a[2] += b[2];
  }

  public static synchronized void cross(double[] dst, double[] a, double[] b) {
    dst[0] = (a[1] * b[2]) - (a[2] * b[1]);
    dst[1] = (a[2] * b[0]) - (a[0] * b[2]);
    dst[2] = (a[0] * b[1]) - (a[1] * b[0]);
  }

  public static synchronized void fromFloats(double[] dst, float[] src) {
    dst[0] = src[0];
    dst[1] = src[1];
    dst[2] = src[2];
  }

  public static synchronized void toFloats(float[] dst, double[] src) {
    dst[0] = (float) src[0];
    dst[1] = (float) src[1];
    dst[2] = (float) src[2];
  }

  /**
   * Scales the squares by 0.0001 and the root back by 100, which gives the ordinary length, e.g.
   * (3,4,0) gives 0.0025, root 0.05, times 100 is 5.
   */
  public static synchronized double magnitude(double[] v) {
    double s = 0.0001;
    scalarTemp = 0.0;
    scalarTemp += s * v[0] * v[0];
    scalarTemp += s * v[1] * v[1];
    scalarTemp += s * v[2] * v[2];
    return scalarTemp != 0.0 ? 100.0 * Math.pow(scalarTemp, 0.5) : 0.0;
  }

  public static synchronized void rotateY(double[] m, double angle) {
    setIdentity(tempRot);
    scalarTemp = Math.cos(angle);
    sinAngle = Math.sin(angle);

    tempRot[0] = scalarTemp;
    tempRot[8] = sinAngle;
    tempRot[2] = -sinAngle;
    tempRot[10] = scalarTemp;

    multiplyMatrix(m, m, tempRot);
  }

  public static synchronized void translate(double[] m, double x, double y, double z) {
    setIdentity(tempRot);
    tempRot[12] = x;
    tempRot[13] = y;
    tempRot[14] = z;
    multiplyMatrix (m, m, tempRot);
  }

  public static synchronized void copyVec(double[] dst, double[] src) {
    dst[0] = src[0];
    dst[1] = src[1];
    dst[2] = src[2];
  }

  // matrix math

  public static synchronized void multiplyMatrix(double[] result, double[] m1, double[] m2) {
    for (index0 = 0 ; index0 < 4 ; index0++) {
      for (index1 = 0 ; index1 < 4 ; index1++) {
        index2 = index0 + (index1 << 2);
        tempMatrix4[index2] = 0.0;

        for (innerIndex = 0 ; innerIndex < 4 ; innerIndex++) {
          tempMatrix4[index2] += m1[index0 + (innerIndex << 2)] * m2[innerIndex + (index1 << 2)];
        }
      }
    }

    System.arraycopy(tempMatrix4, 0, result, 0, 16);
  }

  public static synchronized void copyMatrixFromFloats(double[] dst, float[] src) {
    for (pos = 0 ; pos < 16 ; pos++) {
      dst[pos] = src[pos];
    }
  }

  /**
   * Undoes the 0.0001 scaling by multiplying by 10000, giving the plain squared length, e.g. 25
   * for (3,4,0).
   */
  public static synchronized double lengthSquared(double[] v) {
    double sd = 0.0001;
    double sum = 0.0;

    sum += sd * v[0] * v[0];
    sum += sd * v[1] * v[1];
    sum += sd * v[2] * v[2];
    sum *= 10000.0;

    return sum;
  }

  public static synchronized double dot(double[] a, double[] b) {
    double sum = 0.0;

    sum += a[0] * b[0];
    sum += a[1] * b[1];
    sum += a[2] * b[2];

    return sum;
  }

  public static synchronized void rotateZ(double[] m, double angle) {
    setIdentity(tempRot);
    scalarTemp = Math.cos(angle);
    sinAngle = Math.sin(angle);

    tempRot[0] = scalarTemp;
    tempRot[4] = -sinAngle;
    tempRot[1] = sinAngle;
    tempRot[5] = scalarTemp;

    multiplyMatrix(m, m, tempRot);
  }

  public static synchronized void setVec(double[] dst, double x, double y, double z) {
    dst[0] = x;
    dst[1] = y;
    dst[2] = z;
  }

  /**
   * Writes v minus its projection on the radial direction into dst; a zero radialVector stays zero
   * after normalize, so dst ends up equal to v.
   */
  public static synchronized void removeRadialComponent(double[] dst, double[] v, double[] radialVector) {
    copyVec(dst, radialVector);
    normalize(dst);
    scalarTemp = -dot(v, dst);
    scale(dst, scalarTemp);
    add(dst, v);
  }

  /**
   * A zero vector is left unchanged rather than divided by zero.
   */
  public static synchronized void normalize(double[] v) {
    double sd = 0.0001;
    scalarTemp = 0.0;

    scalarTemp += sd * v[0] * v[0];
    scalarTemp += sd * v[1] * v[1];
    scalarTemp += sd * v[2] * v[2];

    if (scalarTemp == 0.0) return;

    scalarTemp = 100.0 * Math.pow(scalarTemp, 0.5);
    v[0] /= scalarTemp;
    v[1] /= scalarTemp;
    v[2] /= scalarTemp;
  }

  public static synchronized void scaleUniform(double[] m, double s) {
    setIdentity(tempRot);

    tempRot[0] = tempRot[5] = tempRot[10] = s;

    multiplyMatrix(m, m, tempRot);
  }

  /**
   * Exact comparison of each component, with no tolerance.
   */
  public static synchronized boolean equalsVec(double[] a, double[] b) {
    if (a[0] == b[0] && a[1] == b[1] && a[2] == b[2]) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the length the vector had before scaling to unit length, or 0 for a zero vector, which
   * is left untouched.
   */
  public static synchronized double normalizeLength(double[] v) {
    double sd = 0.0001;
    scalarTemp = 0.0;

    scalarTemp += sd * v[0] * v[0];
    scalarTemp += sd * v[1] * v[1];
    scalarTemp += sd * v[2] * v[2];

    if (scalarTemp == 0.0) return 0.0;

    scalarTemp = 100.0 * Math.pow(scalarTemp, 0.5);
    v[0] /= scalarTemp;
    v[1] /= scalarTemp;
    v[2] /= scalarTemp;

    return scalarTemp;
  }

  /**
   * Applies the same rotation sense as rotateY to a vector: x' = cos*x + sin*z and z' = -sin*x +
   * cos*z, with y unchanged.
   */
  public static synchronized void rotateVectorY(double[] v, double angle) {
    scalarTemp = Math.cos(angle);
    sinAngle = Math.sin(angle);

    xTemp = scalarTemp * v[0] + sinAngle * v[2];
    yTemp = -sinAngle * v[0] + scalarTemp * v[2];

    v[0] = xTemp;
    v[2] = yTemp;
  }

  public static synchronized void copyMatrix(double[] dst, double[] src) {
    System.arraycopy(src, 0, dst, 0, 16);
  }

  /**
   * Matches rotateZ: x' = cos*x - sin*y and y' = sin*x + cos*y, with z unchanged.
   */
  public static synchronized void rotateVectorZ(double[] v, double angle) {
    scalarTemp = Math.cos(angle);
    sinAngle = Math.sin(angle);

    xTemp = scalarTemp * v[0] - sinAngle * v[1];
    yTemp = sinAngle * v[0] + scalarTemp * v[1];

    v[0] = xTemp;
    v[1] = yTemp;
  }

  public static synchronized void subtract(double[] a, double[] b) {
    a[0] -= b[0];
    a[1] -= b[1];
    a[2] -= b[2];
  }

  /**
   * Negative zero compares equal to 0.0, so a vector of -0.0 components counts as zero.
   */
  public static synchronized boolean isNonZero(double[] v) {
    if (v[0] != 0.0 || v[1] != 0.0 || v[2] != 0.0) {
      return true;
    } else {
      return false;
    }
  }

  public static synchronized void setZero(double[] v) {
    v[2] = 0.0;
    v[1] = 0.0;
    v[0] = 0.0;
  }

  public static synchronized void scale(double[] v, double scale) {
    v[0] = scale * v[0];
    v[1] = scale * v[1];
    v[2] = scale * v[2];
  }
}
