/*
 * Adapts the browser module to the AppHandler interface: transform builds its string only from the
 * app type and name through ApiParameterWriter, the store is the shared BASE database from
 * DatabaseManager, the handler always reports itself disabled, and its name is the fixed path
 * "/browser/".
 */
package com.cybozu.kunailite.browser;

import android.content.Context;

import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;

import helper.ApiParameterWriter;

class BrowserAppHandler implements AppHandler {
    final Context context;

    BrowserAppHandler(BrowserHandler browserHandler, Context context) {
        this.context = context;
    }

    @Override
    public String transform(String appType, String appName, String url) {
        return ApiParameterWriter.write(appType, appName);
    }

    @Override
    public ReferenceCountedDatabase getStore() {
        return DatabaseManager.getInstance(context, AppType.BASE);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getName() {
        return "/browser/";
    }
}
