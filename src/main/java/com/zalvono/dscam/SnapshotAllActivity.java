/*
 * Shows every path from the "list" extra as a grid of cropped thumbnails and returns the tapped
 * position to the caller. The title is the name of the folder that holds the first file, and the
 * cell size follows the screen orientation.
 */
package com.zalvono.dscam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalvono.StatusBarView;

import java.io.File;
import java.util.ArrayList;

public class SnapshotAllActivity extends Activity {
	private ArrayList<String> mFileList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.snaoshot_all_page);
		
		// LoadLayout
		int itemWidth, viewH;		
		mFileList = getIntent().getStringArrayListExtra("list");
		StatusBarView bar = findViewById(R.id.SnapsthoAll_TitleBar);
		if(!mFileList.isEmpty()){
			File file = new File(mFileList.get(0));
			File parentFile = new File(file.getParent());
			bar.setTitleText(StatusBarView.LabelIndex.MASTER, parentFile.getName());
		}
		
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// Landscape fits six cells per row and portrait three, and the height is two thirds of the
		// width, so a 720-pixel-wide portrait screen gives 240 by 160 cells.
		if(display.getWidth() > display.getHeight()){
			itemWidth = display.getWidth() / 6;
		}else{
			itemWidth = display.getWidth() / 3;
		}
		viewH = itemWidth*2/3;
		
		ImageAdapter imageAdaper = new ImageAdapter(this, new ArrayList<String>(mFileList));
		imageAdaper.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageAdaper.setPadding(5);	
		imageAdaper.setLayoutParams(itemWidth, viewH);
			
		GridView gridview = findViewById(R.id.SnapshotAll_GridView);
		gridview.setAdapter(imageAdaper);
		
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent i = getIntent();
				i.putExtra(SnapshotGalleryActivity.KEY_FOCUS_IDX, position);
				// SnapshotGalleryActivity reacts to RESULT_CHANGE_SELECT by reading KEY_FOCUS_IDX
				// and jumping to that image.
				setResult(SnapshotGalleryActivity.RESULT_CHANGE_SELECT,i);
				finish();
			}
		});
		
	}
}
