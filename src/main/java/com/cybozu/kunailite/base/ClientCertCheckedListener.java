/*
 * Listens to step 3's client certificate check box and changes nothing but the visibility of
 * clientCertLayout.
 */
package com.cybozu.kunailite.base;

import android.view.View;
import android.widget.CompoundButton;

class ClientCertCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final BaseConnectionStep3 step3;

    ClientCertCheckedListener(BaseConnectionStep3 step3) {
        this.step3 = step3;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shows the client certificate area only while checked.
        step3.clientCertLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
