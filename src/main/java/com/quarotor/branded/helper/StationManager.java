/*
 * Turns stored Station rows into media items for the station levels of the browse tree and records
 * the chosen station's stream. Market and genre folders are built from the distinct values found
 * across all stations. Station lists are filtered by a parent id that is either the favorites id
 * or one of those folder ids. The folder-id prefixes double as the Realm field names. Each
 * generator closes its realm and then hands its list to result.sendResult itself. saveStreamUrl
 * writes the preference file and key that StreamService reads back when it plays in that brand.
 */
package com.quarotor.branded.helper;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import androidx.media.MediaBrowserServiceCompat.Result;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.model.Station;
import com.quarotor.branded.service.AndroidAutoService;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.List;
import java.util.TreeSet;

/**
 * The stations of the Radiopup browse tree. Market and genre folders have the media ids
 * "market:NAME" and "genre:NAME".
 */
public class StationManager {

    /**
     * Public because StreamService reads the same preference file and key.
     */
    public static final String PREFERENCES = "stream";
    public static final String STREAM_URL = "streamUrl";
    private static final String MARKET = "market";
    private static final String GENRE = "genre";

    public static void generateAndroidAutoMarketItems(Result<List<MediaItem>> result, List<MediaItem> mediaItems) {
        generateFolderItems(result, mediaItems, MARKET);
    }

    public static void generateAndroidAutoGenreItems(Result<List<MediaItem>> result, List<MediaItem> mediaItems) {
        generateFolderItems(result, mediaItems, GENRE);
    }

    /**
     * field chooses both the Station property that is read and the media-id prefix; any value
     * other than MARKET reads the genre.
     */
    private static void generateFolderItems(Result<List<MediaItem>> result, List<MediaItem> mediaItems, String field) {
        Realm realm = Realm.getDefaultInstance();
        // The TreeSet drops duplicates and sorts the names, so stations in markets "B", "A", "B"
        // give two folders, "A" then "B".
        TreeSet<String> names = new TreeSet<>();
        for (Station station : realm.where(Station.class).findAll()) {
            names.add(field.equals(MARKET) ? station.getMarket() : station.getGenre());
        }
        realm.close();
        for (String name : names) {
            // The id joins prefix and name with a colon, for example "genre:Rock", which
            // generateAndroidAutoStationItems splits back into field and value.
            mediaItems.add(Utility.mediaItem(field + ":" + name, name, null, MediaItem.FLAG_BROWSABLE));
        }
        result.sendResult(mediaItems);
    }

    public static void generateAndroidAutoStationItems(Result<List<MediaItem>> result, Realm realm, String parentId, List<MediaItem> mediaItems, Context context) {
        RealmQuery<Station> query = realm.where(Station.class);
        // A limit of 2 keeps any later colons in the name, so "market:A:B" queries the market
        // "A:B".
        String[] folder = parentId.split(":", 2);
        if (parentId.equals(AndroidAutoService.FAVORITES_MEDIA_ID)) {
            query.equalTo("favorite", true);
        } else if (folder.length == 2 && (folder[0].equals(MARKET) || folder[0].equals(GENRE))) {
            // The prefix is the Realm field name itself, so "genre:Rock" queries genre equal to
            // "Rock".
            query.equalTo(folder[0], folder[1]);
        } else {
            // Any other parent id adds nothing, but mediaItems is still sent, unchanged.
            query = null;
        }
        if (query != null) {
            for (Station station : query.findAll().sort("name", Sort.ASCENDING)) {
                mediaItems.add(Utility.mediaItem(station.getId(), station.getName(), null, MediaItem.FLAG_PLAYABLE));
            }
        }
        // This closes the realm the caller passed in, so the caller must not use it afterwards.
        realm.close();
        result.sendResult(mediaItems);
    }

    /**
     * Saves the stream of the station with this id where StreamService reads it.
     */
    public static void saveStreamUrl(String mediaId) {
        Realm realm = Realm.getDefaultInstance();
        Station station = realm.where(Station.class).equalTo("id", mediaId).findFirst();
        realm.close();
        // An id that matches no station leaves the previously saved URL in place.
        if (station != null) {
            BrandedApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(STREAM_URL, station.getStreamURL()).apply();
        }
    }
}
