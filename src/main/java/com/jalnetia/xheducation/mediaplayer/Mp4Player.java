/*
 * Follows the same playback flow as the audio player, plus a video surface: it registers for the
 * SurfaceView's holder callbacks, and each time the surface is created it attaches the display and
 * calls initData on the activity, so the hosting activity must be a VideoAct. The current holder
 * is kept while the surface exists and cleared when it is destroyed, so playUrl sets only a
 * display that is still alive. stop clears pending progress messages before stopping, and destroy
 * releases the player and nulls the field.
 */
package com.jalnetia.xheducation.mediaplayer;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.jalnetia.xheducation.activity.VideoAct;

import java.io.IOException;

/**
 * Plays video on the SurfaceView; VideoAct loads its chapter each time the surface is created.
 * Message 0 to the handler starts the once-a-second progress.
 */
public class Mp4Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, SurfaceHolder.Callback {

    public MediaPlayer mediaPlayer;
    public int seekToPosition;
    private Activity activity;
    private Handler handler;
    private SeekBar seekBar;
    private SurfaceHolder holder;

    public Mp4Player(Activity activity, Handler handler, SurfaceView surfaceView, SeekBar seekBar) {
        this.activity = activity;
        this.handler = handler;
        this.seekBar = seekBar;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // Because of this registration, the surface's creation, not the constructor's caller,
        // triggers the first data load.
        surfaceView.getHolder().addCallback(this);
    }

    public void playUrl(String url) {
        handler.removeMessages(0);
        try {
            mediaPlayer.reset();
            // After reset the holder is set again when a surface exists; when none does,
            // surfaceCreated attaches it later.
            if (holder != null) {
                mediaPlayer.setDisplay(holder);
            }
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        // Removing message 0 first stops progress updates against a player that is no longer
        // playing.
        handler.removeMessages(0);
        mediaPlayer.stop();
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
        // Same scaling as the audio player: percent of the bar's max, e.g. max 1000 and 25% gives
        // 250.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // The display must be set before initData, so a chapter loaded from there plays onto this
        // surface.
        mediaPlayer.setDisplay(holder);
        ((VideoAct) activity).initData();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps playUrl from attaching a surface that no longer exists.
        this.holder = null;
    }
}
