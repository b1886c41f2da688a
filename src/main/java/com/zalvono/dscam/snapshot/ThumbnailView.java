/*
 * Shows one square snapshot cell in the grid by inflating its own layout. bindViewHolder shows the
 * thumbnail, adds a gradient and lock icon for locked snapshots, and adds a selection mark for
 * selected ones.
 */
package com.zalvono.dscam.snapshot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvono.dscam.R;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo;
import com.zalvono.svslib.ui.utils.SVSUiUtilsKt;

public class ThumbnailView extends ConstraintLayout implements ViewHolderInterface {

    private final ImageView mThumbnail;
    private final ImageView mLocked;
    private final ImageView mSelected;
    private final View mGradient;

    public ThumbnailView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.snapshot_thumbnail_view, this, true);
        mGradient = findViewById(R.id.snapshot_gradient);
        mThumbnail = findViewById(R.id.snapshot_thumbnail);
        mLocked = findViewById(R.id.snapshot_locked);
        mSelected = findViewById(R.id.snapshot_selected);
    }


    @Override
    public void bindViewHolder(SrvSnapshotListVo.SnapshotVo vo) {
        SVSUiUtilsKt.setImageBitmapWithErrorCheck(mThumbnail, vo.getThumbnailBitmap());
        // The lock overlays use INVISIBLE and keep their layout space, while the selection mark
        // uses GONE.
        mGradient.setVisibility(vo.isLocked() ? VISIBLE : INVISIBLE);
        mLocked.setVisibility(vo.isLocked() ? VISIBLE : INVISIBLE);
        mSelected.setVisibility(vo.isSelected() ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes each cell as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public View getView() {
        // The layout is inflated into this view itself, so the holder's item view is this object.
        return this;
    }
}
