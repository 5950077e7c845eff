/*
 * Approve button handler that records a WorkflowApprove usage event and then asks the owning
 * workflow fragment to show its action dialog for the approve operation.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.WorkflowUsageLogger;
import com.cybozu.kunailite.workflow.enums.OperationType;

/**
 * <p>处理流程审批按钮的点击事件<br/>
 * 执行流程审批的操作</p>
 */
class WorkflowApproveListener implements View.OnClickListener
{
    WorkflowApproveListener(WorkflowDetailFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        WorkflowUsageLogger.getInstance().record("WorkflowApprove", "",
                owner.getActivity());
        owner.showActionDialog(OperationType.APPROVE);
    }

    final WorkflowDetailFragment owner;
}
