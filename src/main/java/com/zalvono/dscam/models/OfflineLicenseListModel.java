/*
 * Wraps OfflineLicenseData items in OfflineLicenseModel entries for a SwipeListModel. The data
 * constructor builds every entry through a private factory that marks it as a non-event item, so
 * each one takes the next ascending item id. The no-argument constructor starts empty for callers
 * such as getListOfDate that fill it with add.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.offlinelicense.OfflineLicenseData;

import java.util.List;

public class OfflineLicenseListModel extends SwipeListModel<OfflineLicenseModel, OfflineLicenseData> {

    public OfflineLicenseListModel(){}

    public OfflineLicenseListModel(List<OfflineLicenseData> dataList){
        OfflineLicenseListFactory factory = new OfflineLicenseListFactory();
        for(OfflineLicenseData data : dataList){
            add(factory.construct(data));
        }
    }

    private static class OfflineLicenseListFactory implements SwipeListFactory<OfflineLicenseModel, OfflineLicenseData> {

        @Override
        public OfflineLicenseModel construct(OfflineLicenseData data) {
            return new OfflineLicenseModel(data, false);
        }
    }
}
