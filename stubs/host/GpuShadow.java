package host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * Stand-in for the GPU under Robolectric, which has none: Robolectric's GLES20 shadow answers
 * the int[] status queries only, so this one answers the IntBuffer form that ShaderUtils uses. A
 * shader counts as compiled when its source declares a main function. Loaded through
 * robolectric.properties.
 */
@Implements(GLES20.class)
public class GpuShadow extends ShadowGLES20 {
    private static final HashMap<Integer, String> sources = new HashMap<>();

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        sources.put(shader, source);
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int name, IntBuffer params) {
        String source = sources.get(shader);
        // Queries other than compile status always give 0, unlike GL.
        params.put(0, name == GLES20.GL_COMPILE_STATUS && source != null && source.contains("void main(") ? 1 : 0);
    }
}
