/*
 * Groups snapshots by calendar day and maps grid positions back to snapshots. initializeFromVo
 * records the day keys in order of first appearance, and getItem walks them in that order.
 */
package com.zalvono.dscam.models;

import android.text.format.DateFormat;
import android.util.Log;

import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSingleSnapshotVo;
import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSnapshotVo;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class SnapshotDateMap extends HashMap<String, Vector<SrvSingleSnapshotVo>> {

	private Vector<String> sortedKeyset;

	public static SnapshotDateMap initializeFromVo(SrvSnapshotVo vo) {
		SnapshotDateMap map = new SnapshotDateMap();

		int gridId = 0;

		map.sortedKeyset = new Vector<String>();

		for (int i = 0; i < vo.data.data.size(); ++i) {
			SrvSingleSnapshotVo cur = vo.data.data.get(i);

			// createdTm is in seconds, so it is scaled to milliseconds; the day is taken in the
			// device's default time zone.
			String date = DateFormat.format("yyyy-MM-dd", new Date(cur.createdTm * 1000L)).toString();

			if (map.containsKey(date)) {
				map.get(date).add(cur);
			} else {
				Vector<SrvSingleSnapshotVo> s = new Vector<SrvSingleSnapshotVo>();
				s.add(cur);
				map.put(date, s);

				map.sortedKeyset.add(date);

				++gridId;
			}

			cur.date = date;
			// One less than the number of distinct days seen so far; items dated A, A, B get 0, 0,
			// 1.
			cur.grid_id = gridId - 1;

		}
		return map;
	}

	public int getCount(int gridSize) {
		Iterator<Map.Entry<String, Vector<SrvSingleSnapshotVo>>> it = this.entrySet().iterator();
		int cnt = 0;
		while (it.hasNext()) {
			Map.Entry<String, Vector<SrvSingleSnapshotVo>> entry = it.next();
			// Adds rows per day: with gridSize 3, a day of 4 snapshots adds 2.
			cnt += (int) Math.ceil(entry.getValue().size() / (double) gridSize);
		}
		return cnt;
	}

	public SrvSingleSnapshotVo getItem(int pos, int gridSize) throws ArrayIndexOutOfBoundsException {

		Iterator<String> it = sortedKeyset.iterator();

		while (it.hasNext()) {
			String date = it.next();
			Vector<SrvSingleSnapshotVo> snaps = this.get(date);

			if (snaps.size() <= pos) {
				pos -= snaps.size();
				if (0 != snaps.size() % gridSize) {
					// Skips the empty cells that pad a day's last row. With gridSize 3 and a first
					// day of 4 items, pos 7 becomes 3 and then 1, the next day's second item. pos
					// 5, a padding cell, becomes -1, hits the caught exception and returns null.
					pos -= gridSize - snaps.size() % gridSize;
				}

			} else {
				try {
					return snaps.get(pos);
				} catch (ArrayIndexOutOfBoundsException e) {
					Log.e("SnapshotDebug", Integer.toString(pos) +" "+ Integer.toString(snaps.size()));
				}
				return null;
			}
		}
		return null;
	}

	protected SnapshotDateMap() {
	}
}
