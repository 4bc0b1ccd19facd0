/*
 * Callbacks for one download: percent progress, a coded error with a message, or the finished
 * file.
 */
package com.quavatro.ingkee.sdkplugin.download;

import java.io.File;

public interface DownloadListener {

    public void onProgress(int progress);

    public void onError(int code, String msg);

    public void onSuccess(File file);
}
