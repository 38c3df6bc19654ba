/*
 * Checks start-up on the emulated GPU. A normal start passes INTRO, loads the four models and
 * reaches the menu with the simulation moving, while a GPU that fails every shader ends on
 * FATAL_ERROR. Both tests build Host with new Host() rather than startToMenu, so they can watch
 * the start-up screens themselves.
 */
package app.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderLoopTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void startLoadsModelsAndReachesMenu() {
        host = new Host();
        host.until(() -> ScreenController.isCurrentScreen(Screen.INTRO), 5000);
        host.until(() -> ScreenController.isCurrentScreen(Screen.MAIN_MENU), 20000);
        assertTrue(SimulationEngine2.loaded);
        for (ModelLoader model : new ModelLoader[] {SimulationEngine2.earthModel, SimulationEngine2.issModel,
                SimulationEngine2.soyuzModel, SimulationEngine2.progressModel})
            assertTrue(model.loaded && model.rootNode.children.size() > 0);
        assertTrue(SimulationEngine2.radiatorDx != null && SimulationEngine2.rassvetPortArrow != null);
        // The station's position must change during run(200) while the menu is shown.
        double x = SimulationEngine2.simState.state.body.position[0];
        host.run(200);
        assertNotEquals(x, SimulationEngine2.simState.state.body.position[0], 0.0);
        synchronized (SimulationEngine2.class) {
            // The radiators' target is the angle between the station's sun axis and the
            // sun's direction less its part along the drag axis.
            IssModel iss = SimulationEngine2.simState;
            StateSnapshot body = iss.state.body;
            // along is the position's part on drag and across is the rest. With position (1, 0,
            // 0.5) and drag (0, 0, 1), along is 0.5 and across is (1, 0, 0), so a sunVector of
            // (0.6, 0.8, 0) gives a cosine of 0.6.
            double along = VecMath.dot(iss.position, body.drag);
            double[] across = new double[3];
            for (int i = 0; i < 3; i++)
                across[i] = iss.position[i] - along * body.drag[i];
            // The check needs the station above Earth and a drag component larger than 0.1 in
            // size.
            assertTrue(iss.aboveEarth && Math.abs(along) > 0.1);
            assertEquals(VecMath.dot(across, body.sunVector) / VecMath.magnitude(across), Math.cos(iss.attitude.radiatorTarget), 1e-9);
        }
    }

    /** A GPU whose shader compiler refuses everything. */
    @Implements(GLES20.class)
    public static class RefusingGpu extends host.GpuShadow {
        /**
         * Writes 0 for every query, so each shader reads as not compiled whatever its source.
         */
        @Implementation
        protected static void glGetShaderiv(int shader, int name, IntBuffer params) {
            params.put(0, 0);
        }
    }

    @Test
    @Config(shadows = RefusingGpu.class)
    public void failedLoadEndsOnFatalError() {
        host = new Host();
        assertFalse(new ModelLoader("Guide").loadFromResource(R.raw.userguide));
        host.until(() -> ScreenController.isCurrentScreen(Screen.FATAL_ERROR), 20000);
        assertTrue(MainActivity.loadFailed);
        assertFalse(SimulationEngine2.loaded);
    }
}
