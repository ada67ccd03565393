/*
 * Downloads an APK through the system DownloadManager and, once a caller reports that a download
 * has finished, opens the package installer on it. downloadAPK enqueues the request and keeps the
 * returned id in downloadId. checkStatus looks that id up in the DownloadManager, and on success
 * installAPK asks for the downloaded file's URI by the same id. checkStatus must therefore be
 * called after downloadAPK on the same instance, and a second downloadAPK replaces the tracked id,
 * so only the latest download is checked.
 */
package com.valrivel.fjwzydtfw.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

/**
 * Description: 使用系统 DownloadManager 下载新版本安装包，下载完成后打开安装程序
 */
public class UpgradeUtils {

    private final Activity activity;
    private final DownloadManager downloadManager;
    /**
     * Stays -1 until downloadAPK enqueues a request; after that it is the DownloadManager id that
     * both checkStatus and installAPK query.
     */
    private long downloadId = -1;

    public UpgradeUtils(Activity activity) {
        this.activity = activity;
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void downloadAPK(String url, String name) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setDescription("正在下载新版本");
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes into the app-specific external Downloads directory and is named after the
        // title with .apk appended, so a name of v2 gives v2.apk.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, name + ".apk");
        downloadId = downloadManager.enqueue(request);
    }

    // 下载完成广播到达时检查下载状态
    public void checkStatus() {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                // Pending, paused or running downloads match neither branch, so nothing happens
                // until a later call sees a final status.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    installAPK();
                } else if (status == DownloadManager.STATUS_FAILED) {
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void installAPK() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), "application/vnd.android.package-archive");
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI that the
        // DownloadManager hands out for the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
