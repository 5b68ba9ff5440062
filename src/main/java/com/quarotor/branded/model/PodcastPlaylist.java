/*
 * Realm model of a playlist holding only an id and a title. PodcastService lists each playlist as
 * a browsable folder whose media id is this id, and it finds the episodes whose playlistId equals
 * it.
 */
package com.quarotor.branded.model;

import io.realm.RealmObject;

/**
 * A playlist of podcasts; Podcast.playlistId holds its id.
 */
public class PodcastPlaylist extends RealmObject {

    private String id;
    private String title;

    public PodcastPlaylist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
