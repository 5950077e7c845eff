/*
 * Passes every click on step 3's PFX row to openPfxFileExplorer, keeping no state and not looking
 * at the view.
 */
package com.cybozu.kunailite.base;

import android.view.View;

class PfxFileClickListener implements View.OnClickListener {

    final BaseConnectionStep3 step3;

    PfxFileClickListener(BaseConnectionStep3 step3) {
        this.step3 = step3;
    }

    @Override
    public void onClick(View v) {
        // The PFX row opens the file picker.
        step3.openPfxFileExplorer();
    }
}
