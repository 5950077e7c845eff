/*
 * Collects the current, new and confirm passwords and, once the new pair passes its checks, runs
 * PasswordExpireTask on a single-thread executor owned by this activity. At most one task and
 * executor are kept: cancelTasks runs before each new start and again in onDestroy. Back press
 * stops the shared download and task queues before leaving.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.task.TaskQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lets the user replace an expired password.
 */
public class PasswordExpireActivity extends Activity implements OnClickListener {

    EditText loginPassword;
    EditText newPassword;
    EditText confirmPassword;
    private Button nextButton;
    private ExecutorService executor;
    private PasswordExpireTask passwordTask;
    boolean saveToTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_bs_password_expire);

        loginPassword = (EditText) findViewById(R.id.login_password);
        newPassword = (EditText) findViewById(R.id.login_new_password);
        confirmPassword = (EditText) findViewById(R.id.login_confirm_password);
        nextButton = (Button) findViewById(R.id.bs_btn_next);
        nextButton.setOnClickListener(this);
        // Defaults to false when the savetotemp extra is absent.
        saveToTemp = getIntent().getBooleanExtra("savetotemp", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        h.b("kunai_login_info",
                "password_expire", false, this);
        // Runs after super.onDestroy, so leaving the screen also cancels a running task and shuts
        // down its executor.
        cancelTasks();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bs_btn_next:
                String newPwd = h.b((Object) newPassword.getText().toString());
                String confirmPwd = h.b((Object) confirmPassword.getText().toString());
                // Check order matters: if either field is empty, the code is 00008 even when the
                // values also differ; only two non-empty values are compared, case-sensitively
                // with equals.
                if (h.e(newPwd) || h.e(confirmPwd)) {
                    KunaiException e = new KunaiException();
                    e.setCode("CBMB_Validate_00008");
                    e.buildDialogWithClose(this, false).show();
                } else if (!newPwd.equals(confirmPwd)) {
                    KunaiException e = new KunaiException();
                    e.setCode("CBMB_Validate_00009");
                    e.buildDialogWithClose(this, false).show();
                } else {
                    // Any earlier task is cancelled and its executor shut down before a fresh
                    // single-thread executor is made, so each valid tap replaces the previous
                    // task.
                    cancelTasks();
                    executor = Executors.newSingleThreadExecutor();
                    passwordTask = new PasswordExpireTask(this, null);
                    passwordTask.executeOnExecutor(executor);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the DownloadQueue stopped and cancels both queues before the default back handling
        // finishes the activity.
        DownloadQueue.getInstance().stopped = true;
        DownloadQueue.getInstance().cancelAll();
        TaskQueue.getInstance().cancelAll();
        super.onBackPressed();
    }

    /**
     * Each reference is nulled after use, so a second call does nothing. cancel(true) asks for
     * interruption, while shutdown lets an already running task finish.
     */
    private void cancelTasks() {
        if (passwordTask != null) {
            passwordTask.cancel(true);
            passwordTask = null;
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
