/*
 * Runs the whole simulator in one activity: views go into a single RelativeLayout and are shared
 * through static fields. onCreate builds the root layout. onResume measures the screen, resets
 * simulator state, registers collision targets, shows the splash view and starts a "Kernel"
 * thread. That thread sets up the 3D view, keeps the splash up for at least 2.5 s, switches to the
 * main menu, then requests frames at the target rate until ThreadManager.cancelled is set. onPause
 * sets that flag, waits briefly, saves progress when needed and empties the layout; onDestroy
 * drops the cached views so the next resume rebuilds them.
 */
package com.ixletro.soyuzsim;

import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import app.sim.AppData;
import app.sim.Collision;
import app.sim.DeviceInfo;
import app.sim.Display;
import app.sim.DockingView2;
import app.sim.GameView;
import app.sim.HudView;
import app.sim.HudView2;
import app.sim.ItemGridView;
import app.sim.MainMenuView;
import app.sim.MatrixTable;
import app.sim.PageScreen;
import app.sim.PdfPageView;
import app.sim.PortRelocationView;
import app.sim.ResultsView;
import app.sim.Screen;
import app.sim.ScreenController;
import app.sim.SimulationEngine2;
import app.sim.SimulationView;
import app.sim.SoundManager;
import app.sim.Simulator;
import app.sim.SplashView;
import app.sim.ThreadManager;
import app.sim.VecMath;
import app.sim.AboutScreen;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {

	private final static String TAG = "MainActivity";

	/**
	 * Static so other classes can reach the root layout, application context and activity;
	 * onCreate assigns them, and they keep pointing at this activity until a new one replaces
	 * them.
	 */
	public static RelativeLayout rootLayout;
	public static Context appContext;
	public static MainActivity instance;

	/**
	 * Cached views outlive onPause, which only detaches them from rootLayout; onDestroy nulls all
	 * of them so they are created again later.
	 */
	public static GameView simulationView;
	public static SplashView introView;
	public static MainMenuView sceneState;
	public static AboutScreen renderer;
	public static DockingView2 dataPanel;
	public static PortRelocationView telemetryPanel;
	public static HudView cameraController;
	public static SimulationView modelLoader;
	public static HudView2 inputController;
	public static PdfPageView menuView;
	public static PageScreen soundPlayer;
	public static ItemGridView overlayView;
	public static ResultsView hudView;
	/**
	 * The kernel thread checks this after loading and on each loop pass; when true it throws an
	 * IOException that leads to the fatal error screen. onCreate clears it.
	 */
	public static boolean loadFailed;

	@Override
	public void onPause() {
		final long pausing_since = System.currentTimeMillis();
		Log.i(TAG, "Killing all threads...");
		// Wait for all renderer and kernel threads to exit gracefully
		// (or 200 ms max)
		ThreadManager.cancelled = true;
		// Both wait loops measure from the same t2, so together they take at most about 200 ms:
		// first for the thread count to reach zero, then for a pending render to finish.
		try {
			Thread.yield();
			long t2 = System.currentTimeMillis();
			while (System.currentTimeMillis() - t2 < 200
					&& 0 != ThreadManager.threadCount)
				try {
					Thread.sleep(1);
				} catch (Exception e) {
				}
			while (System.currentTimeMillis() - t2 < 200
					&& GameView.renderPending)
				try {
					Thread.sleep(1);
				} catch (Exception e) {
				}
			// Only a render still pending after the budget is reported, by throwing into the catch
			// below, which prints it and skips the timing log; leftover threads alone pass
			// silently.
			if (GameView.renderPending)
				throw new Exception("ThreadManager.waitForAll()");
			Log.i(TAG, String.format("All threads died in %d ms",
					System.currentTimeMillis() - pausing_since));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Unload all internal things
		try {
			Thread.sleep(10);
		} catch (Exception e) {
		}
		HudView2.running = false;
		SoundManager.releaseAll();
		// Progress is saved only when pausing on a simulation screen while
		// SimulationEngine2.isBeforeDocking() holds; pausing on the main menu saves nothing.
		final boolean quicksave_required = (ScreenController
				.isCurrentScreen(Screen.SIMULATION) || ScreenController
				.isCurrentScreen(Screen.SIMULATION_OVERVIEW))
				&& SimulationEngine2.isBeforeDocking();
		if (quicksave_required) {
			AppData.saveOps();
			AppData.saveSim();
		}
		// Views are detached but not discarded, so onResume can add the same introView again.
		rootLayout.removeAllViews();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "Starting...");
		RelativeLayout.LayoutParams rl;
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Calculate screen size
		DisplayMetrics dspinfo = new DisplayMetrics();
		// Real metrics cover the whole display, including areas used by system bars.
		getWindowManager().getDefaultDisplay().getRealMetrics(dspinfo);
		Display.height = dspinfo.heightPixels;
		Display.width = dspinfo.widthPixels;
		// Height is forced to the shorter side whatever the orientation; a 1080x2400 portrait
		// reading becomes height 1080, width 2400.
		if (Display.height > Display.width) {
			final float tmp = Display.height;
			Display.height = Display.width;
			Display.width = tmp;
		}
		final double inH = Display.height / (float) dspinfo.densityDpi;
		final double inV = Display.width / (float) dspinfo.densityDpi;
		// Calculate screen diagonal size
		final double inD = Math.sqrt(inH * inH + inV * inV);
		// True for a diagonal under 6.9 inches or a width/height ratio above about 1.72. At 420
		// dpi, 1080/420 ≈ 2.57 and 2400/420 ≈ 5.71 give about 6.27 inches, so true; the text below
		// calls true a phone and false a tablet.
		Display.landscape = inD < 6.9 || Display.width / Display.height > 1.7222222222222223;
		String.format(
				"Screen size is %.1f inches; device is %s",
				inD, Display.landscape ? "phone" : "tablet");
		// Start everything
		ThreadManager.reset();
		ScreenController.resetScreen();
		AppData.initPaths();
		Simulator.initialize();
		SimulationEngine2.reset();
		// Collision state is rebuilt on every resume: the count restarts and all 20 slots get
		// fresh Target objects before the 16 addTarget calls below.
		Collision.count = 0;
		for (int i = 0; i < 20; i++)
			Collision.targets[i] = new Collision.Target();
		// Collision.velocity and Collision.aux act as scratch vectors, set again before every
		// addTarget call, each of which also takes two numbers.
		VecMath.setVec(Collision.velocity, -0.021305, 0.0, 0.0);
		VecMath.setVec(Collision.aux, 1.0, 0.0, 0.0);
		Collision.addTarget("zvezda zarya", Collision.velocity,
				Collision.aux, 0.027, 0.0022);
		VecMath.setVec(Collision.velocity, -0.027173, 0.0, 0.0);
		VecMath.setVec(Collision.aux, 0.0, 0.0, 1.0);
		Collision.addTarget("zvezda panels", Collision.velocity,
				Collision.aux, 0.03, 0.002);
		VecMath.setVec(Collision.velocity, -0.013375999999999999, 0.0, 0.0);
		VecMath.setVec(Collision.aux, 0.0, 0.0, 1.0);
		Collision.addTarget("zarya panels", Collision.velocity,
				Collision.aux, 0.01, 0.0025);
		VecMath.setVec(Collision.velocity, -0.023178999999999998, 0.0, 0.0);
		VecMath.setVec(Collision.aux, 0.0, 1.0, 0.0);
		Collision.addTarget("pirs poisk", Collision.velocity, Collision.aux,
				0.009000000000000001, 0.0018000000000000002);
		VecMath.setVec(Collision.velocity, -0.0105, -0.004, 0.0);
		VecMath.setVec(Collision.aux, 0.0, 1.0, 0.0);
		Collision.addTarget("rassvet", Collision.velocity, Collision.aux,
				0.006, 0.0018000000000000002);
		VecMath.setVec(Collision.velocity, 0.0030859999999999998, -0.0007750000000000001, 0.0);
		VecMath.setVec(Collision.aux, 1.0, 0.0, 0.0);
		Collision.addTarget("unity destiny node2", Collision.velocity,
				Collision.aux, 0.025, 0.0023);
		VecMath.setVec(Collision.velocity, 0.011091, -0.0007750000000000001, 0.0054600000000000004);
		VecMath.setVec(Collision.aux, 0.0, 0.0, 1.0);
		Collision.addTarget("columbus kibo", Collision.velocity,
				Collision.aux, 0.032, 0.0025);
		VecMath.setVec(Collision.velocity, 0.011109, 0.001962, 0.009868);
		VecMath.setVec(Collision.aux, 0.0, 1.0, 0.0);
		Collision.addTarget("columbus kibo 2", Collision.velocity,
				Collision.aux, 0.006500000000000001, 0.0023);
		VecMath.setVec(Collision.velocity, 0.0, 0.003872, 0.0);
		VecMath.setVec(Collision.aux, 0.0, 0.0, 1.0);
		Collision.addTarget("truss", Collision.velocity, Collision.aux,
				0.1, 0.0025);
		VecMath.setVec(Collision.velocity, -0.004098, -0.0010860000000000002, 0.0);
		VecMath.setVec(Collision.aux, 0.0, 0.0, 1.0);
		Collision.addTarget("node3 quest", Collision.velocity, Collision.aux,
				0.0185, 0.0017720000000000001);
		VecMath.setVec(Collision.velocity, -0.011023, 0.004243, 0.0135);
		VecMath.setVec(Collision.aux, 1.0, 0.0, 0.0);
		Collision.addTarget("radiator sx", Collision.velocity, Collision.aux,
				0.022, 0.005);
		VecMath.setVec(Collision.velocity, -0.011023, 0.004243, -0.0135);
		VecMath.setVec(Collision.aux, 1.0, 0.0, 0.0);
		Collision.addTarget("radiator dx", Collision.velocity, Collision.aux,
				0.022, 0.005);
		VecMath.setVec(Collision.velocity, -0.004025000000000001, -0.005727, 0.0);
		VecMath.setVec(Collision.aux, 0.0, 1.0, 0.0);
		Collision.addTarget("pmm", Collision.velocity, Collision.aux,
				0.006500000000000001, 0.0025);
		VecMath.setVec(Collision.velocity, -0.004539, 0.0031709999999999998, 0.0);
		VecMath.setVec(Collision.aux, 1.0, 0.0, 0.0);
		Collision.addTarget("z1", Collision.velocity, Collision.aux, 0.003,
				0.003);
		VecMath.setVec(Collision.velocity, 0.0, 0.003424, 0.039824);
		VecMath.setVec(Collision.aux, 0.0, 0.0, 1.0);
		Collision.addTarget("sp sx", Collision.velocity, Collision.aux, 0.026000000000000002,
				0.038);
		VecMath.setVec(Collision.velocity, 0.0, 0.003424, -0.039824);
		VecMath.setVec(Collision.aux, 0.0, 0.0, 1.0);
		Collision.addTarget("sp dx", Collision.velocity, Collision.aux, 0.026000000000000002,
				0.038);
		// Load and show intro screen
		if (introView == null) {
			// Created once and reused across resumes until onDestroy nulls it.
			introView = new SplashView();
			introView.setLayoutParams(rl);
			introView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		// Cleared before attaching so the kernel thread waits for a fresh draw, not one left from
		// an earlier resume.
		SplashView.rendered = false;
		rootLayout.addView(introView);
		// Matrix slot 0 is set to identity and the counter restarted before any frame is
		// requested.
		VecMath.setIdentity(MatrixTable.matrices[0]);
		MatrixTable.counter = 0;
		SimulationEngine2.clearTimer();
		// Load progress from persistent memory
		AppData.loadOps();
		// Launch kernel thread
		ThreadManager.startThread(new Runnable() {
			@Override
			public void run() {
				try {
					DeviceInfo.logDeviceInfo();
					final long time_for_everything = System
							.currentTimeMillis();
					// The splash gets 500 ms, then the thread polls every 5 ms until it is on
					// screen and drawn.
					ThreadManager.delay(500);
					while (!introView.isShown() || !SplashView.rendered)
						ThreadManager.delay(5);

					RelativeLayout.LayoutParams rl;
					rl = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					GameView.setRenderEnabled(true);
					if (simulationView == null) {
						simulationView = new GameView();
						simulationView.setLayoutParams(rl);
						simulationView
								.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
										| View.SYSTEM_UI_FLAG_FULLSCREEN
										| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Index 0 places the 3D view beneath the splash view added earlier;
							// this runs on the UI thread because Android views may only be
							// attached there.
							rootLayout.addView(simulationView, 0);
							ScreenController.switchScreen(Screen.INTRO);
						}
					});

					simulationView.resetRendering();

					simulationView.requestFrame();
					// Blocks until the first requested frame is done, which is the point the log
					// below reports as the models being loaded.
					while (!GameView.canRender())
						ThreadManager.delay(5);
					if (loadFailed)
						throw new IOException("Cannot continue");

					// Wait until minimal time has passed
					final long loaded_in = System.currentTimeMillis()
							- time_for_everything;
					Log.i(TAG, String.format("3D models loaded in %d ms",
							loaded_in));
					// Keeps the splash up for at least 2.5 s overall: a load of 900 ms leaves 1600
					// ms of delay; a remainder of 10 ms or less is skipped.
					final long delay = 2500 - loaded_in;
					if (delay > 10)
						ThreadManager.delay(delay);
					SimulationEngine2.abort();
					// Play main theme
					SoundManager.playMusic();
					// Show menu
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ScreenController.switchScreen(Screen.MAIN_MENU);
						}
					});
					SimulationEngine2.clearTimer();
					// Main loop
					Log.i(TAG, "Started");
					long ts2 = System.currentTimeMillis();
					// Each pass waits for the renderer, sleeps out the rest of the frame period,
					// then requests the next frame. At 30 fps with 12 ms spent since the last
					// request, it sleeps (long)(1000/30) - 12 = 21 ms.
					while (!ThreadManager.cancelled) {
						// Check for interruption
						if (loadFailed)
							throw new IOException("");
						if (simulationView == null)
							throw new Exception("");
						// Wait for rendering thread
						while (!GameView.canRender())
							ThreadManager.delay(5);
						// Checked again because onPause may set the flag while this thread was
						// waiting.
						if (!ThreadManager.cancelled) {
							// Calculate and subtract the delay
							long elapsed = System.currentTimeMillis() - ts2;
							ThreadManager.delay((long) (1000.0 / GameView
									.getTargetFps()) - elapsed);
							ts2 = System.currentTimeMillis();
							// Request for new rendering session
							simulationView.requestFrame();
						}
					}
				} catch (final IOException e) {
					// Only an IOException, from a failed load, leads to the fatal error screen;
					// any other exception just ends the loop.
					Log.i(TAG, String.valueOf(e.getMessage()));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ScreenController.switchScreen(Screen.FATAL_ERROR);
						}
					});
				} catch (final Exception ex) {
				}
				// Reached on every exit path, cancellation or exception, so rendering stops and
				// the scene is unloaded on this thread.
				GameView.setRenderEnabled(false);
				// Unload rendered scene
				SimulationEngine2.unload();
			}
		}, "Kernel");
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset so a new activity instance does not inherit an earlier load failure.
		loadFailed = false;
		instance = this;
		appContext = getApplicationContext();
		final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Built on the application context and set as the only content view; screens are added to
		// it as children.
		rootLayout = new RelativeLayout(appContext);
		rootLayout.setLayoutParams(rl);
		setContentView(rootLayout);
	}

	@Override
	public void onDestroy() {
		// Views holding bitmaps or other resources release them first; each is null-checked
		// because it may never have been created.
		if (modelLoader != null)
			modelLoader.recycleBitmap();
		if (menuView != null)
			menuView.releaseResources();
		if (overlayView != null)
			overlayView.recycleBitmaps();
		introView = null;
		renderer = null;
		sceneState = null;
		dataPanel = null;
		telemetryPanel = null;
		cameraController = null;
		modelLoader = null;
		inputController = null;
		menuView = null;
		soundPlayer = null;
		overlayView = null;
		hudView = null;
		simulationView = null;
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "Stopped");
		super.onStop();
	}

	/**
	 * Public so other classes can close the activity through instance.
	 */
	public void closeActivity() {
		finish();
	}

}
