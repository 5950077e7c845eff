/*
 * Handles the two buttons of the dialog shown when a browser download is already stored: the
 * positive button opens the stored copy, the negative one downloads the item again.
 */
package com.cybozu.kunailite.webkit;

import android.content.Context;
import android.content.DialogInterface;

import androidx.core.app.h;

import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.app.AppType;
import com.cybozu.kunailite.common.task.DownloadManager;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.model.DownloadItem;

final class DownloadDialogListener implements DialogInterface.OnClickListener {

    final Context context;
    final AppHandler fileHandler;
    final DownloadItem item;

    DownloadDialogListener(Context context, AppHandler fileHandler, DownloadItem item) {
        this.context = context;
        this.fileHandler = fileHandler;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button value, such as neutral, does nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                // The path joins two h.b results, the first given the settings file, key, a
                // default and the context, the second the handler's name; the handler then
                // transforms it with the item's label into the file to open.
                String path = h.b("kunai_system_setting", "downloadPath", "kunai", context)
                        + h.b((Object) fileHandler.getName());
                FileUtils.openFile(context, fileHandler.transform(path, item.getLabel(), null));
                break;
            }

            case DialogInterface.BUTTON_NEGATIVE: {
                // 再ダウンロード
                DownloadManager.getInstance().download(context, AppType.Browser, item);
                break;
            }
        }
    }
}
