/*
 * Follows the sound through menu music, engine thrust and the SOUND switch, checking
 * SoundManager's players after each step.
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
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void thrustPlaysTheEngineAndSoundOffSilencesAll() {
        // Every data source gets media info of 1000 ms with no preparation delay, so Robolectric's
        // shadow player can prepare and play the app's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        host = Host.startToMenu();
        host.until(() -> SoundManager.music.player.isPlaying(), 2000);
        host.tap(MainActivity.sceneState.buttons[MainMenuView.APPROACH]);
        host.tap(MainActivity.dataPanel.okButton);
        ClickableSprite jet = MainActivity.modelLoader.rightJetButton;
        // Holding the right jet must start the engine sound, and releasing it must clear
        // SoundManager.engine.
        host.touch(MotionEvent.ACTION_DOWN, jet.centerX, jet.centerY);
        host.until(() -> SoundManager.engine != null && SoundManager.engine.player.isPlaying(), 3000);
        host.touch(MotionEvent.ACTION_UP, jet.centerX, jet.centerY);
        host.until(() -> SoundManager.engine == null, 3000);
        // Returning to the menu must restart the music.
        host.tap(MainActivity.modelLoader.menuButton.centerX, MainActivity.modelLoader.menuButton.centerY);
        host.until(() -> SoundManager.music != null && SoundManager.music.player.isPlaying(), 2000);
        host.tap(MainActivity.sceneState.buttons[MainMenuView.SOUND]);
        assertFalse(SoundManager.soundEnabled);
        assertEquals(null, SoundManager.music);
        // With sound off, a new run must start neither effects nor music.
        host.tap(MainActivity.sceneState.buttons[MainMenuView.APPROACH]);
        host.tap(MainActivity.dataPanel.okButton);
        host.run(300);
        assertTrue(SoundManager.effects.isEmpty() && SoundManager.music == null);
    }
}
