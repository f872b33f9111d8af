/*
 * Queues a download with DownloadManager into the app's external Downloads folder and gives the
 * path a file of a given name has there.
 */
package cn.wl.android.lib.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Downloads a file into the app's download folder through Android's DownloadManager.
 */
public class DownloadUtils {
    private final Context context;

    public DownloadUtils(Context context) {
        // Holds only the application context, so an activity passed in is not kept.
        this.context = context.getApplicationContext();
    }

    /**
     * name is both the notification title and the file name getCurrentDownloadPath looks for.
     */
    public long start(String url, String name) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(name)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }

    public String getCurrentDownloadPath(String name) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name).getAbsolutePath();
    }
}
