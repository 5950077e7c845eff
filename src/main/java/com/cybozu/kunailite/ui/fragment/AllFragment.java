/*
 * Loads the module list when the view is created and shows each module's title in a plain
 * ListView. A tap maps the row position back to the module at the same index and opens it through
 * the hosting TabBarActivity's openLink with true. The title list and the module list are built
 * from the same list in the same order, which keeps rows and modules aligned.
 */
package com.cybozu.kunailite.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.sync2.ModuleSyncer;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.ui.TabBarActivity;
import com.cybozu.kunailite.ui.schedule.BasePendingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar's "All" page: every module by title; a tap opens the module as the tab bar's link.
 */
public class AllFragment extends BasePendingFragment implements AdapterView.OnItemClickListener {
    /**
     * Starts empty, so a failed first load gives an empty list instead of a null.
     */
    private List modules = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Reloaded on every onCreateView; on a KunaiException the warning is logged and the
            // earlier list stays.
            this.modules = new ModuleSyncer(getActivity()).loadModules(getActivity());
        } catch (KunaiException e) {
            Logger.warning(e);
        }
        List<String> titles = new ArrayList<String>();
        // Titles are added in module order, so row 2 shows the title of modules.get(2).
        for (Object module : this.modules) {
            titles.add(((ModuleInfo) module).getTitle(getActivity()));
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        return list;
    }

    /**
     * Position indexes modules directly, which holds only while the list shown was built from this
     * same list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((TabBarActivity) getActivity()).openLink((ModuleInfo) this.modules.get(position), true);
    }
}
