package com.zalvono.dscam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The snapshot gallery strip of SnapshotGalleryActivity: a Gallery declared in its layout. */
public class GalleryView extends Gallery {

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
