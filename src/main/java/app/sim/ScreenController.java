/*
 * Switches the app between screens in two passes: it first tears down the views and services of
 * currentScreen, then builds and adds those of the requested screen to MainActivity.rootLayout.
 * Views are created on first use, kept in MainActivity's static fields and reused later, each with
 * the shared full-screen overlay params. Several branches depend on the pair of old and new
 * screens. For example, going from the simulation to SIMULATION_OVERVIEW, or the reverse, keeps
 * the simulation views and state. Every method is synchronized on the class, so a switch never
 * interleaves with another switch or a state query.
 */
package app.sim;

import android.util.Log;
import android.widget.RelativeLayout;

import com.ixletro.soyuzsim.MainActivity;

public class ScreenController {

    /**
     * One LayoutParams instance that fills the parent, shared by every overlay view.
     */
    public static RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
    );
    /**
     * Set at the end of each switch and put back to NONE by resetScreen.
     */
    public static Screen currentScreen = Screen.NONE;

    // both switches use the ordinals of Screen
    public static synchronized void switchScreen(Screen s) {
        // A zero vector passed as both vector arguments of initApproach on the two configuration
        // screens.
        double[]ic=new double[]{0.0D,0.0D,0.0D};
        // First pass: undo whatever the current screen set up.
        switch (currentScreen.ordinal()) {
            case 1:
                MainActivity.rootLayout.removeView(MainActivity.introView);
                break;
            case 2:
                // Clears the engine timer before the view is removed.
                SimulationEngine2.clearTimer();
                MainActivity.rootLayout.removeView(MainActivity.sceneState);
                break;
            case 3:
                MainActivity.rootLayout.removeView(MainActivity.dataPanel);
                break;
            case 4:
                MainActivity.rootLayout.removeView(MainActivity.telemetryPanel);
                break;
            case 5:
            case 6:
                // Going to SIMULATION_OVERVIEW skips the teardown, so the simulation views, sounds
                // and saved state stay as they are. Any other target stops control, saves ops and
                // sim data, releases sounds, clears HudView2.running, removes the three simulation
                // views and restarts the music.
                if (s == Screen.SIMULATION_OVERVIEW) break;
                SimulationEngine2.stopControl();
                AppData.saveOps();
                AppData.saveSim();
                SoundManager.releaseAll();
                HudView2.running = false;
                MainActivity.rootLayout.removeView(MainActivity.inputController);
                MainActivity.rootLayout.removeView(MainActivity.modelLoader);
                MainActivity.rootLayout.removeView(MainActivity.cameraController);
                SoundManager.playMusic();
                break;
            case 7:
                // This is the reverse of the case above: going back to SIMULATION keeps
                // everything, and any other target gets the same full teardown and save.
                if (s == Screen.SIMULATION) break;
                SimulationEngine2.stopControl();
                AppData.saveOps();
                AppData.saveSim();
                SoundManager.releaseAll();
                HudView2.running = false;
                MainActivity.rootLayout.removeView(MainActivity.inputController);
                MainActivity.rootLayout.removeView(MainActivity.modelLoader);
                MainActivity.rootLayout.removeView(MainActivity.cameraController);
                SoundManager.playMusic();
                break;
            case 8:
                // Re-enables GameView rendering, which the matching entry branch disabled.
                GameView.setRenderEnabled(true);
                MainActivity.rootLayout.removeView(MainActivity.menuView);
                MainActivity.rootLayout.removeView(MainActivity.soundPlayer);
                break;
            case 9:
                GameView.setRenderEnabled(true);
                MainActivity.rootLayout.removeView(MainActivity.hudView);
                MainActivity.rootLayout.removeView(MainActivity.overlayView);
                break;
            case 10:
                MainActivity.rootLayout.removeView(MainActivity.renderer);
                break;
        }
        // Second pass: build the requested screen.
        switch (s.ordinal()) {
            case 2:
                GameView.setFastFps(true);
                // Coming from ABOUT or INTRO skips the mode change here, and it also skips the
                // engine abort below.
                if (currentScreen != Screen.ABOUT && currentScreen != Screen.INTRO) {
                    MainActivity.simulationView.setMode(10);
                }
                if (MainActivity.sceneState == null) {
                    MainActivity.sceneState = new MainMenuView();
                    MainActivity.sceneState.setLayoutParams(overlayParams);
                }
                if (currentScreen != Screen.INTRO && currentScreen != Screen.ABOUT) {
                    SimulationEngine2.abort();
                    SimulationEngine2.setRunning(false);
                    SimulationEngine2.showPortIndicator(false);
                }
                if (currentScreen == Screen.USER_GUIDE || currentScreen == Screen.STATISTICS) {
                    SoundManager.playMusic();
                }
                // Ops data is loaded each time before the menu view is added.
                AppData.loadOps();
                MainActivity.rootLayout.addView(MainActivity.sceneState);
                break;
            case 3:
                MainActivity.simulationView.setMode(5);
                GameView.setFastFps(true);
                if (MainActivity.dataPanel == null) {
                    MainActivity.dataPanel = new DockingView2();
                    MainActivity.dataPanel.setLayoutParams(overlayParams);
                }
                MainActivity.dataPanel.reset();
                MainActivity.rootLayout.addView(MainActivity.dataPanel);
                try {
                    // Sets up an approach with fixed parameters. Any exception is ignored, so the
                    // screen still appears.
                    SimulationEngine2.initApproach(
                            0.9005898940290741,
                            -0.3490658503988659,
                            0.01,
                            ic,
                            ic,
                            SimulationEngine2.lightDirection
                    );
                } catch (Exception ignored) {
                }
                // Docking configuration: relocation off and port A set to 0, in contrast with the
                // relocation screen below.
                SimulationEngine2.setReloc(false);
                SimulationEngine2.setPortA(0);
                SimulationEngine2.simType = SimType.NEW_SIM_TYPE_RENDEZVOUS_AND_DOCKING;
                SimulationEngine2.chooseTargets();
                resumeApp();
                break;
            case 4:
                MainActivity.simulationView.setMode(5);
                GameView.setFastFps(true);
                if (MainActivity.telemetryPanel == null) {
                    MainActivity.telemetryPanel = new PortRelocationView();
                    MainActivity.telemetryPanel.setLayoutParams(overlayParams);
                }
                MainActivity.telemetryPanel.resetSelection();
                MainActivity.rootLayout.addView(MainActivity.telemetryPanel);
                try {
                    SimulationEngine2.initApproach(
                            0.9005898940290741,
                            -0.3490658503988659,
                            0.01,
                            ic,
                            ic,
                            SimulationEngine2.lightDirection
                    );
                } catch (Exception ignored) {
                }
                // Relocation configuration: relocation on, with port pair 2 and 1.
                SimulationEngine2.setReloc(true);
                SimulationEngine2.setPortPair(2, 1);
                SimulationEngine2.simType = SimType.NEW_SIM_TYPE_PORT_RELOCATION;
                SimulationEngine2.chooseTargets();
                resumeApp();
                break;
            case 5:
            case 6:
                GameView.setFastFps(false);
                // Both paths set mode 5, but only an entry from somewhere other than the overview
                // releases sounds.
                if (currentScreen != Screen.SIMULATION_OVERVIEW) {
                    MainActivity.simulationView.setMode(5);
                    SoundManager.releaseAll();
                } else {
                    MainActivity.simulationView.setMode(5);
                }
                SimulationEngine2.clearTimer();
                // When continuing, saved ops and sim data are reloaded before the stage is chosen.
                if (s == Screen.SIMULATION_CONTINUE) {
                    AppData.loadOps();
                    AppData.loadSim();
                }
                Simulator.selectStage(0);
                // When coming back from the overview, the simulation views were never removed, so
                // creating and adding them again is skipped.
                if (currentScreen == Screen.SIMULATION_OVERVIEW) {
                    break;
                }
                SimulationRenderer.setBrightness(0);
                SimulationEngine2.showPortIndicator(false);
                if (MainActivity.cameraController == null) {
                    MainActivity.cameraController = new HudView();
                    MainActivity.cameraController.setLayoutParams(overlayParams);
                }
                if (MainActivity.inputController == null) {
                    MainActivity.inputController = new HudView2();
                    MainActivity.inputController.setLayoutParams(overlayParams);
                }
                MainActivity.inputController.startLoop();
                if (MainActivity.modelLoader == null) {
                    MainActivity.modelLoader = new SimulationView();
                    MainActivity.modelLoader.setLayoutParams(overlayParams);
                }
                MainActivity.modelLoader.reset();
                // Views are added in this order, so modelLoader ends up on top of inputController,
                // which is on top of cameraController.
                MainActivity.rootLayout.addView(MainActivity.cameraController);
                MainActivity.rootLayout.addView(MainActivity.inputController);
                MainActivity.rootLayout.addView(MainActivity.modelLoader);
                // How the run starts depends on the screen being left: the approach config starts
                // manual mode and the relocation config starts relocation. Start failures are
                // ignored.
                if (s == Screen.SIMULATION) {
                    try {
                        if (currentScreen == Screen.SIMULATION_CONFIG_APPROACH) {
                            SimulationEngine2.startManual();
                        } else if (currentScreen == Screen.SIMULATION_CONFIG_RELOCATION) {
                            SimulationEngine2.startRelocation();
                        }
                    } catch (Exception ignored) {
                    }
                } else if (currentScreen == Screen.SIMULATION_CONFIG_RELOCATION) {
                    SimulationEngine2.setRunning(false);
                } else if (s == Screen.SIMULATION_CONTINUE) {
                    SimulationEngine2.setRunning(SimulationEngine2.isStage(2));
                } else {
                    SimulationEngine2.setRunning(true);
                }
                break;
            case 7:
                GameView.setFastFps(true);
                MainActivity.simulationView.setMode(5);
                Simulator.selectStage(1);
                break;
            case 8:
                // Sounds are released and GameView rendering is turned off while this screen
                // shows; the teardown branch turns rendering back on.
                SoundManager.releaseAll();
                GameView.setRenderEnabled(false);
                if (MainActivity.menuView == null) {
                    MainActivity.menuView = new PdfPageView();
                    MainActivity.menuView.setLayoutParams(overlayParams);
                }
                MainActivity.rootLayout.addView(MainActivity.menuView);
                if (MainActivity.soundPlayer == null) {
                    MainActivity.soundPlayer = new PageScreen();
                    MainActivity.soundPlayer.setLayoutParams(overlayParams);
                }
                MainActivity.rootLayout.addView(MainActivity.soundPlayer);
                break;
            case 9:
                SoundManager.releaseAll();
                GameView.setRenderEnabled(false);
                if (MainActivity.overlayView == null) {
                    MainActivity.overlayView = new ItemGridView();
                    MainActivity.overlayView.setLayoutParams(overlayParams);
                }
                MainActivity.rootLayout.addView(MainActivity.overlayView);
                if (MainActivity.hudView == null) {
                    MainActivity.hudView = new ResultsView();
                    MainActivity.hudView.setLayoutParams(overlayParams);
                }
                MainActivity.rootLayout.addView(MainActivity.hudView);
                // Items are cleared after both views have been added.
                MainActivity.overlayView.clearItems();
                break;
            case 10:
                GameView.setFastFps(true);
                if (MainActivity.renderer == null) {
                    MainActivity.renderer = new AboutScreen();
                    MainActivity.renderer.setLayoutParams(overlayParams);
                }
                MainActivity.rootLayout.addView(MainActivity.renderer);
                break;
            // Removing introView first means addView never gets a view that already has a parent,
            // which would throw, and re-adding it puts it on top of the other views.
            case 11:
                MainActivity.rootLayout.removeView(MainActivity.introView);
                MainActivity.rootLayout.addView(MainActivity.introView);
                MainActivity.introView.invalidate();
                Log.e("AppLogic", "Fatal error");
                break;
            default:
                break;
        }
        // SIMULATION_CONTINUE is recorded as SIMULATION, so later teardown and checks treat both
        // the same way.
        currentScreen = s == Screen.SIMULATION_CONTINUE ? Screen.SIMULATION : s;
    }

    /**
     * Runs at the end of both configuration branches: it selects stage 8, shows the port indicator
     * and hides the other indicators.
     */
    public static synchronized void resumeApp() {
        Simulator.selectStage(8);
        SimulationEngine2.showPortIndicator(true);
        SimulationEngine2.hideIndicators();
    }

    public static synchronized void resetScreen() {
        currentScreen = Screen.NONE;
    }

    public static synchronized boolean isCurrentScreen(Screen s) {
        return currentScreen == s;
    }
}
