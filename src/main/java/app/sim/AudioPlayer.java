/*
 * Plays one raw resource track per instance. The constructor opens the track into a MediaPlayer
 * and prepares it asynchronously, then onPrepared starts playback and applies the stored volume
 * and looping flag, and onCompletion frees the player. After release, player is null, and release
 * and setVolume then return early; those methods and both callbacks synchronize on the instance.
 */
package app.sim;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import android.util.Log;
import com.ixletro.soyuzsim.MainActivity;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public MediaPlayer player = new MediaPlayer();
    public boolean looping = false;
    public float volume = 1.0f;

    public synchronized void release() {
        if(player == null) return;
        if(player.isPlaying()) player.pause();
        player.release();
        player = null;
    }

    /**
     * The new volume is stored even while the player is paused or still preparing, but it reaches
     * the player only when it is playing now; otherwise onPrepared applies the stored value when
     * preparation finishes.
     */
    public synchronized void setVolume(float volume) {
        if(player == null) return;
        this.volume = volume;
        if(player.isPlaying()) player.setVolume(volume, volume);
    }

    public AudioPlayer(int track, float volume, boolean looping) {
        this.volume = volume;
        this.looping = looping;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        try {
            AssetFileDescriptor fd = MainActivity.appContext.getResources().openRawResourceFd(track);
            player.reset();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
            player.prepareAsync();
            fd.close();
        } catch(Exception e) {
            Log.e("AudioPlayer","Unable to play audio track: " + e.getMessage());
        }
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mediaPlayer) {
        release();
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        mediaPlayer.setVolume(volume,volume);
        mediaPlayer.setLooping(looping);
    }
}
