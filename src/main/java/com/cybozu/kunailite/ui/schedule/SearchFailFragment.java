/*
 * Inflates the search failure layout and shows or hides its failure section according to the
 * haserror argument.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybozu.kunailite.R;

/**
 * Search fail fragment.
 */
public class SearchFailFragment extends androidx.fragment.app.Fragment {
    private boolean hasError;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_search_fail, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must be set before creation. A missing haserror key reads as false, which
        // hides the section.
        Bundle extras = getArguments();
        hasError = extras.getBoolean("haserror");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The flag was already read in onCreate, which runs before onViewCreated.
        if (hasError) {
            view.findViewById(R.id.search_fail_layout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.search_fail_layout).setVisibility(View.GONE);
        }
    }
}
