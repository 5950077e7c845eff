/*
 * Activity opened from a reminder notification that shows the event's time range and content in a
 * dialog and finishes when the dialog closes. It first checks whether a process named
 * com.cybozu.kunailite is among the running processes and whether ActivityStack is empty. If the
 * process is missing or the stack is empty, it restarts the app's main task and relaunches itself
 * on top with the same extras.
 */
package com.cybozu.kunailite.schedule;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.task.ActivityStack;
import com.cybozu.kunailite.ui.MainActivity;
import com.cybozu.kunailite.ui.MobileModeActivity;

import java.util.List;

public class TempWakeUpActivity extends Activity {

    /**
     * Callers pass the time-range title as intervalStart and the body text as title, so the dialog
     * heading reads, for example, 09:30-10:00. No dialog appears when h.e returns true for either
     * value.
     */
    private void showWakeUpDialog(String intervalStart, String title) {

        if (h.e(intervalStart) || h.e(title)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.common_dialog_info).setTitle(intervalStart).setMessage(title).setPositiveButton(
                getString(R.string.ok), new ClickFinishListener(this)).setOnDismissListener(
                new DismissFinishListener(this)).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        boolean isStartup = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        // Stops at the first process named com.cybozu.kunailite; if none matches, isStartup ends
        // false.
        for (int idx = 0; idx < procList.size(); idx++) {
            if (procList.get(idx).processName.equals("com.cybozu.kunailite")) {
                isStartup = true;
                break;
            }
            isStartup = false;
        }

        if (!isStartup || ActivityStack.getInstance().isEmpty()) {
            int init = getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE).getInt(
                    "init", 0);
            // An init value of 2 or more picks MobileModeActivity; lower values pick MainActivity.
            Class<?> dest = (init >= 2) ? MobileModeActivity.class : MainActivity.class;
            final Intent intent = Intent.makeRestartActivityTask(new ComponentName(
                    TempWakeUpActivity.this, dest));
            final Intent tweakIntent = new Intent(this, TempWakeUpActivity.class);
            tweakIntent.putExtras(bundle);
            // The restart intent clears and rebuilds the task first. The copy of this activity
            // then starts on top with the original extras, and this instance finishes.
            startActivity(intent);
            startActivity(tweakIntent);
            finish();
        } else {
            if (bundle != null) {
                showWakeUpDialog(bundle.getString("title"), bundle.getString("content"));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intentPar) {
        super.onNewIntent(intentPar);

        Bundle bundle = intentPar.getExtras();
        if (bundle != null) {
            showWakeUpDialog(bundle.getString("title"), bundle.getString("content"));
        }
    }
}
