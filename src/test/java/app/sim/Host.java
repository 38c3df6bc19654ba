/*
 * Starts MainActivity under Robolectric and stands in for the device. A thread named "GL" calls
 * each new GameView renderer's surface callbacks once, then calls onDrawFrame whenever
 * GameView.renderPending is set. Meanwhile the test thread ticks by drawing the decor view into an
 * off-screen bitmap and idling the main looper. until and run repeat ticks, touch and tap feed
 * MotionEvents to the decor view, and stop ends the GL thread.
 */
package app.sim;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixletro.soyuzsim.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the app under Robolectric: its GL thread runs each pending frame
 * through the renderer, as Android's GL thread does, and each tick draws the window and idles the
 * main looper.
 */
public class Host {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final Thread glThread;
    public volatile boolean running = true;
    public Bitmap window;

    public Host() {
        // setup drives the activity through create, start and resume, so the decor view has its
        // size when the window bitmap is made.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        glThread = new Thread(() -> {
            SimulationRenderer renderer = null;
            while (running) {
                GameView view = MainActivity.simulationView;
                // A new GameView brings a new renderer, which gets the surface callbacks first.
                // onSurfaceCreated marks the renderer for a full build on its first frame.
                if (view != null && view.renderer != renderer) {
                    renderer = view.renderer;
                    renderer.onSurfaceCreated(null, null);
                    renderer.onSurfaceChanged(null, window.getWidth(), window.getHeight());
                }
                // The renderer ignores the GL argument and calls GLES20 directly, so null is
                // passed.
                if (renderer != null && GameView.renderPending)
                    renderer.onDrawFrame(null);
                else
                    sleep(1);
            }
        }, "GL");
        glThread.start();
    }

    public static Host startToMenu() {
        Host host = new Host();
        host.until(() -> ScreenController.isCurrentScreen(Screen.MAIN_MENU), 20000);
        return host;
    }

    public void tick() {
        activity.getWindow().getDecorView().draw(new Canvas(window));
        shadowOf(Looper.getMainLooper()).idle();
        sleep(5);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The timeout error lists the screen and the load and render flags, to show where startup or a
     * run stalled.
     */
    public void until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out: " + ScreenController.currentScreen + " rendered=" + SplashView.rendered + " shown=" + (MainActivity.introView != null && MainActivity.introView.isShown()) + " gv=" + MainActivity.simulationView + " pending=" + GameView.renderPending + " failed=" + MainActivity.loadFailed + " loaded=" + SimulationEngine2.loaded);
            tick();
        }
    }

    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
            tick();
    }

    // A touch on the window, which hands it to the topmost view that takes it.
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are equal, so each call is a single-pointer event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    // A finger put down, held over 10 ms and lifted on the same spot.
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Holding for 20 ms clears the menus' and grid's minimum of more than 10 ms for a tap.
        sleep(20);
        touch(MotionEvent.ACTION_UP, x, y);
        tick();
    }

    public void tap(Button button) {
        // Ticks first, so the screen holding the button has been drawn and its pending work idled
        // before the tap.
        tick();
        tap(button.bounds.exactCenterX(), button.bounds.exactCenterY());
    }

    public void stop() {
        if (!running)
            return;
        // The activity is torn down before the GL thread is stopped and joined; a second call
        // returns at once.
        controller.pause().stop().destroy();
        running = false;
        try {
            glThread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public File screenshot(String name) throws Exception {
        tick();
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect; the file path is relative to
            // the working directory.
            window.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
