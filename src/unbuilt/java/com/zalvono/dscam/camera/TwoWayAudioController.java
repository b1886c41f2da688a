/*
 * Starts and stops a two-way audio call that streams the phone microphone to a camera through the
 * server. Each call to startStopTwoWayAudioCall toggles on the camera model's start flag. To
 * start, SrvTwoWayAudioTask first asks whether the audio output is free. If it is, a background
 * thread records 8000 Hz mono 16-bit PCM, encodes each block with G711UCodec and writes it as the
 * body of a hand-built HTTP multipart POST on a raw socket, using TLS when the app connects over
 * HTTPS. The static task and socket are shared between calls, and the model's flag is the loop
 * condition that the recording thread polls.
 */
package com.zalvono.dscam.camera;

import android.app.AlertDialog;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.tasks.camera.SrvTwoWayAudioTask;
import com.zalvono.dscam.utils.G711UCodec;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;
import com.zalvono.sylibx.sycertificatemanager.CertificateTrustManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class TwoWayAudioController {
    private static final String TAG = TwoWayAudioController.class.getName();
    /**
     * Holds the latest server check so that a new start can abort one that has not finished.
     */
    private static SrvTwoWayAudioTask mTwoWayAudioTask;
    /**
     * Holds the socket of the current stream so that a later stop, running on another thread, can
     * close it.
     */
    private static Socket mSocket;

    /**
     * Receives the result of a start or stop; every path in startStopTwoWayAudioCall passes true.
     */
    public interface Callback {
        void run(boolean isEnabled);
    }

    public static void startStopTwoWayAudioCall(final CamModel camModel, final Callback callback) {
        if (camModel == null) {
            return;
        }

        if (camModel.isStartTwoWayAudio()) {
            closeTwoWayAudio();
            camModel.setStartTwoWayAudio(false);
            callback.run(true);
            return;
        }

        // An earlier check that is still running is aborted before the field is replaced, so that
        // its listener does not also start audio.
        if (mTwoWayAudioTask != null && !mTwoWayAudioTask.isComplete()) {
            mTwoWayAudioTask.abort();
        }
        int ownerDsId = camModel.getOwnerDsId();
        // A camera with owner 0 is addressed by its own id, and any other camera by its id on the
        // recording server.
        int camId = (ownerDsId == 0) ? camModel.getId() : camModel.getCamIdOnRecServer();
        mTwoWayAudioTask = new SrvTwoWayAudioTask(camId, ownerDsId);
        mTwoWayAudioTask.setOnCompleteListener((twoWayAudioVo) -> {
            if (twoWayAudioVo == null || twoWayAudioVo.getData() == null || twoWayAudioVo.getData().isOccupied()) {
                camModel.setStartTwoWayAudio(false);
                // A missing reply or missing data shows the unknown-error text; data that says
                // occupied shows the occupied text.
                int stringRsId = twoWayAudioVo != null && twoWayAudioVo.getData() != null ? R.string.audio_output_occupied : R.string.error_unknow;
                showOccupiedAlert(stringRsId);
            } else {
                try {
                    camModel.setStartTwoWayAudio(true);
                    startTwoWayAudio(camModel);
                } catch (Exception e) {
                    camModel.setStartTwoWayAudio(false);
                    LogUtility.e(TAG, "Start two way audio Exception", e);
                    e.printStackTrace();
                }
            }
            // The callback runs after both success and failure, once the flag holds the final
            // state.
            callback.run(true);
        });
        mTwoWayAudioTask.setOnExceptionListener((e) -> LogUtility.e(TAG, "FetchTwoWayAudio exception: ", e));
        mTwoWayAudioTask.execute();
    }

    /**
     * Closing the socket makes a pending write in the recording thread throw, which ends its loop;
     * the caller clears the flag just after starting this thread. The close runs off the calling
     * thread so the caller does not wait on the socket.
     */
    private static void closeTwoWayAudio() {
        new Thread(() -> {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
                LogUtility.d(TAG, "Close audio socket" + (mSocket == null ? ", socket is null" : ""));
            } catch (Exception e) {
                LogUtility.e(TAG, "Close audio socket Exception", e);
            }
        }).start();
    }

    private static void startTwoWayAudio(final CamModel camModel) {
        int audioSource;
        // The VOICE_COMMUNICATION source is used when the AEC preference is on; otherwise the
        // plain microphone is used.
        if (PrefUtils.isEnableAEC()) {
            audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        } else {
            audioSource = MediaRecorder.AudioSource.MIC;
        }
        // The minimum size is given in bytes but is also used below as the number of shorts read
        // per block. If it is a negative error code, the AudioRecord constructor throws, and the
        // caller's catch clears the start flag.
        final int recBufSize = AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(audioSource,
                8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, recBufSize);
        // Opening the socket and writing audio both block, so both happen on this thread and not
        // on the caller's.
        new Thread() {
            public void run() {
                OutputStream outputStream;
                try {
                    outputStream = getAudioSocketOutputStream(camModel);
                } catch (IOException e) {
                    LogUtility.e(TAG, "Get audio socket ouput stream Exception", e);
                    e.printStackTrace();
                    // The recorder was created but never started, so each failure path here
                    // releases it before leaving.
                    audioRecord.release();
                    return;
                } catch (NoSuchAlgorithmException e) {
                    LogUtility.e(TAG, "Get audio socket ouput stream Exception", e);
                    audioRecord.release();
                    return;
                } catch (KeyManagementException e) {
                    LogUtility.e(TAG, "Get audio socket ouput stream Exception", e);
                    audioRecord.release();
                    return;
                }

                short[] buf = new short[recBufSize];
                audioRecord.startRecording();

                G711UCodec codec = new G711UCodec();
                // The loop also ends when a read returns an error code or a write fails, for
                // example after closeTwoWayAudio has closed the socket.
                while (camModel.isStartTwoWayAudio()) {
                    int len = audioRecord.read(buf, 0, buf.length);
                    if (len < 0) {
                        LogUtility.e(TAG, "Record data from MIC to buffer error: " + len);
                        break;
                    }
                    // Only the len samples actually read are encoded. The output array holds one
                    // byte per sample, so a read of 320 samples sends 320 bytes.
                    short[] pcm = new short[len];
                    byte[] adpcm = new byte[pcm.length];
                    System.arraycopy(buf, 0, pcm, 0, len);
                    codec.encode(pcm, pcm.length, adpcm, 0);
                    try {
                        outputStream.write(adpcm);
                        LogUtility.v(TAG, "Write data to output stream");
                    } catch (IOException e) {
                        LogUtility.e(TAG, "Record data from MIC to buffer Exception", e);
                        e.printStackTrace();
                        break;
                    }
                }
                // The recorder is released on every exit from the loop, and closing the stream
                // also closes the socket.
                audioRecord.release();
                try {
                    outputStream.close();
                } catch (Exception e) {
                    LogUtility.e(TAG, "Close audio socket output stream Exception", e);
                }
            }
        }.start();
    }

    /**
     * The dialog is attached to the main activity returned by SynoUtils.
     */
    private static void showOccupiedAlert(int stringResourcesId) {
        new AlertDialog.Builder(SynoUtils.getMainActivity())
                .setTitle(R.string.str_error)
                .setMessage(stringResourcesId)
                .setPositiveButton(
                        SynoUtils.getString(R.string.str_ok),
                        (dialog, which) -> dialog.dismiss()
                ).show();
    }

    /**
     * Opens the connection and sends the request headers and the multipart part header, so the
     * caller only writes raw audio bytes as the file body. The host, the port and the session
     * cookie come from the current WebAPI instance.
     */
    private static OutputStream getAudioSocketOutputStream(CamModel camModel) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        WebAPI webApi = WebAPI.getInstance();
        URL url = webApi.getRealURL();
        int port = url.getPort();
        String host = url.getHost();
        String serverDsSId = webApi.getSessionId();
        // The builder sets no scheme or host, so this is only the path and query, which is what
        // the request line needs.
        String postUri = getPostUri(camModel).toString();

        // Oversized Content-Length keeps the upload open so audio can be streamed over it
        String httpString = String.format("POST %s HTTP/1.1\nHost: %s:%d\r\nCookie: id=%s\r\n"
                        + "Content-Type: multipart/form-data; boundary=-----------SYNOMULTIPART_BOUNDARY-----------\r\n"
                        + "Content-Length: 4294967296\r\n"
                        + "Cache-Control: no-cache\r\nConnection: keep-alive\r\n"
                        + "\r\n"
                        + "-------------SYNOMULTIPART_BOUNDARY-----------\r\n"
                        + "Content-Disposition: form-data; name=\"file1\"; filename=\"fake.txt\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n",
                postUri, host, port, serverDsSId);

        OutputStream os;
        // TLS is used only when the app's connection is HTTPS; otherwise a plain socket carries
        // the same request bytes.
        if (NetworkUtils.isConnectWithHttps()) {
            SSLContext context = SSLContext.getInstance("TLS");
            TrustManager[] tm = new TrustManager[1];
            // The server's certificate passes when the system or the user trusts it, as on the app's other connections.
            tm[0] = new CertificateTrustManager();
            context.init(null, tm, new SecureRandom());
            SSLSocket sslSocket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
            sslSocket.addHandshakeCompletedListener((handshakeCompletedEvent) -> LogUtility.d(TAG, "SSLSocket Handshake completed, event: " + handshakeCompletedEvent));
            // The handshake runs here, before the host check, so that the session holds the
            // server's certificates when it is verified.
            sslSocket.startHandshake();
            // The socket factory does not check the host name, so the session is checked against the host here.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
                sslSocket.close();
                throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
            }
            // The socket is stored only after the checks pass, so closeTwoWayAudio never sees a
            // socket that was rejected.
            mSocket = sslSocket;
            os = mSocket.getOutputStream();
            os.write(httpString.getBytes());
        } else {
            mSocket = new Socket(host, port);
            os = mSocket.getOutputStream();
            os.write(httpString.getBytes());
        }
        return os;
    }

    /**
     * Builds the request target for the AudioOut SetupChannel call, either direct or wrapped for a
     * recording server.
     */
    private static Uri getPostUri(CamModel camModel) {
        List<BasicKeyValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicKeyValuePair("api",
                "SYNO.SurveillanceStation.AudioOut"));
        pairs.add(new BasicKeyValuePair("method",
                "SetupChannel"));
        // Chooses the camera id with the same rule as startStopTwoWayAudioCall.
        if (camModel.getOwnerDsId() == 0) {
            pairs.add(new BasicKeyValuePair("camId",
                    Integer.toString(camModel.getId())));
        } else {
            pairs.add(new BasicKeyValuePair("camId",
                    Integer.toString(camModel.getCamIdOnRecServer())));
        }

        // Version 2 with a device id and type is sent only when the package supports IP speaker
        // output and a speaker is paired. For example, paired speaker 7 gives devId=7, devType=512
        // and version=2, while speaker id 0 gives version=1.
        if (!SVSPkgVersionUtils.INSTANCE.isSupportIpSpeakerAudioOut() || camModel.getPairedSpeakerId() <= 0) {
            pairs.add(new BasicKeyValuePair("version", "1"));
        } else {
            pairs.add(new BasicKeyValuePair("devId", Integer.toString(camModel.getPairedSpeakerId())));
            pairs.add(new BasicKeyValuePair("devType", Integer.toString(512)));
            pairs.add(new BasicKeyValuePair("version", "2"));
        }

        Uri.Builder builder = new Uri.Builder();
        if (camModel.getOwnerDsId() == 0) {
            builder.appendPath("webapi");
            builder.appendPath("entry.cgi");
            for (BasicKeyValuePair pair : pairs) {
                builder.appendQueryParameter(pair.first, pair.second);
            }
        } else {
            // Cameras on a recording server are reached through a CMS redirect upload
            JsonObject webAPI = new JsonObject();
            // Each pair becomes a string property, so camera 5 on version 1 yields
            // {"api":"SYNO.SurveillanceStation.AudioOut","method":"SetupChannel","camId":"5","version":"1"}.
            // That JSON travels, URL-encoded, in the webAPI query parameter.
            for (BasicKeyValuePair pair : pairs) {
                webAPI.addProperty(pair.first, pair.second);
            }
            builder.appendPath("webapi");
            builder.appendPath("entry.cgi");
            builder.appendQueryParameter("api", "SYNO.SurveillanceStation.CMS");
            builder.appendQueryParameter("method", "RedirectUpload");
            builder.appendQueryParameter("version", Integer.toString(1));
            builder.appendQueryParameter("dsId", Integer.toString(camModel.getOwnerDsId()));
            builder.appendQueryParameter("isUpload", "true");
            builder.appendQueryParameter("webAPI", new Gson().toJson(webAPI));
        }
        return builder.build();
    }
}
