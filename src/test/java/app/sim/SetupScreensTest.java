/*
 * Checks the two setup screens, each opened from a fresh menu. For the approach setup it checks
 * the port, attitude and range choices and how they reach the engine on OK. For the relocation
 * setup it checks that source and destination always differ.
 */
package app.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixletro.soyuzsim.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupScreensTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void approachSetupStartsTheChosenRun() {
        host = Host.startToMenu();
        host.tap(MainActivity.sceneState.buttons[MainMenuView.APPROACH]);
        DockingView2 setup = MainActivity.dataPanel;
        // NOSE UP leaves POISK as the only port.
        host.tap(setup.noseUpButton);
        // PIRS is refused here, so panelIndex stays 3. OK then starts the run with targetPort 3,
        // attitudeMode 1 and range index 2 from the 200 button.
        host.tap(setup.pirsButton);
        assertEquals(3, setup.panelIndex);
        host.tap(setup.range200Button);
        host.tap(setup.okButton);
        assertEquals(Screen.SIMULATION, ScreenController.currentScreen);
        assertEquals(3, SimulationEngine2.simState.attitude.targetPort);
        assertEquals(1, SimulationEngine2.simState.attitude.attitudeMode);
        assertEquals(2, SimulationEngine2.getRangeIndex());
        assertFalse(SimulationEngine2.simState.attitude.relocation);
    }

    @Test
    public void sidePortsAndRandomMoveFiftyMetresToOneHundred() {
        host = Host.startToMenu();
        host.tap(MainActivity.sceneState.buttons[MainMenuView.APPROACH]);
        DockingView2 setup = MainActivity.dataPanel;
        host.tap(setup.rassvetButton);
        assertEquals(2, setup.panelIndex);
        assertEquals(1, setup.rangeIndex);
        // The 50 button leaves rangeIndex at 1 on a side port, and it stays 1 after ZVEZDA and
        // RANDOM. RANDOM also writes attitudeMode 3 into the engine before any OK.
        host.tap(setup.range50Button);
        assertEquals(1, setup.rangeIndex);
        host.tap(setup.zvezdaButton);
        host.tap(setup.randomButton);
        assertEquals(1, setup.rangeIndex);
        assertEquals(3, SimulationEngine2.simState.attitude.attitudeMode);
        host.tap(setup.backButton);
        assertEquals(Screen.MAIN_MENU, ScreenController.currentScreen);
    }

    @Test
    public void relocationSetupNeverPicksOnePortTwice() {
        host = Host.startToMenu();
        host.tap(MainActivity.sceneState.buttons[MainMenuView.RELOCATION]);
        PortRelocationView setup = MainActivity.telemetryPanel;
        // Choosing for one side the port the other side holds moves the other side. ZVEZDA as
        // source then destination gives destPort 0 and sourcePort 1; POISK as destination then
        // source gives sourcePort 3 and destPort 0.
        host.tap(setup.zvezdaFromButton);
        host.tap(setup.zvezdaToButton);
        assertEquals(0, setup.destPort);
        assertEquals(1, setup.sourcePort);
        host.tap(setup.poiskToButton);
        host.tap(setup.poiskFromButton);
        assertEquals(0, setup.destPort);
        assertEquals(3, setup.sourcePort);
        // OK maps the panel's destPort to the run's sourcePort and the panel's sourcePort to
        // targetPort, here 0 and 3, and the run starts at stage 0.
        host.tap(setup.okButton);
        assertEquals(Screen.SIMULATION, ScreenController.currentScreen);
        assertTrue(SimulationEngine2.simState.attitude.relocation);
        assertEquals(0, SimulationEngine2.simState.attitude.sourcePort);
        assertEquals(3, SimulationEngine2.simState.attitude.targetPort);
        assertEquals(0, SimulationEngine2.getStage());
    }
}
