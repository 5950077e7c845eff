package com.cybozu.kunailite.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.h;
import androidx.fragment.app.DialogFragment;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.database.MailStore;
import com.cybozu.kunailite.mail.model.MailSummary;
import com.cybozu.kunailite.mail.type.FolderType;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Lets the user pick a folder to move the chosen mails to.
 */
public class FolderDialogFragment extends DialogFragment {

    // Folder list view.
    private ListView folderList;

    // Shows the folder name.
    TextView folderNameView;

    // Confirms the move; only visible once a target folder is set.
    TextView confirmMoveButton;

    // Cancels the move.
    private TextView cancelMoveButton;

    // Adapter for the folder list view.
    FolderListAdapter folderAdapter;

    // Current mail account read from the preferences.
    private String currentAccount;

    // Folder the mails are moved to; null until one is chosen.
    FolderEntry moveTarget;

    final Stack folderStack = new Stack();

    // Reports success to the target fragment and closes the dialog.
    final void dismissWithResult() {
        // Request code 1 with RESULT_OK and an empty intent is sent only when getTargetFragment()
        // is non-null. The dialog is dismissed either way.
        if (this.getTargetFragment() != null) {
        	Intent data = new Intent();
        	this.getTargetFragment().onActivityResult(1, Activity.RESULT_OK, data);
        }
        this.getDialog().dismiss();
    }

    final ArrayList<MailSummary> loadFolders() {
        // Dismissing here does not return early; the query below still runs with the same account
        // value.
        if (this.currentAccount == null || this.currentAccount.isEmpty()) {
            this.getDialog().dismiss();
        }

        MailStore mailStore = new MailStore(this.getActivity());
        try {
			ArrayList<MailSummary> folders = mailStore.getVisibleRootFolders(this.currentAccount);
			// Box ids are saved only for a non-empty result. A null or empty list is returned as
			// it is.
			if(!KunaiCommonUtil.isCollectionEmpty(folders))
		           saveBoxIds(folders);
			else
				return folders;
			
			// the trash folder is moved to the end of the list
	        for(int i = 0; i< folders.size(); i++)
	        {
	        	if(folders.get(i).getFolderType() == FolderType.TRASH.getCode())
	        	{
	        		MailSummary value = folders.get(i);
	        		folders.remove(i);
	        		folders.add(value);
	        		break;
	        	}
	        }
	        
        	return folders;
		} catch (KunaiException e) {
            e.buildErrorDialog(this.getActivity()).show();
		}
        // On a KunaiException an error dialog is shown, and an empty list is passed to the
        // adapter's setItems.
        return new ArrayList<MailSummary>();

    }

    /**
     * On failure an error dialog is shown and the empty list is returned.
     */
    List loadChildFolders(final String folderId) {
        ArrayList list = new ArrayList();
        try {
            list = new MailStore(this.getActivity()).getChildFolders(folderId);
        } catch (KunaiException e) {
            e.buildErrorDialog(this.getActivity()).show();
        }
        return list;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // style 2: no frame
        this.setStyle(2, android.R.style.Theme_Holo_Light);

        // The default "" when nothing is stored makes loadFolders treat the account as absent.
        this.currentAccount = h.b("KUNAI_MAIL_INFO",
                "CURRENT_MAIL_ACCOUNT", "", this.getActivity());
        // MoveMailsTask casts these elements to MailMessage, so the argument must hold that type.
        this.chosenMails = (List) this.getArguments().getSerializable("chosenMailList");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.mail_folder_list_dialog, container, false);

        this.folderList = (ListView) rootView.findViewById(R.id.lv_folder_list);
        this.folderNameView = (TextView) rootView.findViewById(R.id.tv_folder_name);
        this.confirmMoveButton = (TextView) rootView.findViewById(R.id.tv_confirm_move_folder);
        this.cancelMoveButton = (TextView) rootView.findViewById(R.id.tv_cancel_move_folder);

        return rootView;
    }

    /**
     * Sets up the folder list, the listeners and the buttons.
     *
     * @param savedInstanceState
     *            saved state, passed on to the super class
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.folderAdapter = new FolderListAdapter(this, this.getActivity());
        this.folderList.setAdapter(this.folderAdapter);
        this.getDialog().setOnKeyListener(new MailFolderBackKeyListener(this));
        this.folderList.setOnItemClickListener(new MoveFolderItemClickListener(this));
        this.confirmMoveButton.setOnClickListener(new MoveMailsClickListener(this));
        this.cancelMoveButton.setOnClickListener(new DismissClickListener(this));

        // The confirm button stays hidden until a move target is chosen.
        if (this.moveTarget == null)
            this.confirmMoveButton.setVisibility(View.GONE);
        else
            this.confirmMoveButton.setVisibility(View.VISIBLE);
        this.folderAdapter.setItems(this.loadFolders());
    }

    /**
     * This stores one uid per folder type. If several folders share a type, the last one in the
     * list wins.
     */
    private void saveBoxIds(ArrayList<MailSummary> mailsums) {
        for (final MailSummary ms : mailsums) {
            if (ms.getFolderType() == FolderType.InBOX.getCode()) {
                h.d("KUNAI_MAIL_INFO",
                        "CURRENT_MAIL_RECEIVE_BOX_ID",
                        ms.getUid(), this.getActivity());
            } else if (ms.getFolderType() == FolderType.SENT.getCode()) {
                h.d("KUNAI_MAIL_INFO",
                        "CURRENT_MAIL_SENT_BOX_ID",
                        ms.getUid(), this.getActivity());
            } else if (ms.getFolderType() == FolderType.DRAFT.getCode()) {
                h.d("KUNAI_MAIL_INFO",
                        "CURRENT_MAIL_DRAFT_BOX_ID",
                        ms.getUid(), this.getActivity());
            } else if (ms.getFolderType() == FolderType.TRASH.getCode()) {
                h.d("KUNAI_MAIL_INFO",
                        "CURRENT_MAIL_TARSH_BOX_ID",
                        ms.getUid(), this.getActivity());
            }
        }
    }
    
    List chosenMails;
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// Any RESULT_OK result closes the dialog, whatever the request code.
    	if(resultCode == Activity.RESULT_OK)
    		dismissWithResult();
    }
}
