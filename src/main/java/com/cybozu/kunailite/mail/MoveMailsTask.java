/*
 * Background task that moves the mails chosen in FolderDialogFragment to its moveTarget folder.
 * doInBackground maps each chosen mail's address to the target folder id and passes the map to
 * MailSyncManager.syncMap. A KunaiException becomes the task's result instead of being thrown.
 * onPostExecute gives that result to ActivityTask's handling and calls dismissWithResult on the
 * dialog if the task succeeded. Error dialogs are turned off. onError instead turns each chosen
 * mail into a pending move item and opens PendingActivity.
 */
package com.cybozu.kunailite.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.bean.RecordInfo;
import com.cybozu.kunailite.common.bean.TaskPair;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.mail.database.MailSyncManager;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.ui.PendingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves the chosen mails to the target folder.
 */
class MoveMailsTask extends ActivityTask {

    final FolderDialogFragment fragment;

    public MoveMailsTask(FolderDialogFragment fragment, Context context) {
        super(context, true);
        this.fragment = fragment;

        // no error dialog; failed mails are queued as pending items instead
        setShowErrorDialog(false);
        setShowDialog(true);
    }

    /**
     * Queues the chosen mails as pending move items and opens the pending list.
     *
     * @param exception the error that made the move fail
     */
    @Override
    protected void onError(final KunaiException exception) {
        // moveTarget must be set here, because its folderId is read before any check.
        final FolderDialogFragment fragment = this.fragment;
        final ActionType actionType = ActionType.MailMove;
        final List<RecordInfo> items = fragment.chosenMails;
        final AppType appType = AppType.MAIL;
        final String targetId = fragment.moveTarget.folderId;

        Context activityContext = fragment.getActivity();
        if (activityContext != null) {
            final ArrayList<TaskPair> pendingItems = new ArrayList<TaskPair>();
            // Each chosen mail becomes one TransferTask of category MailMove, with progress 0,
            // wrapped in a TaskPair tagged as a mail item.
            for (final RecordInfo record : items) {
                // instance and assign value into elements
                final TransferTask task = new TransferTask();
                task.setCategory(actionType);
                task.setContent(record);
                task.setFileName(record.getPath());
                task.setRemark(record.getTitle());
                // The path field holds the target folder id, so the pending item keeps where the
                // mail was meant to go.
                task.setPath(targetId);
                task.setProgress(0);
                // instance a container for all elements
                final TaskPair pair = new TaskPair();
                pair.setTask(task);
                pair.setAttachment(appType);
                pendingItems.add(pair);
            }
            Intent intent = new Intent(fragment.getActivity(), PendingActivity.class);
            Bundle bun = new Bundle();
            bun.putSerializable("TRANS_KEY_PENDING_LIST_ITEMS", pendingItems);
            intent.putExtras(bun);
            // The result returns to FolderDialogFragment.onActivityResult, which dismisses the
            // dialog with a result only on RESULT_OK.
            fragment.startActivityForResult(intent, 9999);
        }
    }

    @Override
    protected void handleResult(final KunaiException exception) {
        super.handleResult(exception);
        if (isSucceeded()) {
            fragment.dismissWithResult();
        }

    }

    @Override
    protected Object doInBackground(final Object[] args) {
        // Without a moveTarget nothing is synced and null is returned, the same result a
        // successful sync gives.
        if (fragment.moveTarget != null) {
            // The map is keyed by address, so two mails with the same address collapse into one
            // entry. Every value is the same target folder id.
            Map<String, String> moveMails = new HashMap<String, String>();
            String box_uid = fragment.moveTarget.folderId;
            // chosenMails must hold MailMessage objects; any other element type throws
            // ClassCastException here.
            for (MailMessage mail : (List<MailMessage>) fragment.chosenMails) {
                String address = mail.getAddress();
                String status = box_uid;
                moveMails.put(address, status);
            }
            MailSyncManager mailManager = new MailSyncManager(fragment.getActivity());

            try {
                mailManager.syncMap(moveMails);
            } catch (KunaiException e) {
                e.printStackTrace();
                // The exception is returned as the task result so that onPostExecute receives it.
                return e;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object ke) {
        // This calls super.handleResult directly, so the handleResult override above is not used
        // on this path; it repeats the same success dismissal itself.
        super.handleResult((KunaiException) ke);
        if (isSucceeded()) {
            fragment.dismissWithResult();
        }
    }

}
