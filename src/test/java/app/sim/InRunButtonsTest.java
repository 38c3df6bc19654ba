/*
 * Drives one approach run through its on-screen controls and checks each control's effect on the
 * app's static state. From the menu it opens the run, toggles the overview, drags to steer, cycles
 * the simButton setting, picks each time scale and leaves by the menu button. Each step reads the
 * state the previous one left, so their order matters.
 */
package app.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ixletro.soyuzsim.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InRunButtonsTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    void tap(ClickableSprite sprite) {
        host.tap(sprite.centerX, sprite.centerY);
    }

    @Test
    public void cameraShadingTimeScaleAndPauseButtons() {
        host = Host.startToMenu();
        host.tap(MainActivity.sceneState.buttons[MainMenuView.APPROACH]);
        host.tap(MainActivity.dataPanel.okButton);
        SimulationView view = MainActivity.modelLoader;

        tap(view.overviewButton);
        assertEquals(Screen.SIMULATION_OVERVIEW, ScreenController.currentScreen);
        double time = SimulationEngine2.getMissionTime();
        double steer = Simulator.steerOffset, turn = Simulator.wobblePhase;
        float x = Display.width * 0.5f, y = Display.height * 0.5f;
        // A 50-pixel drag up and to the left from the screen centre must raise both steerOffset
        // and wobblePhase.
        host.touch(MotionEvent.ACTION_DOWN, x, y);
        host.touch(MotionEvent.ACTION_MOVE, x - 50, y - 50);
        host.touch(MotionEvent.ACTION_UP, x - 50, y - 50);
        assertTrue(Simulator.steerOffset > steer);
        assertTrue(Simulator.wobblePhase > turn);
        // Mission time must still advance while the overview screen is shown.
        host.run(300);
        assertTrue(SimulationEngine2.getMissionTime() > time);
        tap(view.overviewButton);
        assertEquals(Screen.SIMULATION, ScreenController.currentScreen);
        assertTrue(SimulationEngine2.isStage(2) && SimulationEngine2.isActive());

        int[] shadings = new int[3];
        for (int i = 0; i < 3; i++) {
            tap(view.simButton);
            shadings[i] = GameView.swapInterval;
        }
        assertEquals("[0, 1, 2]", java.util.Arrays.toString(shadings));
        // Three taps give 0, 1 and 2, so this fourth tap wraps back to 0. Writing 2 by hand and
        // reloading with loadOps must bring that 0 back, which shows the tap also stored it.
        tap(view.simButton);
        GameView.swapInterval = 2;
        AppData.loadOps();
        assertEquals(0, GameView.swapInterval);

        tap(view.lowJetButton);
        assertEquals(0.25, SimulationEngine2.getTimeScale(), 0.0);
        tap(view.midJetButton);
        assertEquals(0.5, SimulationEngine2.getTimeScale(), 0.0);
        tap(view.highJetButton);
        assertEquals(1.0, SimulationEngine2.getTimeScale(), 0.0);

        // Leaving keeps the run at stage 2 and writes a non-empty simFile, and after one tick
        // CONTINUE is enabled.
        tap(view.menuButton);
        assertEquals(Screen.MAIN_MENU, ScreenController.currentScreen);
        assertEquals(2, SimulationEngine2.getStage());
        assertTrue(new java.io.File(AppData.simFile).length() > 0);
        host.tick();
        assertFalse(MainActivity.sceneState.buttons[MainMenuView.CONTINUE].disabled);
    }
}
