/*
 * Handles Firebase Cloud Messaging traffic. On a new token it stores a User record in the Realtime
 * Database and subscribes to a topic. On a message with a data payload it copies the payload's
 * fields into instance state, then either posts a notification or opens a link or app. handleData
 * must run before the other public methods, since showNotification, buildPendingIntent and
 * buildLaunchIntent read the fields it sets. Each payload overwrites all five fields, with null
 * for any key it lacks.
 */
package com.fenrevik.unrarunzip.extractfile.message;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";


    private String title;
    private String body;
    private String imageUrl;
    private String adsUrl;
    private String packageAds;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Only the data payload drives behavior; a notification payload is just logged below.
            handleData(remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);

        // The record is written under users/<androidID>, so a later token for the same device
        // overwrites the earlier record.
        registerUser(token);

        // subscribe to the topic
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        String topic="zip_extractor"   ;
        pubSub.subscribeToTopic(topic);
    }


    private void registerUser(String token) {
        User user = new User(getApplicationContext(), token);

        FirebaseDatabase.getInstance()
                .getReference()
                .child("users")
                .child(user.androidID)
                .setValue(user);

    }

    /**
     * Null gives false; otherwise the match ignores case, so "TRUE" is true while "1" or "yes" are
     * false.
     */
    private static boolean parseFlag(String value) {
        if(value == null )
            return false;
        return value.equalsIgnoreCase("true");
    }

    /**
     * Treats the package as installed when the package manager returns a launch intent for it; any
     * exception counts as not installed.
     */
    private boolean isAppInstalled()
    {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        Intent intent;

        try {
            intent = packageManager.getLaunchIntentForPackage(packageAds);
        }
        catch (Exception e)
        {
            return false;
        }

        return intent!= null;

    }

    public void showNotification()
    {
        PendingIntent pendingIntent = buildPendingIntent();
        if(pendingIntent!=null)
        {
            // The helper is built only for its side effect: its constructor starts loading the
            // image and posts the notification.
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext(),title,body,imageUrl,pendingIntent);
        }
    }

    public void handleData(Map<String,String> data)
    {

        if (data == null) {
            return;
        }

       title = data.get("title");
       body = data.get("body");
       imageUrl = data.get("url_image");
       adsUrl = data.get("url_ads");
       packageAds = data.get("package_ads");


        boolean showNotification = parseFlag(data.get("show_notification"));
        boolean openWebView = parseFlag(data.get("open_web_view"));
        boolean forceShow = parseFlag(data.get("force_show"));


        // Since | binds tighter than ||, this reads empty(packageAds) || (forceShow | !installed).
        // With no package named the action always runs. Otherwise it runs when forced or when the
        // package has no launch intent. For example, an installed package with force_show false
        // skips the message.
        if( TextUtils.isEmpty(packageAds) || forceShow | !isAppInstalled())
            handleAction(showNotification,openWebView);


    }

    public void handleAction(boolean showNotification, boolean openWebView)
    {
    // A notification wins over opening a link when both flags are true.
    if(showNotification)
    {
        showNotification();
    }
    else if(openWebView)
    {
        if( TextUtils.isEmpty(adsUrl) && TextUtils.isEmpty(packageAds))
            return;

        Intent intent;
        // Here the URL is preferred over the package, the reverse of the order in
        // buildPendingIntent.
        if(!TextUtils.isEmpty(adsUrl))
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adsUrl));
        }
        else
        {
            intent = buildLaunchIntent();
        }
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    }

    /**
     * Returns null when neither a package nor a URL is set, and showNotification then posts
     * nothing.
     */
    public PendingIntent buildPendingIntent() {

        Intent intent = null;

        if (!TextUtils.isEmpty(packageAds)) {
            intent = buildLaunchIntent();

        } else if (!TextUtils.isEmpty(adsUrl))
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adsUrl));

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // FLAG_ONE_SHOT lets the pending intent fire only once.
            return PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        return null;
    }

    public Intent buildLaunchIntent()
    {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        Intent intent;
        try {
            intent = packageManager.getLaunchIntentForPackage(packageAds);
            // A null launch intent means the package cannot be launched here. It is turned into
            // the exception so both cases share one fallback: the ad URL if set, else the store's
            // details page for the package.
            if (intent == null) throw new PackageManager.NameNotFoundException();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);


        }catch (PackageManager.NameNotFoundException e){
            if (!TextUtils.isEmpty(adsUrl))
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adsUrl));
            else  intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+packageAds));
        }
        return intent;

    }

}
