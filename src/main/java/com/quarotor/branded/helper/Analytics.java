/*
 * Builds Bundles of string parameters and logs them under three Firebase event names:
 * streaming_player, podcast and podcast_player. Both podcast events start from podcastParams, so
 * they always carry the podcast's id and title before action, source or value are added.
 * getInstance lazily creates one shared object. Each track method passes its own context to
 * FirebaseAnalytics.getInstance.
 */
package com.quarotor.branded.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarotor.branded.model.Podcast;

/**
 * Logs the players' events to Firebase.
 */
public class Analytics {

    public enum PodcastPlayerEvent { AUDIO_PLAYBACK, AUDIO_PAUSE }

    private static Analytics instance;

    /**
     * Synchronized, so two first calls racing each other still create only one instance.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void trackFirebaseStreamingPlayerEvent(String action, String source, Context context) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("source", source);
        FirebaseAnalytics.getInstance(context).logEvent("streaming_player", params);
    }

    public void trackFirebasePodcastEvent(String action, Podcast podcast, String value, Context context) {
        Bundle params = podcastParams(podcast);
        params.putString("action", action);
        // value is optional; a null value leaves the key out instead of storing it.
        if (value != null) {
            params.putString("value", value);
        }
        FirebaseAnalytics.getInstance(context).logEvent("podcast", params);
    }

    public void trackFirebasePodcastPlayerEvent(PodcastPlayerEvent event, String source, Podcast podcast, Context context) {
        Bundle params = podcastParams(podcast);
        // The enum constant is lowercased, so AUDIO_PAUSE is logged as action "audio_pause", as
        // PodcastTest expects.
        params.putString("action", event.name().toLowerCase());
        params.putString("source", source);
        FirebaseAnalytics.getInstance(context).logEvent("podcast_player", params);
    }

    /**
     * podcast must not be null, because both getters are called on it directly.
     */
    private static Bundle podcastParams(Podcast podcast) {
        Bundle params = new Bundle();
        params.putString("podcast_id", podcast.getPodcastId());
        params.putString("podcast_title", podcast.getTitle());
        return params;
    }
}
