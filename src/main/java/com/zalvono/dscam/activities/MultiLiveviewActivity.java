/*
 * Hosts the multi-camera live view pager, whose state lives in the MultiLiveviewModel singleton.
 * onCreate moves the camera list from the intent into that model. It then applies the saved order
 * and visibility from CameraOrderSharedPreference and derives the page count from the number of
 * selected cameras and the layout size. When a started activity returns RESULT_OK,
 * onActivityResult stores the list's current order and recomputes the page count. Leaving with
 * Back clears every camera's selected flag, and the next creation sets the flags again from
 * preferences.
 */
package com.zalvono.dscam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.MultiLiveviewFragmentAdapter;
import com.zalvono.dscam.fragments.LiveviewFragment;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.MultiLiveviewModel;
import com.zalvono.dscam.preferences.CameraOrderSharedPreference;
import com.zalvono.dscam.views.MultiLiveViewContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MultiLiveviewActivity extends ToolbarActivity implements LiveviewFragment.FragmentListener{

    private MultiLiveviewModel multiModel;
    private MultiLiveViewContainer mMainView;
    /**
     * Set in onCreateOptionsMenu, so it is only available after the options menu has been built;
     * onKeyUp depends on it.
     */
    private Menu menu;
    private CameraOrderSharedPreference mCameraOrderSharedPreference;
    private MultiLiveviewFragmentAdapter mFragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraOrderSharedPreference = new CameraOrderSharedPreference(this);
        mMainView = (MultiLiveViewContainer) MultiLiveViewContainer.inflate(this, R.layout.activity_multiple_liveview, null);
        multiModel = MultiLiveviewModel.getInstance();
        mFragmentAdapter = new MultiLiveviewFragmentAdapter(getSupportFragmentManager());
        mMainView.setFragmentAdapter(mFragmentAdapter);
        setContentView(mMainView);
        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null && bundle.containsKey(Common.INTENT_BUNDLE_KEY_LIVEVIEW_CAMERAS)){
            ArrayList<CamModel> liveviewList = (ArrayList<CamModel>)bundle.getSerializable(Common.INTENT_BUNDLE_KEY_LIVEVIEW_CAMERAS);
            multiModel.setLiveviewCameraList(liveviewList);
            // The extra is removed once it is copied into the model, so a later read of this
            // intent does not overwrite the model's list.
            intent.removeExtra(Common.INTENT_BUNDLE_KEY_LIVEVIEW_CAMERAS);
        }
        // Every creation starts the pager on its first page.
        multiModel.setPagePosition(0);
        // Restoring must run before the count below, because it sets both the order and each
        // camera's selected flag.
        restoreSortedCameraList(multiModel.getLiveviewCameraList());

        List<CamModel> selectedList = new ArrayList<CamModel>();
        for (CamModel cm: multiModel.getLiveviewCameraList()){
            if (cm.isSelected()){
                selectedList.add(cm);
            }
        }
        // The 1.0D factor forces floating-point division before rounding up. For example, 5
        // selected cameras with a layout size of 4 give ceil(1.25) = 2 pages, and 0 selected gives
        // 0 pages. Integer division would give 1 page for the first case.
        int ceiling = (int) Math.ceil(1.0D * selectedList.size() / multiModel.getLayoutMode().getSize());
        multiModel.setPageSize(ceiling);
    }

    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_multi_liveview, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result = true;
        switch(item.getItemId()){
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode){
            case KeyEvent.KEYCODE_MENU:
                // The menu key opens the options item directly and returns without calling super,
                // so the key event is consumed here.
                menu.performIdentifierAction(R.id.options, 0);
                return result;
            default:
                break;
            }
        }
        result = super.onKeyUp(keyCode, event);
        return result;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        mMainView.destroy();
    }

    @Override
    public void onBackPressed(){
        // These flags are cleared on the shared model list, not a copy, so the change is visible
        // to anything else holding the list.
        for(CamModel model : multiModel.getLiveviewCameraList()){
            model.setSelected(false);
        }
        super.onBackPressed();
    }

    /**
     * Numbers the cameras 0 to n-1 in their current list order and writes them to preferences, so
     * the stored order is exactly the order the list has now.
     */
    private synchronized void saveSortedCameraList(List<CamModel> liveviewList) {
        for (int i = 0; i < liveviewList.size(); i++)
            liveviewList.get(i).setSortId(i);
        Collections.sort(liveviewList, Comparator.comparingInt(CamModel::getSortId));
        mCameraOrderSharedPreference.writeCameraOrderPreference(liveviewList);
        // Reset sort id to default value
        for (int i = 0; i < liveviewList.size(); i++)
            liveviewList.get(i).setSortId(-100);
    }

    /**
     * Applies the stored order and visibility to each camera by id. A camera with no stored entry
     * gets sort id -100 and is selected. Stored orders start at 0, so new cameras sort ahead of
     * known ones. Collections.sort is stable, so equal ids keep their relative order. For example,
     * stored A=0 and B=1 plus a new camera C gives C, A, B.
     */
    private synchronized void restoreSortedCameraList(List<CamModel> camList) {

        HashMap<Integer, CameraOrderSharedPreference.MultiViewPreference> camOrder = mCameraOrderSharedPreference.readCameraOrderPreference();
        for (CamModel sl : camList) {
            CameraOrderSharedPreference.MultiViewPreference p = null;
            // A missing entry leaves p null, which selects the default branch below.
            if (camOrder.containsKey(sl.getId())) {
                p = camOrder.get(sl.getId());
            }
            if (p == null) {
                sl.setSortId(-100);
                sl.setSelected(true);
            } else {
                sl.setSortId(p.order);
                sl.setSelected(p.visible);
            }
        }

        Collections.sort(camList, Comparator.comparingInt(CamModel::getSortId));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode == RESULT_OK){
            ArrayList<CamModel> liveviewList = multiModel.getLiveviewCameraList();
            // The list passed here is the same shared list another screen may have reordered in
            // place, so saving stores the order that screen left.
            saveSortedCameraList(multiModel.getLiveviewCameraList());

            List<CamModel> checkedList = new ArrayList<CamModel>();
            for (CamModel cm: liveviewList){
                if (cm.isSelected()){
                    checkedList.add(cm);
                }
            }
            // Same page-count rule as onCreate, applied to the selection after editing.
            int ceiling = (int) Math.ceil(1.0D * checkedList.size() / multiModel.getLayoutMode().getSize());
            multiModel.setPageSize(ceiling);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateSiblingView() {
        // Forwards the fragment's callback to the container view.
        mMainView.updateSiblingView();
    }
}
