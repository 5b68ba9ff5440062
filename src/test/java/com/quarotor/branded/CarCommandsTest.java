/*
 * Checks how the car's session callback routes transport commands and media buttons to the player
 * that the application marks as current, and which analytics lines each command produces. The
 * tests set the application's currentPlayer and playing flags directly instead of running real
 * players. They then check the next started service intent with started and the Firebase lines
 * with logged. The last test sends ordered media-button broadcasts to check which ones the app's
 * receiver stops before a lower-priority receiver sees them.
 */
package com.quarotor.branded;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_MEDIA_PAUSE;
import static android.view.KeyEvent.KEYCODE_MEDIA_PLAY;
import static android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import org.junit.Test;

import java.util.List;

public class CarCommandsTest extends AppTest {

    @Test
    public void carTransportCommandsGoToTheCurrentPlayer() {
        // With car mode on, the logged source is "android auto"; the next test runs without car
        // mode, and the same commands log nothing.
        app.getSystemService(UiModeManager.class).enableCarMode(0);
        car().onPlay();
        assertEquals("StreamService ACTION_PLAYER_PLAY", started());
        app.setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        // With podcasts current, a search of any text simply plays the podcast player.
        car().onPlayFromSearch("anything", null);
        assertEquals("PodcastService ACTION_PLAYER_PLAY", started());
        // Marks the podcast as playing so that onPause has something to pause; the next test shows
        // that a pause with nothing playing starts no intent.
        app.setPodcastPlaying(true);
        car().onPause();
        assertEquals("PodcastService ACTION_PLAYER_STOP", started());
        app.setCurrentPlayer(BrandedApplication.PlayerType.LISTENLIVE);
        app.setPlaying(true);
        car().onStop();
        assertEquals("StreamService ACTION_PLAYER_STOP", started());
        String play = "streaming_player action=play source=android auto";
        // Four lines, one per command: plays for onPlay and onPlayFromSearch, pauses for onPause
        // and onStop. All of them are streaming_player events with source "android auto",
        // whichever player received the command.
        assertEquals(List.of(play, play, play.replace("=play", "=pause"), play.replace("=play", "=pause")), logged());
    }

    @Test
    public void pauseWhileNothingPlaysStartsNothingAndOutsideTheCarLogsNothing() {
        // Nothing is playing, so onPause starts nothing. The first intent therefore comes from
        // onPlay, and the null after it shows that only one intent was started.
        car().onPause();
        car().onPlay();
        assertEquals("StreamService ACTION_PLAYER_PLAY", started());
        assertNull(started());
        assertEquals(List.of(), logged());
    }

    @Test
    public void mediaButtonsToggleTheCurrentPlayerAndOnlyPlayPauseLogs() {
        // PLAY_PAUSE toggles on the current player's flag: while it is false the stream is played,
        // and after setPlaying(true) it is stopped. true means the event was handled.
        assertTrue(car().onMediaButtonEvent(key(ACTION_DOWN, KEYCODE_MEDIA_PLAY_PAUSE)));
        assertEquals("StreamService ACTION_PLAYER_PLAY", started());
        app.setPlaying(true);
        assertTrue(car().onMediaButtonEvent(key(ACTION_DOWN, KEYCODE_MEDIA_PLAY_PAUSE)));
        assertEquals("StreamService ACTION_PLAYER_STOP", started());
        // Only the PLAY_PAUSE presses log, with source "lock screen"; the separate PAUSE and PLAY
        // keys below start the service without logging, as the empty list after them shows.
        assertEquals(List.of("streaming_player action=play source=lock screen", "streaming_player action=pause source=lock screen"), logged());
        assertTrue(car().onMediaButtonEvent(key(ACTION_DOWN, KEYCODE_MEDIA_PAUSE)));
        assertEquals("StreamService ACTION_PLAYER_STOP", started());
        assertTrue(car().onMediaButtonEvent(key(ACTION_DOWN, KEYCODE_MEDIA_PLAY)));
        assertEquals("StreamService ACTION_PLAYER_PLAY", started());
        assertEquals(List.of(), logged());
        // A key-up event, or an intent without a key event, is not handled and starts nothing.
        assertFalse(car().onMediaButtonEvent(key(ACTION_UP, KEYCODE_MEDIA_PLAY)));
        assertFalse(car().onMediaButtonEvent(new Intent(Intent.ACTION_VIEW)));
        assertNull(started());
        app.setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        // The stream flag is cleared and the podcast flag set, so a toggle that gives a stop shows
        // it read the podcast's flag.
        app.setPlaying(false);
        app.setPodcastPlaying(true);
        car().onMediaButtonEvent(key(ACTION_DOWN, KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals("PodcastService ACTION_PLAYER_STOP", started());
    }

    @Test
    public void mediaButtonReceiverAbortsOnlyKeyBroadcasts() {
        // A one-element array lets the anonymous receiver count the broadcasts that reach it.
        int[] reached = new int[1];
        IntentFilter lowerPriority = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Priority -1 orders this receiver after higher-priority receivers of the ordered
        // broadcast, so it counts only broadcasts that are not aborted before it.
        lowerPriority.setPriority(-1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reached[0]++;
            }
        }, lowerPriority, Context.RECEIVER_EXPORTED);
        app.sendOrderedBroadcast(key(ACTION_DOWN, KEYCODE_MEDIA_PLAY), null);
        idle();
        // The key broadcast was aborted before reaching the counter.
        assertEquals(0, reached[0]);
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON), null);
        idle();
        // A media-button broadcast with no key event is not aborted and reaches the counter once.
        assertEquals(1, reached[0]);
    }

    private static Intent key(int action, int keyCode) {
        // The KeyEvent travels as EXTRA_KEY_EVENT inside an ACTION_MEDIA_BUTTON intent.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
    }
}
