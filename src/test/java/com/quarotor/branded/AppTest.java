/*
 * Base for the Robolectric tests. Before each test it takes the application built from the
 * manifest and sets up an AndroidAutoService, then offers helpers that drive the app the way the
 * car and the lock screen do and read back what happened. browse binds a MediaBrowserCompat to
 * that service instance and collects one level of children. started, logged and playbackState
 * observe the started service intents, the Firebase log lines and the session state. run starts a
 * player service against a fake media file. Work these calls queue on the main looper runs only at
 * idle, so the helpers idle before they read results.
 */
package com.quarotor.branded;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.quarotor.branded.service.AndroidAutoService;

import io.realm.Realm;
import io.realm.RealmObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Starts the app from its manifest and binds AndroidAutoService the way Android Auto does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BrandedApplication app;
    protected AndroidAutoService service;

    @Before
    public void startApp() {
        app = (BrandedApplication) RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(AndroidAutoService.class);
    }

    protected MediaSessionCompat.Callback car() {
        // Reads the session callback out of the service's private field by reflection, so the
        // field name must stay in step with AndroidAutoService.
        return ReflectionHelpers.getField(service, "mMediaSessionCallback");
    }

    protected List<String> browse(String parentId, int flag) {
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(new ComponentName(app, AndroidAutoService.class));
        // Registers the service's binder with the shadow, so binding to this component reaches the
        // instance from startApp instead of a new one.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        MediaBrowserCompat browser = new MediaBrowserCompat(app, intent.getComponent(), new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // Both connect and subscribe complete on the main looper, so each is followed by idle;
        // without the second idle, items would still be empty.
        idle();
        List<MediaItem> items = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaItem> children) {
                items.addAll(children);
            }
        });
        idle();
        browser.disconnect();
        // Keeps only items with exactly the given flag and returns their titles in the order sent,
        // so folders and playable items can be checked separately.
        return items.stream().filter(item -> item.getFlags() == flag).map(item -> item.getDescription().getTitle().toString()).collect(Collectors.toList());
    }

    protected void store(RealmObject... objects) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (RealmObject object : objects) {
            // copyToRealm is allowed only inside a write transaction, hence the begin and commit
            // around the loop.
            realm.copyToRealm(object);
        }
        realm.commitTransaction();
    }

    protected static Intent action(String name) {
        return new Intent("com.quarotor.tasteofcountry." + name);
    }

    /** The next service intent the app started, as "Class ACTION", or null. */
    protected String started() {
        Intent intent = shadowOf(app).getNextStartedService();
        // The regex strips every run of non-spaces ending in a dot, so "a.b.StreamService
        // a.b.ACTION_PLAYER_PLAY" becomes "StreamService ACTION_PLAYER_PLAY". Each call takes one
        // intent off the queue, so successive asserts read the intents in order.
        return intent == null ? null : (intent.getComponent().getClassName() + " " + intent.getAction()).replaceAll("[^ ]*\\.", "");
    }

    protected List<String> logged() {
        List<String> events = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg).collect(Collectors.toList());
        // Clearing the log makes each call return only the events logged since the previous call.
        ShadowLog.clear();
        return events;
    }

    protected <S extends Service> ServiceController<S> run(Class<S> serviceClass, String action, String url) {
        // Registers 100,000 ms of media with no preparation delay for this URL, so the player
        // prepares on the next idle and is longer than the 30-second jump.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100000, 0));
        // onCreate, then onStartCommand with flags 0 and startId 1, then idle so that the
        // preparation callback runs before the test reads any state.
        ServiceController<S> controller = Robolectric.buildService(serviceClass, action("ACTION_PLAYER_" + action)).create().startCommand(0, 1);
        idle();
        return controller;
    }

    protected int playbackState() {
        return app.getmSession().getController().getPlaybackState().getState();
    }

    /** The intent that the service's notification button broadcasts, which goes to this receiver. */
    protected Intent notificationButton(Service playerService, Class<?> receiver) {
        // Takes the intent saved in the first action button of the service's last foreground
        // notification, and fails unless that intent targets the given receiver.
        Intent button = shadowOf(shadowOf(playerService).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();
        assertEquals(receiver.getName(), button.getComponent().getClassName());
        return button;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
