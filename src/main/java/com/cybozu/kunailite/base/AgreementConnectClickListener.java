/*
 * Starts the connection from the agreement screen: each click runs a new AgreementConnectTask,
 * with the agreement screen as both owner and host activity.
 */
package com.cybozu.kunailite.base;

import android.view.View;

class AgreementConnectClickListener implements View.OnClickListener {

  final BaseConnectionAgreement agreement;

  AgreementConnectClickListener(BaseConnectionAgreement agreement) {
    this.agreement = agreement;
  }

  @Override
  public void onClick(View view) {
    new AgreementConnectTask(agreement, agreement, null).execute();
  }

}
