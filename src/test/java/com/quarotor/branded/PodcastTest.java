/*
 * Covers the podcast side of the app: the default browse tree with stored playlists and episodes,
 * an episode chosen by the car, the 30-second jumps, and lock-screen commands through
 * NotificationPodcastPlayerBroadcastReceiver. Each test stores its own Realm rows. A podcast is
 * selected either through the car's onPlayFromMediaId or directly with setSelectedPodcastURL.
 * Service runs go through AppTest.run, which registers 100,000 ms of fake media at URL, so the
 * episode prepares on idle and its position can be checked after the jumps.
 */
package com.quarotor.branded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.PlaybackStateCompat;

import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;
import com.quarotor.branded.service.PodcastService;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

public class PodcastTest extends AppTest {

    private static final String URL = "http://localhost/episode-1.mp3";
    /**
     * One episode in playlist "p1", whose URL is the one that run registers fake media for.
     */
    private final Podcast episode = new Podcast("e1", "Episode 1", URL, "p1");

    @Test
    public void defaultTreeListsListenLiveAndStoredPlaylists() {
        // With no stored rows, the root has a single playable item and no folders; the "Podcasts"
        // folder appears only after playlists are stored.
        assertEquals(List.of("Listen Live"), browse("rootMediaId", MediaItem.FLAG_PLAYABLE));
        assertEquals(List.of(), browse("rootMediaId", MediaItem.FLAG_BROWSABLE));
        store(new PodcastPlaylist("p2", "Road Trips"), new PodcastPlaylist("p1", "Interviews"), episode, new Podcast("e2", "Episode 2", "u2", "p1"));
        assertEquals(List.of("Podcasts"), browse("rootMediaId", MediaItem.FLAG_BROWSABLE));
        // The playlists are stored as "Road Trips" then "Interviews" and come back as
        // "Interviews", "Road Trips", so the list does not follow insertion order.
        assertEquals(List.of("Interviews", "Road Trips"), browse("podcastsMediaId", MediaItem.FLAG_BROWSABLE));
        assertEquals(List.of("Episode 1", "Episode 2"), browse("p1", MediaItem.FLAG_PLAYABLE));
        // "p2" has no episodes, so its folder is empty.
        assertEquals(List.of(), browse("p2", MediaItem.FLAG_PLAYABLE));
    }

    @Test
    public void carPlaysAPodcastAndItsNotificationButtonPausesIt() {
        // An id matching no stored podcast starts no service.
        car().onPlayFromMediaId("unknown", null);
        assertNull(started());
        store(episode);
        car().onPlayFromMediaId("e1", null);
        assertEquals("PodcastService ACTION_PLAYER_PLAY_REMOTE", started());
        // The playing state that follows shows that onPlayFromMediaId selected e1's URL, since
        // PodcastService plays only the selected podcast.
        PodcastService podcastService = run(PodcastService.class, "PLAY_REMOTE", URL).get();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
        // Because the episode is prepared, the published state offers back and then forward as
        // custom actions.
        assertEquals(List.of("jumpBack30", "jumpForward30"), app.getmSession().getController().getPlaybackState().getCustomActions()
                .stream().map(PlaybackStateCompat.CustomAction::getAction).collect(Collectors.toList()));
        assertEquals(BrandedApplication.PlayerType.PODCASTS, app.getCurrentPlayer());
        // Presses the notification's first button while the episode plays; the receiver asks the
        // service to stop and logs the pause in both event formats.
        new NotificationPodcastPlayerBroadcastReceiver().onReceive(app, notificationButton(podcastService, NotificationPodcastPlayerBroadcastReceiver.class));
        assertEquals("PodcastService ACTION_PLAYER_STOP", started());
        assertEquals(List.of("podcast action=pause podcast_id=e1 podcast_title=Episode 1",
                "podcast_player action=audio_pause podcast_id=e1 podcast_title=Episode 1 source=lock screen"), logged());
    }

    @Test
    public void carJumpsMoveWithinTheEpisode() {
        store(episode);
        app.setSelectedPodcastURL(URL);
        ServiceController<PodcastService> podcastService = run(PodcastService.class, "PLAY", URL);
        MediaPlayer player = ReflectionHelpers.getField(podcastService.get(), "mediaPlayer");
        car().onCustomAction("jumpForward30", null);
        // The custom action only starts an intent; the test delivers it to the running service as
        // startId 2, and the position moves from 0 to 30,000.
        podcastService.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(30000, player.getCurrentPosition());
        car().onCustomAction("jumpBack30", null);
        Intent back = shadowOf(app).getNextStartedService();
        assertEquals(PodcastService.class.getName(), back.getComponent().getClassName());
        // Back is delivered twice: 30,000 goes to 0, then 0 minus 30,000 clamps at 0, so the
        // position stays 0.
        podcastService.withIntent(back).startCommand(0, 3).withIntent(back).startCommand(0, 4);
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void lockScreenCommandsNeedASelectedPodcast() {
        NotificationPodcastPlayerBroadcastReceiver receiver = new NotificationPodcastPlayerBroadcastReceiver();
        // With no podcast selected, PLAY starts no service and logs nothing.
        receiver.onReceive(app, action("BROADCAST_PLAYER_PLAY"));
        assertNull(started());
        assertTrue(logged().isEmpty());
        store(episode);
        app.setSelectedPodcastURL(URL);
        receiver.onReceive(app, action("BROADCAST_PLAYER_PLAY"));
        assertEquals("PodcastService ACTION_PLAYER_PLAY", started());
        // With a selection, both the podcast event and the podcast_player event carry e1's id and
        // title, and the player event says "lock screen".
        assertEquals(List.of("podcast action=play podcast_id=e1 podcast_title=Episode 1",
                "podcast_player action=audio_playback podcast_id=e1 podcast_title=Episode 1 source=lock screen"), logged());
    }
}
