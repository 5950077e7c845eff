/*
 * Shows a confirmation screen for queued work. onCreate reads either one TaskPair or a list of
 * them from the fragment arguments, and onViewCreated wires the sync and cancel buttons to
 * listener objects that hold this fragment. syncPendingItems stores the pairs as jobs, starts a
 * full sync and finishes the activity. The toolbar shows a single text title.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.TaskPair;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

public class PendingSyncFragment extends OverflowMenuBase
{
    /**
     * Set from the arguments; when non-null it takes precedence and pendingItems is not stored.
     */
    TaskPair       pendingItem;

    List           pendingItems;

    private Button syncButton;
    private Button cancelButton;

    @Override
    public void onViewCreated(View view, Bundle state)
    {
        syncButton = (Button) view.findViewById(R.id.pending_sync);
        cancelButton = (Button) view.findViewById(R.id.pending_cancel);

        // Click handling lives in separate listener classes that keep a reference to this
        // fragment.
        syncButton.setOnClickListener(new PendingSyncClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    @Override
    public void onCreate(Bundle state)
    {
        Bundle bundle = this.getArguments();

        if (bundle != null)
        {
            // Without arguments both fields stay null, and syncPendingItems then stores nothing
            // but still syncs and finishes.
            pendingItem = (TaskPair) bundle.getSerializable("TRANS_KEY_PENDING_LIST_ITEM");
            pendingItems = (List) bundle.get("TRANS_KEY_PENDING_LIST_ITEMS");
        }

        super.onCreate(state);
    }

    // Hands the single pending item, or else all pending items, to the job store and closes with RESULT_OK
    static void syncPendingItems(PendingSyncFragment fragment)
    {
        try
        {
            JobRepository helper = new JobRepository(fragment.getActivity());

            if (fragment.pendingItem != null)
            {
                helper.saveJob(fragment.pendingItem.getTask(), fragment.pendingItem.getAttachment());
            }
            else if (!KunaiCommonUtil.isCollectionEmpty(fragment.pendingItems))
            {
                for (TaskPair item : (List<TaskPair>) fragment.pendingItems)
                {
                    // Each pair's task is stored under its app type.
                    helper.saveJob(item.getTask(), item.getAttachment());
                }
            }

            // The sync runs after all saves succeed, including when neither field held anything to
            // store.
            fragment.syncAll(fragment.getActivity());
            // setResult comes before finish so the caller receives this result when the activity
            // closes.
            fragment.getActivity().setResult(-1);
            fragment.getActivity().finish();
        }
        catch (KunaiException e)
        {
            // On failure the activity stays open; items already stored before the
            // exception are not undone.
            e.buildErrorDialog(fragment.getActivity()).show();
        }
    }

    @Override
    public void populateItems(List result)
    {
        result.add(new TextItem(R.string.add_sync_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        return inflater.inflate(R.layout.pending, container, false);
    }
}
