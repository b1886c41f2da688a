package com.zalvono.sylib.history;

import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Every history record of one app, as the history broadcasts carry them in JSON.
 */
public class ShareHistoryVo {
    private List<HistoryRecord> records = new ArrayList<>();

    public ShareHistoryVo(List<HistoryRecord> records) {
        this.records = records;
    }

    public List<HistoryRecord> getRecords() {
        return records != null ? records : new ArrayList<>();
    }
}
