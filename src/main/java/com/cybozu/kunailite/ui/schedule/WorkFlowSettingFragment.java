/*
 * Drives the workflow settings screen: sync period, signature, applicant and approver proxies, and
 * whether the workflow app is turned on. onCreate reads the module id and list origin from the
 * arguments, onViewCreated binds the views and routes their clicks to onClick, and
 * onActivityCreated reads the app-on state, counts pending workflow jobs and, when proxies are
 * editable, starts a background load. onResume loads the user settings, and onPause and
 * allowsBackNavigation write them back, so the period index picked in the dialog persists. Proxy
 * choices live in proxyList as PetitionSummary entries keyed by index (2 applicant, 1 approver),
 * and that index is also the request code for the selector screen.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.WorkFlowFlowSignActivity;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.sync.workflow.WorkflowRepository;
import com.cybozu.kunailite.ui.ProxySelectorActivity;
import com.cybozu.kunailite.ui.toolbar.TextItem;
import com.cybozu.kunailite.workflow.model.PetitionSummary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Proxy types: 2 = applicant, 1 = approver
public class WorkFlowSettingFragment extends OverflowMenuBase implements View.OnClickListener {
    /**
     * Module id from the "apps_module_id" argument, used as the key when reading and saving
     * whether the app is on; null when no arguments were passed.
     */
    private String appsModuleId;

    /**
     * Labels shown for each sync period, parallel to syncPeriodValues; both are filled in
     * onResume.
     */
    String[] syncPeriodLabels;

    /**
     * Numeric strings matching syncPeriodLabels position for position; the chosen entry is parsed
     * and stored as the settings status.
     */
    private String[] syncPeriodValues;

    /**
     * Position into both period arrays; onResume falls back to 0 when the stored period matches no
     * value.
     */
    int syncPeriodIndex;

    private LinearLayout syncPeriodLayout;

    TextView syncPeriodText;

    private LinearLayout signLayout;

    private TextView signText;

    private RelativeLayout applicantLayout;

    private RelativeLayout approverLayout;

    private ImageView applicantOffImage;

    private ImageView approverOffImage;

    TextView applicantText;

    TextView approverText;

    private ImageView applicantAdvanceImage;

    private ImageView approverAdvanceImage;

    private CheckBox appOnCheckBox;

    private LinearLayout settingLayout;

    private LinearLayout settingOnLayout;

    /**
     * Loaded in onResume; its status holds the sync period and its extra the signature text shown
     * in signText.
     */
    private ScheduleItem settings;

    /**
     * Pending workflow jobs, counted only when the app was on at creation; a nonzero count blocks
     * turning the app off.
     */
    private int pendingCount;

    /**
     * On/off state mirrored by appOnCheckBox and written to the module menu store on back
     * navigation.
     */
    boolean isAppOn;

    /**
     * Set from the "is_from_list" argument; together with the app being off, it sends back
     * navigation to the main activity instead of just finishing.
     */
    boolean isFromList;

    /**
     * Raw list of PetitionSummary entries whose index marks the proxy type (2 applicant, 1
     * approver); it may be null until loaded or until a selection is made.
     */
    List proxyList;

    /**
     * Created in onActivityCreated; decides whether the proxy section is shown and whether back
     * navigation starts the proxy save task.
     */
    WorkflowRepository proxyStore;

    private LinearLayout proxySettingLayout;

    /**
     * When true, back navigation leaves directly without starting the proxy save task.
     */
    boolean skipProxyCheck;

    // Shows the loaded proxy names in the applicant and approver fields
    static void showProxyNames(WorkFlowSettingFragment fragment) {
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.proxyList)) {
            // Entries with any other index are ignored, and when two share an index the later one
            // wins because each overwrites the text.
            for (Iterator iterator = fragment.proxyList.iterator(); iterator.hasNext(); ) {
                PetitionSummary summary = (PetitionSummary) iterator.next();
                if (summary.getIndex() == 2) {
                    fragment.applicantText.setText(summary.getStatus());
                    continue;
                }
                if (summary.getIndex() == 1) {
                    fragment.approverText.setText(summary.getStatus());
                }
            }
        }
        // Runs even for an empty list so the icons match whatever text the fields hold.
        fragment.getItemSpacing();
    }

    /**
     * Brings the checkbox and the visibility of the settings body in line with isAppOn; it must
     * run after every change to isAppOn so the view shows the current state.
     */
    private void dismissPopup() {
        appOnCheckBox.setChecked(isAppOn);

        if (isAppOn)
            settingLayout.setVisibility(View.VISIBLE);
        else
            settingLayout.setVisibility(View.GONE);

    }

    /**
     * For each proxy field exactly one of the clear button and the advance arrow is visible,
     * chosen by h.e on that field's text; it is called after any proxy text change.
     */
    final void getItemSpacing() {

        if (h.e(applicantText.getText().toString())) {
            applicantOffImage.setVisibility(View.INVISIBLE);
            applicantAdvanceImage.setVisibility(View.VISIBLE);
        } else {
            applicantOffImage.setVisibility(View.VISIBLE);
            applicantAdvanceImage.setVisibility(View.INVISIBLE);
        }
        if (h.e(approverText.getText().toString())) {
            approverOffImage.setVisibility(View.INVISIBLE);
            approverAdvanceImage.setVisibility(View.VISIBLE);
        } else {
            approverOffImage.setVisibility(View.VISIBLE);
            approverAdvanceImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so the signature text and period reflect whatever was last
        // saved, including after returning from the signature screen.
        settings = KunaiCommonUtil.loadUserSettings(getActivity());
        signText.setText(settings.getExtra());

        syncPeriodLabels = getResources().getStringArray(R.array.sync_period);
        syncPeriodValues = getResources().getStringArray(R.array.sync_period_value);

        int period = settings.getStatus();
        // Linear search for the stored period. For example, with values {"1","3"} a stored 3 stops
        // the loop at index 1, while a stored 5 runs past the end and the index is reset to 0, so
        // the first label is shown. A non-numeric value entry makes parseInt throw.
        int index = 0;
        for (; index < syncPeriodValues.length; ++index) {
            if (Integer.parseInt(syncPeriodValues[index]) == period) {
                break;
            }
        }
        if (index >= syncPeriodValues.length) {
            index = 0;
        }
        syncPeriodIndex = index;
        syncPeriodText.setText(syncPeriodLabels[index]);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the period picked, which onResume reads again after the signature or proxy screen.
        settings.setStatus(Integer.parseInt(syncPeriodValues[syncPeriodIndex]));
        KunaiCommonUtil.saveSystemSettings(getActivity(), settings);
    }

    @Override
    public boolean allowsBackNavigation() {
        // Depends on onResume having filled syncPeriodValues and syncPeriodIndex before back
        // navigation.
        settings.setStatus(Integer.parseInt(syncPeriodValues[syncPeriodIndex]));
        KunaiCommonUtil.saveSystemSettings(getActivity(), settings);

        // Stores 1 or 0 for the module from the checkbox; a KunaiException is only logged, so
        // leaving the screen still goes ahead.
        ModuleMenuStore moduleMenuStore = new ModuleMenuStore(getActivity());
        try {
            moduleMenuStore.saveItem(appOnCheckBox.isChecked() ? 1 : 0, appsModuleId);
        } catch (KunaiException e) {
            Logger.warning(e);
        }

        // With proxies editable, the save task receives this fragment and the activity, and this
        // method does not finish the activity itself. Otherwise the screen closes here, or the
        // main activity opens when the screen came from the list and the app is now off.
        if (!skipProxyCheck && proxyStore.isProxyModifyEnabled()) {
            new SaveAsyncTask(this, getActivity()).execute(this);
        } else {
            if (isFromList && !isAppOn) {
                LaunchHelper.openMainActivity(getActivity());
            } else {
                getActivity().finish();
            }
        }

        // Returns true whichever branch ran.
        return true;
    }

    @Override
    public void onClick(View v) {

        // Each branch accepts either the row layout or its inner view id, so tapping either one
        // does the same thing.
        if (v.getId() == R.id.bs_lay_setting_workflow_sync_period || v.getId() == R.id.bs_workflow_sync_period) {

            // Preselects the current syncPeriodIndex; the click listener is given this fragment.
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.common_dialog_items)
                    .setTitle(R.string.bs_sync_period)
                    .setSingleChoiceItems(R.array.sync_period, syncPeriodIndex, new ChoiceClickListener3(this))
                    .create().show();

        } else if (v.getId() == R.id.bs_lay_setting_sign || v.getId() == R.id.bs_tv_setting_sign) {

            // The signature is edited in another activity; onResume reloads the settings and
            // refreshes signText on return.
            Intent intent = new Intent(getActivity(), WorkFlowFlowSignActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.wf_proxy_applicant_layout) {

            // The proxy type doubles as the request code that onActivityResult uses to tell
            // applicant from approver.
            openProxySelector(2);

        } else if (v.getId() == R.id.wf_proxy_approver_layout) {

            openProxySelector(1);

        } else if (v.getId() == R.id.wf_proxy_applicant_button_off) {

            // Removes this type's entries from proxyList and blanks its text, which also flips its
            // icons through setProxyName.
            clearProxies(2);
            setProxyName(2, "");

        } else if (v.getId() == R.id.wf_proxy_approver_button_off) {

            clearProxies(1);
            setProxyName(1, "");

        } else if (v.getId() == R.id.bs_lay_setting_on || v.getId() == R.id.is_app_on) {

            // Turning the app off is refused while pending workflow jobs exist: isAppOn stays
            // unchanged and a confirm dialog explains why. Turning it on always goes ahead.
            if (isAppOn && pendingCount != 0) {
                KunaiCommonUtil.showConfirmDialog(getActivity(), getString(R.string.pending_check_msg),
                        getString(R.string.pending_check_title), null);
                return;
            } else {
                isAppOn = !isAppOn;
            }

            dismissPopup();

            // The toast is shown only when turning on.
            if (isAppOn)
                Toast.makeText(getActivity(), getText(R.string.app_setting_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new list keeping the entries whose index differs from type and replaces proxyList
     * with it; a null or empty list is left as it was. For example, entries with indexes [2, 1]
     * cleared with 2 leave [1].
     */
    private void clearProxies(int type) {
        if (!KunaiCommonUtil.isCollectionEmpty(proxyList)) {
            List ret = new ArrayList();
            for (Iterator iterator = proxyList.iterator(); iterator.hasNext(); ) {
                PetitionSummary summary = (PetitionSummary) iterator.next();
                ret.add(summary);
                if (summary.getIndex() == type)
                    ret.remove(summary);
            }

            proxyList = ret;
        }
    }

    /**
     * Hands the selector the current proxies of this type as checked beans in group 1, mapping
     * title to key, label to extraA and status to value; fillProxy reverses this mapping on
     * return.
     */
    private void openProxySelector(int proxyType) {
        Intent intent1 = new Intent(getActivity(), ProxySelectorActivity.class);
        ArrayList list = new ArrayList();

        if (!KunaiCommonUtil.isCollectionEmpty(proxyList)) {
            PetitionSummary element;
            CheckBoxBean check;
            for (Iterator iterator = proxyList.iterator(); iterator.hasNext();) {
                element = (PetitionSummary) iterator.next();
                if (element.getIndex() == proxyType) {
                    check = new CheckBoxBean();
                    check.setKey(element.getTitle());
                    check.setExtraA(element.getLabel());
                    check.setValue(element.getStatus());
                    check.setGroupId(1);
                    check.setChecked(true);
                    list.add(check);
                }
            }
        }
        intent1.putParcelableArrayListExtra("checkBoxBean", list);
        intent1.putExtra("wfProxy", proxyType);
        intent1.putExtra("SHOW_SELECTED_AREA", false);
        intent1.putExtra("SHOW_SELECTED_AREA", false);
        // The request code equals proxyType, 2 or 1, and comes back as requestCode in
        // onActivityResult.
        startActivityForResult(intent1, proxyType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate; without them appsModuleId stays null and
        // isFromList stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            appsModuleId = bundle.getString("apps_module_id");
            isFromList = bundle.getBoolean("is_from_list", false);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        syncPeriodLayout = (LinearLayout) view.findViewById(R.id.bs_lay_setting_workflow_sync_period);
        syncPeriodText = (TextView) view.findViewById(R.id.bs_workflow_sync_period);

        signLayout = (LinearLayout) view.findViewById(R.id.bs_lay_setting_sign);
        signText = (TextView) view.findViewById(R.id.bs_tv_setting_sign);

        applicantLayout = (RelativeLayout) view.findViewById(R.id.wf_proxy_applicant_layout);
        approverLayout = (RelativeLayout) view.findViewById(R.id.wf_proxy_approver_layout);

        applicantText = (TextView) view.findViewById(R.id.wf_proxy_applicant);
        approverText = (TextView) view.findViewById(R.id.wf_proxy_approver);
        applicantOffImage = (ImageView) view.findViewById(R.id.wf_proxy_applicant_button_off);
        applicantAdvanceImage = (ImageView) view.findViewById(R.id.wf_proxy_applicant_img_advance);
        approverOffImage = (ImageView) view.findViewById(R.id.wf_proxy_approver_button_off);
        approverAdvanceImage = (ImageView) view.findViewById(R.id.wf_proxy_approver_img_advance);

        appOnCheckBox = (CheckBox) view.findViewById(R.id.is_app_on);
        settingLayout = (LinearLayout) view.findViewById(R.id.bs_lay_setting);
        settingOnLayout = (LinearLayout) view.findViewById(R.id.bs_lay_setting_on);

        proxySettingLayout = (LinearLayout) view.findViewById(R.id.wf_proxy_setting_layout);

        // Every bound clickable view routes to onClick, which tells them apart by id.
        syncPeriodLayout.setOnClickListener(this);
        syncPeriodText.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        applicantLayout.setOnClickListener(this);
        approverLayout.setOnClickListener(this);
        applicantOffImage.setOnClickListener(this);
        approverOffImage.setOnClickListener(this);
        settingOnLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ModuleMenuStore moduleMenuStore = new ModuleMenuStore(getActivity());
        try {
            // If the store throws, the exception is logged and isAppOn and pendingCount keep their
            // earlier values.
            isAppOn = moduleMenuStore.hasItem(appsModuleId);
            if (isAppOn) {
                JobRepository jobRepository = new JobRepository(getActivity());

                pendingCount = jobRepository.countJobs(AppType.WORKFLOW);
            }

        } catch (KunaiException e) {
            Logger.warning(e);
        }

        // Syncs the view with the state just read.
        dismissPopup();

        // proxyStore must be set here, before allowsBackNavigation reads it unless skipProxyCheck
        // is set.
        proxyStore = new WorkflowRepository(getActivity());
        if (proxyStore.isProxyModifyEnabled()) {
            proxySettingLayout.setVisibility(View.VISIBLE);

            // Loads the proxies off the main thread; the task receives this fragment.
            new BackgroundLoadTask(this, getActivity()).execute(this);

        } else {
            proxySettingLayout.setVisibility(View.GONE);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void populateItems(List list) {
        // Adds the workflow settings title to the toolbar list as a text item.
        list.add(new TextItem(R.string.bs_workflow_settings));
    }

    /**
     * Types other than 2 and 1 change no text, but the icons are still refreshed.
     */
    private void setProxyName(int proxyType, String proxyName) {
        if (proxyType == 2) {
            applicantText.setText(proxyName);
        } else if (proxyType == 1) {
            approverText.setText(proxyName);
        }
        getItemSpacing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing. Only the first returned bean is used, even when
        // several come back.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList proxy = data.getParcelableArrayListExtra("checkBoxBean");

            if (!KunaiCommonUtil.isCollectionEmpty(proxy)) {
                // Apply to view
                String proxyUserName = ((CheckBoxBean) proxy.get(0)).getValue();
                // The field shows h.b applied to the bean value, while fillProxy stores the raw
                // value in the model.
                setProxyName(requestCode, h.b((Object) proxyUserName));

                // Apply to existing model
                if (proxyList == null || proxyList.size() == 0) {
                    proxyList = new ArrayList();

                    PetitionSummary petitionSummary = new PetitionSummary();
                    fillProxy(petitionSummary, (CheckBoxBean) proxy.get(0), requestCode);
                    proxyList.add(petitionSummary);

                } else {
                    // Updates the first entry of this type in place; if none exists, a new entry
                    // is appended.
                    boolean isInModel = false;
                    for (Iterator iterator = proxyList.iterator(); iterator.hasNext();) {
                        PetitionSummary petition = (PetitionSummary) iterator.next();
                        if (petition.getIndex() == requestCode) {
                            isInModel = true;
                            fillProxy(petition, (CheckBoxBean) proxy.get(0), requestCode);
                            break;
                        }
                    }

                    if (!isInModel) {
                        CheckBoxBean b = (CheckBoxBean) proxy.get(0);
                        PetitionSummary summary = new PetitionSummary();
                        fillProxy(summary, b, requestCode);
                        proxyList.add(summary);
                    }
                }
            } else {
                // The user selected 0 entries. Clear the proxy and its name accordingly
                clearProxies(requestCode);

                setProxyName(requestCode, "");
            }
        }
    }

    /**
     * Copies key to title, value to status and extraA to label, and tags the entry with proxyType
     * so later lookups by index find it.
     */
    private void fillProxy(PetitionSummary petitionSummary, CheckBoxBean checkBoxBean, int proxyType) {
        petitionSummary.setTitle(checkBoxBean.getKey());
        petitionSummary.setStatus(checkBoxBean.getValue());
        petitionSummary.setLabel(checkBoxBean.getExtraA());
        petitionSummary.setIndex(proxyType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework attaches the
        // returned view.
        return inflater.inflate(R.layout.base_bs_workflow_setting, container, false);
    }
}
