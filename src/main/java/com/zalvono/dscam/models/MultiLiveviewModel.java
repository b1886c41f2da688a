/*
 * Tracks the shared multi-camera liveview state: the cameras allowed in liveview, the grid layout,
 * scale, title display and paging. Changing the layout recounts pages from the selected cameras,
 * and page size or position changes are posted on the bus.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.recording.BusProvider;

import java.util.ArrayList;

public class MultiLiveviewModel extends BasicModel {
	public enum EventType {PAGE_SIZE, PAGE_POSITION}
	private EventType eventType;
	private int pagePosition;
	private LayoutMode layout = LayoutMode.LAYOUT_3x2;
	private ScaleMode scale = ScaleMode.NORMAL;
	private boolean hasTitle = true;
	private ArrayList<CamModel> liveviewCameraList = new ArrayList<>();
	private int pageSize;

	public EventType getEventType() {
		return eventType;
	}

	public int getPagePosition() {
		return pagePosition;
	}

	/**
	 * Posts an event on every call, even when the position is unchanged.
	 */
	public void setPagePosition(int pagePosition) {
		this.pagePosition = pagePosition;
		BusProvider.getInstance().post(EventType.PAGE_POSITION);
	}

	public LayoutMode getLayoutMode() {
		return layout;
	}

	public void setLayoutMode(LayoutMode layout) {
		this.layout = layout;
		ArrayList<CamModel> checkedCameraList = new ArrayList<>();
		for (CamModel camera : liveviewCameraList) {
			if (camera.isSelected()) {
				checkedCameraList.add(camera);
			}
		}
		// Pages needed to show every selected camera at the layout's cells per page, rounded up: 7
		// selected with LAYOUT_3x2 gives ceil(7/6) = 2, with LAYOUT_2x2 ceil(7/4) = 2, and none
		// selected gives 0.
		setPageSize((int)Math.ceil((double)checkedCameraList.size() / layout.getSize()));
	}

	public ScaleMode getScaleMode() {
		return scale;
	}

	public void setScaleMode(ScaleMode scale) {
		this.scale = scale;
	}

	public enum ScaleMode {
		UNKNOWN, FULLSCREEN, NORMAL
	}

	public enum LayoutMode {
		LAYOUT_3x2(6), LAYOUT_2x2(4);

		LayoutMode(int size) {
			this.size = size;
		}

		public int getSize() {
			return size;
		}

		private final int size;
	}

	public boolean hasTitle() {
		return hasTitle;
	}

	public void setHasTitle(boolean hasTitle) {
		this.hasTitle = hasTitle;
	}

	public ArrayList<CamModel> getLiveviewCameraList() {
		return liveviewCameraList;
	}

	public void setLiveviewCameraList(ArrayList<CamModel> liveviewCameraList) {
		// Works on a copy so the input list is left untouched and the loop below can remove from
		// the copy while iterating the original without a concurrent modification error.
		this.liveviewCameraList = (ArrayList) liveviewCameraList.clone();
		for (CamModel camera : liveviewCameraList) {
			// keep only cameras with the liveview privilege bit
			if ((camera.getPrivilege() & 1) != 1) {
				this.liveviewCameraList.remove(camera);
			}
		}
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		BusProvider.getInstance().post(EventType.PAGE_SIZE);
	}

	private static MultiLiveviewModel instance;

	public static MultiLiveviewModel getInstance() {
		if (instance == null) {
			instance = new MultiLiveviewModel();
		}
		return instance;
	}
}
