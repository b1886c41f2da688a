/*
 * Builds the swipe list of online licenses from a raw response array. A small factory turns each
 * entry into a non-section OnlineLicenseModel, and the entry whose key is "default" is dropped.
 */
package com.zalvono.dscam.models;

import androidx.annotation.NonNull;

import com.zalvono.dscam.vos.svswebapi.license.LicenseVo;

public class OnlineLicenseListModel extends SwipeListModel<OnlineLicenseModel,LicenseVo> {

    public OnlineLicenseListModel() {
    }

    public OnlineLicenseListModel(@NonNull LicenseVo[] rawDatas) {
        LicenseListFactory helper = new LicenseListFactory();
        for (LicenseVo licenseVo : rawDatas) {
            if (licenseVo.getKey().equals("default")) {
                continue;
            }
            add(helper.construct(licenseVo));
        }
    }

    private static class LicenseListFactory implements SwipeListModel.SwipeListFactory<OnlineLicenseModel,LicenseVo> {
        @Override
        public OnlineLicenseModel construct(@NonNull LicenseVo licenseVo) {
            // false marks a regular row, so the row id is the license id.
            return new OnlineLicenseModel(licenseVo, false);
        }
    }
}
