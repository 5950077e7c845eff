/*
 * Performs one workflow operation on a petition off the main thread and reports back to the detail
 * fragment that started it. doInBackground turns the requested OperationType into an ActionType
 * and a numeric operation type, fills a PetitionOperation with the user, the owner's master id and
 * petition detail, and hands it to WorkflowRepository.handleAction. It returns the caught
 * KunaiException or null, and onPostExecute passes that to handleResult, which on success calls
 * the owner's dismissPopup and showNextRequest(true). Both handleResult and onError clear
 * owner.loadTask.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.workflow.enums.OperationType;
import com.cybozu.kunailite.workflow.model.PetitionOperation;
import com.cybozu.kunailite.sync.workflow.WorkflowRepository;

class WorkflowActionTask extends ManagedTask
{
    /**
     * Set by doInBackground; stays null for an operation with no matching case.
     */
    private ActionType resultType;

    private PetitionOperation request;
    final WorkflowDetailFragment owner;

    private OperationType action;

    private String petitionId;

    public WorkflowActionTask(WorkflowDetailFragment owner, OperationType action, String petitionId)
    {
        super(owner.getActivity());
        this.owner = owner;
        // No progress dialog is shown while the operation runs.
        this.setShowDialog(false);
        this.action = action;
        this.petitionId = petitionId;
    }

    @Override
    protected void onError(KunaiException exception)
    {
        // Hands the action type and the request built so far back to the owner, together with the
        // workflow app type.
        this.owner.openPendingSimple(this.resultType, this.request, AppType.WORKFLOW);
        this.owner.loadTask = null;
    }

    @Override
    protected void handleResult(KunaiException exception)
    {
        // The base class handles the result first; isSucceeded is checked only after that.
        super.handleResult(exception);
        if(this.isSucceeded())
        {
            this.owner.dismissPopup();
            this.owner.showNextRequest(true);
        }

        this.owner.loadTask = null;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        KunaiException error = null;
        try
        {
            this.request = new PetitionOperation();
            // Branches on the declaration position of the requested operation.
            switch(this.action.ordinal())
            {
                case 0:
                {
                    this.resultType = ActionType.WorkflowSendBackPetition;
                    this.request.setOperationType(0);
                    // The chosen send-back step id goes where handleAction reads the step.
                    this.request.setId(this.owner.commentText);
                    break;
                }
                case 1:
                {
                    this.resultType = ActionType.WorkflowApprovePetition;
                    this.request.setOperationType(1);
                    break;
                }
                case 2:
                {
                    this.resultType = ActionType.WorkflowRejectPetition;
                    this.request.setOperationType(2);
                    break;
                }
                case 3:
                {
                    this.resultType = ActionType.WorkflowWithdrawPetition;
                    this.request.setOperationType(3);
                    break;
                }
                case 4:
                {
                    this.resultType = ActionType.WorkflowCancelPetition;
                    this.request.setOperationType(4);
                    break;
                }
                case 5:
                {
                    this.resultType = ActionType.WorkflowAcknowledgePetition;
                    this.request.setOperationType(5);
                    break;
                }
                case 6:
                {
                    // Same operation type and action type as case 0, but here the comment carries
                    // the petition detail's id and no step id is set.
                    this.resultType = ActionType.WorkflowSendBackPetition;
                    this.request.setOperationType(0);
                    this.request.setComment(this.owner.workflowDetail.getId());
                    break;
                }
                case 7:
                {
                    this.resultType = ActionType.WorkflowAcknowledgePetition;
                    // Sends operation type 7 with the acknowledge action type, whereas case 5
                    // sends 5.
                    this.request.setOperationType(7);
                    break;
                }
                default:
                {
                    // An unmatched operation still reaches handleAction, with resultType null and
                    // no operation type set.
                    break;
                }
            }

            // Every operation except ACKNOWLEDGE sets the user to the petitionId value given at
            // construction.
            if(this.action != OperationType.ACKNOWLEDGE)
            {
                this.request.setUser(this.petitionId);
            }

            this.request.setPetitionId(this.owner.masterId);
            this.request.setPetition(this.owner.workflowDetail);
            new WorkflowRepository(this.getContext()).handleAction(this.request);
        }

        catch(KunaiException exception)
        {
            error = exception;
        }

        // null means success; the exception is returned rather than thrown so onPostExecute can
        // report it on the UI thread.
        return error;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        this.handleResult(((KunaiException)result));
    }
}
