/*
 * Runs archive extraction in a started service and reports it through one notification and through
 * broadcasts. Each onStartCommand reads the file list, password and targets from the intent. On
 * API 21+, when both document ids are non-empty, it builds document URIs under the first persisted
 * tree permission; otherwise it extracts to a file path. The ExtractArchiveTask runs on the thread
 * pool, and its callback updates the shared notificationBuilder on progress. On completion it
 * posts a notice that opens MainActivity and broadcasts "extract_success"; on error it broadcasts
 * "extract_cancel". ProgressReceiver reposts the progress notification from the task's static
 * progressPercent on a "runinbackground" broadcast, and onDestroy cancels an unfinished task and
 * unregisters that receiver.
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
import android.widget.Toast;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.activities.MainActivity;
import com.fenrevik.unrarunzip.extractfile.callback.TaskCallback;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.task.CompressTask;
import com.fenrevik.unrarunzip.extractfile.task.FileUtils.ExtractArchiveTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExtractService extends Service {
    /**
     * Passed unchanged to ExtractArchiveTask; it is null when the start intent has no "password"
     * extra.
     */
    String password;
    ExtractArchiveTask extractTask;
    NotificationManager notificationManager;
    NotificationChannel channel;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Document id tied to sdcardUri. Together with outputDocId, it must be non-empty on API 21+
     * for the URI branches to be taken.
     */
    String sdcardDocId = "";
    String outputDocId = "";
    /**
     * Both URIs are reset to null on every start and are built together only when both document
     * ids are non-empty on API 21+.
     */
    Uri sdcardUri;
    Uri outputUri;
    String outputPath;

    ProgressReceiver progressReceiver;
    /**
     * Recreated on every start with fixed actions; the callbacks add extras to the success and
     * cancel intents before broadcasting them.
     */
    Intent successIntent, cancelIntent, progressIntent;



    /**
     * Replaced by the start intent's "list_files" extra on each start.
     */
    List<FileItem> fileList = new ArrayList<FileItem>();

    /**
     * Uses the same channel id "69" as CompressService, so both services post through one channel,
     * and each start of either service deletes and recreates it.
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


    /**
     * Cancels only the task from the latest start, since extractTask is overwritten each time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (extractTask != null && extractTask.getStatus() != AsyncTask.Status.FINISHED) {
            extractTask.cancel(true);
        }
        unregisterReceiver(progressReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 21+ both document-id extras must be non-null because length() is called on them;
        // below API 21 they are never dereferenced.
        sdcardDocId = intent.getStringExtra("docid_sdcard");
        outputDocId = intent.getStringExtra("docid_output");
        fileList = (List<FileItem>) intent.getSerializableExtra("list_files");
        password = intent.getStringExtra("password");
        outputPath = intent.getStringExtra("path_output");
        sdcardUri = null;
        outputUri = null;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (outputDocId.length() > 0 && sdcardDocId.length() > 0) {
                // Uses the first persisted tree grant for both ids, so both documents must lie in
                // that one tree. An empty grant list makes get(0) throw IndexOutOfBoundsException,
                // outside the try below.
                Uri treeUri = getContentResolver().getPersistedUriPermissions().get(0).getUri();
                sdcardUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, sdcardDocId);
                outputUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, outputDocId);
            }
        }

        // Fresh intents on each start, so extras put by an earlier run do not carry over.
        successIntent = new Intent();
        successIntent.setAction("extract_success");
        cancelIntent = new Intent();
        cancelIntent.setAction("extract_cancel");
        progressIntent = new Intent();
        progressIntent.setAction("extract_progress");
        // Each start swaps in a new receiver, so this service keeps one registered at a time;
        // onDestroy unregisters the last one.
        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
        }
        progressReceiver = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("runinbackground");
        registerReceiver(progressReceiver, intentFilter);

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel();

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setAutoCancel(true) dismisses the notification when the user taps it; the bar starts at
        // 0 of 100.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), String.valueOf(69)).setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setProgress(100, 0, false)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.extractting))
                    .setContentText("0%");

        } else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setProgress(100, 0, false)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.extractting))
                    .setContentText("0%");
        }

        // Catches any exception from building or starting the task and shows the erro_pass string
        // as a toast. Failures in the task's background work happen after executeOnExecutor
        // returns and are not caught here.
        try {

            if (sdcardUri != null) {
                if (outputUri != null) {
                    // outputPath must be non-null; the folder and any missing parents are created
                    // before extraction begins.
                    File file = new File(outputPath.toString());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // This overload extracts into the output document URI.
                    extractTask = new ExtractArchiveTask(getBaseContext(), fileList,
                            outputUri, password,new TaskCallback(){
                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                            // The completion intent and the "extract_success" broadcast both carry
                            // the output document id as "docid".
                            notificationIntent.putExtra("docid", outputDocId);
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                            stackBuilder.addNextIntent(notificationIntent);
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching
                            // PendingIntent and replaces its extras.
                            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


                            successIntent.putExtra("docid", outputDocId);
                            sendBroadcast(successIntent);

                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), String.valueOf(69)).setAutoCancel(true)
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setSound(sound)
                                        .setContentIntent(resultPendingIntent)
                                        .setContentTitle(getApplicationContext().getResources().getString(R.string.complete))
                                        .setContentText(getApplicationContext().getResources().getString(R.string.extract_complete));

                            } else {
                                notificationBuilder = new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(true)
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setSound(sound)
                                        .setContentIntent(resultPendingIntent)
                                        .setContentTitle(getApplicationContext().getResources().getString(R.string.complete))
                                        .setContentText(getApplicationContext().getResources().getString(R.string.extract_complete));
                            }
                            // Clears the progress bar; with id 1, the completion notice replaces
                            // the progress notification.
                            notificationBuilder.setProgress(0, 0, false);
                            notificationManager.notify(1, notificationBuilder.build());
                        }

                        @Override
                        public void onProgress(int value) {
                            super.onProgress(value);
                            // value is a percentage: 75 sets the bar to 75 of 100 and the text to
                            // "75%".
                            notificationBuilder.setProgress(100, value, false);
                            notificationBuilder.setContentText(String.valueOf(value) + "%");
                            notificationManager.notify(1, notificationBuilder.build());

                        }

                        @Override
                        public void onError(String s) {
                            super.onError(s);
                            // Only a broadcast reports the error; the progress notification stays
                            // as last posted.
                            cancelIntent.putExtra("message", s);
                            sendBroadcast(cancelIntent);
                        }
                    });
                    extractTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    File file = new File(outputPath.toString());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // This overload is given sdcardUri as its target document.
                    extractTask = new ExtractArchiveTask(getBaseContext(), fileList,
                            sdcardUri, password,new TaskCallback() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                            notificationIntent.putExtra("docid", outputUri);
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                            stackBuilder.addNextIntent(notificationIntent);
                            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


                            successIntent.putExtra("docid", sdcardUri);
                            sendBroadcast(successIntent);

                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), String.valueOf(69)).setAutoCancel(true)
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setSound(sound)
                                        .setContentIntent(resultPendingIntent)
                                        .setContentTitle(getApplicationContext().getResources().getString(R.string.complete))
                                        .setContentText(getApplicationContext().getResources().getString(R.string.extract_complete));

                            } else {
                                notificationBuilder = new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(true)
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setSound(sound)
                                        .setContentIntent(resultPendingIntent)
                                        .setContentTitle(getApplicationContext().getResources().getString(R.string.complete))
                                        .setContentText(getApplicationContext().getResources().getString(R.string.extract_complete));
                            }
                            notificationBuilder.setProgress(0, 0, false);
                            notificationManager.notify(1, notificationBuilder.build());
                        }

                        @Override
                        public void onProgress(int value) {
                            super.onProgress(value);
                            notificationBuilder.setProgress(100, value, false);
                            notificationBuilder.setContentText(String.valueOf(value) + "%");
                            notificationManager.notify(1, notificationBuilder.build());
                        }

                        @Override
                        public void onError(String s) {
                            super.onError(s);
                            cancelIntent.putExtra("message", s);
                            sendBroadcast(cancelIntent);
                        }
                    });
                    extractTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                // File-path branch, taken below API 21 or when either document id is empty.
                File file = new File(outputPath.toString());
                if (!file.exists()) {
                    file.mkdirs();
                }
                // This overload extracts into the file path outputPath.
                extractTask = new ExtractArchiveTask(getBaseContext(), fileList,
                        outputPath, password, new TaskCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                        notificationIntent.putExtra("path", outputPath);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                        stackBuilder.addNextIntent(notificationIntent);
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), String.valueOf(69)).setAutoCancel(true)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setSound(sound)
                                    .setContentIntent(resultPendingIntent)
                                    .setContentTitle(getApplicationContext().getResources().getString(R.string.complete))
                                    .setContentText(getApplicationContext().getResources().getString(R.string.extract_complete));

                        } else {
                            notificationBuilder = new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(true)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setSound(sound)
                                    .setContentIntent(resultPendingIntent)
                                    .setContentTitle(getApplicationContext().getResources().getString(R.string.complete))
                                    .setContentText(getApplicationContext().getResources().getString(R.string.extract_complete));
                        }
                        // The broadcast is sent after the completion builder is made and carries
                        // the output folder as "path".
                        successIntent.putExtra("path", outputPath);
                        sendBroadcast(successIntent);
                        notificationBuilder.setProgress(0, 0, false);
                        notificationManager.notify(1, notificationBuilder.build());
                    }

                    @Override
                    public void onProgress(int value) {
                        super.onProgress(value);
                        notificationBuilder.setProgress(100, value, false);
                        notificationBuilder.setContentText(String.valueOf(value) + "%");
                        notificationManager.notify(1, notificationBuilder.build());
                    }

                    @Override
                    public void onError(String s) {
                        super.onError(s);
                        cancelIntent.putExtra("message", s);
                        sendBroadcast(cancelIntent);
                    }
                });
                // THREAD_POOL_EXECUTOR runs the extraction in parallel with other AsyncTasks
                // instead of on the serial default executor.
                extractTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.erro_pass), Toast.LENGTH_SHORT).show();
        }
        // START_NOT_STICKY prevents a restart with a null intent, which onStartCommand would
        // dereference in its first statement.
        return START_NOT_STICKY;
    }

    /**
     * Reposts the progress notification on a "runinbackground" broadcast, using the task's static
     * progressPercent. The same action also reaches CompressService's receiver whenever that one
     * is registered.
     */
    class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Replaces the shared builder, so later onProgress calls update this one; id 1 makes
            // the repost replace the current notification.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), String.valueOf(69)).setAutoCancel(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getApplicationContext().getResources().getString(R.string.extractting));

            } else {
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getApplicationContext().getResources().getString(R.string.extractting));
            }

            // The (int) cast truncates toward zero, so a stored 33.6 would show as 33% with the
            // bar at 33.
            notificationBuilder.setContentText(String.valueOf((int) ExtractArchiveTask.progressPercent) + "%");
            notificationBuilder.setProgress(100, (int) ExtractArchiveTask.progressPercent, false);

            Log.d("debug.tag", "onReceive: " + CompressTask.progressPercent);

            notificationManager.notify(1, notificationBuilder.build());
        }
    }
}
