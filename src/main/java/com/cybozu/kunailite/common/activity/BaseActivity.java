/*
 * Base for the app's screens. onCreate sends a user who has not accepted the agreement to BaseEula
 * and finishes; otherwise it runs the subclass hooks initPresenter, initListeners, initViews and
 * loadData in that order. The lifecycle methods keep ActivityStack and ReportStatus in step with
 * the screen on show, pushing on start and removing on destroy. A process-wide
 * LocalBroadcastManager carries a broadcast named after the screen's class when the screen stops
 * without finishing or opening another, and registerActionReceiver lets the screen listen for it.
 * requestStoragePermission gets the storage permission when it is needed and opens
 * FileExplorerActivity to pick a pfx file.
 */
package com.cybozu.kunailite.common.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.BaseEula;
import com.cybozu.kunailite.base.ReportStatus;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.task.ActivityStack;
import com.cybozu.kunailite.common.task.Loadable;
import com.cybozu.kunailite.common.task.TaskPresenter;
import com.cybozu.kunailite.util.permissons.PermissionRequest;

public abstract class BaseActivity extends Activity implements Loadable {
    public static String INIT_INTENT_KEY = "initactivity_intent";
    /**
     * Prefix for the per-class action; registerActionReceiver repeats the same literal, so the two
     * must change together.
     */
    public static String ACTION_PREFIX = "android.intent.action.";
    /**
     * Static and shared by every instance; it is set in the first screen's onCreate and reused
     * after that.
     */
    static LocalBroadcastManager broadcastManager;
    /**
     * Stays null when the layout has no progress_bar or the agreement check fails; setLoading and
     * isLoading check for that.
     */
    private LinearLayout progressBar;
    private BroadcastReceiver actionReceiver;
    /**
     * Set only when the agreement check in onCreate passes.
     */
    private TaskPresenter loadingHelper;
    /**
     * Set when this screen opens another, so that its stop does not count as leaving the app.
     */
    private boolean openedNext;

    /**
     * Stores the receiver for onDestroy to unregister and listens only for ACTION_PREFIX plus this
     * class's simple name, which onStop sends; for a subclass X the action is
     * "android.intent.action.X". Call it from the onCreate hooks or later, once broadcastManager
     * is set; passing null only clears the stored receiver.
     */
    protected void registerActionReceiver(BroadcastReceiver receiver) {

        actionReceiver = receiver;
        if (null != receiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action." + getClass().getSimpleName());
            broadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * The current intent goes along under the callback key, and FLAG_ACTIVITY_CLEAR_TOP closes
     * screens above an existing BaseEula in the task.
     */
    protected Intent createEulaIntent() {
        Intent intent = new Intent();
        intent.setClass(this, BaseEula.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.cybozu.kunai.agree.callback", getIntent());

        return intent;
    }

    /**
     * A missing "init" value reads as 0, so a fresh install counts as a first launch until a
     * nonzero value is stored.
     */
    public boolean isFirstLaunch() {
        SharedPreferences preferences = getSharedPreferences("kunai_login_info",
                Context.MODE_PRIVATE);
        int init = preferences.getInt("init", 0);
        return init == 0;
    }

    /**
     * Storage権限を確認し、pfxファイルの選択画面を開く
     */
    public void requestStoragePermission() {
        // Below API 23, or with the permission already held, the chooser opens at once; otherwise
        // opening waits for StoragePermissionCallback.onAllGranted, and a denial opens nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionRequest.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                // バージョンが23以上でストレージ権限の許可が得られていない場合のみ、権限を取得する
                PermissionRequest pr = new PermissionRequest(this);
                pr.setPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                });
                pr.setCallback(new StoragePermissionCallback(this));
                pr.request();
                return;
            }
        }
        // StoragePermissionCallback builds the same extras and request code 9, so both paths start
        // the chooser in the same way.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FILE_SUFFIX", "pfx");
        bundle.putBoolean("IsCheckLogin", false);

        Intent intent = new Intent(this, FileExplorerActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9999 with RESULT_OK (-1) finishes this screen with RESULT_OK; every
        // other result, including the chooser's code 9, goes only to super.
        if (9999 == requestCode && -1 == resultCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and the hooks, so a receiver registered from a hook finds the
        // manager.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(this);
        }
        super.onCreate(savedInstanceState);
        AppInfo appInfo = AppInfo.getInstance(this);
        // Without agreement the hooks never run, so loadingHelper and progressBar stay null for
        // this instance.
        if (!appInfo.isAgreed()) {
            startActivity(createEulaIntent());
            finish();
        } else {
            loadingHelper = TaskPresenter.getInstance(this);
            initPresenter();
            // Looked up after initPresenter and before initViews, so the bar is found only if the
            // content view is set by then.
            progressBar = (LinearLayout) findViewById(R.id.progress_bar);
            TextView title = (TextView) findViewById(R.id.title);
            initListeners();
            initViews();
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the stored receiver before dropping this screen from ActivityStack.
        LocalBroadcastManager manager = broadcastManager;
        if (null != manager && null != actionReceiver) {
            manager.unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setLoading(true) hides the bar and setLoading(false) shows it, so after resuming, the
        // bar shows only while the download queue still has tasks.
        boolean empty = (DownloadQueue.getInstance().isTasksEmpty());
        setLoading(empty);
    }

    @Override
    protected void onStart() {
        // The report is written only when updateForeground(true) returns true; a start that
        // returns false writes nothing.
        ReportStatus report = ReportStatus.getInstance(this);
        if (report.updateForeground(true)) {
            report.save(this);
        }
        super.onStart();
        ActivityStack.getInstance().push(this);
        // Cleared on every start, so a screen that comes back to the front counts as left on its
        // next stop unless it opens another screen first.
        openedNext = false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The two-argument startActivityForResult calls in this code end here, marking that a next
        // screen is opening so onStop sends no broadcast.
        openedNext = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopped unfinished without opening another screen: the user left the app from this one,
        // which the screen's own receiver (registerActionReceiver) hears.
        if (!openedNext && !isFinishing()) {
            // Finishing screens send nothing, so back and finish() do not count as leaving.
            broadcastManager.sendBroadcast(new Intent(ACTION_PREFIX + getClass().getSimpleName()));
        }
    }

    /**
     * Runs only Activity.onCreate, skipping the agreement check, the manager setup and the hooks;
     * broadcastManager stays null unless another screen has set it.
     */
    protected void superOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                loadingHelper.bindView(progressBar);
            }
        }
    }

    @Override
    public boolean isLoading() {
        // Reports the bar's visibility, so it is false whenever progressBar is null.
        if (progressBar != null) {
            return progressBar.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * Runs third in onCreate, after the progress bar lookup.
     */
    protected abstract void initViews();

    /**
     * Runs second, before the progress bar lookup.
     */
    protected abstract void initListeners();

    /**
     * Runs last in onCreate.
     */
    protected abstract void loadData();

    /**
     * Runs first, before any view lookup in onCreate.
     */
    protected abstract void initPresenter();
}
