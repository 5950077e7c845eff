/*
 * A Handler that calls refreshAdapter on its MemberSelectFragment for messages whose what is 1 and
 * ignores every other code. Built without a Looper argument, it binds to the looper of the thread
 * that creates it.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {

  final MemberSelectFragment owner;

  RefreshHandler(MemberSelectFragment memberselectactivity) {
    super();
    owner = memberselectactivity;
  }

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      default:
        break;
      case 1:
        owner.refreshAdapter();
        break;
    }
  }
}
