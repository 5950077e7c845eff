/*
 * Handles clicks in the mail folder drawer, choosing the action from the clicked view's tag. A
 * MailSummary tag on a folder's left image toggles that folder's notification flag and reloads the
 * folder list. A MailSummary tag on a folder row opens the folder if it is not the current one,
 * then records a usage event by folder type. A MailEnvelope tag switches the account, reloads its
 * folders and makes the first one current. Every click, whatever its tag, then reloads the mails,
 * updates the list header and dismisses the popup.
 */
package com.cybozu.kunailite.mail;

import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.MailListUsageLogger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailEnvelope;
import com.cybozu.kunailite.mail.model.MailSummary;
import com.cybozu.kunailite.mail.util.MailViewHelper;

import java.util.ArrayList;

/**
 * フォルダ選択時のリスナ。
 */
class FolderClickListener implements View.OnClickListener {

    final MailListFragment listFragment;

    FolderClickListener(MailListFragment fragment) {
        super();
        listFragment = fragment;
    }

    public void onClick(View view) {
        if (view.getTag() instanceof MailSummary) {
            MailSummary mailFolder = (MailSummary) view.getTag();
            // The left image toggles notification: the value sent is the negation of isRead(), so
            // a folder whose isRead() is true is set to false and one that is false is set to
            // true.
            if (view.getId() == R.id.mail_folder_leftimage) {
                MailSummary mailfolderbasic1 = (MailSummary) view.getTag();
                listFragment.setFolderNotification(
                        mailfolderbasic1.getUid(), !mailfolderbasic1.isRead());
                // After the change, the whole folder list for the current account is fetched again
                // and copied into folderItems; because clear() runs first, an empty result leaves
                // folderItems empty instead of keeping the old entries.
                ArrayList<MailSummary> folderItems = listFragment.loadFolders(
                        listFragment.accountId);
                listFragment.folderItems.clear();
                if (!KunaiCommonUtil.isCollectionEmpty(folderItems)) {
                    listFragment.folderItems.addAll(folderItems);
                }
                listFragment.folderAdapter.setItems(listFragment.folderItems);
                listFragment.folderAdapter.notifyDataSetChanged();
            } else if (view.getId() == R.id.mail_folder_list_item) {
                // Clicking the folder that is already current skips openFolder, but the usage
                // event and the reload steps below still run.
                if (!mailFolder.getUid().equals(listFragment.folderId)) {
                    listFragment.openFolder(mailFolder);
                }
                // アクセス解析.start
                switch (listFragment.folderType) {
                    // folderType values 1 to 5 each record their own event; any other value
                    // records nothing.
                    case 1: // 受信箱
                        MailListUsageLogger.getInstance().record(
                                "MailListInboxDisplay", "",
                                listFragment.getActivity());
                        break;
                    case 2: // 送信済
                        MailListUsageLogger.getInstance().record(
                                "MailListSentDisplay", "",
                                listFragment.getActivity());
                        break;
                    case 3: // 下書き
                        MailListUsageLogger.getInstance().record(
                                "MailListDraftDisplay", "",
                                listFragment.getActivity());
                        break;
                    case 4: // ごみ箱
                        MailListUsageLogger.getInstance().record(
                                "MailListTrashDisplay", "",
                                listFragment.getActivity());
                        break;
                    case 5:
                        MailListUsageLogger.getInstance().record(
                                "MailListCustomFolderDisplay", "",
                                listFragment.getActivity());
                        break;
                }
            }
        }
        if (view.getTag() instanceof MailEnvelope) {
            // アクセス解析.start
            MailListUsageLogger.getInstance().record("MailListAccountDisplay",
                    "", listFragment.getActivity());
            // アクセス解析.end
            MailEnvelope mailAccount = (MailEnvelope) view.getTag();
            // When the clicked account is already current, nothing is switched; only the drawer
            // icon, the badge and the reload steps below run.
            if (!mailAccount.getFolder().equals(listFragment.accountId)) {
                listFragment.accountId = mailAccount.getFolder();
                androidx.core.app.h.d("KUNAI_MAIL_INFO",
                        "CURRENT_MAIL_ACCOUNT", listFragment.accountId,
                        listFragment.getActivity());
                listFragment.updateAccountSelection();
                ArrayList<MailSummary> folderItems = listFragment.loadFolders(
                        listFragment.accountId);
                listFragment.folderItems.clear();
                if (!KunaiCommonUtil.isCollectionEmpty(folderItems)) {
                    listFragment.folderItems.addAll(folderItems);
                }
                listFragment.folderAdapter.setItems(listFragment.folderItems);
                listFragment.folderAdapter.notifyDataSetChanged();
                // When the new account has at least one folder, its first folder becomes current,
                // and its entry is pushed onto navigationStack.
                if (!listFragment.folderItems.isEmpty()) {
                    listFragment.folderId = ((MailSummary) listFragment.folderItems.get(0)).getUid();
                    listFragment.folderName = MailViewHelper.getBoxTitle(listFragment.getActivity(), (MailSummary) listFragment.folderItems.get(0));
                    listFragment.syncEnabled = ((MailSummary) listFragment.folderItems.get(0)).isRead();
                    listFragment.folderType = ((MailSummary) listFragment.folderItems.get(0)).getFolderType();
                    MailFolderEntry listNavi = listFragment.createFolderEntry();
                    listFragment.navigationStack.add(listNavi);
                }
            }
            listFragment.drawerButton.setImageRes(R.drawable.ic_drawer);
            listFragment.updateBadge();
        }
        // These three steps run for every click, including views whose tag is neither type, so the
        // list and header are refreshed for whatever folder is current.
        listFragment.reloadMails();
        listFragment.updateListHeader();
        listFragment.dismissPopup();
    }
}
