/*
 * Shows a header row in the snapshot grid. The constructor inflates the header layout into this
 * FrameLayout and keeps its TextView, and bindViewHolder writes the item's header text into it.
 * getView returns the header itself, so the holder and the displayed view are the same object.
 */
package com.zalvono.dscam.snapshot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo;

public class GridLayoutHeader extends FrameLayout implements ViewHolderInterface {

    private final TextView mText;

    public GridLayoutHeader(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.snapshot_grid_layout_header, this, true);

        mText = findViewById(R.id.grid_layout_header);
    }

    @Override
    public void bindViewHolder(SrvSnapshotListVo.SnapshotVo vo) {
        // This skips binding when the inflated layout has no view with that id and findViewById
        // returned null.
        if (null != mText) {
            mText.setText(vo.getHeaderText());
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
