/*
 * On each click, passes the cer screen, the KunaiInitActivity class name and a bundle with
 * TRANS_KEY_HIDE_STEP5_TITLE set to true to h.a.
 */
package com.cybozu.kunailite.base;

import android.os.Bundle;
import android.view.View;

class EasyInitClickListener implements View.OnClickListener {

  final BaseConnectionEasyCer cer;

  EasyInitClickListener(BaseConnectionEasyCer cer) {
    this.cer = cer;
  }

  @Override
  public void onClick(View view) {
    Bundle data = new Bundle();
    data.putBoolean("TRANS_KEY_HIDE_STEP5_TITLE", true);
    androidx.core.app.h.a(cer, "com.cybozu.kunailite.KunaiInitActivity", data);
  }
}
