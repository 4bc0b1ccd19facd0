/*
 * Screen shown while the SDK plugin is prepared. On each resume it checks the network, asking
 * first on a non-wifi connection, then shows the loading view; after that it checks permissions
 * and calls InkeSdkController.init with its main-thread Handler. The controller reports status
 * changes as message 10001, and the Handler reads the controller's current status to update the
 * view. At status 4 it moves to 5, and at 5 it starts the SDK and closes this screen. Statuses -2
 * and -3 show a retry that reruns the environment check and the update.
 */
package com.quavatro.ingkee.sdkplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.quavatro.ingkee.sdkplugin.update.PluginUpdateManager;
import com.quavatro.ingkee.sdkplugin.util.ActivityHelper;
import com.quavatro.ingkee.sdkplugin.util.Logger;
import com.quavatro.ingkee.sdkplugin.util.NetworkUtils;
import com.quavatro.ingkee.sdkplugin.util.PermissionChecker;
import com.quavatro.ingkee.sdkplugin.util.PermissionHelper;
import com.quavatro.ingkee.sdkplugin.util.AppInitializer;
import com.quavatro.ingkee.sdkplugin.view.InkeNoNetworkView;
import com.quavatro.ingkee.sdkplugin.view.InkeSdkLoadingView;

public class LoadingActivity extends Activity implements PermissionHelper.PermissionCallback {
    private static final String TAG = LoadingActivity.class.getSimpleName();
    private InkeSdkLoadingView loadingView;
    private InkeNoNetworkView noNetworkView;
    /**
     * Static and never reset, so once status 0, 2 or 3 has been seen it stays true for later
     * instances of this activity too.
     */
    private static boolean loadingStarted = false;
    private boolean permissionRequested = false;
    private static final int PERMISSION_REQUEST_CODE = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        ActivityHelper.init(this);
        AppInitializer.init(this);
        setContentView(R.layout.inke_loading_activity);
        loadingView = (InkeSdkLoadingView) findViewById(R.id.loading_view);
        noNetworkView = (InkeNoNetworkView) findViewById(R.id.lay_nonetwork);
        // The refresh button reruns the onResume network check directly.
        noNetworkView.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResume();
            }
        });
    }

    private void checkPermissionsAndInit() {
        Logger.debug(TAG, "alreadyLoadContentView");
        // When permissions are missing, init waits for onRequestPermissionsResult instead of
        // running here.
        if (!PermissionChecker.isGranted()) {
            String[] permissions = PermissionChecker.getDeniedPermissions(this, PermissionChecker.PERMISSIONS);
            if (permissions != null && permissions.length > 0) {
                permissionRequested = true;
                String rationale = "为了保证您正常,安全的使用示例应用，需要获取此设备";
                PermissionHelper.requestPermissions(this, rationale, PERMISSION_REQUEST_CODE, permissions);
            }
        } else {
            initSdk();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        // Runs on every resume, so loading restarts each time the network checks pass.
        boolean proceedLoading = checkNetworkAndStorage();
        if (proceedLoading) {
            showLoading();
        }
    }

    private boolean checkNetworkAndStorage() {
        boolean proceedLoading = true;
        boolean network = NetworkUtils.isNetworkAvailable(this);
        if (!network) {
            // 没有网络显示,提示用户打开网络
            loadingView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            proceedLoading = false;
        } else {
            // 检查是否是wifi同步
            network = NetworkUtils.isWifiConnected(this);
            // On a connection that is not wifi, loading waits for the dialog. Continue calls
            // showLoading; cancel or back closes this activity with no transition animation.
            if (!network) {
                showDataWarningDialog();
                proceedLoading = false;
            }

        }
        return proceedLoading;
    }

    private void showLoading() {
        noNetworkView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
        // Posting to the decor view delays the permission check and init until after the loading
        // view has been shown, still on the main thread.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                checkPermissionsAndInit();
            }
        });
    }

    private void showDataWarningDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("美女主播马上加载，此过程中会使用少许流量，是否继续？");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                overridePendingTransition(0, 0);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void initSdk() {
        Logger.debug(TAG, "init");
        // Passes the application context and this activity's Handler, so status messages come back
        // here.
        InkeSdkController.getInstance().init(getApplicationContext(), handler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // Only the first result is read. If it is denied, a toast is shown and init is not
                // called.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initSdk();
                } else {
                    Toast.makeText(LoadingActivity.this, "没有SD卡写入权限，我运行不了", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Bound to the main looper, so handleMessage already runs on the UI thread; messages other
     * than 10001 are ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                    LoadingActivity.this.runOnUiThread(new StatusUpdateTask(msg.arg1));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Carries the message's arg1 into updateStatus on the UI thread.
     */
    class StatusUpdateTask implements Runnable {
        int progress = 0;

        StatusUpdateTask(int progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            updateStatus(progress);
        }
    }

    private void updateStatus(int progress) {
        InkeSdkController controller = InkeSdkController.getInstance();
        // The view follows the controller's current status, not the message; arg1 matters only for
        // statuses 0 and 2.
        int status = controller.getStatus();
        Logger.debug(TAG, "setStatus:" + status + "|progress:" + progress);
        switch (status) {
            case -1:
                loadingView.setTips("没有联网");
                break;
            case 0:
                loadingStarted = true;
                // Progress is capped at 100 and scaled to 80 percent of the bar, e.g. 50 gives 40
                // and 150 gives 80, leaving 80 to 100 for the later steps.
                loadingView.setLoadingProgress(Math.min(progress, 100) * 80 / 100);
                break;
            case 1:
                loadingView.setTips("检查中...");
                break;
            case -2:
                // Download and install failures stop the animation and show an error. Its retry
                // restarts the animation, reruns the plugin status check and then runs the update
                // and install again.
                loadingView.stopLoading();
                loadingView.showError("下载失败", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.startLoading();
                        InkeSdkController.getInstance().prepareEnvironment();
                        PluginUpdateManager.getInstance().checkUpdateAndInstall();
                    }
                });
                break;
            case -3:
                loadingView.stopLoading();
                loadingView.showError("安装错误", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.startLoading();
                        InkeSdkController.getInstance().prepareEnvironment();
                        PluginUpdateManager.getInstance().checkUpdateAndInstall();
                    }
                });
                break;
            case -4:
                loadingView.setTips("更新中...");
                break;
            case 2:
                loadingStarted = true;
                loadingView.setLoadingProgress(Math.min(progress, 100) * 80 / 100);
                break;
            case 3:
                loadingStarted = true;
                updateProgress(80);
                break;
            // Moving to 90 and setting status 5 sends another 10001 message, so step 5 runs on the
            // next pass through the Handler.
            case 4:
                updateProgress(90);
                controller.updateStatus(5);
                break;
            case 5:
                updateProgress(100);
                // Starting the SDK launches the plugin activity and sets status 6 before this
                // screen finishes.
                controller.start(this);
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    private void updateProgress(int i) {
        // If no progress has been shown yet, statuses 4 and 5 show a loading tip instead of a
        // number.
        if (loadingStarted) {
            loadingView.setLoadingProgress(i);
        } else {
            loadingView.setTips("加载中...");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the controller's weak Handler reference, so later status messages are dropped
        // instead of reaching this finished screen.
        InkeSdkController.getInstance().releaseHandler();
    }
}
