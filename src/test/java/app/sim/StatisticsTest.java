/*
 * Checks the statistics screen with no results and then with two results logged straight from the
 * engine. It deletes one result through selection and the trash button, and checks both the stored
 * scores and the grid.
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

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void resultsAreListedAndTheSelectedOneDeleted() throws Exception {
        host = Host.startToMenu();
        host.tap(MainActivity.sceneState.buttons[MainMenuView.STATISTICS]);
        assertTrue(ItemGridView.isEmpty);
        // Both trash buttons have empty bounds while there is nothing to list.
        assertTrue(MainActivity.hudView.trashButton.bounds.isEmpty() && MainActivity.hudView.trashDisabledButton.bounds.isEmpty());
        host.tap(MainActivity.hudView.backButton);
        // logTelemetry records the current stage, so these two calls give results at stages 5 and
        // 6, listed in that order.
        SimulationEngine2.setStage(5);
        SimulationEngine2.logTelemetry();
        SimulationEngine2.setStage(6);
        SimulationEngine2.logTelemetry();
        host.tap(MainActivity.sceneState.buttons[MainMenuView.STATISTICS]);
        ItemGridView grid = MainActivity.overlayView;
        assertEquals(2, grid.getChildCount());
        assertEquals(5, ((DockingView) grid.getChildAt(0)).state.stage);
        assertEquals(6, ((DockingView) grid.getChildAt(1)).state.stage);
        DockingView failed = (DockingView) grid.getChildAt(1);
        // Tapping the second cell's centre selects position 1. Trash then deletes that record from
        // storage and from the grid, leaving the stage 5 one.
        host.tap(failed.getLeft() + failed.getWidth() * 0.5f, failed.getTop() + failed.getHeight() * 0.5f);
        assertEquals(1, grid.getSelectedPosition());
        host.tap(MainActivity.hudView.trashButton);
        ArrayList<Settings> records = new ArrayList<>();
        AppData.loadScores(records);
        assertEquals(1, records.size());
        assertEquals(5, records.get(0).stage);
        assertEquals(1, grid.getCount());
    }
}
