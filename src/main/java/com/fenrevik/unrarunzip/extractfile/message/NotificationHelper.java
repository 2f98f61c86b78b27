/*
 * Posts one notification built from a title, a text and a tap intent, with a large icon downloaded
 * from a URL when one is given. The constructor stores its arguments and calls loadImage at once,
 * so creating the object is what shows the notification. With a URL, an AsyncTask fetches the
 * bitmap off the main thread and posts from onPostExecute. A failed fetch yields null, and the
 * app's own icon is used instead.
 */
package com.fenrevik.unrarunzip.extractfile.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrevik.unrarunzip.extractfile.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationHelper {

    private PendingIntent contentIntent;
    private Context context;

    private String title;
    private String text;
    private String imageUrl;


    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Returns null on a non-OK status, a missing stream, an undecodable image or any
         * exception, and disconnects the connection in finally.
         */
        private Bitmap fetchBitmap(String strUrl){

            HttpURLConnection connection = null;
            try {

                URL url = new URL(strUrl);
                connection = (HttpURLConnection) url.openConnection();

                int code = connection.getResponseCode();

                // Any status other than OK (200) drops the image, and the default icon is used instead.
                if(code!= HttpURLConnection.HTTP_OK)
                    return  null;

                InputStream inputStream = connection.getInputStream();
                if(inputStream == null)
                    return null;

                return  BitmapFactory.decodeStream(inputStream);

            }catch (Exception ex)
            {
                Log.d("error",ex.toString());
                return  null;
            }finally {
                if(connection!=null)
                    connection.disconnect();
            }
        }
        protected Bitmap doInBackground(String... urls) {
            return  fetchBitmap(urls[0]);
        }

        /**
         * Runs on the main thread once the download ends, passing a null bitmap through when the
         * download failed.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            showNotification(result);
        }
    }

    public void loadImage()
    {
        if(imageUrl == null)
        {
            showNotification(null);
        }
        else{
            ImageLoadTask imageLoadTask = new ImageLoadTask();
            imageLoadTask.execute(imageUrl);
        }
    }

    private void showNotification(Bitmap bitmap)
    {
        Notification.Builder notificationBuilder = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification_messager)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);


        // The small-icon drawable doubles as the large icon when no image arrived.
        if(bitmap == null)
        {
            bitmap = BitmapFactory.decodeResource(context.getResources(),  R.drawable.ic_notification_messager);
        }

        notificationBuilder.setLargeIcon(bitmap);



        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1100 means each new notification replaces the one still showing instead of
        // adding another.
        notificationManager.notify(1100, notificationBuilder.build());
    }

    public NotificationHelper(Context context, String title, String text, String imageUrl, PendingIntent contentIntent)
    {
        this.context = context;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.contentIntent = contentIntent;

        loadImage();
    }

}
