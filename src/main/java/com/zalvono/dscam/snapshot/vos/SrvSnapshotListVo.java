/*
 * Holds a server reply listing snapshots: a total count and a list of SnapshotVo entries. Each
 * entry carries camera name, creation time, lock state and base64 image data, plus list state such
 * as selection and header text. The outer getters read through the private DataVo section. Each
 * SnapshotVo decodes its thumbnail on first request and keeps the bitmap for later calls.
 */
package com.zalvono.dscam.snapshot.vos;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.vos.BasicVo;

import java.util.ArrayList;

public final class SrvSnapshotListVo extends BasicVo
{
//------------------------------------------------------------------------------
// member variables
//------------------------------------------------------------------------------
	private DataVo data;

//------------------------------------------------------------------------------
// public functions
//------------------------------------------------------------------------------
	public ArrayList<SnapshotVo> getData() {
		// The getters read data and data.data with no null checks, so the data section must be
		// filled before any getter runs; if it is missing they throw NullPointerException.
		return this.data.data;
	}

	/**
	 * total comes from its own field and is not computed from the list, so it need not equal
	 * size().
	 */
	public int getTotal() {
		return this.data.total;
	}

	public int size() {
		return this.data.data.size();
	}

//------------------------------------------------------------------------------
// inner classes
//------------------------------------------------------------------------------
	private final class DataVo
	{
		private int total;
		private ArrayList<SnapshotVo> data;
	}

	/**
	 * Inner (non-static) class, so each instance is tied to an enclosing SrvSnapshotListVo.
	 */
	public final class SnapshotVo
	{
	//------------------------------------------------------------------------------
	// member variables
	//------------------------------------------------------------------------------
		private int id			= -1;
		private String camName;
		private long createdTm;
		private boolean locked	= false;
		private int width;
		private int height;
		private String imageData;
		private String fileName;
		private String headerText;
		private boolean selected = false;
		private Bitmap decodedImg = null;
		private Bitmap playerSnapshotImg = null;

	//------------------------------------------------------------------------------
	// public functions
	//------------------------------------------------------------------------------
		public void setId(int id) {	this.id = id; }
		public int  getId() {		return this.id; }

		public void setCamName(String strName) {	this.camName = strName; }
		public String getCamName() {				return this.camName; }

		public void setCreatedTm(long tm) {	this.createdTm = tm; }
		public long getCreatedTm() {		return this.createdTm; }

		public void setLocked(boolean locked) {	this.locked = locked; }
		public boolean isLocked() {				return this.locked; }

		public void setHeaderText(String headerName) {	this.headerText = headerName; }
		public String getHeaderText() {
		    if (this.headerText == null) {
		        return "";
            }
            return this.headerText;
        }

		public void setWidth(int width) {	this.width = width; }

		public void setHeight(int height) {	this.height = height; }

		public void setPlayerSnapshotImg(Bitmap bitmap) { this.playerSnapshotImg = bitmap; }
		public Bitmap getPlayerSnapshotImg() { return this.playerSnapshotImg; }

		/**
		 * An entry counts as a header only when headerText is non-null and non-empty;
		 * getHeaderText returns "" in place of null.
		 */
		public boolean isHeader() { return !TextUtils.isEmpty(this.headerText); }

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isSelected() { return selected; }

		public String getFileName() {
			return fileName;
		}

		/**
		 * Decodes imageData once and caches the result in decodedImg. If decoding yields null, a
		 * blank 20x20 ARGB_8888 bitmap is cached instead, so this never returns null and a failed
		 * decode is not retried on later calls.
		 */
		public Bitmap getThumbnailBitmap() {
			if (decodedImg == null) {
				decodedImg = SynoUtils.decodeBase64ToBitmap(imageData);
				if (decodedImg == null) {
					decodedImg = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
				}
			}
			return decodedImg;
		}
	}
}
