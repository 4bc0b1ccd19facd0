/*
 * Tracks two plugin records in the preference store: the one in use (currentPlugin) and a
 * downloaded one waiting to be used (the update keys, read into donePlugin). checkUpdateAndInstall
 * asks the upgrade endpoint, then either installs a matching file already on disk or downloads it
 * through DownloadInstallCallback, which checks the md5, stores the record and installs it. On
 * every failure, that path reloads currentPlugin from preferences and reports status -2 to
 * InkeSdkController. checkUpdateByService only fetches a newer plugin into pendingPlugin and
 * stores it under the update keys, optionally reporting -4, and installs nothing.
 * AppInitializer.init must have run before the first getInstance, since the constructor reads
 * preferences.
 */
package com.quavatro.ingkee.sdkplugin.update;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavatro.ingkee.sdkplugin.InkeSdkController;
import com.quavatro.ingkee.sdkplugin.config.PluginPaths;
import com.quavatro.ingkee.sdkplugin.download.DownloadListener;
import com.quavatro.ingkee.sdkplugin.download.DownloadManager;
import com.quavatro.ingkee.sdkplugin.util.AppInitializer;
import com.quavatro.ingkee.sdkplugin.util.FileUtils;
import com.quavatro.ingkee.sdkplugin.util.Logger;
import com.quavatro.ingkee.sdkplugin.util.NetworkUtils;
import com.quavatro.ingkee.sdkplugin.entity.PluginEntity;
import com.quavatro.ingkee.sdkplugin.install.PluginInstaller;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class PluginUpdateManager {

    private static final String TAG = PluginUpdateManager.class.getSimpleName();

    private static PluginUpdateManager instance;

    /**
     * One static client serves every update request.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    /**
     * Both records are read from preferences here, so the getters reflect stored state as soon as
     * the instance exists.
     */
    private PluginUpdateManager() {
        loadCurrentPlugin();
        loadDonePlugin();
    }

    /**
     * InstanceHolder builds the object when the holder class is first initialised, which the JVM
     * does once; instance only caches that reference.
     */
    public static PluginUpdateManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.INSTANCE;
        }
        return instance;
    }

    /**
     * 当前版本的插件
     */
    private PluginEntity currentPlugin = new PluginEntity();

    /**
     * 上次下载待更新的插件
     */
    private PluginEntity donePlugin = new PluginEntity();

    /**
     * Returns the live object, not a copy. loadCurrentPlugin replaces the object, so a reference
     * kept from an earlier call stops tracking the manager.
     */
    public PluginEntity getCurrentPlugin() {
        return currentPlugin;
    }

    /**
     * Only loadDonePlugin refreshes this object; storeDonePluginInfo writes preferences but leaves
     * it as it was.
     */
    public PluginEntity getDonePlugin() {
        return donePlugin;
    }

    /**
     * Copies into the existing object instead of replacing it, so references from getCurrentPlugin
     * see the change. Version and md5 are always overwritten, while URL and path are kept when the
     * new value is empty. For example, a parsed server reply has no localPath, so the stored path
     * survives until a download sets a new one.
     */
    public void updateCurrentPlugin(PluginEntity plugin) {
        currentPlugin.version = plugin.version;
        currentPlugin.md5 = plugin.md5;
        if (!TextUtils.isEmpty(plugin.downloadUrl)) {
            currentPlugin.downloadUrl = plugin.downloadUrl;
        }
        if (!TextUtils.isEmpty(plugin.localPath)) {
            currentPlugin.localPath = plugin.localPath;
        }
    }

    /**
     * Plugin being fetched by updatePlugin; PluginDownloadCallback reads this field itself, not a
     * copy, when its download ends.
     */
    private PluginEntity pendingPlugin = new PluginEntity();

    /**
     * Returns true when no update is needed. An empty current version always means an update is
     * needed. For example, current "1.2.10" and remote "1.2.9" parse to 1000200100000 and
     * 1000200090000, so the result is true; remote "1.3" parses to 1000300000000, so the result is
     * false.
     */
    public boolean isVersionUpToDate(String currentVersion, String remoteVersion) {

        if (TextUtils.isEmpty(currentVersion)) {
            return false;
        }
        String current = currentVersion.trim();
        String remote = remoteVersion.trim();

        if (current.equals(remote)) {
            return true;
        } else {
            long remoteNum = NetworkUtils.parseVersion(remote);
            long currentNum = NetworkUtils.parseVersion(current);
            if (remoteNum <= currentNum) {
                return true;
            } else {
                return false;
            }
        }
    }

    //检查更新,无论如何都需要回调
    public void checkUpdateAndInstall() {
        // Clearing the version makes the request carry an empty version parameter. Every failure
        // path below calls loadCurrentPlugin, which restores the stored version.
        currentPlugin.version = "";
        requestUpdateInfo(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody == null) {
                    Logger.i(TAG, "checkUpdateAndInstall success responseBody is null.");
                    loadCurrentPlugin();
                    InkeSdkController.getInstance().updateStatus(-2);
                    return;
                }
                // Decodes with the platform's default charset.
                String result = new String(responseBody);
                if (TextUtils.isEmpty(result)) {
                    Logger.i(TAG, "checkUpdateAndInstall success responseBody is empty.");
                    loadCurrentPlugin();
                    InkeSdkController.getInstance().updateStatus(-2);
                    return;
                }
                try {
                    Logger.i(TAG, "checkUpdateAndInstall result:" + result);
                    JSONObject json = new JSONObject(result);
                    // parsePlugin returns null when a key is missing; updatePluginAndInstall
                    // treats null with the same -2 path.
                    PluginEntity plugin = parsePlugin(json);

                    updatePluginAndInstall(plugin);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.i(TAG, "checkUpdateAndInstall err:" + e.getMessage());
                    loadCurrentPlugin();
                    InkeSdkController.getInstance().updateStatus(-2);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e(TAG, "checkUpdateAndInstall failure.");
                loadCurrentPlugin();
                InkeSdkController.getInstance().updateStatus(-2);
            }
        });
    }

    //检查更新
    public void checkUpdateByService(final boolean notify) {
        // Unlike checkUpdateAndInstall, this sends the stored version, changes no status on
        // failure and only logs errors; notify decides whether a finished fetch reports -4.
        requestUpdateInfo(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody == null) {
                    Logger.i(TAG, "checkUpdateByService success responseBody is null.");
                    return;
                }
                String result = new String(responseBody);
                if (TextUtils.isEmpty(result)) {
                    Logger.i(TAG, "checkUpdateByService success responseBody is empty.");
                    return;
                }
                try {
                    Logger.i(TAG, "checkUpdateByService result:" + result);
                    JSONObject json = new JSONObject(result);
                    PluginEntity plugin = parsePlugin(json);

                    updatePlugin(plugin, notify);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e(TAG, "checkUpdateByService failure.");
            }
        });
    }

    /**
     * 请求更新信息的接口
     */
    private void requestUpdateInfo(AsyncHttpResponseHandler callBack) {
        // Sends a GET with four query parameters; the reply reaches callBack's onSuccess or
        // onFailure.
        RequestParams params = new RequestParams();
        params.put("os", "android");
        // This is empty while checkUpdateAndInstall is running.
        params.put("version", currentPlugin.version);
        params.put("host_version", InkeSdkController.getInstance().getVersion());
        params.put("host_appname", InkeSdkController.getInstance().getAppName());
        // The full URL is built only for the log line; the request below passes the same params
        // separately.
        String url = AsyncHttpClient.getUrlWithQueryString(true, "https://web.service.example/app/sdk_upgrade_api", params);
        Logger.e(TAG, "checkUpdate url:" + url);
        httpClient.get("https://web.service.example/app/sdk_upgrade_api", params, callBack);

    }

    /**
     * 更新插件并安装
     */
    public void updatePluginAndInstall(PluginEntity plugin) {
        // A null plugin gets the same reload and -2 report as a failed request.
        if (plugin == null) {
            loadCurrentPlugin();
            InkeSdkController.getInstance().updateStatus(-2);
            Logger.i(TAG, "updatePluginAndInstall plugin is null.");
            return;
        }
        //获取文件名
        String url = plugin.downloadUrl;
        // Takes the last path segment of the URL, so "a/b/plugin.zip" gives "plugin.zip"; a URL
        // with no slash is used whole.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String path = FileUtils.getSdkDir() + File.separator + PluginPaths.pluginDirName;

        File file = FileUtils.getFile(path, fileName);
        //如果文件存在并且md5相等，无需下载
        if (file != null && file.exists()) {
            String localMd5 = FileUtils.getFileMd5(file);
            // getFileMd5 yields lowercase hex, so both sides are upper-cased to compare without
            // regard to case.
            if (!TextUtils.isEmpty(localMd5) && localMd5.toUpperCase().equals(plugin.md5.toUpperCase())) {
                Logger.i(TAG, "updatePluginAndInstall file exists and md5 equals.");
                plugin.localPath = file.getAbsolutePath();

                // Order matters: storePluginInfo persists currentPlugin's fields, and the
                // installer receives that same object, so it must be updated first. No version
                // check is made on this path.
                updateCurrentPlugin(plugin);
                storePluginInfo();
                PluginInstaller.getInstance().installPlugin(currentPlugin);
                return;
            }
        }

        // Status 2 marks a download in progress; while it holds, a second call starts nothing and
        // sends no status report.
        if (InkeSdkController.getInstance().getStatus() != 2) {
            InkeSdkController.getInstance().updateStatusAndNotify(2, 0);
            // The new version and md5 go into currentPlugin before downloading, because
            // DownloadInstallCallback checks the file against currentPlugin.md5. A failed download
            // undoes this through loadCurrentPlugin.
            updateCurrentPlugin(plugin);
            DownloadManager.getInstance().startDownload(plugin.downloadUrl, path, file.getName(), new DownloadInstallCallback());
        }

    }


    /**
     * 校验本地文件是否有效
     *
     * @param plugin 插件
     * @return true:有效
     */
    public boolean isValidPlugin(PluginEntity plugin) {
        // Valid means a stored path and md5, an existing file, and a case-insensitive md5 match.
        if (plugin == null || TextUtils.isEmpty(plugin.localPath) || TextUtils.isEmpty(plugin.md5)) {
            Logger.d(TAG, "isValidPlugin donePlugin localPath or md5 is empty");
            return false;
        }
        File file = new File(plugin.localPath);
        if (file == null || !file.exists()) {
            return false;
        }
        String localMd5 = FileUtils.getFileMd5(file);
        if (!TextUtils.isEmpty(localMd5) && localMd5.toUpperCase().equals(plugin.md5.toUpperCase())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更新插件
     */
    public void updatePlugin(PluginEntity plugin, boolean notify) {
        // Compares against the in-memory currentPlugin.version; when the version is up to date or
        // plugin is null, nothing is stored or downloaded.
        if (plugin == null) {
            Logger.i(TAG, "updatePlugin plugin is null.");
            return;
        }
        //version相等，无需更新
        if (isVersionUpToDate(currentPlugin.version, plugin.version)) {
            Logger.i(TAG, "updatePlugin version equals.");
            return;
        }
        //获取文件名
        String url = plugin.downloadUrl;
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String path = FileUtils.getSdkDir() + File.separator + PluginPaths.pluginDirName;
        File file = FileUtils.getFile(path, fileName);
        //如果文件存在并且md5相等，无需下载
        if (file != null && file.exists()) {
            String localMd5 = FileUtils.getFileMd5(file);
            if (!TextUtils.isEmpty(localMd5) && localMd5.toUpperCase().equals(plugin.md5.toUpperCase())) {
                // A matching file already on disk is recorded as the pending update without
                // downloading.
                pendingPlugin = plugin;
                pendingPlugin.localPath = file.getAbsolutePath();
                storeDonePluginInfo();
                if (notify) {
                    InkeSdkController.getInstance().updateStatus(-4);
                }
                Logger.i(TAG, "updatePlugin file exists and md5 equals.");
                return;
            }
        }
        // Set before the download starts, because PluginDownloadCallback reads pendingPlugin when
        // it finishes. Unlike the install path, no status guard applies here.
        pendingPlugin = plugin;
        DownloadManager.getInstance().startDownload(plugin.downloadUrl, path, file.getName(), new PluginDownloadCallback(notify));
    }

    /**
     * All three keys must be present, or the result is null; localPath is left null for the caller
     * to fill.
     */
    private PluginEntity parsePlugin(JSONObject json) {
        PluginEntity plugin = null;
        if (!json.has("md5") || !json.has("sdk_url") || !json.has("version")) {
            Logger.i(TAG, "getPlugin return null:" + json.toString());
        } else {
            plugin = new PluginEntity();
            plugin.md5 = json.optString("md5");
            plugin.downloadUrl = json.optString("sdk_url");
            plugin.version = json.optString("version");
        }
        return plugin;
    }

    /**
     * 保存插件信息
     */
    public void storePluginInfo() {
        Logger.d(TAG, "storePluginInfo.set plugin update time");
        // storeDonePluginInfo writes the same timestamp key, so isUpdateTimeExpired measures from
        // whichever store ran last.
        AppInitializer.putLong("plugin_update_time", System.currentTimeMillis());

        AppInitializer.putString("plugin_version", currentPlugin.version);
        AppInitializer.putString("plugin_md5", currentPlugin.md5);
        AppInitializer.putString("plugin_downloadurl", currentPlugin.downloadUrl);
        AppInitializer.putString("plugin_localpath", currentPlugin.localPath);
        AppInitializer.commit();
    }

    /**
     * 加载当前插件信息
     */
    public void loadCurrentPlugin() {
        // Builds a new object from preferences, with missing keys read as empty strings. Failure
        // paths use this to drop in-memory changes made by updateCurrentPlugin.
        currentPlugin = new PluginEntity();
        currentPlugin.version = AppInitializer.getString("plugin_version");
        currentPlugin.md5 = AppInitializer.getString("plugin_md5");
        currentPlugin.downloadUrl = AppInitializer.getString("plugin_downloadurl");
        currentPlugin.localPath = AppInitializer.getString("plugin_localpath");
        Logger.i(TAG, "CurrentPlugin.version:" + currentPlugin.version);
    }


    /**
     * 保存待使用的未更新的插件信息
     */
    private void storeDonePluginInfo() {
        // Saves pendingPlugin, not donePlugin; the download URL is not stored under the update
        // keys.
        Logger.d(TAG, "storeDonePluginInfo.set plugin update time");
        AppInitializer.putLong("plugin_update_time", System.currentTimeMillis());
        AppInitializer.putString("plugin_update_version", pendingPlugin.version);
        AppInitializer.putString("plugin_update_local_path", pendingPlugin.localPath);
        AppInitializer.putString("plugin_update_md5", pendingPlugin.md5);
        AppInitializer.commit();
    }

    /**
     * 清空下载的插件信息
     */
    public void clearDonePluginInfo() {
        // Leaves plugin_update_time and the in-memory donePlugin untouched.
        AppInitializer.remove("plugin_update_version");
        AppInitializer.remove("plugin_update_local_path");
        AppInitializer.remove("plugin_update_md5");
        AppInitializer.commit();
    }

    /**
     * 加载待使用的信息
     */
    public void loadDonePlugin() {
        // downloadUrl stays null because storeDonePluginInfo never saves it.
        donePlugin = new PluginEntity();
        donePlugin.version = AppInitializer.getString("plugin_update_version");
        donePlugin.localPath = AppInitializer.getString("plugin_update_local_path");
        donePlugin.md5 = AppInitializer.getString("plugin_update_md5");

        Logger.i(TAG, "DonePlugin.version:" + donePlugin.version);
    }

    /**
     * 插件更新时间是否过期
     */
    public boolean isUpdateTimeExpired() {
        // A time never stored reads as 0, which always counts as expired.
        long pluginUpdateTime = AppInitializer.getLong("plugin_update_time", 0L);
        // 86400000 ms is 24 hours. For example, a time stored 25 hours ago is expired, and one
        // stored 23 hours ago is not.
        boolean expired = System.currentTimeMillis() - pluginUpdateTime > 86400000L;
        Logger.i(TAG, "PluginUpdateTime.lasttime:" + pluginUpdateTime + " return:"
                + expired);
        return expired;
    }

    /**
     * Finishes a background fetch for updatePlugin. Errors are only logged and nothing is retried;
     * notifyOnFinish decides whether a verified file reports -4.
     */
    class PluginDownloadCallback implements DownloadListener {

        private boolean notifyOnFinish;

        public PluginDownloadCallback(boolean notifyOnFinish) {
            this.notifyOnFinish = notifyOnFinish;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            Logger.e(TAG, "download onError " + errorCode + ";" + errorMsg);
        }

        @Override
        public void onSuccess(File file) {
            // A missing file ends the fetch silently, with nothing stored.
            if (file == null || !file.exists()) {
                return;
            }
            String localMd5 = FileUtils.getFileMd5(file);
            // Checks against pendingPlugin as it is now.
            if (!TextUtils.isEmpty(localMd5) && localMd5.toUpperCase().equals(pendingPlugin.md5.toUpperCase())) {
                pendingPlugin.localPath = file.getAbsolutePath();
                storeDonePluginInfo();
                if (notifyOnFinish) {
                    InkeSdkController.getInstance().updateStatus(-4);
                }
                Logger.e(TAG, "download onFinish " + file.getAbsolutePath());
            } else {
                Logger.e(TAG, "download onFinish md5 check error " + localMd5 + "!=expect:" + pendingPlugin.md5.toUpperCase());
                // A file with a mismatched md5 is removed so it cannot be taken for a finished
                // update later.
                FileUtils.deleteFile(file);
            }

        }

        @Override
        public void onProgress(int progress) {
            Logger.d(TAG, "download onProgress " + progress);
        }
    }


    /**
     * Finishes the download started by updatePluginAndInstall. Each failure reloads currentPlugin
     * from preferences, undoing updateCurrentPlugin, and reports -2, which also moves the status
     * off 2.
     */
    class DownloadInstallCallback implements DownloadListener {
        @Override
        public void onError(int errorCode, String errorMsg) {
            Logger.e(TAG, "DownloadAndInstall onError " + errorCode + ";" + errorMsg);
            loadCurrentPlugin();
            InkeSdkController.getInstance().updateStatus(-2);
        }

        @Override
        public void onSuccess(File file) {
            if (file == null || !file.exists()) {
                Logger.e(TAG, "DownloadAndInstall onFinish file is null or file not exists");
                loadCurrentPlugin();
                InkeSdkController.getInstance().updateStatus(-2);
                // deleteFile ignores a null or missing file.
                FileUtils.deleteFile(file);
                return;
            }
            String localMd5 = FileUtils.getFileMd5(file);
            // currentPlugin.md5 holds the expected value, set by updateCurrentPlugin before the
            // download started.
            if (!TextUtils.isEmpty(localMd5) && localMd5.toUpperCase().equals(currentPlugin.md5.toUpperCase())) {
                currentPlugin.localPath = file.getAbsolutePath();
                // The record is persisted before installing, so preferences name the new file even
                // if installation fails.
                storePluginInfo();
                PluginInstaller.getInstance().installPlugin(currentPlugin);
                Logger.e(TAG, "DownloadAndInstall onFinish " + file.getAbsolutePath());
            } else {
                Logger.e(TAG, "DownloadAndInstall onFinish md5 check error " + localMd5 + "!=expect:" + currentPlugin.md5.toUpperCase());
                loadCurrentPlugin();
                InkeSdkController.getInstance().updateStatus(-2);
                FileUtils.deleteFile(file);
            }

        }

        @Override
        public void onProgress(int progress) {
            Logger.d(TAG, "DownloadAndInstall onProgress " + progress);
            // Keeps the status at 2 while passing the download percentage along.
            InkeSdkController.getInstance().updateStatusAndNotify(2, progress);
        }
    }

    /**
     * Holder class, so the single instance is created lazily and only once.
     */
    private static class InstanceHolder {
        private static final PluginUpdateManager INSTANCE = new PluginUpdateManager();
    }
}
