/*
 * Holds one shared list of digital outputs, each with an id, a name and a trigger state, kept in
 * ascending id order when a new list is assigned.
 */
package com.zalvono.dscam.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DigitalOutputListModel extends BasicModel {
	private List<DigitalOutputModel> DOList = new ArrayList<>();

	public List<DigitalOutputModel> getDOList() {
		return DOList;
	}

	/**
	 * Assigning the list already held is skipped; a different list is adopted without copying and
	 * sorted in place by id, so the caller's list is reordered too.
	 */
	public void setDOList(List<DigitalOutputModel> DOList) {
		if (this.DOList != DOList) {
			this.DOList = DOList;
			Collections.sort(DOList, (o1, o2) -> Integer.compare(o1.getId(), o2.getId()));
		}
	}

	public void resetDOList() {
		DOList.clear();
	}

	private static DigitalOutputListModel instance;

	public static DigitalOutputListModel getInstance() {
		if (instance == null) {
			instance = new DigitalOutputListModel();
		}
		return instance;
	}

	public static class DigitalOutputModel {
		private int id;
		private String name;
		private boolean triggerState;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean getTriggerState() {
			return triggerState;
		}

		public void setTriggerState(boolean triggerState) {
			this.triggerState = triggerState;
		}
	}
}
