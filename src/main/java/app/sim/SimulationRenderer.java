/*
 * Draws GameView's frames on the GL thread while holding the ScreenController class lock. Each
 * frame first rebuilds the program, textures and models when rebuild is set, then steps
 * SimulationEngine2, uploads the uniforms and renders. The frame always ends by clearing
 * GameView.renderPending, even when it throws, which lets the kernel thread ask for the next
 * frame. A failed build is reported through MainActivity.loadFailed rather than retried.
 */
package app.sim;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of GameView. The first frame after a reset builds the shader program, the textures
 * and the models; every frame steps the simulation and draws it.
 */
public class SimulationRenderer implements GLSurfaceView.Renderer {
    // Uniform names by their VertexIds slot; slot 5 is unused.
    public static final String[] UNIFORMS = {"u_world", "u_mvp", "u_color", "u_brightness", "u_mode",
            null, "u_light", "u_lightDir", "u_texture", "u_shading"};

    /**
     * Volatile because GameView.resetRendering sets it from outside the GL thread.
     * onSurfaceCreated also sets it, because a new surface brings a new GL context.
     */
    public volatile boolean rebuild = true;
    // Frames of fade-in: set by GameView.setMode
    public int mode = 10;

    public static void setBrightness(float brightness) {
        SimulationEngine2.uniformBuffer.put(3, brightness);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        rebuild = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    // A frame and a screen switch exclude each other, so their lock orders cannot cross.
    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (ScreenController.class) {
            drawFrame();
        }
    }

    private void drawFrame() {
        try {
            if (rebuild) {
                // Cleared before build, so a build that fails is not retried on every later frame.
                rebuild = false;
                build();
            }
            SimulationEngine2.update();
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glUseProgram(ShaderUtils.shaderHandle);
            Simulator.uploadUniforms();
            GLES20.glUniform1i(VertexIds.vertexIdsArray[9], GameView.swapInterval);
            // Brightness rises by 1/mode per frame, capped at 1. With mode 10 it goes 0.1, 0.2 and
            // so on, reaching 1 on the tenth frame from 0. With mode 0 the float division gives
            // infinity, and the minimum yields 1 at once.
            setBrightness(Math.min(1.0f, SimulationEngine2.uniformBuffer.get(3) + 1.0f / mode));
            SimulationEngine2.render();
        } catch (Exception e) {
            Log.e("SimulationRenderer", String.valueOf(e.getMessage()));
        } finally {
            // Without this, GameView.canRender would stay false while rendering is enabled, and no
            // further frame would be requested.
            GameView.renderPending = false;
        }
    }

    public void build() {
        try {
            int[] vertex = {0}, fragment = {0};
            if (!ShaderUtils.compileShader(vertex, GLES20.GL_VERTEX_SHADER,
                    ShaderUtils.readRawResource(MainActivity.appContext, R.raw.vertex_shader))
                    || !ShaderUtils.compileShader(fragment, GLES20.GL_FRAGMENT_SHADER,
                    ShaderUtils.readRawResource(MainActivity.appContext, R.raw.fragment_shader)))
                throw new Exception("Cannot compile shaders");
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertex[0]);
            GLES20.glAttachShader(program, fragment[0]);
            // Attribute locations only take effect when bound before the program is linked.
            GLES20.glBindAttribLocation(program, 0, "a_position");
            GLES20.glBindAttribLocation(program, 1, "a_normal");
            GLES20.glBindAttribLocation(program, 3, "a_texcoord");
            GLES20.glLinkProgram(program);
            int[] status = {0};
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == GLES20.GL_FALSE)
                throw new Exception("Cannot link shaders: " + GLES20.glGetProgramInfoLog(program));
            ShaderUtils.shaderHandle = program;
            // The program must be current for the glUniform1i below, which points the texture
            // sampler at unit 0.
            GLES20.glUseProgram(program);
            // Slot i of UNIFORMS fills slot i of VertexIds.vertexIdsArray; null entries leave that
            // slot as it was.
            for (int i = 0; i < UNIFORMS.length; i++)
                if (UNIFORMS[i] != null)
                    VertexIds.vertexIdsArray[i] = GLES20.glGetUniformLocation(program, UNIFORMS[i]);
            GLES20.glUniform1i(VertexIds.vertexIdsArray[8], 0);
            // A new context holds none of the cached uniform values.
            SceneNode.lastBrightness = -1;
            Achievement.lastIndex = -1;
            Achievement.lastScore = -1;
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            TextureAtlasLoader.atlas1.load(R.drawable.earth);
            TextureAtlasLoader.atlas2.load(R.drawable.vehicle);
            if (!SimulationEngine2.loadModels())
                throw new Exception("Cannot load models");
        } catch (Exception e) {
            Log.e("SimulationRenderer", String.valueOf(e.getMessage()));
            // Failures in compiling, linking or model loading all land here.
            MainActivity.loadFailed = true;
        }
    }
}
