/*
 * Row view holder for a WorkflowListFragment list. findViews must run on the inflated row before
 * bind, which fills the row from a Petition. bind makes the fragment the row's click listener with
 * the petition as tag. The read state picks which applicant text and urgent markers show, and the
 * process status picks the applicant text.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;
import com.cybozu.kunailite.workflow.enums.ProcessStatus;
import com.cybozu.kunailite.workflow.model.ApprovalStep;
import com.cybozu.kunailite.workflow.model.FileDownloadInfo;
import com.cybozu.kunailite.workflow.model.Petition;

final class WorkflowViewHolder {
    private ImageView syncStatusImage;
    private ImageView urgentImage;
    private ImageView attachmentImage;
    private TextView urgentText;
    private TextView applicantText1;
    private TextView applicantText2;
    private TextView dateText;
    private TextView titleText;
    private TextView statusText;
    private RelativeLayout leftLayout;
    private RelativeLayout itemLayout;
    final WorkflowListFragment fragment;

    WorkflowViewHolder(WorkflowListFragment fragment) {
        this.fragment = fragment;
    }

    public void findViews(View root) {
        this.syncStatusImage = (ImageView) root.findViewById(R.id.wf_status_sync_img);
        this.urgentImage = (ImageView) root.findViewById(R.id.wf_urgent_img);
        this.attachmentImage = (ImageView) root.findViewById(R.id.wf_attachment_img);
        this.urgentText = (TextView) root.findViewById(R.id.wf_urgent_txt);
        this.applicantText1 = (TextView) root.findViewById(R.id.wf_workflow_applicant_1);
        this.applicantText2 = (TextView) root.findViewById(R.id.wf_workflow_applicant_2);
        this.dateText = (TextView) root.findViewById(R.id.wf_workflow_date);
        this.titleText = (TextView) root.findViewById(R.id.wf_workflow_title);
        this.statusText = (TextView) root.findViewById(R.id.wf_workflow_status);
        this.leftLayout = (RelativeLayout) root.findViewById(R.id.wf_list_left);
        this.itemLayout = (RelativeLayout) root.findViewById(R.id.wf_list_item);
    }

    public void bind(Petition petition, ProcessStatus processStatus) {
        // The row carries its petition as its tag, so each click reaches the fragment with the
        // petition stored on the clicked view.
        this.itemLayout.setOnClickListener(this.fragment);
        this.itemLayout.setTag(petition);
        KunaiCommonUtil.updateAvatarVisibility(petition.getStatus(), this.leftLayout, this.syncStatusImage);
        // Unread rows show the urgent marker and the second applicant text. Hidden views are
        // INVISIBLE, so they still take their space.
        if (petition.getUnread()) {
            this.urgentImage.setVisibility(View.VISIBLE);
            this.urgentText.setVisibility(View.VISIBLE);
            this.applicantText1.setVisibility(View.INVISIBLE);
            this.applicantText2.setVisibility(View.VISIBLE);
        } else {
            this.urgentImage.setVisibility(View.INVISIBLE);
            this.urgentText.setVisibility(View.INVISIBLE);
            this.applicantText1.setVisibility(View.VISIBLE);
            this.applicantText2.setVisibility(View.INVISIBLE);
        }
        // The attachment icon is driven by the petition's editable flag.
        KunaiCommonUtil.setVisibleOrGone(this.attachmentImage, petition.getEditable());
        // The applicant code is the default text for both applicant views.
        String applicant = petition.getApplicant().getCode();
        // For SENT lists with items, the status of the first step of the first approval step
        // replaces the applicant code; a null first item or an empty step list keeps the code.
        if (processStatus == ProcessStatus.SENT && !KunaiCommonUtil.isCollectionEmpty(petition.getItems())) {
            ApprovalStep approvalStep = (ApprovalStep) petition.getItems().get(0);
            if (approvalStep != null && !KunaiCommonUtil.isCollectionEmpty(approvalStep.getSteps())) {
                applicant = ((FileDownloadInfo) approvalStep.getSteps().get(0)).getStatus();
            }
        }
        // Both applicant views get the same text, so switching which one is visible never shows
        // different text.
        this.applicantText1.setText(applicant);
        this.applicantText2.setText(applicant);
        this.dateText.setText(KunaiCommonUtil.formatDateOrTime(petition.getCreatedAt()));
        // The title view shows the applicant name and the status view the form name, as the
        // getters return them.
        this.titleText.setText(petition.getApplicantName());
        int priority = petition.getPriority();
        this.statusText.setText(petition.getFormName());
        // The status view's background is chosen from the petition priority.
        ScheduleUtil.setStatusBackground(this.statusText, priority);
    }
}
