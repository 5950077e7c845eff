/*
 * Sets up the message module's background sync task from the stored menu settings, and supplies
 * the message app type and a MessageSyncer as the task's operation. Keep-alive is set only when
 * the notification resource exists and the message menu entry is visible. Forced sync is set only
 * when that entry's group equals 1.
 */
package com.cybozu.kunailite.message.notification;

import android.content.Context;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.module.ModuleType;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.async.ModuleSyncTask;
import com.cybozu.kunailite.message.store.MessageSyncer;

import java.util.List;

public class MessageNotifier extends ModuleSyncTask {

    public MessageNotifier(Context context) {
        super(context);

        ModuleMenuStore store = new ModuleMenuStore(context);
        boolean forceSync = true;
        boolean keepAlive = true;
        try {
            boolean available =
                    store.existsResource(R.string.app_notification);
            // メッセージのメニュー設定から同期と通知の有無を決める
            for (ModuleInfo module : (List<ModuleInfo>) store.getMenuItems()) {
                // Keys are compared to MESSAGE case-insensitively after the prefix is stripped.
                // The first match decides both flags, and with no match both flags stay true.
                String key = ModuleInfo.stripPrefix(module.getKey());
                if (key.equalsIgnoreCase(ModuleType.MESSAGE.name())) {
                    keepAlive = available && module.isVisible();
                    forceSync = 1 == module.getGroup();
                    break;
                }
            }
        } catch (KunaiException e) {
            // If the store fails, the defaults are kept, so both flags end up true.
            Logger.warning(e);
        }

        setForceSync(forceSync);
        setKeepAlive(keepAlive);
    }

    @Override
    public AppType getAppType() {
        return AppType.MESSAGE;
    }

    @Override
    public NotifySettings createOperation() {
        NotifySettings op = new MessageSyncer(context);
        return op;
    }
}
