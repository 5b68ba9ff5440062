/*
 * Keeps the one application instance in a static field that getContext returns, plus the player
 * state that the services and the car callback share: the media session, which player is current,
 * a playing flag for each player, and the selected podcast's URL. onCreate both publishes the
 * instance and initialises Realm. Every static getContext call and every Realm query, including
 * getSelectedPodcast, therefore needs onCreate to have run. The selected podcast is kept only as
 * its URL and is looked up again on each call.
 */
package com.quarotor.branded;

import android.app.Application;
import android.support.v4.media.session.MediaSessionCompat;

import com.quarotor.branded.model.Podcast;

import io.realm.Realm;

/**
 * The application: it holds the media session the services share and the player state they set.
 */
public class BrandedApplication extends Application {

    public enum PlayerType { LISTENLIVE, PODCASTS }

    private static BrandedApplication context;

    private MediaSessionCompat mSession;
    /**
     * Starts as LISTENLIVE, so the stream is the current player until PodcastService.play switches
     * this to PODCASTS.
     */
    private PlayerType currentPlayer = PlayerType.LISTENLIVE;
    private boolean playing;
    private boolean podcastPlaying;
    private String selectedPodcastURL;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getContext returns null.
        context = this;
        Realm.init(this);
    }

    public static BrandedApplication getContext() {
        return context;
    }

    public MediaSessionCompat getmSession() {
        return mSession;
    }

    public void setmSession(MediaSessionCompat mSession) {
        this.mSession = mSession;
    }

    public PlayerType getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(PlayerType currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPodcastPlaying() {
        return podcastPlaying;
    }

    public void setPodcastPlaying(boolean podcastPlaying) {
        this.podcastPlaying = podcastPlaying;
    }

    public void setSelectedPodcastURL(String selectedPodcastURL) {
        this.selectedPodcastURL = selectedPodcastURL;
    }

    public Podcast getSelectedPodcast() {
        // With no URL set, this returns null without opening Realm, and PodcastService.load and
        // showNotification treat null as nothing selected.
        if (selectedPodcastURL == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        // Matches on the podcastURL field by its string name; if several rows share a URL, only
        // the first match is returned.
        Podcast podcast = realm.where(Podcast.class).equalTo("podcastURL", selectedPodcastURL).findFirst();
        realm.close();
        return podcast;
    }
}
