/*
 * Checks a download request and schedules it. An empty url, a missing app context or a non-Wi-Fi
 * connection is reported straight to the listener with code -1, -2 or -3, and nothing is queued.
 * Otherwise the request is wrapped in a DownloadInfo, and a DownloadTask for it is posted to a
 * shared Handler.
 */
package com.quavatro.ingkee.sdkplugin.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.quavatro.ingkee.sdkplugin.InkeSdkController;
import com.quavatro.ingkee.sdkplugin.entity.DownloadInfo;
import com.quavatro.ingkee.sdkplugin.util.Logger;
import com.quavatro.ingkee.sdkplugin.util.NetworkUtils;

public class DownloadManager {

    private final static String logTag = DownloadManager.class.getSimpleName();
    private static DownloadManager instance;
    /**
     * The no-argument Handler binds to the Looper of the thread that initialises this class, so
     * that thread must have one. The posted task only starts the HTTP call, which then runs
     * asynchronously.
     */
    static Handler mainHandler = new Handler();

    private DownloadManager() { }

    public static DownloadManager getInstance() {
        if(null == instance) {
            instance = DownloadManagerHolder.INSTANCE;
        }
        return instance;
    }

    private static class DownloadManagerHolder {
        private final static DownloadManager INSTANCE = new DownloadManager();
    }

    /**
     * listener must be non-null, because each failed check calls it directly and returns before
     * any task is created.
     */
    public void startDownload(String url, String filePath, String fileName, DownloadListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onError(-1, "url is null");
            return;
        }
        Logger.debug(logTag, "startDownload url:" + url);
        Context context = InkeSdkController.getInstance().getAppContext();
        if (context == null) {
            listener.onError(-2, "context is null");
            return;
        } else if (!NetworkUtils.isWifi(context)) {
            listener.onError(-3, "Network is not WiFi.");
            return;
        }
        DownloadInfo downloadInfo = new DownloadInfo(url, filePath, fileName, listener);
        mainHandler.post(new DownloadTask(downloadInfo));
    }

}
