/*
 * Shows one snapshot image. The snapshot value object given to newInstance travels in the
 * arguments bundle. onCreateView builds the snapshot URL from its id and has Glide load it, with
 * headers from NetworkUtils, into the image view.
 */
package com.zalvono.dscam.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvono.dscam.R;
import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSingleSnapshotVo;

public class SnapshotViewFragment extends Fragment {

	private ImageView mImageView;

	private static final String SZ_BUNDLE_KEY_SNAPSHOT_VO 	= "BundleKeySnapshotVo";

	private SrvSingleSnapshotVo mSnapshotVo;

	/**
	 * The value object is stored as Serializable so a fragment recreated by the system gets it
	 * back from its arguments.
	 */
	public static SnapshotViewFragment newInstance( SrvSingleSnapshotVo oSnapshotVo ) {
		SnapshotViewFragment fragment = new SnapshotViewFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable( SZ_BUNDLE_KEY_SNAPSHOT_VO, oSnapshotVo );
		fragment.setArguments( bundle );
		return fragment;
	}

	public SnapshotViewFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if( getArguments() != null ) {
			mSnapshotVo = (SrvSingleSnapshotVo) getArguments().getSerializable( SZ_BUNDLE_KEY_SNAPSHOT_VO );
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// Inflate the layout for this fragment
		View oRootView = inflater.inflate( R.layout.fragment_snapshot_view, container, false );

		// mSnapshotVo must be non-null after this, because its id is read to build the URL.
		if( getArguments() != null ) {
			mSnapshotVo = (SrvSingleSnapshotVo) getArguments().getSerializable( SZ_BUNDLE_KEY_SNAPSHOT_VO );
		}

		mImageView = oRootView.findViewById( R.id.imageView );

		String strSnapshotUrl = ApiSrvSnapshot.makeSnapshotUrl( mSnapshotVo.id );
		// Glide.with(this) ties the request to the fragment's lifecycle; fitCenter scales the
		// image to fit inside the view while keeping its aspect ratio.
		Glide.with(this)
				.load(NetworkUtils.getGlideUrlWithHeader(strSnapshotUrl))
				.fitCenter()
				.into(mImageView);

		return oRootView;
	}

	@Override
	public void onActivityCreated( Bundle savedInstances ) {
		super.onActivityCreated( savedInstances );
	}
}
