/*
 * Cancels the agreement screen: a click sets the result to RESULT_CANCELED and then finishes the
 * activity, so its caller sees a cancel.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;
import android.view.View;

class AgreementCancelClickListener implements View.OnClickListener {

  final BaseConnectionAgreement agreement;

  AgreementCancelClickListener(BaseConnectionAgreement agreement) {
    this.agreement = agreement;
  }

  @Override
  public void onClick(View view) {
    agreement.setResult(Activity.RESULT_CANCELED);
    agreement.finish();
  }

}
