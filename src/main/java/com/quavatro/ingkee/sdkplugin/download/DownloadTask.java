/*
 * Runs one file download through a shared loopj AsyncHttpClient. When the target file already has
 * content, the download resumes into that file. The handler's success, failure and progress
 * callbacks are forwarded to the DownloadListener held in DownloadInfo.
 */
package com.quavatro.ingkee.sdkplugin.download;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.quavatro.ingkee.sdkplugin.entity.DownloadInfo;

import java.io.File;

import org.apache.http.Header;

public class DownloadTask implements Runnable {

    private DownloadInfo downloadInfo;
    /**
     * Shared by every task, so the RANGE header set in run stays on the client for later requests
     * until the next run sets or removes it.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    public DownloadTask(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void run() {

        File fileEx = new File(downloadInfo.filePath, downloadInfo.fileName);
        // Resume a partial download from where it stopped
        if (fileEx.exists() && fileEx.length() > 0) {
            // For a 1000-byte partial file this sends bytes=1000-. The handler below is built in
            // append mode, so the new bytes land after the existing ones.
            httpClient.addHeader("RANGE", "bytes="+fileEx.length()+"-");
        } else {
            httpClient.removeHeader("RANGE");
        }

        httpClient.get(downloadInfo.url, new FileAsyncHttpResponseHandler(fileEx, true) {

            // Per-request high-water mark, so the listener hears only rising percentages.
            int lastProgress = 0;

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (downloadInfo != null && downloadInfo.listener != null) {
                    downloadInfo.listener.onSuccess(file);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                if (downloadInfo != null && downloadInfo.listener != null) {
                    // Every failure reports code 1 with the same message; statusCode and throwable
                    // are not passed on.
                    downloadInfo.listener.onError(1, "下载失败");
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);

                if (downloadInfo != null && downloadInfo.listener != null) {
                    // For example, 512 of 2048 bytes gives 25. Because the last value is kept, the
                    // listener gets at most one call per percentage point.
                    int curProgress = (int) (bytesWritten * 100 / totalSize);
                    if (curProgress > lastProgress) {
                        lastProgress = curProgress;
                        downloadInfo.listener.onProgress(lastProgress);
                    }
                }

            }
        });

    }

}
