package app.sim;

import android.opengl.GLSurfaceView;

import com.ixletro.soyuzsim.MainActivity;

/**
 * The 3D view. The kernel thread asks it for one frame at a time; the renderer clears
 * renderPending when the frame is done.
 */
public class GameView extends GLSurfaceView {
    // Shading mode: 0 colour, 1 black and white, 2 CRT
    public static int swapInterval = 2;
    public static volatile boolean renderPending = false;
    public static volatile boolean renderEnabled = false;
    public static boolean fastFps = false;

    public SimulationRenderer renderer = new SimulationRenderer();

    public GameView() {
        super(MainActivity.appContext);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public static void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    // While rendering is disabled no frame is requested, so the kernel keeps its pace.
    public static boolean canRender() {
        return !renderEnabled || !renderPending;
    }

    public static int getTargetFps() {
        return fastFps && DeviceInfo.hasEnoughMemory() ? 60 : 30;
    }

    public static void setFastFps(boolean fast) {
        fastFps = fast;
    }

    public void resetRendering() {
        renderer.rebuild = true;
    }

    public void requestFrame() {
        if (!renderEnabled)
            return;
        renderPending = true;
        requestRender();
    }

    public void setMode(int mode) {
        renderer.mode = mode;
    }
}
