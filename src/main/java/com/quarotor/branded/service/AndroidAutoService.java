/*
 * Exposes a browse tree to Android Auto and other media browser clients, and turns media-session
 * commands into intents for StreamService or PodcastService. onCreate runs setupMediaSession,
 * which reuses or creates the session kept on BrandedApplication, publishes its token and installs
 * mMediaSessionCallback. The callbacks go through playAndroidAuto, resumeAndroidAuto and
 * stopAndroidAuto, which pick the service from the application's current player type and playing
 * flags. onLoadChildren reads Realm and builds one of two trees chosen by Utility.isRadiopup():
 * station folders, or Listen Live plus podcast playlists. Protected helpers set playback state,
 * post the foreground notification and prepare a MediaPlayer.
 */
package com.quarotor.branded.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AndroidAutoService extends MediaBrowserServiceCompat {

    /**
     * Assigned in setupMediaSession, so any method that uses it, such as toggleMediaPlaybackState,
     * needs onCreate to have run first.
     */
    protected MediaSessionCompat mSession;
    protected MediaControllerCompat mController;
    /**
     * Published to browser clients through setSessionToken, and reused by the MediaStyle in
     * startPlayerForeground to link the notification to this session.
     */
    private MediaSessionCompat.Token mSessionToken;

    /**
     * onGetRoot returns this id as the root of the browse tree, and the ids below name folders or
     * the Listen Live item. Any other parentId or mediaId is passed on unchanged to StationManager
     * or PodcastService, or matched against podcastId.
     */
    private static final String ROOT_MEDIA_ID = "rootMediaId";
    private static final String LISTEN_LIVE_MEDIA_ID = "listenLiveMediaId";
    private static final String PODCASTS_MEDIA_ID = "podcastsMediaId";
    private static final String MARKETS_MEDIA_ID = "marketsMediaId";
    private static final String GENRES_MEDIA_ID = "genresMediaId";
    public static final String FAVORITES_MEDIA_ID = "favoritesMediaId";

    /**
     * onCustomAction matches these names and sends PodcastService its backward or forward command.
     */
    public static final String CUSTOM_ACTION_JUMP_BACKWARD       = "jumpBack30";
    public static final String CUSTOM_ACTION_JUMP_FORWARD        = "jumpForward30";

    public AndroidAutoService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setupMediaSession();
    }

    private void setupMediaSession() {

        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The session is shared through the application so that it is created only once
        if (BrandedApplication.getContext().getmSession() == null) {
            mSession = new MediaSessionCompat(this, "tsm media session");
            BrandedApplication.getContext().setmSession(mSession);
        } else {
            mSession = BrandedApplication.getContext().getmSession();
        }
        mController = new MediaControllerCompat(this, mSession.getSessionToken());
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setActive(true);
        mSessionToken = mSession.getSessionToken();

        // MediaBrowserServiceCompat accepts a session token only once per service instance;
        // onCreate runs once, so the token is also set once here, even when the session is reused.
        setSessionToken(mSessionToken);
        // Set after the flags and activation; on a reused session this replaces the callback that
        // an earlier instance of the service installed.
        mSession.setCallback(mMediaSessionCallback);
    }

    /**
     * Each transport command maps to one of the three helpers. The five playback callbacks log an
     * "android auto" streaming event only when Utility.isCarUiMode is true, so commands outside
     * car mode are acted on but not logged; onPause and onStop both log "pause".
     */
    private MediaSessionCompat.Callback mMediaSessionCallback =  new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            System.out.println("PLAY");

            resumeAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            System.out.println("PAUSE");

            stopAndroidAuto();
            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("pause", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            System.out.println("STOP");

            stopAndroidAuto();
            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("pause", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            System.out.println("PLAY FROM MEDIA ID: " + mediaId);

            playAndroidAuto(mediaId);
            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            System.out.println("PLAY FROM SEARCH");

            // The query is not read: a search request resumes whichever player is current, as
            // onPlay does.
            resumeAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "android auto", AndroidAutoService.this);
            }
        }

        // Both jumps target PodcastService whatever the current player is; any other action name
        // is ignored.
        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            if (action.equals(CUSTOM_ACTION_JUMP_BACKWARD)) {
                Intent intentService = new Intent(AndroidAutoService.this, PodcastService.class);
                intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_BACKWARD");
                // A refused foreground start, such as one the system blocks while the app is in
                // the background on Android 12 and later, is caught and printed so the callback
                // keeps running; every service start in this class uses the same guard.
                try {
                    ContextCompat.startForegroundService(AndroidAutoService.this, intentService);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals(CUSTOM_ACTION_JUMP_FORWARD)) {
                Intent intentService = new Intent(AndroidAutoService.this, PodcastService.class);
                intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_FORWARD");
                try {
                    ContextCompat.startForegroundService(AndroidAutoService.this, intentService);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Replaces the default key handling and never calls super. Only key-down events of the
        // four keys below are acted on and return true; key-up events, other keys such as next or
        // previous, and non-button intents return false.
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            if (mSession != null) {
                final String intentAction = mediaButtonEvent.getAction();
                if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                    final KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    // A single press arrives as a down event and an up event, so acting on
                    // ACTION_DOWN alone keeps it from toggling twice.
                    if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        final int keyCode = event.getKeyCode();

                        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                            // The toggle decides on the current player's playing flag, and logs
                            // it as a "lock screen" streaming event. The play, pause and stop keys
                            // log nothing.
                            if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS ? BrandedApplication.getContext().isPodcastPlaying() : BrandedApplication.getContext().isPlaying()) {
                                // Example: current player PODCASTS with isPodcastPlaying true
                                // sends STOP to PodcastService; current player LISTENLIVE with
                                // isPlaying false falls to resumeAndroidAuto and sends PLAY to
                                // StreamService.
                                stopAndroidAuto();

                                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("pause", "lock screen", AndroidAutoService.this);
                            } else {
                                resumeAndroidAuto();

                                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "lock screen", AndroidAutoService.this);
                            }

                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                            resumeAndroidAuto();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                            stopAndroidAuto();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                            stopAndroidAuto();
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Every client gets the same root id with no extras, so browsing always starts at
     * ROOT_MEDIA_ID in onLoadChildren; a non-null root is what lets the client connect.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return new BrowserRoot(ROOT_MEDIA_ID, null);
    }


    /**
     * A Result must be sent or detached before this method returns. One Realm instance is opened
     * per call. Branches that finish here close it before sending the result; branches that pass
     * the realm and result to a StationManager or PodcastService helper leave both to that helper.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaItem>> result) {
        List<MediaItem> mediaItems = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        // Picks the station layout over the Listen Live and podcast layout; playAndroidAuto
        // branches on the same check, so the two must agree on what an id means.
        if (Utility.isRadiopup()) {
            if (parentId.equals(ROOT_MEDIA_ID)) {
                // All three root folders are browsable and share one icon; choosing one calls back
                // into onLoadChildren with its id.
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                builder.setMediaId(MARKETS_MEDIA_ID);
                builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                builder.setTitle("Browse A-Z");
                mediaItems.add(new MediaItem(builder.build(), MediaItem.FLAG_BROWSABLE));

                builder = new MediaDescriptionCompat.Builder();
                builder.setMediaId(GENRES_MEDIA_ID);
                builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                builder.setTitle("Genres");
                mediaItems.add(new MediaItem(builder.build(), MediaItem.FLAG_BROWSABLE));

                builder = new MediaDescriptionCompat.Builder();
                builder.setMediaId(FAVORITES_MEDIA_ID);
                builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                builder.setTitle("Favorites");
                mediaItems.add(new MediaItem(builder.build(), MediaItem.FLAG_BROWSABLE));

                realm.close();
                result.sendResult(mediaItems);
            } else if (parentId.equals(MARKETS_MEDIA_ID)) {
                // The market and genre helpers take no realm, so it is closed before the call.
                realm.close();
                StationManager.generateAndroidAutoMarketItems(result, mediaItems);
            } else if (parentId.equals(GENRES_MEDIA_ID)) {
                realm.close();
                StationManager.generateAndroidAutoGenreItems(result, mediaItems);
            } else if (parentId.equals(FAVORITES_MEDIA_ID)) {
                // Favorites and every parentId not matched above take the same call; only the id
                // passed differs, and the realm stays open for the helper.
                StationManager.generateAndroidAutoStationItems(result, realm, parentId, mediaItems, this);
            } else {
                StationManager.generateAndroidAutoStationItems(result, realm, parentId, mediaItems, this);
            }
        } else {
            // Queried before the branch and sorted by title ascending. The root uses only its
            // size, the Podcasts folder passes it on, and other parent ids ignore it.
            RealmResults<PodcastPlaylist> podcastPlaylists = realm.where(PodcastPlaylist.class).findAll().sort("title", Sort.ASCENDING);
            if (parentId.equals(ROOT_MEDIA_ID)) {
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                builder.setMediaId(LISTEN_LIVE_MEDIA_ID);
                builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                builder.setTitle("Listen Live");
                // Listen Live is playable, not browsable: choosing it calls onPlayFromMediaId with
                // LISTEN_LIVE_MEDIA_ID.
                mediaItems.add(new MediaItem(builder.build(), MediaItem.FLAG_PLAYABLE));

                // With zero playlists the root holds only Listen Live.
                if (podcastPlaylists.size() > 0) {
                    builder = new MediaDescriptionCompat.Builder();
                    builder.setMediaId(PODCASTS_MEDIA_ID);
                    builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_podcasts));
                    builder.setTitle("Podcasts");
                    mediaItems.add(new MediaItem(builder.build(), MediaItem.FLAG_BROWSABLE));
                }


                realm.close();
                result.sendResult(mediaItems);
            } else if (parentId.equals(PODCASTS_MEDIA_ID)) {
                PodcastService.generateAndroidAutoPlaylistItems(result, realm, podcastPlaylists, mediaItems, this);
            } else {
                // Any other parentId goes to the podcast-item helper together with the open realm.
                PodcastService.generateAndroidAutoPodcastItems(result, realm, parentId, mediaItems, this);
            }
        }
    }

    /**
     * Starts playback for an id chosen in the browse tree. In the station layout, the id is saved
     * through StationManager.saveStreamUrl before StreamService gets PLAY. Otherwise Listen Live
     * goes to StreamService, and any other id is looked up as a podcastId.
     */
    private void playAndroidAuto(String mediaId) {
        if (Utility.isRadiopup()) {
            StationManager.saveStreamUrl(mediaId);
            Intent intentService = new Intent(AndroidAutoService.this, StreamService.class);
            intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_PLAY");
            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, intentService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mediaId.equals(LISTEN_LIVE_MEDIA_ID)) {
                System.out.println("SHOULD PLAY LISTEN LIVE");

                Intent intentService = new Intent(AndroidAutoService.this, StreamService.class);
                intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_PLAY");
                try {
                    ContextCompat.startForegroundService(AndroidAutoService.this, intentService);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Realm realm = Realm.getDefaultInstance();

                // An id that matches no Podcast does nothing beyond opening and closing the realm.
                Podcast podcast = realm.where(Podcast.class).equalTo("podcastId", mediaId).findFirst();
                if (podcast != null) {
                    BrandedApplication.getContext().setSelectedPodcastURL(podcast.getPodcastURL());
                    // Read after setSelectedPodcastURL has run; PodcastService gets PLAY_REMOTE
                    // only when the application then reports a selected podcast.
                    if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                        System.out.println("SHOULD PLAY PODCAST");

                        Intent intentService = new Intent(AndroidAutoService.this, PodcastService.class);
                        intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_PLAY_REMOTE");
                        try {
                            ContextCompat.startForegroundService(AndroidAutoService.this, intentService);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // The URL string was read while the realm was open; Realm objects such as podcast
                // must not be used after close.
                realm.close();
            }
        }
    }

    /**
     * Resumes without checking the playing flags: PODCASTS sends PLAY to PodcastService, and every
     * other player type, LISTENLIVE included, sends PLAY to StreamService.
     */
    private void resumeAndroidAuto() {
        if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS) {
            Intent intentService = new Intent(AndroidAutoService.this, PodcastService.class);
            intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_PLAY");
            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, intentService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intentService = new Intent(AndroidAutoService.this, StreamService.class);
            intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_PLAY");
            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, intentService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends STOP only to a player that is both current and playing. Example: current player
     * PODCASTS with isPodcastPlaying false sends nothing, and so does any player type other than
     * PODCASTS or LISTENLIVE.
     */
    private void stopAndroidAuto() {
        if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS && BrandedApplication.getContext().isPodcastPlaying()) {
            Intent intentService = new Intent(AndroidAutoService.this, PodcastService.class);
            intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_STOP");
            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, intentService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.LISTENLIVE && BrandedApplication.getContext().isPlaying()) {
            Intent intentService = new Intent(AndroidAutoService.this, StreamService.class);
            intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_STOP");
            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, intentService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Publishes a state that offers only the opposite command: playing advertises ACTION_PAUSE,
     * and otherwise STATE_STOPPED advertises ACTION_PLAY. Position is always 0 and speed 1.
     */
    protected void toggleMediaPlaybackState(boolean isPlaying) {
        PlaybackStateCompat state;

        if (isPlaying) {
            state = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PAUSE)
                    .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
                    .build();
        } else {
            state = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY)
                    .setState(PlaybackStateCompat.STATE_STOPPED, 0, 1)
                    .build();
        }
        mSession.setPlaybackState(state);
    }

    /**
     * Keeps StreamService or PodcastService in the foreground with a media notification whose one
     * button sends its receiver STOP while playing and PLAY while not.
     */
    protected void startPlayerForeground(String title, boolean isPlaying, Class<? extends BroadcastReceiver> receiver) {
        // Creating a channel id that already exists keeps its importance and only updates the
        // name, so running this on every call is harmless.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder("player", NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.app_name)).build());
        Intent button = new Intent(this, receiver).setAction(isPlaying ? "com.quarotor.tasteofcountry.BROADCAST_PLAYER_STOP" : "com.quarotor.tasteofcountry.BROADCAST_PLAYER_PLAY");
        // FLAG_IMMUTABLE is required on Android 12 and later. The two actions make distinct
        // PendingIntents even with request code 0, so the stop and play buttons never share one.
        PendingIntent buttonIntent = PendingIntent.getBroadcast(this, 0, button, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, "player")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .addAction(isPlaying ? R.drawable.ic_stop : R.drawable.ic_play, isPlaying ? "Stop" : "Play", buttonIntent)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mSessionToken).setShowActionsInCompactView(0))
                .build();
        // The fixed id 1 makes each call replace the same notification, so a state change swaps
        // the button in place.
        startForeground(1, notification);
    }

    /**
     * A player for url that calls onPrepared once it can start, or null when url can't be played.
     */
    protected MediaPlayer preparePlayer(String url, MediaPlayer.OnPreparedListener onPrepared) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
        } catch (IOException e) {
            Log.e("AndroidAutoService", "Cannot play " + url, e);
            player.release();
            return null;
        }
        player.setOnPreparedListener(onPrepared);
        // Returns at once: the player may be started only after onPrepared runs, and the caller
        // owns it and must release it.
        player.prepareAsync();
        return player;
    }

    /**
     * Receives ACTION_MEDIA_BUTTON broadcasts, stores the key event in a field and aborts the
     * broadcast; it does not pass the key to the session or a player. Other actions and intents
     * without a key event return early.
     */
    public static class MediaButtonIntentReceiver extends BroadcastReceiver {

        private KeyEvent event;

        public MediaButtonIntentReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                return;
            }

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            this.event = event;
            if (event == null) {
                return;
            }

            try {
                System.out.println(event.getAction());
            } catch (Exception e) {
                // Do Nothing
            }

            // abortBroadcast only has effect on ordered broadcasts, where it stops delivery to
            // lower-priority receivers.
            abortBroadcast();
        }
    }
}
