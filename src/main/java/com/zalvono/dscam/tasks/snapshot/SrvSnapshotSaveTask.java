/*
 * Uploads a bitmap as a new server snapshot through the Save method of ApiSrvSnapshot, API version
 * 1. The bitmap is JPEG-compressed at quality 100 and Base64-encoded without line breaks. It is
 * sent together with its pixel width and height, the camera name, the creation time and the
 * compressed byte count.
 */
package com.zalvono.dscam.tasks.snapshot;

import android.graphics.Bitmap;
import android.util.Base64;

import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotSaveVo;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.svslib.core.util.LogUtility;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import static com.zalvono.svslib.core.util.SVSNetworkUtilsKt.SVSApiParam;

/**
 * Save the snapshot with bitmap data to server
 */
public class SrvSnapshotSaveTask extends NetworkTask<Void, Void, SrvSnapshotSaveVo> {

    private final String camName;
    private final long timeStamp;
    private final Bitmap bitmap;

    public SrvSnapshotSaveTask(String camName, long timeStamp, Bitmap bitmap) {
        this.camName = camName;
        this.timeStamp = timeStamp;
        this.bitmap = bitmap;
    }

    @Override
    protected SrvSnapshotSaveVo doNetworkAction() throws Exception {
        ApiSrvSnapshot<SrvSnapshotSaveVo> request = new ApiSrvSnapshot<>(SrvSnapshotSaveVo.class);
        List<Pair<String, String>> params = new ArrayList<>();

        // With no bitmap nothing is sent and the task yields null.
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] byteArr = outputStream.toByteArray();

        params.add(SVSApiParam("width", bitmap.getWidth()));
        params.add(SVSApiParam("height", bitmap.getHeight()));
        params.add(SVSApiParam("camName", camName));
        params.add(SVSApiParam("createdTm", timeStamp));
        // byteSize is the length of the compressed JPEG bytes, not of the Base64 string sent as
        // imageData.
        params.add(SVSApiParam("byteSize", byteArr.length));
        params.add(SVSApiParam("imageData", Base64.encodeToString(byteArr, Base64.NO_WRAP)));

        request.setApiMethod("Save")
               .setApiVersion(1)
               .putParams(params);

        // Call exceptions are logged and swallowed, so null covers both a missing bitmap and a
        // failed call; a response that carries an error is returned as is.
        SrvSnapshotSaveVo vo = null;
        try {
            vo = request.call();
        } catch (Exception e) {
            LogUtility.e(getTagName(), "Api server snapshot call Exception", e);
            e.printStackTrace();
        }
        return vo;
    }
}
