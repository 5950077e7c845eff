/*
 * When the radio selection changes, picks one of the given choices, shows it in the remote
 * screen's serial-number text, and passes it to both savePhone and saveImei.
 */
package com.cybozu.kunailite.base;

import android.widget.RadioGroup;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

class RemoteSynoRadioListener implements RadioGroup.OnCheckedChangeListener {

  final BaseConnectionStep3Remote remote;
  final String[] choices;

  RemoteSynoRadioListener(BaseConnectionStep3Remote remote,
      String[] choices) {
    this.remote = remote;
    this.choices = choices;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Starts at the first choice, so any other id, such as the -1 that RadioGroup reports when
    // cleared, still writes choices[0]; choices needs at least two entries.
    String choose = choices[0];
    switch (checkedId) {
      case R.id.syno_choose_0:
        choose = choices[0];

        break;
      case R.id.syno_choose_1:
        choose = choices[1];

        break;
    }
    remote.serialNoText.setText(choose);
    KunaiCommonUtil.savePhone(remote, choose);
    KunaiCommonUtil.saveImei(remote, choose);
  }
}
