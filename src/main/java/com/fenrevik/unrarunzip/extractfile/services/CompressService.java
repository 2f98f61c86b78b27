/*
 * Runs a compression job in a started service and reports it through one notification and through
 * broadcasts. Each onStartCommand reads the file list, archive name, type, delete flag and output
 * target from the intent. When an output document id is given on API 21+, it writes to a document
 * URI; otherwise it writes to a file path. It then starts a CompressTask on the thread pool. The
 * task's callback updates the shared notificationBuilder on progress, swaps in a completion
 * notification that opens MainActivity, and broadcasts "compress_ok" or "compress_cancel".
 * ProgressReceiver reposts the progress notification from CompressTask's static progressPercent on
 * a "runinbackground" broadcast, and onDestroy cancels an unfinished task and unregisters that
 * receiver.
 */
package com.fenrevik.unrarunzip.extractfile.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.DocumentsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.activities.MainActivity;
import com.fenrevik.unrarunzip.extractfile.callback.TaskCallback;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.task.CompressTask;

import java.io.File;
import java.util.List;

public class CompressService extends Service {
    /**
     * Holds the task from the latest onStartCommand; a later start overwrites this reference
     * without cancelling the earlier task, so onDestroy reaches only the newest one.
     */
    CompressTask compressTask;
    NotificationManager notificationManager;
    NotificationChannel channel;
    /**
     * Static and passed to every notify call here, so progress, completion and repost updates all
     * use one notification slot, and each replaces the one before.
     */
    static int notificationId;
    /**
     * Shared by onStartCommand, the task callbacks and ProgressReceiver; any of them may replace
     * it, and onProgress then updates whichever builder is current.
     */
    NotificationCompat.Builder notificationBuilder;

    ProgressReceiver progressReceiver;
    String zipName;
    /**
     * Document URI of the output folder. It stays null below API 21 or when no output document id
     * is given, which selects the file-path branch.
     */
    Uri outputUri;
    String outputDocId;
    List<FileItem> fileList;
    String outputPath;
    String compressType;
    boolean deleteSource;
    /**
     * Runs on every start before any notify. On API 26+ a notification is shown only through an
     * existing channel, so the id "69" here must match the id the builders pass. The channel's
     * null sound and low importance apply to everything posted through it.
     */
    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(String.valueOf(69));
            channel = new NotificationChannel(String.valueOf(69), "tapi", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("description");
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // A FINISHED task is left alone. For a running task, cancel(true) lets AsyncTask interrupt
        // the worker thread mid-compression.
        if (compressTask != null && compressTask.getStatus() != AsyncTask.Status.FINISHED) {
            compressTask.cancel(true);
        }
        // Balances the registerReceiver in onStartCommand; leaving it registered would leak the
        // receiver past the service's lifetime.
        unregisterReceiver(progressReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Any broadcast with the action "runinbackground" makes ProgressReceiver repost the
        // progress notification. The receiver is unregistered in onDestroy, or here by a later start.
        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
        }
        progressReceiver = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("runinbackground");
        registerReceiver(progressReceiver, intentFilter);

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel();

        // Only the completion notifications use this sound; on API 26+ the channel's sound,
        // cleared in createNotificationChannel, takes precedence over a builder's.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel-id constructor is required on API 26+, and older versions use the
        // constructor without a channel. Both start a determinate bar at 0 of 100 with the text
        // "0%".
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), String.valueOf(69)).setSmallIcon(R.mipmap.ic_launcher)
                    .setProgress(100, 0, false)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.compressing))
                    .setContentText("0%");

        } else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.mipmap.ic_launcher)
                    .setProgress(100, 0, false)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.compressing))
                    .setContentText("0%");
        }


        // outputDocId must not be null, since length() is called on it below; an empty string
        // chooses plain file output.
        zipName = intent.getStringExtra("namezip");
        outputDocId = intent.getStringExtra("uriout");

        outputUri = null;
        if (outputDocId.length() > 0) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Takes the first persisted tree grant as the root, so at least one grant must
                // exist or get(0) throws IndexOutOfBoundsException. The document id is then
                // resolved inside that tree.
                Uri treeUri = getApplicationContext().getContentResolver().getPersistedUriPermissions().get(0).getUri();
                outputUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, outputDocId);
            }
        }
        // The cast checks only that the extra is a List; its elements are assumed to be FileItem.
        fileList = (List<FileItem>) intent.getSerializableExtra("listfile");
        outputPath = intent.getStringExtra("pathout");
        compressType = intent.getStringExtra("type");
        deleteSource = intent.getBooleanExtra("isdelete", false);

        if (outputUri != null) {

            // outputPath must be non-null, since new File(null) throws NullPointerException. The
            // folder and any missing parents are created before the task starts, in this URI
            // branch as well as in the path branch.
            File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            // In this callback, onSuccess marks completion, onError carries a cancel or error
            // message, and onProgress gives progress shown out of 100.
            compressTask = new CompressTask(getBaseContext(), fileList, zipName, outputUri, compressType, deleteSource,new TaskCallback(){

                @Override
                public void onSuccess() {
                    super.onSuccess();

                    // TaskStackBuilder wraps the MainActivity intent so that tapping the
                    // completion notification opens it with a back stack.
                    Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                    stackBuilder.addNextIntent(notificationIntent);

                    Intent broadcast = new Intent();
                    // In this branch outputUri is non-null, which happens only on API 21+, so this
                    // check always passes here and "docid" is always attached.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        broadcast.putExtra("docid", outputDocId);
                        notificationIntent.putExtra("docid", outputDocId);
                    }
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching existing
                    // PendingIntent and replaces its extras with this intent's.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    broadcast.setAction("compress_ok");
                    sendBroadcast(broadcast);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A fresh builder carries none of the old progress settings; because the
                        // shared field is replaced, any later onProgress would update this
                        // completion builder.
                        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), String.valueOf(69)).setSmallIcon(R.mipmap.ic_launcher)
                                .setSound(sound)
                                .setContentIntent(resultPendingIntent)
                                .setContentTitle(getApplicationContext().getResources().getString(R.string.complete))
                                .setContentText(getApplicationContext().getResources().getString(R.string.compress_complete));

                    } else {
                        notificationBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.mipmap.ic_launcher)
                                .setSound(sound)
                                .setContentIntent(resultPendingIntent)
                                .setContentTitle(getApplicationContext().getResources().getString(R.string.complete))
                                .setContentText(getApplicationContext().getResources().getString(R.string.compress_complete));
                    }
                    // A max of 0 with indeterminate false removes the progress bar from the
                    // notification.
                    notificationBuilder.setProgress(0, 0, false);
                    // Uses the same id as the progress updates, so the completion notice replaces
                    // the progress notification.
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }

                @Override
                public void onError(String s) {
                    // The notification is not touched on error, so the last progress notification
                    // stays posted; only "compress_cancel" listeners receive the message.
                    Intent broadcast = new Intent();
                    broadcast.setAction("compress_cancel");
                    broadcast.putExtra("message", s);
                    sendBroadcast(broadcast);
                    super.onError(s);
                }

                @Override
                public void onProgress(int value) {
                    super.onProgress(value);

                        // value is read as a percentage of 100: for example, 42 sets the bar to 42
                        // of 100 and the text to "42%".
                        notificationBuilder.setProgress(100, value, false);
                        notificationBuilder.setContentText(String.valueOf(value) + "%");
                        notificationManager.notify(notificationId, notificationBuilder.build());
                }
            });
        } else {

            File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            // This overload writes the archive under the file path outputPath.
            compressTask = new CompressTask(getBaseContext(), fileList, zipName, outputPath, compressType, deleteSource, new TaskCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // The completion intent carries the output folder as "path", and the
                    // "compress_ok" broadcast repeats it.
                    notificationIntent.putExtra("path", outputPath);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                    stackBuilder.addNextIntent(notificationIntent);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    Intent broadcast = new Intent();
                    broadcast.putExtra("path", outputPath);
                    broadcast.setAction("compress_ok");
                    sendBroadcast(broadcast);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), String.valueOf(69)).setSmallIcon(R.mipmap.ic_launcher)
                                .setSound(sound)
                                .setContentIntent(resultPendingIntent)
                                .setContentTitle(getApplicationContext().getResources().getString(R.string.complete))
                                .setContentText(getApplicationContext().getResources().getString(R.string.compress_complete));

                    } else {
                        notificationBuilder =
                                new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.mipmap.ic_launcher)
                                        .setSound(sound)
                                        .setContentIntent(resultPendingIntent)
                                        .setProgress(100, 100, false)
                                        .setContentTitle(getApplicationContext().getResources().getString(R.string.complete))
                                        .setContentText(getApplicationContext().getResources().getString(R.string.compress_complete));
                    }

                    // Runs after either builder is made, so it also clears the full bar set below
                    // API 26 and the completion notice shows no bar.
                    notificationBuilder.setProgress(0, 0, false);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }

                @Override
                public void onError(String s) {
                    super.onError(s);
                    Intent broadcast = new Intent();
                    broadcast.putExtra("message", s);
                    broadcast.setAction("compress_cancel");
                    sendBroadcast(broadcast);
                }

                @Override
                public void onProgress(int value) {
                    super.onProgress(value);
                    notificationBuilder.setProgress(100, value, false);
                    notificationBuilder.setContentText(String.valueOf(value) + "%");
                    notificationManager.notify(notificationId, notificationBuilder.build());

                }
            });
        }

        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor, and the call returns at once.
        compressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // START_NOT_STICKY keeps the system from restarting the service with a null intent after
        // its process is killed, which matters because intent is dereferenced above without a null
        // check.
        return START_NOT_STICKY;
    }

    /**
     * Reposts the progress notification on demand, reading the progress the task last stored in
     * its static field instead of waiting for the next onProgress.
     */
    class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Replaces the shared builder, so subsequent onProgress calls update this one.
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), String.valueOf(69)).setSmallIcon(R.mipmap.ic_launcher)
                        .setProgress(100, 0, false)
                        .setContentTitle(getApplicationContext().getResources().getString(R.string.compressing));

            } else {
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.mipmap.ic_launcher)
                        .setProgress(100, 0, false)
                        .setContentTitle(getApplicationContext().getResources().getString(R.string.compressing));
            }

            // The (int) cast truncates toward zero, so a stored 57.9 would show as 57% with the
            // bar at 57.
            notificationBuilder.setContentText(String.valueOf((int) CompressTask.progressPercent) + "%");
            notificationBuilder.setProgress(100, (int) CompressTask.progressPercent, false);
            Log.d("debug.tag", "onReceive: " + CompressTask.progressPercent);

            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }
}
