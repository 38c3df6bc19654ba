package app.sim;

/**
 * Matrix stack shared by the render tree: SceneNode.render pushes each node's world matrix at
 * counter + 1 and pops it after its children.
 */
public class MatrixTable {
    public static double[][] matrices = new double[32][16];
    public static int counter = 0;
}
