/*
 * Lets the user turn logging on and share log files. The check box shows the LoggerConfig state
 * when the view is created. If logging is already on but storage write permission is missing on
 * Android 6 or later, the permission is requested at once with a callback tied to the check box.
 * Clicks on the logger row and the send-mail row go through storage permission listeners, and
 * sendLogs gathers the log files into one share intent.
 */
package com.cybozu.kunailite.ui.schedule;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.core.content.FileProvider;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.log.LoggerConfig;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.ui.toolbar.TextItem;
import com.cybozu.kunailite.util.permissons.PermissionRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoggerSettingFragment extends OverflowMenuBase {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_bs_logger_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View logLiner = view.findViewById(R.id.bs_lay_logger);
        CheckBox loggerCheck = view.findViewById(R.id.bs_cb_loggger);
        boolean isEnabled = LoggerConfig.isEnabled(getActivity());
        loggerCheck.setChecked(isEnabled);

        // Below Android 6 permissions are granted at install, so no runtime request is made there.
        if (isEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionRequest.hasPermission(
                    getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
                PermissionRequest request = new PermissionRequest(getActivity());
                request.setCallback(new CheckBoxPermissionCallback2(this, loggerCheck));
                request.setPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
                request.request();
            }
        }

        View mailBtn = view.findViewById(R.id.bs_lay_send_mail);
        mailBtn.setOnClickListener(new StoragePermissionClickListener(this));
        logLiner.setOnClickListener(new StoragePermissionClickListener2(this, loggerCheck));
    }

    // Shares all log files through a chooser, or tells the user there are none.
    static void sendLogs(LoggerSettingFragment fragment) {
        ArrayList<Uri> uris = new ArrayList<>();
        // listFiles returns null when the directory is missing or cannot be read, so both null and
        // an empty array lead to the empty-logs dialog below.
        File[] files = new File(FileUtils.storageRoot + "kunai/log").listFiles(new LogFileFilter(fragment));
        if (files != null && files.length != 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // From Android 7, file URIs cannot be handed to other apps, so content URIs from the
            // FileProvider are used together with a read grant. Older versions use plain file
            // URIs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            for (File file : files) {
                uris.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(fragment.getActivity(), "com.cybozu.kunailite.fileprovider", file)
                        : Uri.fromFile(file));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("application/octet-stream");
            // The chooser starts only if some activity can take the intent; otherwise the click
            // does nothing.
            if (!fragment.getActivity().getApplicationContext().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                fragment.startActivity(Intent.createChooser(intent, "Share logs to.."));
            }
        } else {
            KunaiCommonUtil.showAlertDialog(fragment.getActivity(), fragment.getString(R.string.log_empty_waring_content),
                    fragment.getString(R.string.log_empty_waring_title), new LogEmptyDialogListener(fragment));
        }
    }

    @Override
    public void populateItems(List action) {
        // Supplies the toolbar title for this screen.
        action.add(new TextItem(R.string.bs_logger_setting_title));
    }
}
