/*
 * Handles the Play and Stop buttons of the podcast notification like the live-stream receiver, but
 * targets PodcastService and acts only while BrandedApplication reports a selected podcast. Each
 * accepted tap sends the matching ACTION_PLAYER_* command and then logs two events: a plain
 * podcast event ("pause" or "play") and a PodcastPlayerEvent with a "lock screen" source. Both
 * events carry the selected podcast.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.PodcastService;

public class NotificationPodcastPlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            if (intent.getAction().equals("com.quarotor.tasteofcountry.BROADCAST_PLAYER_STOP")) {
                // With no selected podcast the tap is dropped entirely: no command reaches
                // PodcastService and nothing is logged, since both analytics calls need the
                // podcast.
                if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                    Intent intentService = new Intent(context, PodcastService.class);
                    intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_STOP");
                    // The service is started before logging, so if this call throws, neither event
                    // is recorded.
                    ContextCompat.startForegroundService(context, intentService);
                    Analytics.getInstance(context).trackFirebasePodcastEvent("pause", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                    Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PAUSE, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
                }
            } else if (intent.getAction().equals("com.quarotor.tasteofcountry.BROADCAST_PLAYER_PLAY")) {
                if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                    Intent intentService = new Intent(context, PodcastService.class);
                    intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_PLAY");
                    ContextCompat.startForegroundService(context, intentService);
                    Analytics.getInstance(context).trackFirebasePodcastEvent("play", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                    Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
                }
            }
        }
    }
}
