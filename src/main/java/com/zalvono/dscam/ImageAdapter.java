/*
 * Supplies ImageViews that show bitmaps decoded from a list of file paths. getView decodes the
 * path at the given position and swaps in the bundled loading_image placeholder when decoding
 * returns null or throws. If setLayoutParams was called, it then rescales the bitmap to exactly
 * that width and height and binds it to a new or recycled ImageView. Scale type, padding and
 * background are applied only when a new ImageView is created, so those setters affect only views
 * built after they are called.
 */
package com.zalvono.dscam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	/**
	 * -1 means no background resource, and getView then skips setBackgroundResource.
	 */
	private int m_GalItemBg = -1;
	private Context mContext;
	private ArrayList<String> mFileList;
	private int mPadding = 0;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	
	/**
	 * null means bitmaps are shown at their decoded size; setLayoutParams sets the target size for
	 * rescaling.
	 */
	AbsListView.LayoutParams mLayoutpara = null;
	
	public ImageAdapter(Context c, ArrayList<String> FileList) {
		mContext = c;
		mFileList = FileList;
	}

	public int getCount() {
		return this.mFileList.size();
	}

	public Object getItem(int position) {
		// Returns the index itself, boxed, not the file path.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// create a new ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		Bitmap bm = null;
	      
		// Repeats until some bitmap is held; after an OutOfMemoryError a garbage collection is
		// requested before the placeholder is decoded.
		while ( null == bm ){
			try {
				bm = BitmapFactory.decodeFile(mFileList.get(position));
				// fall back to the placeholder when the file cannot be decoded
				if ( null == bm ) {
					bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.loading_image);
				}
	    	} catch(OutOfMemoryError oome) { 
	    		System.gc();
	    		bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.loading_image);
	    	} catch(Exception e) {
	    		bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.loading_image);
	    	}
		}
		
		if( null != mLayoutpara ){
			Matrix matrix = new Matrix();
			// Each axis is scaled on its own, so the aspect ratio is not kept: a 400x300 bitmap
			// with params 200x200 gets factors 0.5 and about 0.667.
			matrix.postScale( (float)mLayoutpara.width/(float)bm.getWidth(), (float)mLayoutpara.height/(float)bm.getHeight());
	    	Bitmap bmResize = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	    	
			// createBitmap may return the source bitmap itself, and recycling it then would free
			// the bitmap about to be displayed.
			if ( bmResize != bm ) {
				bm.recycle();
			}
			bm = bmResize;			
		}
		
		if (convertView == null) {
			iv = new ImageView(mContext);
			iv.setScaleType(this.scaleType);
			iv.setPadding(this.mPadding, this.mPadding, this.mPadding, this.mPadding);
			if ( -1 != m_GalItemBg ) {
				iv.setBackgroundResource(this.m_GalItemBg);
			}
		} else {
			iv = (ImageView)convertView;
		}
		
		iv.setImageBitmap(bm);
		
		return iv;
	}

	public void setScaleType(ImageView.ScaleType type){
		this.scaleType = type;
	}
	
	public void setBgResource( int BgResource ){
		this.m_GalItemBg = BgResource;
	}
	
	public void setPadding ( int padding ){
		this.mPadding = padding;
	}
	
	public void setLayoutParams( int width, int height ){
		mLayoutpara = new AbsListView.LayoutParams(width, height);
	}
}
