/*
 * Static helpers for the services and the browse tree. isCarUiMode compares the UiModeManager's
 * current mode with car mode. isRadiopup reads a boolean brand flag from the application's
 * manifest meta-data. mediaItem wraps an id, a title, an optional icon and flags into a MediaItem.
 * isRadiopup goes through BrandedApplication.getContext, so it needs the application's onCreate to
 * have run.
 */
package com.quarotor.branded.helper;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;

import com.quarotor.branded.BrandedApplication;

public class Utility {

    public static boolean isCarUiMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    /**
     * The brand switch, read from the manifest's "radiopup" meta-data that each build sets.
     */
    public static boolean isRadiopup() {
        Context context = BrandedApplication.getContext();
        try {
            // Bundle.getBoolean gives false when the key is absent, and a missing package also
            // gives false, so the non-branded path is the default.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("radiopup");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static MediaItem mediaItem(String mediaId, String title, Bitmap icon, int flags) {
        // A null icon is passed straight through; the station and playlist items use null, while
        // episode items pass the podcast icon.
        return new MediaItem(new MediaDescriptionCompat.Builder().setMediaId(mediaId).setTitle(title).setIconBitmap(icon).build(), flags);
    }
}
