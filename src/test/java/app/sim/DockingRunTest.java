/*
 * Drives whole docking runs through the real menus and controls under Host, then checks the
 * simulation, the HUD and the stored records. The first test flies the Soyuz with its jet buttons
 * and pitch lever, checks the braking and long-frame stepping of turns, then places it just off
 * the port for a docking that scores. The second test forces each failure outcome in turn.
 */
package app.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ixletro.soyuzsim.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DockingRunTest {
    Host host;

    /**
     * Stops the activity and joins the GL thread after each test, so no renderer keeps running
     * into the next test.
     */
    @After
    public void stop() {
        host.stop();
    }

    /**
     * Puts the Soyuz where a pilot would be: its probe tip `gap` km out along the axis of the
     * target port, its axis turned by `tilt` radians off the port's, closing along the port axis
     * at `rate` km/s.
     */
    public static void placeBeforePort(double gap, double tilt, double rate) {
        synchronized (SimulationEngine2.class) {
            IssModel iss = SimulationEngine2.simState;
            CameraController soyuz = SimulationEngine2.dockSim;
            VectorSet port = iss.panels[iss.attitude.targetPort];
            StateSnapshot station = iss.state.body, body = soyuz.state.body;
            // Starting from a copy of the station's state gives the Soyuz the station's velocity,
            // so the only relative motion is the closing rate added below.
            body.copyFrom(station);
            VecMath.copyVec(body.angularAccel, port.vel);
            VecMath.updateOrientation(body.angularAccel, tilt, port.omega);
            VecMath.copyVec(body.thrust, port.rot);
            VecMath.copyVec(body.torque, port.omega);
            double[] tip = new double[3], portAxis = new double[3];
            iss.legTransform(iss.attitude.targetPort, tip, portAxis);
            for (int i = 0; i < 3; i++) {
                // The axis components weight the station's drag, sunVector and earthVector, which
                // gives the Soyuz axis in the same frame as tip and portAxis.
                double axis = body.angularAccel[0] * station.drag[i] + body.angularAccel[1] * station.sunVector[i]
                        + body.angularAccel[2] * station.earthVector[i];
                // The probe tip stands 0.0038 km ahead of the Soyuz centre along the Soyuz axis.
                body.position[i] = tip[i] - gap * portAxis[i] - 0.0038 * axis;
                // Adding rate along portAxis moves the Soyuz toward the tip; for example, 0.00015
                // km/s is 0.15 m/s.
                body.velocity[i] += rate * portAxis[i];
            }
            SimulationEngine2.skipTelemetry = true;
        }
    }

    /**
     * Reloads the stored records on each call, so every check sees the store as it stands at that
     * moment.
     */
    static ArrayList<Settings> records() {
        ArrayList<Settings> records = new ArrayList<>();
        AppData.loadScores(records);
        return records;
    }

    @Test
    public void controlsFlyTheSoyuzAndAGoodContactDocks() throws Exception {
        host = Host.startToMenu();
        host.tap(MainActivity.sceneState.buttons[MainMenuView.APPROACH]);
        host.tap(MainActivity.dataPanel.okButton);
        assertEquals(Screen.SIMULATION, ScreenController.currentScreen);
        assertEquals("MANUAL CONTROLLERS ENABLED", HudView2.message);
        SimulationView controls = MainActivity.modelLoader;
        // translation[0] follows the held jet button: 1 for the left one, -1 for the right one and
        // 0 once released.
        host.touch(MotionEvent.ACTION_DOWN, controls.leftJetButton.centerX, controls.leftJetButton.centerY);
        assertEquals(1.0, SimulationEngine2.dockSim.controls.translation[0], 0.0);
        host.run(200);
        host.touch(MotionEvent.ACTION_UP, controls.leftJetButton.centerX, controls.leftJetButton.centerY);
        assertEquals(0.0, SimulationEngine2.dockSim.controls.translation[0], 0.0);
        // A finger slid off a jet button and lifted there stops the thrust too.
        ClickableSprite jet = controls.rightJetButton;
        host.touch(MotionEvent.ACTION_DOWN, jet.centerX, jet.centerY);
        assertEquals(-1.0, SimulationEngine2.dockSim.controls.translation[0], 0.0);
        host.touch(MotionEvent.ACTION_UP, jet.centerX + 2 * jet.radius, jet.centerY);
        assertEquals(0.0, SimulationEngine2.dockSim.controls.translation[0], 0.0);
        DraggableSprite lever = controls.pitchLever;
        host.touch(MotionEvent.ACTION_DOWN, lever.centerX, lever.centerY);
        // Dragging the lever right by its full size sets the rate on axis 2 to 1.
        host.touch(MotionEvent.ACTION_MOVE, lever.centerX + lever.size, lever.centerY);
        assertEquals(1.0, SimulationEngine2.dockSim.controls.angularRates[2], 0.0);
        host.run(300);
        host.touch(MotionEvent.ACTION_UP, lever.centerX + lever.size, lever.centerY);
        assertEquals(0.0, SimulationEngine2.dockSim.controls.angularRates[2], 0.0);
        synchronized (SimulationEngine2.class) {
            CameraController soyuz = SimulationEngine2.dockSim;
            // The released lever brakes the turn to rest, never past the coasting rate.
            SimulationEngine.AxisState axis = soyuz.axes[2];
            assertTrue(axis.rate != 0.0);
            boolean braked = false;
            // Steps of 0.01 s run until the axis unlatches. In phase 2 the rate may never exceed
            // the limit, and it must end at exactly 0.
            do {
                soyuz.update(0.01, 1.0);
                if (axis.phase == 2) {
                    braked = true;
                    assertTrue(Math.abs(axis.rate) <= Math.abs(axis.limit));
                }
            } while (axis.latched);
            assertTrue(braked);
            assertEquals(0.0, axis.rate, 0.0);
            // A long frame is stepped in parts of 0.1 s, and each part turns the Soyuz.
            double[] axisBefore = soyuz.state.body.angularAccel.clone();
            soyuz.axes[0].rate = 0.01;
            soyuz.update(0.3, 1.0);
            soyuz.axes[0].rate = 0.0;
            // A rate of 0.01 over 0.3 s adds up to 0.003 rad, so the unit axis's dot product with
            // the old axis must be cos(0.003), within 1e-12.
            assertEquals(Math.cos(0.003), VecMath.dot(axisBefore, soyuz.state.body.angularAccel), 1e-12);
        }
        host.run(1500);
        // After 1.5 s the HUD timer must be ready and the range must exceed 0.04, before the Soyuz
        // is moved to the port.
        assertTrue(HudView2.timerReady && HudView2.telemetry.range > 0.04 && HudView2.telemetry.fillRatio < 1.0);
        placeBeforePort(0.0001, 0.0, 0.00015);
        host.until(() -> SimulationEngine2.isStage(5), 20000);
        assertEquals("DOCKED", HudView2.message);
        assertEquals(1, records().size());
        assertEquals(5, records().get(0).stage);
        assertTrue(records().get(0).finalScore > 5.0);
    }

    @Test
    public void eachFailureEndsTheRunAndIsLogged() {
        host = Host.startToMenu();
        // Each outcome comes from a different setup: 6 puts the Soyuz at the station's position, 7
        // tilts it by 12° at the port, 8 closes at 0.5 m/s, and 9 holds a jet and drains the fuel.
        int[] outcomes = {6, 7, 8, 9};
        for (int outcome : outcomes) {
            host.tap(MainActivity.sceneState.buttons[MainMenuView.APPROACH]);
            host.tap(MainActivity.dataPanel.okButton);
            host.run(100);
            SimulationView controls = MainActivity.modelLoader;
            switch (outcome) {
                case 6:
                    synchronized (SimulationEngine2.class) {
                        VecMath.copyVec(SimulationEngine2.dockSim.state.body.position, SimulationEngine2.simState.state.body.position);
                    }
                    break;
                case 7:
                    placeBeforePort(0.0001, Math.toRadians(12), 0.00015);
                    break;
                case 8:
                    placeBeforePort(0.0001, 0.0, 0.0005);
                    break;
                case 9:
                    host.touch(MotionEvent.ACTION_DOWN, controls.leftJetButton.centerX, controls.leftJetButton.centerY);
                    // Waits until the engine sound has started, so the jet is already firing when
                    // the fuel is set near zero.
                    host.until(() -> SoundManager.engine != null, 3000);
                    SimulationEngine2.dockSim.state2.fuel = 1e-6;
                    break;
            }
            host.until(() -> SimulationEngine2.getStage() == outcome, 10000);
            host.run(100);
            // Only outcome 6 shows as a collision on the HUD; outcomes 7, 8 and 9 all show as
            // OTHER_FAILURE.
            assertEquals(outcome == 6 ? HudView2.DockState.COLLISION_FAILURE : HudView2.DockState.OTHER_FAILURE, HudView2.state);
            assertTrue(!SimulationEngine2.isActive());
            // The engine sound ends with the run, even with the jet still held.
            assertEquals(null, SoundManager.engine);
            ArrayList<Settings> records = records();
            assertEquals(outcome, records.get(records.size() - 1).stage);
            host.tap(controls.menuButton.centerX, controls.menuButton.centerY);
        }
        // Each failed run must have added exactly one record.
        assertEquals(outcomes.length, records().size());
    }
}
