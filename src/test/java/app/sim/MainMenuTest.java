/*
 * Checks the main menu's entries from a fresh start to the menu. Each entry opens its screen and
 * that screen's back button returns to the menu. CONTINUE does nothing until a run has been left
 * and then resumes it, and the SOUND setting is kept across a restart. Every test assigns host,
 * which stop() closes after the test, and the assertions read the app's static fields such as
 * ScreenController.currentScreen.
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
public class MainMenuTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Taps the menu button stored at index entry of sceneState.buttons, which is indexed by
     * MainMenuView's constants.
     */
    void select(int entry) {
        host.tap(MainActivity.sceneState.buttons[entry]);
    }

    @Test
    public void eachEntryReachesItsScreenAndBackReturns() {
        host = Host.startToMenu();
        select(MainMenuView.APPROACH);
        assertEquals(Screen.SIMULATION_CONFIG_APPROACH, ScreenController.currentScreen);
        host.tap(MainActivity.dataPanel.backButton);
        assertEquals(Screen.MAIN_MENU, ScreenController.currentScreen);
        select(MainMenuView.RELOCATION);
        assertEquals(Screen.SIMULATION_CONFIG_RELOCATION, ScreenController.currentScreen);
        host.tap(MainActivity.telemetryPanel.backButton);
        assertEquals(Screen.MAIN_MENU, ScreenController.currentScreen);
        select(MainMenuView.USER_GUIDE);
        assertEquals(Screen.USER_GUIDE, ScreenController.currentScreen);
        host.tap(MainActivity.soundPlayer.backButton);
        assertEquals(Screen.MAIN_MENU, ScreenController.currentScreen);
        select(MainMenuView.STATISTICS);
        assertEquals(Screen.STATISTICS, ScreenController.currentScreen);
        host.tap(MainActivity.hudView.backButton);
        assertEquals(Screen.MAIN_MENU, ScreenController.currentScreen);
        select(MainMenuView.ABOUT);
        assertEquals(Screen.ABOUT, ScreenController.currentScreen);
        host.tap(MainActivity.renderer.backButton);
        assertEquals(Screen.MAIN_MENU, ScreenController.currentScreen);
        // EXIT only has to finish the activity; no screen is checked.
        select(MainMenuView.EXIT);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void continueIsIgnoredWithoutSavedRunAndResumesOne() {
        host = Host.startToMenu();
        // With no run left earlier in this test, CONTINUE must keep the menu showing.
        select(MainMenuView.CONTINUE);
        assertEquals(Screen.MAIN_MENU, ScreenController.currentScreen);
        select(MainMenuView.APPROACH);
        host.tap(MainActivity.dataPanel.okButton);
        host.run(300);
        host.tap(MainActivity.modelLoader.menuButton.centerX, MainActivity.modelLoader.menuButton.centerY);
        assertEquals(Screen.MAIN_MENU, ScreenController.currentScreen);
        // Time must have advanced during run(300). Resuming must restore it to within 0.2 and keep
        // the run active at stage 2.
        double time = SimulationEngine2.getMissionTime();
        assertTrue(time > 0);
        select(MainMenuView.CONTINUE);
        assertEquals(Screen.SIMULATION, ScreenController.currentScreen);
        assertEquals(2, SimulationEngine2.getStage());
        assertEquals(time, SimulationEngine2.getMissionTime(), 0.2);
        assertTrue(SimulationEngine2.isActive());
    }

    @Test
    public void soundSettingSurvivesRestart() {
        host = Host.startToMenu();
        assertTrue(SoundManager.soundEnabled);
        select(MainMenuView.SOUND);
        assertFalse(SoundManager.soundEnabled);
        assertEquals(null, SoundManager.music);
        // Sound is forced back on in memory after stopping, so the second start can only turn it
        // off from stored settings.
        host.stop();
        SoundManager.soundEnabled = true;
        host = Host.startToMenu();
        assertFalse(SoundManager.soundEnabled);
    }
}
