/*
 * Checks that a run stopped by the system mid-run is resumed by CONTINUE after a fresh start, with
 * its stage and mission time.
 */
package app.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixletro.soyuzsim.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseContinueTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void runPausedByTheSystemContinuesAfterRestart() {
        host = Host.startToMenu();
        host.tap(MainActivity.sceneState.buttons[MainMenuView.APPROACH]);
        host.tap(MainActivity.dataPanel.okButton);
        host.run(500);
        host.stop();
        double time = SimulationEngine2.getMissionTime();
        assertTrue(time > 0.3);
        // Stage 10 is set only in memory after the stop. Continuing must still yield stage 2, so
        // the resumed state comes from what the stop saved, with time within 0.2.
        SimulationEngine2.setStage(10);
        host = Host.startToMenu();
        host.tap(MainActivity.sceneState.buttons[MainMenuView.CONTINUE]);
        assertEquals(Screen.SIMULATION, ScreenController.currentScreen);
        assertEquals(2, SimulationEngine2.getStage());
        assertEquals(time, SimulationEngine2.getMissionTime(), 0.2);
        assertTrue(SimulationEngine2.isActive());
    }
}
