/*
 * Realm model of one episode: its id, title, audio URL and the id of its playlist. Queries
 * elsewhere name the fields "podcastURL" and "playlistId" as strings, so renaming these fields
 * breaks those queries.
 */
package com.quarotor.branded.model;

import io.realm.RealmObject;

/**
 * A podcast episode of one playlist.
 */
public class Podcast extends RealmObject {

    private String podcastId;
    private String title;
    private String podcastURL;
    /**
     * Holds a PodcastPlaylist id. It has no getter and is read only through the "playlistId"
     * query.
     */
    private String playlistId;

    public Podcast(String podcastId, String title, String podcastURL, String playlistId) {
        this.podcastId = podcastId;
        this.title = title;
        this.podcastURL = podcastURL;
        this.playlistId = playlistId;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public String getTitle() {
        return title;
    }

    public String getPodcastURL() {
        return podcastURL;
    }
}
