/*
 * Routes clicks on folder list rows: the row's left image toggles the folder, and the row itself
 * selects a different folder and records display events. Both paths read the clicked folder from
 * the view's tag.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.message.bean.CommentInfo;
import com.cybozu.kunailite.prefs.MessageListUsageLogger;

/**
 * フォルダリスト表示しているアイテムのリスナークラスですです
 * 
 */
class FolderClickListener implements View.OnClickListener{

    final  MessageListFragment owner;
    /**
     * コンストラクタです
     * @param f フラグメント
     */
    FolderClickListener(final MessageListFragment f) {
        owner = f;
    }

    @Override
    public void onClick(View view) {
        // Both clickable views must carry a CommentInfo tag, or this cast fails.
        CommentInfo folder = (CommentInfo) view.getTag();
        if (view.getId() == R.id.ms_folder_leftimage) {
            MessageListFragment.toggleFolder(owner, folder);
        } else if (view.getId() == R.id.ms_folder_list_item) {
            // Clicking the folder that is already selected does nothing, so no event is recorded
            // twice.
            if (!folder.getId().equals(owner.folderId)) {
                MessageListFragment.selectFolder(owner, folder);
                // folderType is read after selectFolder returns. Each case records its own event
                // and those of the cases below it, then the CustomFolder event after the switch.
                // For example, type 2 records Sent, Draft and CustomFolder, and type 5 records
                // only CustomFolder.
                switch (owner.folderType) {
                case 1: // InBox
                    MessageListUsageLogger.getInstance().record("MessageListInboxDisplay", "", owner.getActivity());
                    MessageListUsageLogger.getInstance().record("MessageListSentDisplay", "", owner.getActivity());
                    MessageListUsageLogger.getInstance().record("MessageListDraftDisplay", "", owner.getActivity());
                    break;

                case 2: // Sent(送信済み)
                    MessageListUsageLogger.getInstance().record("MessageListSentDisplay", "", owner.getActivity());
                    MessageListUsageLogger.getInstance().record("MessageListDraftDisplay", "", owner.getActivity());
                    break;

                case 3: // Draft(下書き)
                    MessageListUsageLogger.getInstance().record("MessageListDraftDisplay", "", owner.getActivity());
                    break;

                case 5: // Custom Folder
                    break;

                default:
                    // Any other folder type returns here, so no event at all is recorded,
                    // including the CustomFolder one.
                    return;
                }
                MessageListUsageLogger.getInstance().record("MessageListCustomFolderDisplay", "", owner.getActivity());

            }
        }

    }
}
