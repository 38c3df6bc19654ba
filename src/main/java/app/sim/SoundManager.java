/*
 * Keeps at most one music player and one engine loop, plus a list of one-shot effects. Every
 * method that touches these players is synchronized on the class, so calls from different threads
 * do not interleave. releaseAll stops all three kinds; the main menu calls it when sound is
 * switched off.
 */
package app.sim;

import com.ixletro.soyuzsim.R;

import java.util.ArrayList;

/**
 * Plays the music, the one-shot effects and the looping engine sound over AudioPlayer. Nothing
 * plays while soundEnabled is false.
 */
public class SoundManager {
    public static boolean soundEnabled = true;
    public static AudioPlayer music = null;
    public static AudioPlayer engine = null;
    public static ArrayList<AudioPlayer> effects = new ArrayList<>();

    public static synchronized void playMusic() {
        // A second call while music is playing does nothing, so the theme never stacks.
        if (!soundEnabled || music != null)
            return;
        music = new AudioPlayer(R.raw.theme, 1.0f, true);
    }

    public static synchronized void releaseAll() {
        if (music != null)
            music.release();
        music = null;
        stopEngine();
        for (AudioPlayer effect : effects)
            effect.release();
        effects.clear();
    }

    public static synchronized void playEffect(int rawId) {
        if (!soundEnabled)
            return;
        // A finished effect has released its player already.
        effects.removeIf(effect -> effect.player == null);
        effects.add(new AudioPlayer(rawId, 1.0f, false));
    }

    public static void playChime() {
        playEffect(R.raw.chime);
    }

    public static void playDocking() {
        playEffect(R.raw.contact);
    }

    public static synchronized void playEngine() {
        if (!soundEnabled || engine != null)
            return;
        engine = new AudioPlayer(R.raw.engine, 1.0f, true);
    }

    public static synchronized void stopEngine() {
        if (engine != null)
            engine.release();
        engine = null;
    }
}
