/*
 * Keeps one shared, name-ordered map of groups keyed by integer id, plus a separately set total,
 * and announces each change to the group map on the bus as a GROUPS event.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.recording.BusProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupListModel extends BasicModel {
	public enum EventType {GROUPS}
	private EventType eventType;
	private LinkedHashMap<Integer, GroupModel> groupMap = new LinkedHashMap<>();
	private int total;

	public EventType getEventType() {
		return eventType;
	}

	public LinkedHashMap<Integer, GroupModel> getGroupMap() {
		return groupMap;
	}

	/**
	 * Passing the map already held does nothing and posts no event; otherwise the new map is held,
	 * reordered in place and announced.
	 */
	public void setGroupMap(LinkedHashMap<Integer, GroupModel> groupMap) {
		if (this.groupMap != groupMap) {
			this.groupMap = groupMap;
			sortGroupMapByName();
			BusProvider.getInstance().post(EventType.GROUPS);
		}
	}

	/**
	 * Entries whose keys already exist replace the old groups, and the merged map is then
	 * re-sorted by name.
	 */
	public void setSubGroupMap(LinkedHashMap<Integer, GroupModel> mFirstLayerUncheckedSubGroupMap) {
		groupMap.putAll(mFirstLayerUncheckedSubGroupMap);
		sortGroupMapByName();
		BusProvider.getInstance().post(EventType.GROUPS);
	}

	/**
	 * Rebuilds the map in case-insensitive name order, so "beta", "Alpha" becomes "Alpha", "beta";
	 * the sort is stable, so equal names keep their former relative order.
	 */
	private void sortGroupMapByName() {
		List<Map.Entry<Integer, GroupModel>> list = new ArrayList<>(groupMap.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<Integer, GroupModel>>() {
			@Override
			public int compare(Map.Entry<Integer, GroupModel> entry, Map.Entry<Integer, GroupModel> entry2) {
				return entry.getValue().getName().compareToIgnoreCase(entry2.getValue().getName());
			}
		});

		groupMap.clear();
		for (Map.Entry<Integer, GroupModel> entry : list) {
			groupMap.put(entry.getKey(), entry.getValue());
		}
	}

	public void resetGroupMap() {
		groupMap.clear();
		total = 0;
		BusProvider.getInstance().post(EventType.GROUPS);
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	private static GroupListModel instance;

	public static GroupListModel getInstance() {
		if (instance == null) {
			instance = new GroupListModel();
		}
		return instance;
	}
}
