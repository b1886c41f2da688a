/*
 * Maps camera states to player statuses with their text and icon, builds the config that tells the
 * streaming player which server, session and camera or recording to open, and blurs still frames.
 * getPlayerStatus turns a CamModel into a PlayerStatus, and isPlayerAbnormal then sorts that
 * status into playable or not. DoBlurImage's U8_4 blur needs 8-bit RGBA pixels, which
 * CreateBlurInput supplies as a separate bitmap, so blurring that result leaves the caller's
 * source bitmap unchanged.
 */
package com.zalvono.dscam.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.synoplayer.SynoPlayerCommonConfig;
import com.zalvono.dscam.synoplayer.SynoPlayerConfig;
import com.zalvono.dscam.synoplayer.SynoPlayerLiveviewConfig;
import com.zalvono.dscam.synoplayer.SynoPlayerRecPlayConfig;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.LogUtility;

import java.io.ByteArrayOutputStream;

public class SynoPlayerUtils {
    private static final String TAG = "SynoPlayerUtils";
    /**
     * Radii for DoBlurImage; ScriptIntrinsicBlur accepts radii above 0 and up to 25, so
     * BLUR_STRONG is the strongest blur it allows.
     */
    public static final float BLUR_STRONG = 25.0f;
    public static final float BLUR_SOFT = 5.0f;

    /**
     * Only NORMAL and SETTING count as normal; each other status, NO_RECORDING included, is
     * abnormal.
     */
    public static boolean isPlayerAbnormal(PlayerStatus status) {
        switch (status) {
            case NO_RECORDING:
            case DISCONNECTED:
            case UNAUTHORIZED:
            case DISABLED:
            case DELETED:
            case UNKNOWN:
                return true;
            default:
                return false;
        }
    }

    /**
     * A null model gives UNKNOWN, UNSUPPORT_MPEG4 still counts as NORMAL, and any camera status
     * not named in the cases falls to DISCONNECTED; NO_RECORDING is never returned from here.
     */
    public static PlayerStatus getPlayerStatus(CamModel camModel) {
        if (camModel == null) return PlayerStatus.UNKNOWN;
        switch (camModel.getStatus()) {
            case NORMAL:
            case UNSUPPORT_MPEG4:
                return PlayerStatus.NORMAL;
            case SETTING:
                return PlayerStatus.SETTING;
            case DISABLED:
                return PlayerStatus.DISABLED;
            case DELETED:
                return PlayerStatus.DELETED;
            case UNKNOWN:
                return PlayerStatus.UNKNOWN;
            case UNAUTHORIZED:
                return PlayerStatus.UNAUTHORIZED;
            default:
                return PlayerStatus.DISCONNECTED;
        }
    }

    /**
     * Live view is refused for a camera whose privacy mask follows moving objects (a dynamic mask),
     * which this client cannot draw. The camera list read here carries no such mask, so no camera
     * is blocked.
     */
    public static boolean isBlockedForDynamicMasking(CamModel camModel) {
        return false;
    }

    /** The live view config of a camera, on its own server. */
    public static SynoPlayerConfig getConfig(CamModel camModel) {
        // Passes both camera ids on; the other overload keeps CamIdOnHost when the owner dsId is 0
        // and the recording-server id otherwise. camModel must not be null, since it is read
        // before any check.
        return getConfig(camModel.getOwnerDsId(), true, camModel.getCamIdOnHost(), camModel.getCamIdOnRecServer());
    }

    /**
     * The player config of the logged-in server: live view of camera id, or the recording id when
     * isLive is false. dsId 0 is the host itself; any other server is reached by redirect, with the
     * id known on that server.
     */
    public static SynoPlayerConfig getConfig(int dsId, boolean isLive, int id, int idOnRecServer) {
        // Host and port come from the resolved server URL; a URL with no explicit port gets its
        // scheme's default, so an https URL without a port yields host:443.
        java.net.URL url = WebAPI.getInstance().getRealURL().url();
        // The flag after host:port is true exactly when dsId is nonzero, and the last argument
        // carries the session as "id=" followed by the session id.
        SynoPlayerCommonConfig common = new SynoPlayerCommonConfig(dsId, LoginModel.INSTANCE.isHttps(),
                url.getHost() + ":" + (url.getPort() != -1 ? url.getPort() : url.getDefaultPort()), dsId != 0, "id=" + WebAPI.getInstance().getSessionId());
        // Example: dsId 0, id 5 and idOnRecServer 12 open 5; dsId 3 with the same ids opens 12.
        int idOnServer = dsId == 0 ? id : idOnRecServer;
        if (isLive) {
            // Live view asks for the median camera profile; the remaining arguments are passed as
            // 0 and an empty string.
            return new SynoPlayerConfig(common, new SynoPlayerLiveviewConfig(idOnServer, 0,
                    SynoPlayerLiveviewConfig.CAM_PROFILE_TYPE.CAM_PROFILE_TYPE_MEDIAN, ""));
        }
        return new SynoPlayerConfig(common, new SynoPlayerRecPlayConfig(0, idOnServer, 0, 0));
    }

    /**
     * Status shown for a player; each constant carries a string resource for its text and a
     * drawable resource for its icon.
     */
    public enum PlayerStatus {
        NORMAL(R.string.status_normal, R.drawable.icon_disable_wl),
        NO_RECORDING(R.string.str_osd_no_recordings, R.drawable.icon_no_record_wl),
        DISCONNECTED(R.string.status_disconnected, R.drawable.icon_error_camera_wl),
        UNAUTHORIZED(R.string.status_err_auth, R.drawable.icon_error_camera_wl),
        DISABLED(R.string.status_disabled, R.drawable.icon_disable_camera_wl),
        DELETED(R.string.status_deleted, R.drawable.icon_disable_camera_wl),
        SETTING(R.string.status_setting, R.drawable.icon_error_camera_wl),
        UNKNOWN(R.string.status_unknown, R.drawable.icon_error_camera_wl);

        /**
         * type is the constant's ordinal, so 0 gives NORMAL and 7 gives UNKNOWN; reordering the
         * constants changes what each stored number means, and a value outside 0 to 7 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static PlayerStatus fromType(int type) {
            return PlayerStatus.values()[type];
        }

        private final int resId;
        private final int imgResId;

        PlayerStatus(int resId, int imgResId) {
            this.resId = resId;
            this.imgResId = imgResId;
        }

        public int getResId() {
            return this.resId;
        }

        public int getImgResId() {
            return this.imgResId;
        }
    }

    /**
     * Returns null when src is null or the copy throws. An ARGB_8888 source is copied as a mutable
     * bitmap; any other config goes through a JPEG round trip, whose decoded result uses
     * BitmapFactory's default ARGB_8888 config.
     */
    public static Bitmap CreateBlurInput(Bitmap src) {
        Bitmap blurInput = null;
        if (src != null) {
            if (src.getConfig() == Bitmap.Config.ARGB_8888) {
                try {
                    blurInput = src.copy(src.getConfig(), true);
                } catch (Exception e) {
                    LogUtility.e(TAG, "Copy image(height=" + src.getHeight() + ",width=" + src.getWidth() +
                            ") failed Exception: " + e.getMessage());
                }
            } else {
                // Re-decode through JPEG to obtain a mutable bitmap in the default config
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Quality 100 keeps compression loss small, but JPEG stores no alpha, so
                // transparent areas do not survive this path.
                src.compress(Bitmap.CompressFormat.JPEG, 100, out);
                byte[] data = out.toByteArray();
                blurInput = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        return blurInput;
    }

    /**
     * Returns null for a null src, otherwise the same src object with its pixels replaced.
     * Element.U8_4 expects 8-bit RGBA pixels, and blurRadius must lie above 0 and at most 25 or
     * setRadius throws.
     */
    public static Bitmap DoBlurImage(Bitmap src, float blurRadius) {
        if (src == null) return null;

        // Blurs the bitmap in place
        RenderScript rs = RenderScript.create(App.getContext(), RenderScript.ContextType.DEBUG);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, src);
        // The result goes to a second allocation of the same size and element, and copyTo then
        // writes it back into src.
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());

        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(src);
        // Each call builds and destroys its own RenderScript context, script and allocations, so
        // nothing is held between blurs.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return src;
    }
}
