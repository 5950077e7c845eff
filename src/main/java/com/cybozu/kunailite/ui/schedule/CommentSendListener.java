/*
 * Reacts to a selection in a list on a workflow detail screen. Position 0 starts a
 * WorkflowActionTask with the stored operation type and the chosen text, kept in owner.loadTask;
 * any other position only calls layoutItems on the owner.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.workflow.enums.OperationType;

/** 一覧表の項目選択時の処理(ワークフローコメント). */
class CommentSendListener implements OnItemSelectedListener {

    final WorkflowDetailFragment owner;

    /** ワークフロー操作タイプ. */
    final OperationType operation;

    CommentSendListener(WorkflowDetailFragment workflowDetailFragment, OperationType pComment) {
        owner = workflowDetailFragment;
        operation = pComment;

    }

    /** 項目選択コールバック. */
    @Override
    public void onItemSelected(View parent, int position, CharSequence value) {
        if (position == 0) {
            owner.getItemSpacing();
            // 入力内容で操作を実行
            owner.loadTask = new WorkflowActionTask(owner, operation, value.toString());
            owner.loadTask.execute();
        } else {
            owner.layoutItems();
        }
    }
}
