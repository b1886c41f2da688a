// Stand-in for the AmazingListView library's adapter (com.foound.widget; no registry serves it),
// written from the event and PTZ list views that use it: a list adapter whose rows carry section
// headers, that asks for the next page when the last row shows while more pages may exist, and
// tells its AmazingListView to show or hide the loading row.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {
    private int page = 1;
    private boolean mayHaveMorePages;
    private boolean pageRequested;
    AmazingListView listView;

    /** Called when the last row shows and more pages may exist; page is the one wanted next. */
    protected abstract void onNextPageRequested(int page);

    /** Shows or hides the header inside a row; displaySectionHeader is true for a section's first row. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Fills the list's pinned header for the section of the given position. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    /** The page asked for has come in; the next one may be asked for. */
    public void nextPage() {
        page++;
        pageRequested = false;
    }

    public void notifyMayHaveMorePages() {
        mayHaveMorePages = true;
        if (listView != null) listView.showLoadingView(true);
    }

    public void notifyNoMorePages() {
        mayHaveMorePages = false;
        pageRequested = false;
        if (listView != null) listView.showLoadingView(false);
    }

    boolean isSectionStart(int position) {
        int section = getSectionForPosition(position);
        return section >= 0 && getPositionForSection(section) == position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        bindSectionHeader(view, position, isSectionStart(position));
        if (position == getCount() - 1 && mayHaveMorePages && !pageRequested) {
            pageRequested = true;
            onNextPageRequested(page + 1);
        }
        return view;
    }
}
