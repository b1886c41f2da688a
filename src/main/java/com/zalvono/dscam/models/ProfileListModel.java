/*
 * Holds two profile lists, history and devices found on the LAN, plus a host-finding flag, in one
 * lazily created instance. Each change posts the matching EventType on the bus so subscribers can
 * reload. The setters compare by reference or by value and post only when something actually
 * changes.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.recording.BusProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileListModel extends BasicModel {

	public enum EventType {
		HISTORY,
		DS_IN_LAN,
		IS_HOST_FINDING,
	}

	private List<ProfileModel> historyList = new ArrayList<ProfileModel>();
	private List<ProfileModel> dsInLanList = new ArrayList<ProfileModel>();
	private boolean isHostFinding = false;

	private static ProfileListModel instance;

	private EventType eventType;

	public EventType getEventType() {
		return this.eventType;
	}

	public List<ProfileModel> getHistoryList() {
		return historyList;
	}

	public void setHistoryList(List<ProfileModel> historyList) {
		// Reference check: passing the list already held posts nothing, even if its contents were
		// changed in place.
		if (this.historyList != historyList) {
			this.historyList = historyList;

			BusProvider.getInstance().post(EventType.HISTORY);
		}
	}

	public void addHistoryProfile(int position, ProfileModel profileModel) {
		// Replaces the element at position instead of inserting; position must be below the list
		// size or List.set throws.
		historyList.set(position, profileModel);
		BusProvider.getInstance().post(EventType.HISTORY);
	}

	public void resetHistoryList() {
		historyList.clear();
		BusProvider.getInstance().post(EventType.HISTORY);
	}

	public List<ProfileModel> getDSInLanList() {
		return dsInLanList;
	}

	public void setDSInLanList(List<ProfileModel> dsInLanList) {
		if (this.dsInLanList != dsInLanList) {
			// Sorts the caller's list in place, by name and ignoring case, before storing it.
			Collections.sort(dsInLanList, new Comparator<ProfileModel>() {
				@Override
				public int compare(ProfileModel profile1, ProfileModel profile2) {
					return (profile1.getName().compareToIgnoreCase(profile2.getName()));
				}
			});

			this.dsInLanList = dsInLanList;

			BusProvider.getInstance().post(EventType.DS_IN_LAN);
		}
	}

	public void addDSInLanProfile(int position, ProfileModel profileModel) {
		dsInLanList.set(position, profileModel);

		BusProvider.getInstance().post(EventType.DS_IN_LAN);
	}

	public void resetDSInLanList() {
		dsInLanList.clear();
		BusProvider.getInstance().post(EventType.DS_IN_LAN);
	}

	public boolean isHostFinding() {
		return isHostFinding;
	}

	public void setHostFinding(boolean isHostFinding) {
		// Posts only when the flag actually changes.
		if (this.isHostFinding != isHostFinding) {
			this.isHostFinding = isHostFinding;
			BusProvider.getInstance().post(EventType.IS_HOST_FINDING);
		}
	}

	public static ProfileListModel getInstance() {
		if (instance == null) {
			instance = new ProfileListModel();
		}

		return instance;
	}
}
