package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybozu.kunailite.R;

/**
 * Search fail fragment.
 */
public class SearchFailFragment extends androidx.fragment.app.j {
    private boolean hasError;

    @Override
    public View a(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_search_fail, container, false);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        Bundle extras = j();
        // The arguments bundle must be present. A missing "haserror" key reads as false, which
        // hides the failure layout.
        hasError = extras.getBoolean("haserror");
        super.b(savedInstanceState);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        // The failure layout is shown only when the error flag is set. It is explicitly hidden
        // otherwise.
        if (hasError) {
            view.findViewById(R.id.search_fail_layout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.search_fail_layout).setVisibility(View.GONE);
        }
    }
}
