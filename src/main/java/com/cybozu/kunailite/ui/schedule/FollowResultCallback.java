/*
 * Lets a screen pass back a request code, a result code and data.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;

public interface FollowResultCallback {
	void onResult(int requestCode, int resultCode, Bundle data);
}
