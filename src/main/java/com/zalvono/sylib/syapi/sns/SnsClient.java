package com.zalvono.sylib.syapi.sns;

import android.content.Context;
import android.os.Build;

import com.zalvono.sylib.syapi.sns.request.SnsRequest;
import com.zalvono.sylib.syapi.sns.request.SnsRequestCall;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.io.IOException;

/**
 * What the SNS register flow needs from the app: the device and push identity, and the two
 * transports, WebAPI calls to the NAS and register calls to the SNS server.
 */
public abstract class SnsClient {
    protected abstract Context getContext();

    @ServiceProvider
    protected abstract int getServiceProvider();

    protected abstract String getRegistrationId();

    protected abstract String getAppName();

    protected abstract String getAppVersion();

    public abstract String getUUID();

    public abstract <ResultVo extends BasicResponseVo> ResultVo doWebApiRequest(ApiRequestCall<ResultVo> request)
            throws NoApiException, IOException;

    public abstract <RequestParamsType extends SnsRequest, ResponseType extends SnsResponseVo> ResponseType doSnsRequest(
            String snsServerUrl, SnsRequestCall<RequestParamsType, ResponseType> snsRequestCall);

    /** This device and app, as a pairing names them. */
    public SnsDeviceInfo generateSnsPairClient() {
        return new SnsDeviceInfo(Build.MODEL, Build.VERSION.RELEASE, getAppName(), getAppVersion());
    }
}
