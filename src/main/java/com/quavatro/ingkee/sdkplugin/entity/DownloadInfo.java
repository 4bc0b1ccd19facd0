/*
 * Bundles the four values of one download into public fields that the constructor sets. Nothing
 * checks them, so a null url or a null listener passes through as is.
 */
package com.quavatro.ingkee.sdkplugin.entity;

import com.quavatro.ingkee.sdkplugin.download.DownloadListener;

/**
 * One download: the url, the folder and file name it is saved to, and who hears of it.
 */
public class DownloadInfo {
    public String url;
    public String filePath;
    public String fileName;
    public DownloadListener listener;

    public DownloadInfo(String url, String filePath, String fileName, DownloadListener listener) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.listener = listener;
    }
}
