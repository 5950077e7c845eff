/*
 * Runs a runtime permission request through a short-lived activity and reports each outcome to a
 * callback. start stores the callback in a static field and launches the activity with the
 * permission names as an intent extra. onCreate then asks the system for them, and
 * onRequestPermissionsResult sorts each result, notifies the callback and finishes. Because the
 * callback is static, a second start before the first result arrives replaces the callback that
 * the first result will reach.
 */
package com.cybozu.kunailite.util.permissons;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {
    /**
     * Shared between the static start call and the activity instance the system creates later, so
     * it must be set before the intent is sent.
     */
    private static PermissionCallback callback;

    public static void start(Context context, String[] permissions,
                             PermissionCallback callback) {
        PermissionActivity.callback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permissions", permissions);
        // NEW_TASK lets start be called with a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra there is nothing to ask for, so no callback fires.
        if (!getIntent().hasExtra("permissions")) return;
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        // Below API 23 no request is made, so no callback fires and this method does not finish
        // the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 100 is the request code that onRequestPermissionsResult checks before it handles
            // anything.
            requestPermissions(permissions, 100);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 100) return;
        // The rationale flag is read for every permission before any callback runs.
        boolean[] needRationale = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            needRationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
        }
        int N = permissions.length;
        int grantCount = 0;
        List<String> deniedPermissions = new ArrayList<>();
        // Example: three permissions where the second is denied with its rationale flag true give
        // onRationaleNeeded for that one, then onPermissionsDenied with a one-item list, and no
        // onAllGranted.
        for (int i = 0; i < N; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantCount++;
            } else {
                if (needRationale[i]) {
                    callback.onRationaleNeeded(permissions[i]);
                } else {
                    callback.onPermissionDenied(permissions[i]);
                }
                deniedPermissions.add(permissions[i]);
            }
        }
        if (!deniedPermissions.isEmpty()) {
            callback.onPermissionsDenied(deniedPermissions);
        }
        // An empty result array gives 0 == 0, so onAllGranted fires.
        if (grantCount == N) {
            callback.onAllGranted();
        }
        finish();
    }
}
