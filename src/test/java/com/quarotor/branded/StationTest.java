/*
 * Exercises media browsing and playback. With radiopup on, stored stations browse into markets,
 * genres and favorites. A car's play request, a notification button or a lock-screen broadcast
 * each start StreamService with a play or stop action, which the tests read back through
 * started(). Running the service with that command then moves the playback state the tests assert.
 */
package com.quarotor.branded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.PlaybackStateCompat;

import com.quarotor.branded.model.Station;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;
import com.quarotor.branded.service.StreamService;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

public class StationTest extends AppTest {

    private static final String URL = "http://localhost/kbos";

    /**
     * Turns on the radiopup flag in the app's manifest metadata and stores three stations: two in
     * Austin, two Country, and only KBOS with the final flag true, which is why it alone appears
     * under favorites.
     */
    private void radiopup() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putBoolean("radiopup", true);
        store(new Station("s1", "KBOS", "Boston", "Country", URL, true), new Station("s2", "WAAA", "Austin", "Rock", "u2", false),
                new Station("s3", "KAUS", "Austin", "Country", "u3", false));
    }

    @Test
    public void radiopupTreeBrowsesMarketsGenresAndFavorites() {
        radiopup();
        assertEquals(List.of("Browse A-Z", "Genres", "Favorites"), browse("rootMediaId", MediaItem.FLAG_BROWSABLE));
        assertEquals(List.of("Austin", "Boston"), browse("marketsMediaId", MediaItem.FLAG_BROWSABLE));
        // Children come back sorted by name, KAUS before WAAA, even though WAAA was stored first.
        assertEquals(List.of("KAUS", "WAAA"), browse("market:Austin", MediaItem.FLAG_PLAYABLE));
        assertEquals(List.of("Country", "Rock"), browse("genresMediaId", MediaItem.FLAG_BROWSABLE));
        assertEquals(List.of("KAUS", "KBOS"), browse("genre:Country", MediaItem.FLAG_PLAYABLE));
        // A market name under the genre prefix matches no station, so the result is an empty list.
        assertEquals(List.of(), browse("genre:Austin", MediaItem.FLAG_PLAYABLE));
        assertEquals(List.of("KBOS"), browse("favoritesMediaId", MediaItem.FLAG_PLAYABLE));
    }

    @Test
    public void carPlaysAStationAndStopStopsIt() {
        radiopup();
        car().onPlayFromMediaId("s1", null);
        assertEquals("StreamService ACTION_PLAYER_PLAY", started());
        ServiceController<StreamService> streamService = run(StreamService.class, "PLAY", URL);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
        new NotificationPlayerBroadcastReceiver().onReceive(app, notificationButton(streamService.get(), NotificationPlayerBroadcastReceiver.class));
        assertEquals("StreamService ACTION_PLAYER_STOP", started());
        // Delivers the stop command the receiver requested; the state reads stopped only after the
        // service handles it.
        streamService.withIntent(action("ACTION_PLAYER_STOP")).startCommand(0, 2);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, playbackState());
    }

    @Test
    public void carPlaysListenLive() {
        // No radiopup setup or stored stations are needed: the listen-live id plays the URL from
        // the listen_live_url string resource.
        car().onPlayFromMediaId("listenLiveMediaId", null);
        assertEquals("StreamService ACTION_PLAYER_PLAY", started());
        run(StreamService.class, "PLAY", app.getString(R.string.listen_live_url));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
    }

    @Test
    public void lockScreenCommandsReachStreamService() {
        NotificationPlayerBroadcastReceiver receiver = new NotificationPlayerBroadcastReceiver();
        receiver.onReceive(app, action("BROADCAST_PLAYER_PLAY"));
        assertEquals("StreamService ACTION_PLAYER_PLAY", started());
        receiver.onReceive(app, action("BROADCAST_PLAYER_STOP"));
        assertEquals("StreamService ACTION_PLAYER_STOP", started());
        // An unrecognised action starts nothing, so started() returns null.
        receiver.onReceive(app, action("OTHER"));
        assertNull(started());
        // Only the two recognised commands are logged, and stop is logged as a pause.
        assertEquals(List.of("streaming_player action=play source=lock screen", "streaming_player action=pause source=lock screen"), logged());
    }
}
