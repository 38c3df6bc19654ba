package app.sim;

import java.nio.FloatBuffer;

/**
 * Material colours of an Achievement, in the order ModelLoader reads them.
 */
public class Timeline {
    public FloatBuffer diffuse = FloatBuffer.allocate(4);
    public FloatBuffer specular = FloatBuffer.allocate(4);
    public FloatBuffer ambient = FloatBuffer.allocate(4);
    public FloatBuffer shininess = FloatBuffer.allocate(1);
}
