// Stand-in for a wireless camera on the LAN (a device, not rebuilt): it reads the Wi-Fi QR code the
// app shows (scan), joins that network and from then on answers the app's discovery probe (UDP on
// localhost) with its serial number, address, model and the network it is on.
package stub.camera;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

public final class QrWifiCameraStandIn {
    private final DatagramSocket socket;
    private final String serialNumber;
    private final String model;
    private final String ipv4;
    private volatile String ssid;

    private QrWifiCameraStandIn(DatagramSocket socket, String serialNumber, String model, String ipv4) {
        this.socket = socket;
        this.serialNumber = serialNumber;
        this.model = model;
        this.ipv4 = ipv4;
    }

    /** A camera with the serial number, model and the address it gets on joining, not yet on any network; it listens on port(). */
    public static QrWifiCameraStandIn start(String serialNumber, String model, String ipv4) {
        try {
            QrWifiCameraStandIn camera = new QrWifiCameraStandIn(
                    new DatagramSocket(0, InetAddress.getByName("127.0.0.1")), serialNumber, model, ipv4);
            Thread thread = new Thread(camera::answer, "wifi-camera-stand-in");
            thread.setDaemon(true);
            thread.start();
            return camera;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The camera reads the QR code's text (the app's JSON: SSID, Key, ...) and joins that network. */
    public void scan(String qrText) {
        ssid = JsonParser.parseString(qrText).getAsJsonObject().get("SSID").getAsString();
    }

    private void answer() {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                socket.receive(probe);
                if (ssid == null) continue;
                JsonObject reply = new JsonObject();
                reply.addProperty("serialNumber", serialNumber);
                reply.addProperty("ipv4", ipv4);
                reply.addProperty("port", 80);
                reply.addProperty("https", false);
                reply.addProperty("activated", true);
                reply.addProperty("model", model);
                reply.addProperty("ssid", ssid);
                byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(body, body.length, probe.getSocketAddress()));
            }
        } catch (SocketException e) {
            // stopped
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        socket.close();
    }
}
