package com.cybozu.kunailite.ui.schedule;

class PageChangeListener implements androidx.viewpager.widget.n {
    final SearchResultFragment2 owner;

    PageChangeListener(SearchResultFragment2 owner, SearchResultAddClickListener listener) {
        this.owner = owner;
    }

    @Override
    public void a(int position) {
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void b(int state) {
        // Only state 0 is acted on. The position callbacks above ignore every event.
        if (state == 0) {
            SearchResultFragment2.access$1300(owner, owner.pager.b());
        }
    }
}
