/*
 * Listens to the Basic authentication check box of the direct connection's step 3 and sets the
 * visibility of that step's two credential rows.
 */
package com.cybozu.kunailite.base;

import android.view.View;
import android.widget.CompoundButton;

class BasicAuthCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final BaseConnectionDirectStep3 step3;

    BasicAuthCheckedListener(BaseConnectionDirectStep3 step3) {
        this.step3 = step3;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shows the Basic authentication user and password rows only while checked.
        int visibility = isChecked ? View.VISIBLE : View.GONE;
        // Both rows take the same value, so user and password appear or hide together; GONE also
        // frees their space in the layout.
        step3.basicAuthUserLayout.setVisibility(visibility);
        step3.basicAuthPwdLayout.setVisibility(visibility);
    }
}
