/*
 * Wraps one MediaPlayer for streamed audio: playUrl resets it and prepares asynchronously, and
 * onPrepared starts playback, jumps to seekToPosition and sends message 0 to the caller's handler.
 * Buffering percentages are mirrored onto the SeekBar's secondary progress. isPause records the
 * user's pause apart from MediaPlayer's own state, and after destroy the mediaPlayer field is
 * null.
 */
package com.jalnetia.xheducation.mediaplayer;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * Plays audio; message 0 to the handler starts the once-a-second progress.
 */
public class Mp3Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

    public MediaPlayer mediaPlayer;
    public int seekToPosition;
    private Handler handler;
    private SeekBar seekBar;
    private boolean isPause;

    public Mp3Player(Activity activity, Handler handler, SeekBar seekBar) {
        this.handler = handler;
        this.seekBar = seekBar;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    public void playUrl(String url) {
        // Drops a pending progress message so updates for the old track stop before the new one is
        // prepared.
        handler.removeMessages(0);
        isPause = false;
        try {
            // reset returns the player to the idle state, which setDataSource requires whatever
            // state it was in before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        mediaPlayer.start();
        isPause = false;
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Set even when nothing was playing, so a pause made during preparation is still recorded.
        isPause = true;
    }

    public boolean getIsPuse() {
        return isPause;
    }

    public void destroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        mp.seekTo(seekToPosition);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Scales the percentage to the bar's range; for example, max 1000 and 40% gives 400.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }
}
