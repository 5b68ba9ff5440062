/*
 * Turns the Play and Stop buttons of the live-stream notification into commands for StreamService.
 * A STOP broadcast becomes ACTION_PLAYER_STOP and a PLAY broadcast becomes ACTION_PLAYER_PLAY, and
 * each is logged as a "lock screen" streaming event; any other action, or a null context or
 * intent, does nothing.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.StreamService;

public class NotificationPlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            if (intent.getAction().equals("com.quarotor.tasteofcountry.BROADCAST_PLAYER_STOP")) {
                Intent intentService = new Intent(context, StreamService.class);
                intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_STOP");
                // On Android 8 and later this kind of start obliges StreamService to call
                // startForeground within a few seconds of starting.
                ContextCompat.startForegroundService(context, intentService);
                Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("pause", "lock screen", context);
            } else if (intent.getAction().equals("com.quarotor.tasteofcountry.BROADCAST_PLAYER_PLAY")) {
                Intent intentService = new Intent(context, StreamService.class);
                intentService.setAction("com.quarotor.tasteofcountry.ACTION_PLAYER_PLAY");
                ContextCompat.startForegroundService(context, intentService);
                Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("play", "lock screen", context);
            }
        }
    }
}
