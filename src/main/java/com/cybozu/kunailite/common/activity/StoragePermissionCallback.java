/*
 * Opens the pfx file chooser once the storage permission asked for in
 * BaseActivity.requestStoragePermission is granted; on rationale or denial nothing opens.
 */
package com.cybozu.kunailite.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cybozu.kunailite.util.permissons.PermissionCallback;

class StoragePermissionCallback extends PermissionCallback {
    final BaseActivity activity;

    StoragePermissionCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAllGranted() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FILE_SUFFIX", "pfx");
        bundle.putBoolean("IsCheckLogin", false);
        Intent intent = new Intent(activity, FileExplorerActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 9);
    }

    @Override
    public void onRationaleNeeded(String permission) {
        // ignore
    }

    @Override
    public void onPermissionDenied(String permission) {
        // ignore
    }
}
