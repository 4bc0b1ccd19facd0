/*
 * Installs the SDK plugin from a local zip and decides which zip to install. checkPluginStatus
 * first asks whether the SDK is already loaded; if not, it tries a finished update download, then
 * the current stored plugin, and otherwise falls back to
 * PluginUpdateManager.checkUpdateAndInstall. InstallTask then works off the UI thread: it extracts
 * the archive if its folder is absent, reads inke.json there, checks that every listed file
 * exists, and loads each one through the VirtualAPK PluginManager. It sends status 3 to
 * InkeSdkController at start, and -3 or 4 at the end. After a successful update install, the
 * stored current-plugin record is replaced by the new one.
 */
package com.quavatro.ingkee.sdkplugin.install;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.didi.virtualapk.PluginManager;
import com.didi.virtualapk.internal.LoadedPlugin;
import com.quavatro.ingkee.sdkplugin.InkeSdkController;
import com.quavatro.ingkee.sdkplugin.entity.PluginEntity;
import com.quavatro.ingkee.sdkplugin.entity.PluginSdkEntity;
import com.quavatro.ingkee.sdkplugin.entity.PluginSdkListEntity;
import com.quavatro.ingkee.sdkplugin.update.PluginUpdateManager;
import com.quavatro.ingkee.sdkplugin.util.FileUtils;
import com.quavatro.ingkee.sdkplugin.util.JsonUtils;
import com.quavatro.ingkee.sdkplugin.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PluginInstaller {

    private final static String logTag = PluginInstaller.class.getSimpleName();

    private static PluginInstaller instance = new PluginInstaller();

    public static PluginInstaller getInstance() {
        if(null == instance) {
            instance = PluginInstallerHolder.INSTANCE;
        }
        return instance;
    }

    private static class PluginInstallerHolder {
        private final static PluginInstaller INSTANCE = new PluginInstaller();
    }

    private PluginInstaller() { }

    /**
     * A finished update is tried before the current plugin and is installed with updateStatus
     * true, so on success it becomes the current plugin. Either install path still starts a
     * service check with argument false. Both entities are passed to toString in the log lines, so
     * getDonePlugin and getCurrentPlugin must not return null here. When the SDK is already
     * loaded, nothing is installed: status is set to 4 and only the service check runs.
     */
    public void checkPluginStatus() {
        if (!isSdkPluginLoaded()) {
            PluginEntity updatePlugin = PluginUpdateManager.getInstance().getDonePlugin();
            Logger.info(logTag, "checkStatus update plugin:" + updatePlugin.toString());
            if (PluginUpdateManager.getInstance().isValidPlugin(updatePlugin)) {
                installPlugin(updatePlugin, true);
                PluginUpdateManager.getInstance().checkUpdateByService(false);
            } else {
                PluginEntity currentPlugin = PluginUpdateManager.getInstance().getCurrentPlugin();
                Logger.info(logTag, "checkStatus current plugin:" + currentPlugin.toString());
                if (PluginUpdateManager.getInstance().isValidPlugin(currentPlugin)) {
                    installPlugin(currentPlugin);
                    PluginUpdateManager.getInstance().checkUpdateByService(false);
                } else {
                    Logger.info(logTag, "inke sdk check packageInfo goto checkUpdateAndInstall");
                    PluginUpdateManager.getInstance().checkUpdateAndInstall();
                }
            }
        } else {
            Logger.info(logTag, "inke sdk check packageInfo goto checkUpdateByCache");
            InkeSdkController.getInstance().updateStatus(4);
            PluginUpdateManager.getInstance().checkUpdateByService(false);
        }
    }

    /**
     * 插件是否已经加载
     */
    public boolean isSdkPluginLoaded() {

        // Answers true only when a loaded plugin carries the fixed SDK package name. Null entries
        // are skipped, and a null or empty list means not loaded.
        List<LoadedPlugin> loadedPluginList = PluginManager.getInstance(InkeSdkController.getInstance().getAppContext()).getAllLoadedPlugins();
        if (loadedPluginList == null || loadedPluginList.size() < 1) {
            return false;
        }

        int len = loadedPluginList.size();
        for (int i = 0; i < len; i++) {
            LoadedPlugin loadedPlugin = loadedPluginList.get(i);
            if (loadedPlugin != null && loadedPlugin.getPackageName().equals("com.quavatro.ingkee.sdk")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Timer-driven check: only when PluginUpdateManager reports the update time expired does it
     * start a service check, and it passes true here rather than the false used after installs.
     */
    public void runScheduledUpdateCheck() {
        Logger.info(logTag, "timeTaskCheckUpdate");
        boolean isUpdateTime = PluginUpdateManager.getInstance().isUpdateTimeExpired();
        Logger.info(logTag, "timeTaskCheckUpdate isUpdate:" + isUpdateTime);
        if (isUpdateTime) {
            Logger.info(logTag, "timeTaskCheckUpdate checkUpdateByService");
            PluginUpdateManager.getInstance().checkUpdateByService(true);
        }
    }

    /**
     * Passing false means finishInstall leaves the stored done and current plugin records
     * untouched.
     */
    public void installPlugin(PluginEntity pluginEntity) {
        installPlugin(pluginEntity, false);
    }

    /**
     * The InstallTask constructor sets status 3 on the calling thread, before any background work
     * starts.
     */
    public void installPlugin(PluginEntity pluginEntity, boolean updateStatus) {
        Logger.info(logTag, "installPlugin:" + pluginEntity.version);
        new InstallTask(pluginEntity, updateStatus).execute();
    }

    /**
     * Performs one install. It carries the entity being installed and whether the stored plugin
     * records should be updated afterwards.
     */
    private class InstallTask extends AsyncTask<Void, Void, Integer> {
        private PluginEntity pluginEntity = null;
        private boolean needsStatusUpdate = false;
        /**
         * Captured when the task is constructed, so the logged time includes any wait before
         * doInBackground runs.
         */
        private long startTime = System.currentTimeMillis();

        public InstallTask(PluginEntity pluginEntity, boolean updateStatus) {
            InkeSdkController.getInstance().updateStatus(3);
            this.pluginEntity = pluginEntity;
            needsStatusUpdate = updateStatus;
        }

        /**
         * Returns 1 on success and -1 on any failure. Every failure path calls
         * finishInstall(false), so a pending update record is cleared even when loading fails.
         */
        protected Integer doInstall(Void... params) {
            int ret = -1;
            File apk = new File(pluginEntity.localPath);
            if (apk == null || !apk.exists()) {
                finishInstall(false);
                ret = -1;
                Logger.error(logTag, "zip file not exists");
            } else {
                // Derives the extraction folder from the zip path. For example,
                // /x/inkesdk_1.0.0.zip becomes /x/inkesdk_1.0.0, and the replace then turns it
                // into /x/inkesdk_6.0.0. localPath must contain .zip; otherwise lastIndexOf gives
                // -1 and substring throws.
                String unzipPath = apk.getAbsolutePath().substring(0, apk.getAbsolutePath().lastIndexOf(".zip"));
                unzipPath = unzipPath.replace("inkesdk_1.0.0", "inkesdk_6.0.0");
                File dir = new File(unzipPath);
                // An existing folder is reused as it is. Only when the folder is absent is the zip
                // extracted into its own parent directory, and that extraction must produce the
                // folder computed above.
                if (dir == null || !dir.exists()) {
                    if (!unzipPlugin(apk, apk.getParent())) {
                        finishInstall(false);
                        ret = -1;
                        Logger.error(logTag, "inkeJsonContent is empty");
                        return ret;
                    }
                }
                // dir still refers to the computed path, so after extraction inke.json is read
                // from the new folder. A missing or empty file gives an empty string and fails
                // here.
                String inkeJsonContent = readJsonContent(dir);
                if (TextUtils.isEmpty(inkeJsonContent)) {
                    finishInstall(false);
                    ret = -1;
                    Logger.error(logTag, "inkeJsonContent is empty");
                } else {
                    Logger.debug(logTag, "Jsons.parseJson");
                    PluginSdkListEntity sdkListEntity = JsonUtils.parseJson(inkeJsonContent, PluginSdkListEntity.class);
                    // checkSdkFilesExist also fills in each entry's localPath, which loadPlugins
                    // needs, so it must run first.
                    boolean isSdkListExists = checkSdkFilesExist(dir.getAbsolutePath(), sdkListEntity);
                    if (!isSdkListExists) {
                        finishInstall(false);
                        ret = -1;
                        Logger.error(logTag, "sdk is null or sdk file is exists");
                    } else {
                        boolean success = loadPlugins(sdkListEntity);
                        if (!success) {
                            finishInstall(false);
                            ret = -1;
                            Logger.error(logTag, "loadPlugins faill");
                        } else {
                            finishInstall(true);
                            ret = 1;
                        }
                    }
                }
            }
            return ret;
        }

        /**
         * Runs on AsyncTask's worker thread, keeping extraction, file reads and plugin loading off
         * the UI thread; finishInstall also runs on this thread.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            return doInstall(voids);
        }

        /**
         * Runs on the UI thread with the value doInstall returned.
         */
        @Override
        protected void onPostExecute(Integer result) {
            reportResult(result);
        }

        /**
         * Only update installs change the stored records. The done-plugin record is cleared on
         * both outcomes. On success, the old files are deleted before updateCurrentPlugin is
         * called, because deleteOldPluginFile reads the still-old current plugin to find what to
         * remove.
         */
        private void finishInstall(boolean result) {
            if (needsStatusUpdate) {
                PluginUpdateManager.getInstance().clearDonePluginInfo();
                if (result) {
                    deleteOldPluginFile();
                    PluginUpdateManager.getInstance().updateCurrentPlugin(pluginEntity);
                    PluginUpdateManager.getInstance().storePluginInfo();
                }
            }
        }

        /**
         * Removes the previous current plugin's zip and its extraction folder. The folder path is
         * computed the same way as in doInstall, so the two path rules must stay in step.
         */
        private void deleteOldPluginFile() {
            Logger.debug(logTag, "deleteOldPluginFile");
            PluginEntity currentPlugin = PluginUpdateManager.getInstance().getCurrentPlugin();
            File apk = new File(currentPlugin.localPath);
            String unzipPath = apk.getAbsolutePath().substring(0, apk.getAbsolutePath().lastIndexOf(".zip"));
            unzipPath = unzipPath.replace("inkesdk_1.0.0", "inkesdk_6.0.0");

            FileUtils.delete(currentPlugin.localPath);
            Logger.debug(logTag, "delete zip file");
            FileUtils.delete(unzipPath);
            Logger.debug(logTag, "delete dir");
        }

        /**
         * Extracts into outPath and turns an IOException into false, so the caller treats it like
         * any other failed extraction.
         */
        private boolean unzipPlugin(File file, String outPath) {
            Logger.debug(logTag, "zip");
            boolean result = false;
            try {
                result = FileUtils.unzip(file.getAbsolutePath(), outPath);
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        /**
         * Reads inke.json from the folder into a string using the platform default charset; an
         * absent file gives an empty string.
         */
        private String readJsonContent(File sdkDir) {
            Logger.debug(logTag, "getJsonFileContent");
            String jsonFilePath = sdkDir.getAbsolutePath() + File.separator + "inke.json";
            File jsonFile = new File(jsonFilePath);
            String jsonContent = "";
            if (jsonFile != null && jsonFile.exists()) {
                jsonContent = new String(FileUtils.readBytes(jsonFile));
            }
            return jsonContent;
        }

        /**
         * The check fails when the list is null or empty, when an entry is null, or when a listed
         * filename is absent from the folder. For each file found, it stores the absolute path in
         * the entry's localPath, which loadPlugins later reads. Entries before a failing one may
         * already have localPath set.
         */
        private boolean checkSdkFilesExist(String sdkDirPath, PluginSdkListEntity sdkListEntity) {

            Logger.debug(logTag, "checkSdkFileIsExists");
            if (sdkListEntity == null || sdkListEntity.list == null || sdkListEntity.list.size() < 1) {
                Logger.debug(logTag, "inkeJsonContent list is null or list size < 1");
                return false;
            }

            int size = sdkListEntity.list.size();
            for (int i = 0; i < size; i++) {
                PluginSdkEntity sdkEntity = sdkListEntity.list.get(i);
                if (sdkEntity == null) {
                    return false;
                }
                File sdkFile = new File(sdkDirPath, sdkEntity.filename);
                if (sdkFile == null || !sdkFile.exists()) {
                    return false;
                }
                sdkEntity.localPath = sdkFile.getAbsolutePath();
            }
            return true;
        }

        /**
         * Loads the files in manifest order and stops at the first bad entry or failed load. Files
         * loaded earlier stay loaded, because nothing here unloads them.
         */
        private boolean loadPlugins(PluginSdkListEntity sdkListEntity) {
            Logger.debug(logTag, "loadPlugin list");
            if (sdkListEntity == null || sdkListEntity.list == null || sdkListEntity.list.size() < 1) {
                return false;
            }

            int size = sdkListEntity.list.size();
            for (int i = 0; i < size; i++) {
                PluginSdkEntity sdkEntity = sdkListEntity.list.get(i);
                if (sdkEntity == null ) {
                    return false;
                }
                if (TextUtils.isEmpty(sdkEntity.localPath)) {
                    return false;
                }
                File sdkFile = new File(sdkEntity.localPath);
                if (sdkFile == null || !sdkFile.exists()) {
                    return false;
                }
                if (!loadPlugin(sdkFile)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Any exception from PluginManager.loadPlugin is caught, logged and turned into false.
         */
        private boolean loadPlugin(File file) {
            boolean result = false;
            Logger.debug(logTag, "loadPlugin " + file.getAbsolutePath());
            try {
                PluginManager.getInstance(InkeSdkController.getInstance().getAppContext()).loadPlugin(file);
                Logger.debug(logTag, "Loaded plugin success:" + file.getAbsolutePath());
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(logTag, "Loaded plugin faill:" + file.getAbsolutePath() + " err:" + e.getMessage());
            }

            return result;
        }

        /**
         * Maps the task result to a controller status: -1 gives -3, while 1 and any other value
         * give 4. The logged duration runs from task construction to this call.
         */
        protected void reportResult(Integer result) {
            super.onPostExecute(result);
            Logger.info(logTag, "inke sdk install:" + result + "|time spent:" + (System.currentTimeMillis() - startTime));
            switch (result) {
                case -1:
                    InkeSdkController.getInstance().updateStatus(-3);
                    break;
                case 1:
                default:
                    InkeSdkController.getInstance().updateStatus(4);
                    break;
            }
        }
    }

}
