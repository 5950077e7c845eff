/*
 * Contract each app type implements: build its AppHandler from a Context, and derive a title
 * string for a FileItem, which may fail with KunaiException.
 */
package com.cybozu.kunailite.app;

import android.content.Context;

import com.cybozu.kunailite.common.bean.FileItem;
import com.cybozu.kunailite.common.exception.KunaiException;

public interface AppFactory {

    AppHandler createHandler(Context context);

    String getTitle(Context context, FileItem fileItem) throws KunaiException;
}
