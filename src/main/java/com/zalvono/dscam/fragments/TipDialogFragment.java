/*
 * Shows one of two tip dialogs, chosen by the stage string in its arguments, and its buttons ask
 * SingleLiveviewActivity to switch between them. Stage one offers Next, which requests the second
 * tip. The other stage offers Back to request the first tip, plus OK with no listener, so OK only
 * closes the dialog.
 */
package com.zalvono.dscam.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.View;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.SingleLiveviewActivity;

public class TipDialogFragment extends DialogFragment {
	/**
	 * Argument key holding one of the two stage values below.
	 */
	private static final String SZ_BUNDLE_KEY_TIP = "BundleKeyTip";

	public static final String SZ_BUNDLE_VALUE_STAGE1 = "BundleValueTipStage1";
	public static final String SZ_BUNDLE_VALUE_STAGE2 = "BundleValueTipStage2";

	public static TipDialogFragment newInstance(String strTipType) {
		TipDialogFragment fragment = new TipDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(SZ_BUNDLE_KEY_TIP, strTipType);
		fragment.setArguments(bundle);
		return fragment;
	}

	public TipDialogFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 lets DialogFragment pick the default theme for STYLE_NORMAL.
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder oBuilder = new AlertDialog.Builder(getActivity());

		// With no arguments the stage stays empty, which is not STAGE1, so the second tip is
		// shown.
		String strTipStage = "";
		if (getArguments() != null) {
			strTipStage = getArguments().getString(SZ_BUNDLE_KEY_TIP);
		}

		Dialog oTipDialog;

		// Only an exact STAGE1 match shows the first tip; any other string shows the second.
		if (strTipStage.equals(SZ_BUNDLE_VALUE_STAGE1)) {
			View oTipView = View.inflate(getActivity(), R.layout.fragment_tip_dialog, null);
			oBuilder.setView(oTipView);
			oTipDialog = oBuilder
					.setIcon(R.drawable.app_icon)
					.setPositiveButton(R.string.str_next, new DialogInterface.OnClickListener() {
						// The host activity must be SingleLiveviewActivity for this cast to
						// succeed.
						@Override
						public void onClick( DialogInterface dialog, int whichButton ) {
							((SingleLiveviewActivity)getActivity()).showSnapshotTip2();
						}
					})
					.create();
		} else {
			View oTipView = View.inflate(getActivity(), R.layout.fragment_tip2_dialog, null);
			oBuilder.setView(oTipView);
			oTipDialog = oBuilder
					.setIcon(R.drawable.app_icon)
					.setNegativeButton(R.string.str_back, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int whichButton ) {
							((SingleLiveviewActivity)getActivity()).showSnapshotTip1();
						}
					})
					.setPositiveButton(R.string.str_ok, null)
					.create();
		}

		// A touch outside no longer closes the dialog; the buttons and the back key still do.
		oTipDialog.setCanceledOnTouchOutside(false);
		return oTipDialog;
	}
}
