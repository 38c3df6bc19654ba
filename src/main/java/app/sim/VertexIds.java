/*
 * Holds one static twelve-element int array shared by all users.
 */
package app.sim;

public class VertexIds {
  public static int[] vertexIdsArray = new int[12];
}
