/*
 * Plays one live stream with a MediaPlayer in response to the ACTION_PLAYER_PLAY and
 * ACTION_PLAYER_STOP intents. When isRadiopup is true, the URL comes from the preference that
 * StationManager.saveStreamUrl writes; otherwise it comes from the listen_live_url string
 * resource. Every change of state goes through setPlaying, which stores the application's playing
 * flag before the session state and the notification are refreshed from it.
 */
package com.quarotor.branded.service;

import android.content.Intent;
import android.media.MediaPlayer;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;

/**
 * Plays the live stream: the saved station's in the Radiopup brand, else Listen Live.
 */
public class StreamService extends AndroidAutoService {

    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so it goes foreground before anything else.
        showNotification();
        // Any other action, or none, only refreshes the notification.
        String action = intent == null ? null : intent.getAction();
        if ("com.quarotor.tasteofcountry.ACTION_PLAYER_PLAY".equals(action)) {
            play();
        } else if ("com.quarotor.tasteofcountry.ACTION_PLAYER_STOP".equals(action)) {
            stop();
        }
        return START_NOT_STICKY;
    }

    private void play() {
        // Each PLAY builds a fresh player, so PLAY while the stream is already running restarts
        // it.
        release();
        String url = Utility.isRadiopup()
                ? getSharedPreferences(StationManager.PREFERENCES, MODE_PRIVATE).getString(StationManager.STREAM_URL, null)
                : getString(R.string.listen_live_url);
        // Before any station has been saved there is no URL, so nothing plays and the playing flag
        // is left as it was.
        if (url == null) {
            return;
        }
        mediaPlayer = preparePlayer(url, player -> {
            // The start and the state change run in the preparation callback, so playing becomes
            // true only once the stream is ready.
            player.start();
            BrandedApplication.getContext().setCurrentPlayer(BrandedApplication.PlayerType.LISTENLIVE);
            setPlaying(true);
        });
    }

    private void stop() {
        // Stop releases the player rather than pausing it, so the next PLAY prepares the stream
        // again; it sets playing to false even when no player exists.
        release();
        setPlaying(false);
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setPlaying(boolean playing) {
        BrandedApplication.getContext().setPlaying(playing);
        toggleMediaPlaybackState(playing);
        showNotification();
    }

    private void showNotification() {
        startPlayerForeground(getString(R.string.app_name), BrandedApplication.getContext().isPlaying(), NotificationPlayerBroadcastReceiver.class);
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
