/*
 * Uploads a bitmap as a new snapshot on the server: doNetworkAction encodes it as JPEG, then as
 * Base64, and sends it with its size, camera name and timestamp in one save request. The parsed
 * reply is stored in mVo. The task result is always null, whether or not a request was sent, and a
 * failed call throws instead.
 */
package com.zalvono.dscam.snapshot.tasks;

import android.graphics.Bitmap;
import android.util.Base64;

import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotSaveVo;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SrvSnapshotSaveTask extends NetworkTask<Void, Void, Void> {
    // The saved snapshot is kept in mVo: an empty result is its success.
    { setAcceptNullResult(true); }
    private static final String TAG = SrvSnapshotSaveTask.class.getSimpleName();

    private SnapshotSaveParam mParam;
    private SrvSnapshotSaveVo mVo;

    /**
     * The caller fills these fields before create; a null bitmap means no request is sent.
     */
    public static class SnapshotSaveParam {
        public String camName;
        public Bitmap bitmap;
        public long timeStamp;
    }

    public static SrvSnapshotSaveTask create(SnapshotSaveParam param) {
        return new SrvSnapshotSaveTask(param);
    }

    private SrvSnapshotSaveTask(SnapshotSaveParam param) {
        mParam = param;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        ApiSrvSnapshot<SrvSnapshotSaveVo> req = new ApiSrvSnapshot<>(SrvSnapshotSaveVo.class);
        List<BasicKeyValuePair> params = new ArrayList<BasicKeyValuePair>();

        // With no bitmap, no request is made, and the task ends with the same null result as a
        // successful save.
        if(mParam.bitmap == null)
            return null;

        Bitmap bitmap = mParam.bitmap;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG quality; byteSize below is the length of these
        // compressed bytes, not the Base64 text, while a 1280x720 bitmap sends width 1280 and
        // height 720.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        params.add(new BasicKeyValuePair("width", String.valueOf(bitmap.getWidth())));
        params.add(new BasicKeyValuePair("height", String.valueOf(bitmap.getHeight())));
        params.add(new BasicKeyValuePair("camName", SynoUtils.getDoubleQuotedString(mParam.camName)));
        params.add(new BasicKeyValuePair("createdTm", String.valueOf(mParam.timeStamp)));
        params.add(new BasicKeyValuePair("byteSize", String.valueOf(byteArray.length)));
        // NO_WRAP gives a single line with no newline characters, so the whole image fits in one
        // parameter value.
        String base64Str = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        params.add(new BasicKeyValuePair("imageData", SynoUtils.getDoubleQuotedString(base64Str)));

        req.setApiName(ApiSrvSnapshot.SZ_API)
                .setApiMethod(ApiSrvSnapshot.SZ_METHOD_SAVE)
                .setApiVersion(1)
                .putParams(params);

        // Failures print a stack trace and are passed on to the task. The task returns null only
        // after the call succeeded.
        try {
            mVo = req.call();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return null;
    }
}
