/*
 * Pull-to-refresh handler for the mail list. It allows a pull only while the list is idle and at
 * its top. When a refresh begins it records a usage entry and starts the fragment's mail sync.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.prefs.MailListUsageLogger;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class PullRefreshHandler implements PtrHandler {
        
        final MailListFragment fragment;
        
        PullRefreshHandler(MailListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // canScrollVertically(-1) being false means the list is at its top. A pull is also
            // refused while the download queue has tasks or while delete or move mode is on.
            return (DownloadQueue.getInstance().isTasksEmpty() && !this.fragment.mailListView.canScrollVertically(-1) && !this.fragment.deleteMode && !this.fragment.moveMode);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout layout) {
            MailListUsageLogger.getInstance().record(
                    "MailListSync",
                    "",
                    this.fragment.getActivity()
                    );
            this.fragment.startMailSync();
        }
        
    }
