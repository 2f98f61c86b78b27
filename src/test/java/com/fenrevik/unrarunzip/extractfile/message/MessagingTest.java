/*
 * Covers MessagingService and related app parts: data messages delivered as MESSAGING_EVENT
 * intents, the notification posted under id 1100 with a large icon downloaded over HTTP, the
 * open_web_view path that opens a link at once unless the app named in package_ads is installed or
 * force_show is set, token handling that stores a User and subscribes to a topic, the
 * package-added report sent through AlphabReceiver, and the RemoteConfig defaults.
 */
package com.fenrevik.unrarunzip.extractfile.message;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import com.fenrevik.unrarunzip.extractfile.TestSupport;
import com.fenrevik.unrarunzip.extractfile.config.RemoteConfig;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.obsadex.core.report.EventReporter;
import com.obsadex.receiver.AlphabReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Even positions are keys and odd positions their values, so an odd count throws
     * ArrayIndexOutOfBoundsException. The service handles the message in startCommand with start
     * id 1.
     */
    private void deliver(String... keysAndValues) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);
    }

    private Notification pushed() {
        // Returns the notification posted under id 1100, or null if none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1100);
    }

    @Test
    public void aNotificationMessageIsPostedWithItsImageAndOpensTheLink() throws Exception {
        // A 7 by 5 image is encoded as PNG, so the downloaded icon's width of 7 proves it came
        // from this server.
        Bitmap image = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 on loopback lets the system pick a free port, which the message URL reads back
        // from the server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            deliver("title", "Hello", "body", "A body", "show_notification", "true",
                    "url_image", "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png",
                    "url_ads", "https://ads.example/page", "package_ads", "");
            // The wait sits inside the try, so the server stops in finally even when the wait
            // fails.
            TestSupport.waitFor("the notification", () -> pushed() != null);
        } finally {
            server.stop(0);
        }
        Notification notification = pushed();
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A body", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(7, notification.getLargeIcon().loadDrawable(app).getIntrinsicWidth());
        // Tapping the notification views the url_ads link.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://ads.example/page", tap.getDataString());
    }

    @Test
    public void openWebViewOpensTheLinkAtOnceUnlessTheAppIsInstalled() {
        // With no package_ads, the link opens at once.
        deliver("open_web_view", "true", "url_ads", "https://ads.example/now");
        assertEquals("https://ads.example/now", shadowOf(app).getNextStartedActivity().getDataString());

        // This app's own package is installed, so nothing opens, and a show_notification message
        // for it posts nothing either.
        deliver("open_web_view", "true", "package_ads", app.getPackageName(), "url_ads", "https://ads.example/again");
        assertNull(shadowOf(app).getNextStartedActivity());
        deliver("show_notification", "true", "package_ads", app.getPackageName());
        TestSupport.idle();
        assertNull(pushed());

        // force_show opens the app's SplashActivity even though the package is installed.
        deliver("open_web_view", "true", "package_ads", app.getPackageName(), "force_show", "true");
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.fenrevik.unrarunzip.extractfile.activities.SplashActivity", launch.getComponent().getClassName());
    }

    @Test
    public void aNewTokenStoresTheUserAndSubscribesToTheTopic() {
        // The token arrives in the "token" extra of an ACTION_NEW_TOKEN intent.
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-1");
        Robolectric.buildService(MessagingService.class, token).create().startCommand(0, 1);
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The service stores the user under users/ followed by the device's ANDROID_ID, recording
        // the token and package name.
        User user = (User) DatabaseReference.values.get("users/" + androidId);
        assertEquals("token-1", user.registerID);
        assertEquals(app.getPackageName(), user.packageName);
        assertTrue(com.google.firebase.messaging.FirebaseMessaging.topics.contains("zip_extractor"));
    }

    @Test
    public void anAddedPackageIsReportedOnce() {
        // The test first waits for the ad SDK's controller to hold a context, then clears earlier
        // reports so only this broadcast's report is counted.
        TestSupport.waitFor("the ad SDK's start", () -> com.mobvista.msdk.base.controller.SdkController.getInstance().getContext() != null);
        EventReporter.sent.clear();
        // The system's broadcast reaches the receiver the manifest declares for it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added"))
                .setComponent(new ComponentName(app, AlphabReceiver.class)));
        TestSupport.waitFor("the report", () -> EventReporter.sent.size() == 1);
        EventReporter report = EventReporter.sent.get(0);
        // The package name in the report is taken from the broadcast's "package:" URI.
        assertEquals("2", report.event);
        assertEquals(0, report.flag);
        assertEquals("com.example.added", report.packages.get(0));
    }

    @Test
    public void remoteConfigAnswersFromTheDefaultsAndEmptyForUnknownKeys() {
        // Known keys answer from the defaults, and an unknown key gives an empty string rather
        // than null.
        RemoteConfig config = RemoteConfig.getInstance();
        assertEquals("com.example.antivirus", config.getString(RemoteConfig.antivirusPackageName));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.antivirus", config.getString(RemoteConfig.antivirusOpenUrl));
        assertEquals("", config.getString(RemoteConfig.bannerAdUnit));
        assertEquals("", config.getString("no_such_key"));
    }
}
