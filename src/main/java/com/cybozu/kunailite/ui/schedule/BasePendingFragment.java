/*
 * Base fragment for the schedule screens. It records the screen orientation so the
 * onOrientationChanged hook runs only on a real orientation change. Each start marks the app as
 * foreground in ReportStatus. Hiding and showing the fragment are turned into pause/stop and
 * start/resume calls. The openPending variants wrap a TransferTask in a TaskPair and hand it to
 * PendingActivity.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cybozu.kunailite.base.ReportStatus;
import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.bean.RecordInfo;
import com.cybozu.kunailite.common.bean.TaskPair;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.Feature;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.notify.NotificationCounter;
import com.cybozu.kunailite.ui.PendingActivity;

public abstract class BasePendingFragment extends androidx.fragment.app.Fragment {
    /**
     * Orientation last seen; set once the activity is created and refreshed after each orientation
     * change.
     */
    private int lastOrientation;

    /**
     * Subclasses may override this; the base answer is false.
     */
    public boolean allowsBackNavigation() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Recorded at creation, so the first configuration change compares against the starting
        // orientation rather than the field's default of 0.
        this.lastOrientation = this.getResources().getConfiguration().orientation;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes that keep the orientation skip the hook. The field is updated only
        // after the hook, so inside onOrientationChanged it still holds the old orientation.
        if(newConfig.orientation != this.lastOrientation) {
            this.onOrientationChanged();
            this.lastOrientation = newConfig.orientation;
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Empty hook for subclasses. It is called only when the new orientation differs from the
     * recorded one.
     */
    public void onOrientationChanged() {
    }

    @Override
    public void onStart() {
        // This also runs when the fragment is shown again, because onHiddenChanged calls onStart.
        ReportStatus status = ReportStatus.getInstance(this.getActivity());
        // The status is written back only when updateForeground(true) returns true.
        if(status.updateForeground(true)) {
            status.save(this.getActivity());
        }

        super.onStart();
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onReturnToPage() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * All three openPending variants need a non-null content, do nothing while getActivity() is null, and
     * start PendingActivity with request code 9999, so results cannot be told apart by request
     * code. This variant also stores path, and stores req as the task progress.
     */
    public void openPending(ActionType type, RecordInfo content, AppType attachment, String path, int req) {
        if(this.getActivity() != null) {
            TransferTask pending = new TransferTask();
            pending.setCategory(type);
            pending.setContent(content);
            // The file name comes from the record's own path, which is separate from the path
            // argument stored below.
            pending.setFileName(content.getPath());
            pending.setRemark(content.getTitle());
            pending.setPath(path);
            pending.setProgress(req);
            TaskPair transfer = new TaskPair();
            transfer.setTask(pending);
            transfer.setAttachment(attachment);
            Intent intent = new Intent(this.getActivity(), PendingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("TRANS_KEY_PENDING_LIST_ITEM", transfer);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 9999);
        }
    }

    /**
     * Like openPending, but the task's path and progress are left unset.
     */
    public void openPendingSimple(ActionType type, RecordInfo content, AppType attachment) {
        if(this.getActivity() != null) {
            TransferTask pending = new TransferTask();
            pending.setCategory(type);
            pending.setContent(content);
            pending.setFileName(content.getPath());
            pending.setRemark(content.getTitle());
            TaskPair transfer = new TaskPair();
            transfer.setTask(pending);
            transfer.setAttachment(attachment);
            Intent intent = new Intent(this.getActivity(), PendingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("TRANS_KEY_PENDING_LIST_ITEM", transfer);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 9999);
        }
    }

    /**
     * Like openPending, and the note is also stored as the task's owner.
     */
    public void openPendingWithNote(ActionType type, RecordInfo content, AppType attachment, String path, String note, int req) {
        if(this.getActivity() != null) {
            TransferTask pending = new TransferTask();
            pending.setCategory(type);
            pending.setContent(content);
            pending.setFileName(content.getPath());
            pending.setRemark(content.getTitle());
            pending.setPath(path);
            pending.setOwner(note);
            pending.setProgress(req);
            TaskPair transfer = new TaskPair();
            transfer.setTask(pending);
            transfer.setAttachment(attachment);
            Intent intent = new Intent(this.getActivity(), PendingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("TRANS_KEY_PENDING_LIST_ITEM", transfer);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 9999);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming hidden runs onPause then onStop; becoming visible runs onStart then onResume.
        if(hidden) {
            onPause();
            onStop();
        }
        else {
            if(!hidden) {
                // The onStart call here repeats the foreground update, just as a real start does.
                onStart();
                onResume();
            }
        }
    }

    public void syncAll(Context context) {
        // The counter is built on the application context, while performSync still gets the given
        // context. A failure to start is only logged.
        try {
            new NotificationCounter(context.getApplicationContext()).performSync(context, Feature.ALL);
        } catch (KunaiException e) {
            Logger.warning(e);
        }
    }
}
