/*
 * Follows a relocation run with the default setup from release to docking at the other port,
 * checking stage, messages and the result record at each phase.
 */
package app.sim;

import static org.junit.Assert.assertArrayEquals;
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
public class RelocationRunTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void soyuzIsReleasedPushedBackHandedOverAndDocksAtTheTarget() {
        host = Host.startToMenu();
        host.tap(MainActivity.sceneState.buttons[MainMenuView.RELOCATION]);
        host.tap(MainActivity.telemetryPanel.okButton);
        assertEquals("RELEASE", HudView2.message);
        host.run(500);
        double[] docked = new double[3];
        // The readings are taken together under the class lock. At stage 0 and inactive, the dock
        // simulation's body must sit at the source port's position, within 1e-6.
        synchronized (SimulationEngine2.class) {
            assertEquals(0, SimulationEngine2.getStage());
            assertFalse(SimulationEngine2.isActive());
            SimulationEngine2.simState.computeSegmentPosition(docked, SimulationEngine2.simState.attitude.sourcePort);
            assertArrayEquals(docked, SimulationEngine2.dockSim.state.body.position, 1e-6);
        }
        // Stage 1 must come after more than 3 of mission time, and stage 2, when manual control
        // starts, after more than 5.
        host.until(() -> SimulationEngine2.getStage() == 1, 5000);
        assertTrue(SimulationEngine2.getMissionTime() > 3.0);
        host.until(() -> SimulationEngine2.getStage() == 2, 5000);
        assertTrue(SimulationEngine2.getMissionTime() > 5.0);
        assertTrue(SimulationEngine2.isActive());
        assertEquals("MANUAL CONTROLLERS ENABLED", HudView2.message);
        DockingRunTest.placeBeforePort(0.0001, 0.0, 0.00015);
        host.until(() -> SimulationEngine2.isStage(5), 10000);
        // No port was chosen in setup, so the defaults show in the first record: source 2, target
        // 1.
        Settings record = DockingRunTest.records().get(0);
        assertTrue(record.relocation);
        assertEquals(2, record.sourcePort);
        assertEquals(1, record.targetPort);
    }
}
