package com.cybozu.kunailite.app;

import android.content.Context;

import com.cybozu.kunailite.common.bean.FileItem;

public interface AppFactory {

    AppHandler createHandler(Context context);

    String getTitle(Context context, FileItem fileItem);
}
