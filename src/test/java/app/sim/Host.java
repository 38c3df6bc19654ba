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
 * Plays the host's part for the app under Robolectric: each tick draws the window, runs a
 * pending frame through the renderer (the GL thread's part) and idles the main looper.
 */
public class Host {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public Bitmap window;
    public boolean surface = false;

    public Host() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    public static Host startToMenu() {
        Host host = new Host();
        host.until(() -> ScreenController.isCurrentScreen(Screen.MAIN_MENU), 20000);
        return host;
    }

    public void tick() {
        View decor = activity.getWindow().getDecorView();
        if (window == null)
            window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(window));
        if (MainActivity.simulationView != null && GameView.renderPending) {
            SimulationRenderer renderer = MainActivity.simulationView.renderer;
            if (!surface) {
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, window.getWidth(), window.getHeight());
                surface = true;
            }
            renderer.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        SystemClock.sleep(5);
    }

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

    public void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // A finger put down, held over 10 ms and lifted on the same spot.
    public void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        SystemClock.sleep(20);
        touch(view, MotionEvent.ACTION_UP, x, y);
        tick();
    }

    public void tap(View view, Button button) {
        tick();
        tap(view, button.bounds.exactCenterX(), button.bounds.exactCenterY());
    }

    public void stop() {
        controller.pause().stop().destroy();
    }

    public File screenshot(String name) throws Exception {
        tick();
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            window.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
