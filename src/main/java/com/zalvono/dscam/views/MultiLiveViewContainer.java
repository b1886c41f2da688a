/*
 * Hosts the paged multi-camera live view: a ViewPager with a circle page indicator, driven by the
 * shared MultiLiveviewModel. The constructor copies the saved title visibility, cameras-per-view
 * and scale mode preferences into the model. After inflation the indicator writes page changes to
 * the model. Once setFragmentAdapter is called, the container receives model events until destroy
 * unsubscribes it. Page-position events move the indicator and rebuild the neighbouring pages for
 * the current layout mode, while page-size events clamp the position and reattach the adapter.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.MultiLiveviewFragmentAdapter;
import com.zalvono.dscam.models.MultiLiveviewModel;
import com.zalvono.dscam.preferences.MultipleLiveViewSharedPreference;
import com.viewpagerindicator.CirclePageIndicator;

public class MultiLiveViewContainer extends LinearLayout {

	private Context mContext;
	
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private MultiLiveviewFragmentAdapter mFragmentAdapter;
	
	private MultiLiveviewModel multiModel;
	private MultipleLiveViewSharedPreference mSharedPreference;
	
	public MultiLiveViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;	
		multiModel = MultiLiveviewModel.getInstance();
		mSharedPreference = new MultipleLiveViewSharedPreference(mContext);
		multiModel.setHasTitle(!mSharedPreference.getHideTitle());
		// Only FOUR_PER_VIEW gives the 2x2 layout; any other saved value falls back to 3x2.
		switch(mSharedPreference.getCamerPerView()){
		case FOUR_PER_VIEW:
			multiModel.setLayoutMode(MultiLiveviewModel.LayoutMode.LAYOUT_2x2);
			break;
		default: 
			multiModel.setLayoutMode(MultiLiveviewModel.LayoutMode.LAYOUT_3x2);
			break;
		}
		
		switch(mSharedPreference.getScaleMode()){
		case FULLSCREEN:
			multiModel.setScaleMode(MultiLiveviewModel.ScaleMode.FULLSCREEN);
			break;
		default:
			multiModel.setScaleMode(MultiLiveviewModel.ScaleMode.NORMAL);
			break;
		}
		
	}
	
	/**
	 * Needs onFinishInflate to have run first, since mPager and mIndicator are set there.
	 */
	public void setFragmentAdapter(MultiLiveviewFragmentAdapter adapter){
		mFragmentAdapter = adapter;
		mPager.setAdapter(mFragmentAdapter);
		mIndicator.setViewPager(mPager);
		multiModel.addListener(this);

	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();		
		mPager = findViewById(R.id.pager);
		mIndicator = findViewById(R.id.indicator);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				multiModel.setPagePosition(position);	
			}
			
		});
	}
	
	public void destroy(){
		multiModel.removeListener(this);
	}
	
	/**
	 * Pages on either side of the current one; at either end getChildAt returns null for the
	 * missing index and updateView skips it.
	 */
	public void updateSiblingView(){
		int currentPos = mPager.getCurrentItem();
		int leftPos = currentPos - 1;
		int rightPos = currentPos + 1;
		
		updateView(leftPos, mPager.getChildAt(leftPos));
		updateView(rightPos, mPager.getChildAt(rightPos));
	}
	
	/**
	 * Detaches the page and shows the grid layout that matches the model's layout mode. It also
	 * saves that mode as the cameras-per-view preference, then re-adds the page at the same index
	 * so the pager lays it out again.
	 */
	public void updateView(int index, View view){
		if(view != null){
			mPager.removeViewAt(index);
			mPager.invalidate();
			
			RelativeLayout layoutSix = view.findViewById(R.id.layout_six);
			RelativeLayout layoutFour = view.findViewById(R.id.layout_four);
			MultiLiveviewModel.LayoutMode mode = multiModel.getLayoutMode();
			switch(mode){
			case LAYOUT_3x2:
				layoutFour.setVisibility(GONE);
				layoutSix.setVisibility(VISIBLE);
				mSharedPreference.setCameraPerView(MultipleLiveViewSharedPreference.CAM_PER_VIEW.SIX_PER_VIEW);
				break;
			case LAYOUT_2x2:
				layoutSix.setVisibility(GONE);
				layoutFour.setVisibility(VISIBLE);
				mSharedPreference.setCameraPerView(MultipleLiveViewSharedPreference.CAM_PER_VIEW.FOUR_PER_VIEW);
				break;
			default:
				break;
			}
			
			mPager.addView(view, index);
			mPager.forceLayout();
		}
	}
	
	private void removeSiblingView(){
		// Reattaching the adapter makes the pager recreate its pages from the adapter's new count.
		mPager.removeAllViews();
		mPager.setAdapter(mFragmentAdapter);
		mIndicator.setViewPager(mPager);
	}
	
	@Subscribe
	public void onModelChanged(MultiLiveviewModel.EventType type){
		switch(type){
		case PAGE_POSITION:
			mIndicator.setCurrentItem(multiModel.getPagePosition());
			updateSiblingView();
			break;
		case PAGE_SIZE:
			int pos = multiModel.getPagePosition();
			// Steps the position back until it falls within the new page count; for example,
			// position 3 with 2 pages becomes 1.
			while(pos >= multiModel.getPageSize()){
				pos--;
			}
			mFragmentAdapter.notifyDataSetChanged();
			removeSiblingView();
			// Applied after the adapter is reattached, so the position targets the rebuilt pages.
			multiModel.setPagePosition(pos);
			break;
		default:
			break;
		}
	}
}
