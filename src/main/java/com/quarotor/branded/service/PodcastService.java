/*
 * Plays the podcast that BrandedApplication has selected, using one MediaPlayer driven by
 * ACTION_PLAYER_* intents in onStartCommand, and supplies the playlist and episode levels of the
 * browse tree. The prepared flag is set only by load's preparation callback; play, pause and jump
 * act only once it is set, and release clears the player and the flag together. Every change of
 * playing state goes through setPlaying, which stores the application's podcastPlaying flag and
 * then republishes the session state and the foreground notification from it. The published state
 * offers the two 30-second jump actions only while an episode is prepared.
 */
package com.quarotor.branded.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.PlaybackStateCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * Plays BrandedApplication's selected podcast, and builds the podcast part of the browse tree.
 */
public class PodcastService extends AndroidAutoService {

    /**
     * The step for both jumps, in milliseconds, matching the "30 seconds" labels in publishState.
     */
    private static final int JUMP_MILLISECONDS = 30000;

    private MediaPlayer mediaPlayer;
    private boolean prepared;

    /**
     * The realm is closed after podcastPlaylists has been iterated, and the caller must not use
     * that realm afterwards.
     */
    public static void generateAndroidAutoPlaylistItems(Result<List<MediaItem>> result, Realm realm, RealmResults<PodcastPlaylist> podcastPlaylists, List<MediaItem> mediaItems, Context context) {
        for (PodcastPlaylist playlist : podcastPlaylists) {
            mediaItems.add(Utility.mediaItem(playlist.getId(), playlist.getTitle(), null, MediaItem.FLAG_BROWSABLE));
        }
        realm.close();
        result.sendResult(mediaItems);
    }

    public static void generateAndroidAutoPodcastItems(Result<List<MediaItem>> result, Realm realm, String parentId, List<MediaItem> mediaItems, Context context) {
        // Decoded once per call and shared by every episode item in the list.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.android_auto_podcasts);
        // Episodes are matched on playlistId equal to the parent id, so a playlist's id is its
        // folder's media id; a playlist with no episodes sends an empty list.
        for (Podcast podcast : realm.where(Podcast.class).equalTo("playlistId", parentId).findAll()) {
            mediaItems.add(Utility.mediaItem(podcast.getPodcastId(), podcast.getTitle(), icon, MediaItem.FLAG_PLAYABLE));
        }
        realm.close();
        result.sendResult(mediaItems);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so it goes foreground before anything else.
        showNotification();
        // A null intent or a missing action becomes "", which matches no case, so only the
        // notification is refreshed.
        String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
        switch (action) {
            // PLAY_REMOTE always reloads, so the selected episode restarts from its start even
            // when one is already loaded.
            case "com.quarotor.tasteofcountry.ACTION_PLAYER_PLAY_REMOTE":
                load();
                break;
            case "com.quarotor.tasteofcountry.ACTION_PLAYER_PLAY":
                // PLAY loads only when there is no player. If a player is still preparing, nothing
                // happens here, because its preparation callback will start it.
                if (mediaPlayer == null) {
                    load();
                } else if (prepared) {
                    play();
                }
                break;
            case "com.quarotor.tasteofcountry.ACTION_PLAYER_STOP":
                // prepared is checked first, so isPlaying is never called on a null player.
                if (prepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    setPlaying(false);
                }
                break;
            case "com.quarotor.tasteofcountry.ACTION_PLAYER_BACKWARD":
                // A backward jump is just a negative offset; jump does the clamping.
                jump(-JUMP_MILLISECONDS);
                break;
            case "com.quarotor.tasteofcountry.ACTION_PLAYER_FORWARD":
                jump(JUMP_MILLISECONDS);
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays the selected podcast from its start; with none selected nothing plays.
     */
    private void load() {
        // Releasing first means a new load never leaves the old player running, and it also clears
        // prepared, so jumps are ignored until the new player is ready.
        release();
        Podcast podcast = BrandedApplication.getContext().getSelectedPodcast();
        if (podcast == null) {
            return;
        }
        // Playback starts in the callback rather than here, so play runs only after preparation;
        // until then, prepared stays false.
        mediaPlayer = preparePlayer(podcast.getPodcastURL(), player -> {
            prepared = true;
            play();
        });
    }

    private void play() {
        mediaPlayer.start();
        // Starting a podcast makes it the current player, which the car and lock-screen commands
        // then route to.
        BrandedApplication.getContext().setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        setPlaying(true);
    }

    private void jump(int milliseconds) {
        if (prepared) {
            // The target is clamped to between 0 and the duration. At 10,000 ms, a back jump gives
            // max(0, -20,000) = 0. At 90,000 ms of a 100,000 ms episode, a forward jump gives
            // min(100,000, 120,000) = 100,000.
            mediaPlayer.seekTo(Math.max(0, Math.min(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition() + milliseconds)));
            publishState();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // prepared is reset together with the player, so the later prepared checks never reach
            // a released or null player.
            prepared = false;
        }
    }

    private void setPlaying(boolean playing) {
        // The application flag is stored first, because publishState and showNotification both
        // read it back from there.
        BrandedApplication.getContext().setPodcastPlaying(playing);
        publishState();
        showNotification();
    }

    /**
     * Publishes the state on the shared session; a loaded podcast offers the car the two jumps.
     */
    private void publishState() {
        // The state comes from the application flag rather than from mediaPlayer.isPlaying. While
        // playing only pause is offered, otherwise only play. The position is 0 until the episode
        // is prepared, and the speed is 1.
        boolean playing = BrandedApplication.getContext().isPodcastPlaying();
        PlaybackStateCompat.Builder state = new PlaybackStateCompat.Builder()
                .setActions(playing ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, prepared ? mediaPlayer.getCurrentPosition() : 0, 1);
        if (prepared) {
            state.addCustomAction(CUSTOM_ACTION_JUMP_BACKWARD, "Back 30 seconds", R.drawable.ic_jump_back)
                    .addCustomAction(CUSTOM_ACTION_JUMP_FORWARD, "Forward 30 seconds", R.drawable.ic_jump_forward);
        }
        mSession.setPlaybackState(state.build());
    }

    private void showNotification() {
        // With no podcast selected, the notification shows the app name instead of an episode
        // title.
        Podcast podcast = BrandedApplication.getContext().getSelectedPodcast();
        startPlayerForeground(podcast == null ? getString(R.string.app_name) : podcast.getTitle(), BrandedApplication.getContext().isPodcastPlaying(), NotificationPodcastPlayerBroadcastReceiver.class);
    }

    @Override
    public void onDestroy() {
        // Releases the player before the base class tears down.
        release();
        super.onDestroy();
    }
}
