/*
 * Edits the signature text of one app chosen by the apps module id in the arguments: schedule,
 * message, workflow or mail. newInstance packs the title resource and the module id, and onCreate
 * unpacks them. onActivityCreated loads the user settings and shows the matching field. OK writes
 * the text back into that field, and then all settings are saved before the activity finishes.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

public class SignFragment extends OverflowMenuBase implements View.OnClickListener
{

    private EditText signText;

    private ScheduleItem signBean;
    private String appsModuleId;
    private int titleRes;
    
    /**
     * 创建带参数的SignFragment
     */
    public static SignFragment newInstance(int title, String appsModuleId)
    {
        // Keeping the title and module id in the arguments lets the framework restore them when it
        // recreates the fragment.
        SignFragment f = new SignFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putString("apps_module_id", appsModuleId);
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        if (args != null) {
            appsModuleId = args.getString("apps_module_id");
            // titleRes is 0 when the title is missing.
            titleRes = args.getInt("title", 0);
        }
       
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        signText = (EditText)view.findViewById(R.id.sign_txt);
        view.findViewById(R.id.confirm_bar_ok).setOnClickListener(this);
        view.findViewById(R.id.confirm_bar_cancel).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        // Cancel and OK both finish the activity; only OK saves.
        if (v.getId() == R.id.confirm_bar_ok)
        {
            String text = signText.getText().toString();
            // The checks run in this order and only the first match is written. A module id that
            // matches none still saves the settings unchanged.
            if(AppTypeMatcher.isScheduleApp(appsModuleId))//日程
                signBean.setContentType(text);
            else if(AppTypeMatcher.isMessageApp(appsModuleId))//消息
                signBean.setDetail(text);
            else if(AppTypeMatcher.isWorkflowApp(appsModuleId))//工作流
                signBean.setExtra(text);
            else if(AppTypeMatcher.isMailApp(appsModuleId))//邮件
                signBean.setNote(text);
            //保存设置变更
            KunaiCommonUtil.saveSystemSettings(getActivity(), signBean);
        }
        getActivity().finish();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        //显示数据
        signBean = KunaiCommonUtil.loadUserSettings(getActivity());
        // The checks use the same order as onClick, so the field shown is the field saved; an
        // unmatched module shows empty text.
        signText.setText(AppTypeMatcher.isScheduleApp(appsModuleId)
                ? signBean.getContentType()
                : AppTypeMatcher.isMessageApp(appsModuleId)
                    ? signBean.getDetail()
                    : AppTypeMatcher.isWorkflowApp(appsModuleId)
                        ? signBean.getExtra()
                            : AppTypeMatcher.isMailApp(appsModuleId)
                            ? signBean.getNote() : "");
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void populateItems(List list)
    {
        list.add(new TextItem(titleRes));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.sign, container, false);
    }
}
