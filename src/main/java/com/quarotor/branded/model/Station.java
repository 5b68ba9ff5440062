/*
 * Realm model of a radio station. StationManager queries its fields by their string names, uses id
 * as the playable media id and name as the title, groups stations by market and genre, and saves
 * streamURL for StreamService.
 */
package com.quarotor.branded.model;

import io.realm.RealmObject;

/**
 * A radio station of the Radiopup brand.
 */
public class Station extends RealmObject {

    private String id;
    private String name;
    private String market;
    private String genre;
    private String streamURL;
    /**
     * Has no getter; only the "favorite" query behind the favorites folder reads it.
     */
    private boolean favorite;

    public Station(String id, String name, String market, String genre, String streamURL, boolean favorite) {
        this.id = id;
        this.name = name;
        this.market = market;
        this.genre = genre;
        this.streamURL = streamURL;
        this.favorite = favorite;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMarket() {
        return market;
    }

    public String getGenre() {
        return genre;
    }

    public String getStreamURL() {
        return streamURL;
    }
}
